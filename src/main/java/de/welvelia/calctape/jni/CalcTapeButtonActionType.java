package de.welvelia.calctape.jni;

/**
* Defines the possible behaviour of a button.
* The behaviour is represented by the underlying c++ code as enum.
* This corresponds to the configured behaviour in {@see CalcTapeButton}.
*/
public enum CalcTapeButtonActionType {
    /**
     * User button.
     * A user button is identified by its 'name' and inserts free text.
     */
    BAT_CUSTOM_USER_BUTTON,

    /**
     * No specified action.
     */
    BAT_ACTION_NONE,
    /**
     * Clear tape
     */
    BAT_ACTION_CLEAR_ALL,
    /**
     * Backspace
     */
    BAT_ACTION_BACKSPACE,
    /**
     * Delete
     */
    BAT_ACTION_DELETE,
    /**
     * Hide keyboard
     */
    BAT_ACTION_HIDE_KEYBOARD,

    /**
     * The function button
     */
    BAT_ACTION_FN,
    /**
     * Copy result to clipboard
     */
    BAT_ACTION_COPY_RESULT_TO_CLIPBOARD,


    /**
     * Show explanation of a user button.
     */
    BAT_ACTION_EXPLAIN_USER_BUTTON,


    /**
     * A digit button.
     */
    BAT_NUMBER,
    /**
     * Decimal separator. Depending on the local and keybaord configuration
     * this might produce . or comma
     */
    BAT_DECIMAL_SEPARATOR,
    /**
     * Enter Newline
     */
    BAT_ENTER,
    // operators
    /** Binary Plus Operation */
    BAT_PLUS,
    /** Binary Minus Operation */
    BAT_MINUS,
    /** Plus Minus Operation */
    BAT_PLUS_MINUS,
    /** Multiplication Operation */
    BAT_MULTIPLY,
    /** Division Operation */
    BAT_DIVIDE,

    // functions
    /** Computes the percent value of a number. */
    BAT_PERCENT,
    /** Computes the power of 2 (square) of a number. */
    BAT_X_POWER_2,
    /** Computes the power of 3 (cube) of a number. */
    BAT_X_POWER_3,
    /** Computes the power of x of a number. */
    BAT_X_POWER_N,
    /** Computes the inverse value (1/x) of a number. */
    BAT_INVERSE,
    /** Switch the sign of a number. */
    BAT_SWITCH_PLUS_MINUS,
    /** Compute the square root of a number. */
    BAT_SQRT,
    /** Compute the sinus of a number. */
    BAT_SIN,
    /** Compute the cosinus of a number. */
    BAT_COS,
    /** Compute the tan of a number. */
    BAT_TAN,
    /** Compute the arc tangens of a number. */
    BAT_ATAN,
    /** Pi constants */
    BAT_PI,


    // memory functions
    /**
     * Clears the calculators memory.
     * @see #BAT_MEMORY_MR
     */
    BAT_MEMORY_CLEAR,
    /**
     * Adds to the calculators memory
     */
    BAT_MEMORY_PLUS,
    /**
     * Substracts from the calculators memory
     */
    BAT_MEMORY_MINUS,
    /**
     * Recalls the calculators memory.
     * @see #BAT_MEMORY_CLEAR
     */
    BAT_MEMORY_MR,


    /** repeat the last undone operation. */
    BAT_REDO,
    /** undo the last operation. */
    BAT_UNDO,

    /** move caret one line up. */
    BAT_MOVE_CARET_LINE_UP,
    /** move caret one line down. */
    BAT_MOVE_CARET_LINE_DOWN,
    /** move caret one character to the left. */
    BAT_MOVE_CARET_LEFT,
    /** move caret one character to the right. */
    BAT_MOVE_CARET_RIGHT,

    /**
     * Starts the selection mode.
     */
    BAT_SELECT_MODE_START,
    /**
     * Ends the selection mode.
     */
    BAT_SELECT_MODE_END,
    /** copy the current selection to the clipboard. */
    BAT_COPY_SELECTION_TO_CLIPBOARD,
    /** cuts the current selection to the clipboard. */
    BAT_CUT_SELECTION_TO_CLIPBOARD,
    /** paste the current clipboard content. */
    BAT_PASTE_FROM_CLIPBOARD,

    /**
     * Set the caret to the very beginning of the document.
     * @see #BAT_MOVE_CARET_END
     */
    BAT_MOVE_CARET_POS1,
    /**
     * Set the caret to the very end of the document.
     * @see #BAT_MOVE_CARET_POS1
     */
    BAT_MOVE_CARET_END,
    /**
     * Set the caret to the beginning of the line.
     * @see #BAT_MOVE_CARET_LINE_END
     */
    BAT_MOVE_CARET_LINE_START,
    /**
     * Set the caret to the end of the line.
     * @see #BAT_MOVE_CARET_LINE_START
     */
    BAT_MOVE_CARET_LINE_END,
    /**
     * Clears the line the caret resides.
     */
    BAT_ACTION_CLEAR_LINE,

    /** Add an opening bracket to the tape. */
    BAT_BRACKET_OPEN,

    /** Add an closing bracket to the tape. */
    BAT_BRACKET_CLOSE,

    /** Show percent hint. */
    BAT_PERCENT_HINT,

    /**
     * Unsupported (Default)
     */
    BAT_UNSUPPORTED_BUTTON_ACTION_TYPE;


    /**
     * Maps a native enum value by ordinal. The constant order here must match the native enum
     * exactly; inserting, removing or reordering a constant silently changes which action every
     * stored or native value means.
     */
    public static CalcTapeButtonActionType fromInt(int i) {
        // Linear search over all constants, so negative or too-large values fall through instead
        // of throwing like values()[i] would.
        for (CalcTapeButtonActionType type : values()) {
            if (i == type.ordinal()) {
                return type;
            }
        }
        // Unknown values, including any the native side adds later, end here rather than raising
        // an error. A native value equal to this constant's ordinal maps here too.
        return BAT_UNSUPPORTED_BUTTON_ACTION_TYPE;
    }

}
