package de.welvelia.calctape.jni;

import unnamed.ErrorUtil;
import unnamed.StringUtil;

public enum SFRParagraphStyleEnum {
    // Styles
    PSTYLE_Number,
    PSTYLE_LongNumber,
    PSTYLE_Divider,
    PSTYLE_Text,
    ;

    /**
     * Maps by declaration order, so 2 gives PSTYLE_Divider. Reordering constants changes the
     * mapping.
     */
    public static SFRParagraphStyleEnum fromInt(int style) {
        for (SFRParagraphStyleEnum s : values()) {
            if (style == s.ordinal()) {
                return s;
            }
        }

        ErrorUtil.illegalArgument(StringUtil.append(style, "Cannot create SFRParagraphStyleEnum from value "));

        return null;
    }
}

// EOF
