package unnamed;

import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtonActionType;

/**
 * How the keyboard shows and handles a built-in action key: its primary code (dispatched by
 * CalcKeyClickListener), caption and colour style (0 default, 1 highlight, 2 operator, 3 function,
 * 4 memory, 5 user, 6 control, 7 accent). Keys without an override insert their insertion text.
 */
public final class CustomKeyOverride {
    public int colorStyle;
    public int primaryCode;
    public String label;
    public boolean useKeyTypeface;
    public boolean bold;
    public CalcTapeButtonActionType actionType;

    /** The override of a library button, or null for a key that inserts its text. */
    public static CustomKeyOverride forButton(CalcTapeButton button) {
        if (button == null) return null;
        CalcTapeButtonActionType type = button.getActionType();
        int code;
        int style = 6;
        switch (type) {
            case BAT_MOVE_CARET_LINE_UP: code = -1; break;
            case BAT_MOVE_CARET_LINE_DOWN: code = -2; break;
            case BAT_MOVE_CARET_LEFT: code = -3; break;
            case BAT_MOVE_CARET_RIGHT: code = -4; break;
            case BAT_MOVE_CARET_POS1: code = -5; break;
            case BAT_MOVE_CARET_END: code = -6; break;
            case BAT_MOVE_CARET_LINE_START: code = -7; break;
            case BAT_MOVE_CARET_LINE_END: code = -8; break;
            case BAT_SELECT_MODE_START: code = -9; break;
            case BAT_COPY_SELECTION_TO_CLIPBOARD: code = -11; break;
            case BAT_CUT_SELECTION_TO_CLIPBOARD: code = -12; break;
            case BAT_PASTE_FROM_CLIPBOARD: code = -13; break;
            case BAT_UNDO: code = -14; break;
            case BAT_REDO: code = -15; break;
            case BAT_ACTION_HIDE_KEYBOARD: code = -16; break;
            case BAT_ACTION_COPY_RESULT_TO_CLIPBOARD: code = -10; break;
            case BAT_MEMORY_PLUS: code = -22; style = 4; break;
            case BAT_MEMORY_MINUS: code = -23; style = 4; break;
            case BAT_MEMORY_MR: code = -24; style = 4; break;
            case BAT_MEMORY_CLEAR: code = -25; style = 4; break;
            case BAT_ACTION_BACKSPACE: code = 8; break;
            case BAT_ACTION_DELETE: code = 127; break;
            case BAT_ACTION_CLEAR_ALL: code = 24; style = 7; break;
            // The keyboard puts the locale's separator in as caption and code.
            case BAT_DECIMAL_SEPARATOR: code = '.'; style = 0; break;
            default: return null;
        }
        CustomKeyOverride override = new CustomKeyOverride();
        override.actionType = type;
        override.primaryCode = code;
        override.colorStyle = style;
        override.label = button.getCaption();
        return override;
    }
}
