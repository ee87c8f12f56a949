/*
 * Sizes a button can take. Native integers are mapped to these constants by their ordinal
 * position.
 */
package de.welvelia.calctape.jni;

import unnamed.StringUtils;
import unnamed.ThrowHelper;

/**
 * Defines the size of a button.
 */
public enum CalcTapeButtonSize {

    BS_NORMAL,

    BS_DOUBLE_WIDTH,

    BS_DOUBLE_HEIGHT,

    BS_DOUBLE_WIDTH_HEIGHT;


    public static CalcTapeButtonSize fromInt(int i) {
        for (CalcTapeButtonSize type : CalcTapeButtonSize.values()) {
            if (i == type.ordinal()) {
                return type;
            }
        }
        // An int with no matching ordinal, which is anything outside 0 to 3, goes to
        // ThrowHelper.throwIllegalArgument; null is returned only if that call returns.
        ThrowHelper.throwIllegalArgument(StringUtils.concat(i, "Unsupported button size "));
        return null;
    }

}
