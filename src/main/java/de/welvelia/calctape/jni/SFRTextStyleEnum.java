/*
 * Turns native text-style codes into constants by position, so reordering or inserting constants
 * changes what each code means.
 */
package de.welvelia.calctape.jni;

import unnamed.StringUtils;
import unnamed.ThrowHelper;

public enum SFRTextStyleEnum {
    // Styles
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
    STYLE_PartialStyleOffset,
    ;

    public static SFRTextStyleEnum fromInt(int style) {
        for (SFRTextStyleEnum s : values()) {
            if (style == s.ordinal()) {
                return s;
            }
        }

        // Any code outside 0 to 10, such as 11 or -1, is passed to the throw helper.
        ThrowHelper.throwIllegalArgument(StringUtils.concat(style, "Cannot create SFRTextStyleEnum from value "));

        return null;
    }
}

// EOF
