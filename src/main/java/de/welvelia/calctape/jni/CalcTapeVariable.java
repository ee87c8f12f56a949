/*
 * Immutable holder for one variable: its name, its value as text, its line number, a shortcut and
 * an edit caret offset. The constructor sets them all once, and they are read through getters
 * only.
 */
package de.welvelia.calctape.jni;

public class CalcTapeVariable {
    private final String name;
    private final String valueString;
    private final int lineNumber;
    private final int shortcut;
    private final int editCaretOffset;

    public CalcTapeVariable(String name, String valueString, int lineNumber, int shortcut, int editCaretOffset) {
        this.name = name;
        this.valueString = valueString;
        this.lineNumber = lineNumber;
        this.shortcut = shortcut;
        this.editCaretOffset = editCaretOffset;
    }

    public int getEditCaretOffset() {
        return editCaretOffset;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getName() {
        return name;
    }

    public int getShortcut() {
        return shortcut;
    }

    public String getValueString() {
        return valueString;
    }
}
