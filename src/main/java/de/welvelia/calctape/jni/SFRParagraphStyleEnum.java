/*
 * Turns native paragraph-style codes into constants by position: fromInt returns the constant
 * whose ordinal equals the code.
 */
package de.welvelia.calctape.jni;

import unnamed.StringUtils;
import unnamed.ThrowHelper;

public enum SFRParagraphStyleEnum {
    // Styles
    PSTYLE_Number,
    PSTYLE_LongNumber,
    PSTYLE_Divider,
    PSTYLE_Text,
    ;

    public static SFRParagraphStyleEnum fromInt(int style) {
        for (SFRParagraphStyleEnum s : values()) {
            if (style == s.ordinal()) {
                return s;
            }
        }

        // Codes outside 0 to 3 go to the throw helper, and the null return follows it.
        ThrowHelper.throwIllegalArgument(StringUtils.concat(style, "Cannot create SFRParagraphStyleEnum from value "));

        return null;
    }
}

// EOF
