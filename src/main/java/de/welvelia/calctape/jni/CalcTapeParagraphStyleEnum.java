package de.welvelia.calctape.jni;

import unnamed.StringUtils;
import unnamed.ThrowHelper;

public enum CalcTapeParagraphStyleEnum {
    PSTYLE_Number,
    PSTYLE_LongNumber,
    PSTYLE_Divider,
    PSTYLE_Text;

    /**
     * Maps an int to the constant with that ordinal, so reordering the constants changes the
     * mapping. Values out of range go to ThrowHelper.throwFatal.
     */
    public static CalcTapeParagraphStyleEnum fromInt(int i) {
        for (CalcTapeParagraphStyleEnum e : values()) {
            if (i == e.ordinal()) {
                return e;
            }
        }
        ThrowHelper.throwFatal(StringUtils.concat(i, "Cannot create CalcTapeParagraphStyleEnum from value "));
        return null;
    }
}
