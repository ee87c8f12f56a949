package de.welvelia.calctape.jni;

/**
 * Read-only details about a variable
 */
public class SFRCalcVariable {
    /**
     * All fields are final and set only in the constructor, so an instance never changes after
     * SFRCalcPad.getVariable builds it.
     */
    private final String name;
    private final String valueString;
    private final int lineNumber;
    private final int shortcut;
    private final int editCaretOffset;

    /**
     * Constructor
     * @param varName Variable name
     * @param value String-formatted value
     * @param lineNumber Line index
     * @param shortcut Shortcut index
     * @param editCaretOffset Offset from the line start
     */
    public SFRCalcVariable(String varName,
                           String value,
                           int lineNumber,
                           int shortcut,
                           int editCaretOffset)
    {
        // Values are stored as passed, without null or range checks. The name is the exact string
        // the caller looked up.
        this.name = varName;
        this.valueString = value;
        this.lineNumber = lineNumber;
        this.shortcut = shortcut;
        this.editCaretOffset = editCaretOffset;
    }

    /**
     * The caret offset from the line start when editing an existing line in line-editing mode
     * @return relative offset for editing
     */
    public int getEditCaretOffset() {
        return editCaretOffset;
    }

    /**
     * Line index in which the variable was defined
     * @return line index
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Variable name
     * @return unique variable name
     */
    public String getName() {
        return name;
    }

    /**
     * Shortcut index num
     * @return shortcut index number
     */
    public int getShortcut() {
        return shortcut;
    }

    /**
     * String representation of the current value
     * @return numeric or text value
     */
    public String getValueString() {
        return valueString;
    }
}

// EOF
