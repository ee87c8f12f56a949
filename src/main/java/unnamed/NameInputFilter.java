package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import de.welvelia.calctape.jni.CalcTapeFileName;

/**
 * Input filter for document names: kind 0 drops characters a file name cannot hold, kind 1 caps
 * the name at the file-name length limit.
 */
public final class NameInputFilter implements InputFilter {
    public final byte kind;

    public NameInputFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (kind == 1) {
            return new InputFilter.LengthFilter(ColorUtilsBase.getMaxFileNameLength()).filter(source, start, end, dest, dstart, dend);
        }
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (CalcTapeFileName.isValidChar(c)) kept.append(c);
        }
        return kept.length() == end - start ? null : kept.toString();
    }
}
