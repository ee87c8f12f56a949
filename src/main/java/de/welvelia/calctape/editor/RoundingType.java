/*
 * Rounding choices with fixed int codes 0 to 2. toInt and fromInt convert both ways, and fromInt
 * falls back to NO_ROUNDING for any unknown code, such as 5.
 */
package de.welvelia.calctape.editor;

public enum RoundingType {
	NO_ROUNDING(0),
	ROUND_RESULTS_ONLY(1), 
	ROUND_RESULTS_LINES(2);
	
	private final int status;
	
	private RoundingType(int status) {
		this.status = status;
	}

	public int toInt() {
		return status;
	}
	
	public static RoundingType fromInt(int displayType) {
		RoundingType type;
		switch (displayType) {
		case 0:
			type = NO_ROUNDING;
			break;
		case 1:
			type = ROUND_RESULTS_ONLY;
			break;
		case 2:
			type = ROUND_RESULTS_LINES;
			break;
		default:
			type = NO_ROUNDING;
			break;
		}
		return type;
	}
}
