package de.welvelia.calctape.jni;

import unnamed.StringUtils;
import unnamed.ThrowHelper;

public enum CalcTapeTextStyleEnum {
    STYLE_Text,
    STYLE_Comment,
    STYLE_Number,
    STYLE_NegativeNumber,
    STYLE_BoldNumber,
    STYLE_BoldNegativeNumber,
    STYLE_Variable,
    STYLE_Function,
    STYLE_Divider,
    STYLE_PercentHint,
    STYLE_PartialStyleOffset;

    /**
     * The lookup is by ordinal, so new styles must be appended to keep existing ints stable.
     * Values out of range go to ThrowHelper.throwFatal.
     */
    public static CalcTapeTextStyleEnum fromInt(int i) {
        for (CalcTapeTextStyleEnum e : CalcTapeTextStyleEnum.values()) {
            if (i == e.ordinal()) {
                return e;
            }
        }
        ThrowHelper.throwFatal(StringUtils.concat(i, "Cannot create CalcTapeLineType from value "));
        return null;
    }
}
