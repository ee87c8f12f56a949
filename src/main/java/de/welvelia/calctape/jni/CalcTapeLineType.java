/*
 * Turns an integer line-type code into the constant whose declaration position equals it, and
 * reports any other code through ThrowHelper.throwFatal.
 */
package de.welvelia.calctape.jni;

import unnamed.StringUtils;
import unnamed.ThrowHelper;

/**
 * Reordering or inserting constants changes which code maps to which type; for example, 2 is
 * LT_Divider now.
 */
public enum CalcTapeLineType {
	LT_Unknown,
	LT_Number,
	LT_Divider,
	LT_Text,
	LT_None,
	LT_Empty,
	LT_VarDef;

	public static CalcTapeLineType fromInt(int value){
		for (CalcTapeLineType type : CalcTapeLineType.values()){
			if (value == type.ordinal()){
				return type;
			}
		}
		ThrowHelper.throwFatal(StringUtils.concat(value,
				"Cannot create CalcTapeLineType from value "));
		return null;
	}
}
