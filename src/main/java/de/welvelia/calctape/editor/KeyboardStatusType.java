/*
 * Lists which keyboard, if any, is visible, each with a fixed int code so it can be stored as an
 * int. fromInt maps 0 to 3 back to constants, and any other value, such as 7, yields
 * NO_KEYBOARD_VISIBLE.
 */
package de.welvelia.calctape.editor;

public enum KeyboardStatusType {
	NO_KEYBOARD_VISIBLE(0),
	NUMERIC_KEYBOARD_VISIBLE(1), 
	SYSTEM_KEYBOARD_VISIBLE(2), 
	SECOND_KEYBOARD_VISIBLE(3);

	private int status = 0;

	private KeyboardStatusType(int chartType) {
		this.status = chartType;
	}

	public int toInt() {
		return status;
	}

	public static KeyboardStatusType fromInt(int displayType) {
		KeyboardStatusType type;
		switch (displayType) {
		case 0:
			type = NO_KEYBOARD_VISIBLE;
			break;
		case 1:
			type = NUMERIC_KEYBOARD_VISIBLE;
			break;
		case 2:
			type = SYSTEM_KEYBOARD_VISIBLE;
			break;
		case 3:
			type =SECOND_KEYBOARD_VISIBLE;
			break;
		default:
			type = NO_KEYBOARD_VISIBLE;
			break;
		}
		return type;
	}

}
