package de.welvelia.calctape.jni;

/**
 * A font style span; offsets start at 0 and can only be set from within this package.
 */
public class SFRFontStyle {

	public static enum FontStyle {
		GREEN, RED, BOLD, BLUE
	}

	/**
	 * Use {@link #fromInt(int)} instead
	 */
	private SFRFontStyle(FontStyle fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * Creates a {@link SFRFontStyle} from the ordinal of a {@link FontStyle}
	 * 
	 * @param i
	 *            ordinal of the font style
	 * @return a new {@link SFRFontStyle} with the matching style
	 */
	public static SFRFontStyle fromInt(int i) {
		// Maps by declaration order: GREEN=0, RED=1, BOLD=2, BLUE=3. Reordering the enum changes
		// the mapping, and other values throw.
		for (FontStyle type : FontStyle.values()) {
			if (i == type.ordinal()) {
				return new SFRFontStyle(type);
			}
		}
		throw new RuntimeException("Cannot create SpannableStyle from value " + i);
	}

	private int start = 0;
	private int end = 0;
	private final FontStyle fontStyle;

	public int getStartOffset() {
		return start;
	}

	public FontStyle getStyle() {
		return fontStyle;
	}

	public int getEndOffset() {
		return end;
	}

	void setStartOffset(int value) {
		start = value;
	}

	void setEndOffset(int value) {
		end = value;
	}
}
