package de.welvelia.calctape.jni;

/**
 * Defines the type of a button.
 * The type is represented by the underlying c++ code as enum.
 * This corresponds to the configured type in {@see CalcTapeButton}.
 */
public enum CalcTapeButtonBaseType {
    /**
     * User button.
     * A user button is identified by its 'name' and inserts free text.
     */
    BBT_CUSTOM_USER_BUTTON,
    /**
     * None
     */
    BBT_NONE,
    /**
     * A digit button.
     */
    BBT_NUMBER,
    /**
     * A button with an operator.
     */
    BBT_OPERATOR,
    /**
     * A button with a function.
     */
    BBT_FUNCTION,
    /**
     * Clear tape
     */
    BBT_CLEAR_ALL,
    /**
     * A button with a system action.
     */
    BBT_SYSTEM_ACTION,
    /**
     * Unsupported (Default)
     */
    BBT_UNSUPPORTED_BASE_TYPE;

    /**
     * Maps by ordinal, so the constant order must match the native enum. Negative or out-of-range
     * values yield BBT_UNSUPPORTED_BASE_TYPE.
     */
    public static CalcTapeButtonBaseType fromInt(int i) {
        for (CalcTapeButtonBaseType type : values()) {
            if (i == type.ordinal()) {
                return type;
            }
        }
        return BBT_UNSUPPORTED_BASE_TYPE;
    }
}
