/*
 * Lists calculation error kinds and maps an integer code to one by its declaration position, so
 * reordering the constants changes which code maps to which.
 */
package de.welvelia.calctape.jni;

public enum CalcTapeErrorType {

  ERR_None,
  ERR_SyntaxError,
  ERR_InvalidVarName,
  ERR_InvalidCalculation,
  ERR_UnknownFunction,
  ERR_VariableUndefined,
  ERR_VariableValueUndefined,
  ERR_VariableAlreadyDefined,
  ERR_VariableDefinitionError,
  ERR_PercentWithoutValue,
  ERR_PercentDefinition,
  ERR_DoubleOperator,
  ERR_InvalidStartOperator,
  ERR_DivideByZero,
  ERR_LValueVariableDefinitionOnlyAllowedInSums,
  ERR_IntermediateResultRequiredAfterPercentCalculation,
  ERR_VariableLimitReached,
  ERR_NumberTooLarge,
  ERR_CircularReference,
  ERR_BracketWithoutOpening,
  ERR_BracketNotClosed;

  public static CalcTapeErrorType fromInt(int value) {
    for (CalcTapeErrorType type : CalcTapeErrorType.values()) {
      if (value == type.ordinal()) {
        return type;
      }
    }
    // Codes below zero or at or above the constant count of 21 end here with null; for example 13
    // yields ERR_DivideByZero.
    return null;
  }
}
