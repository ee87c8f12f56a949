/*
 * Angle modes, each carrying a fixed int code (RAD 0, DEG 1) that does not depend on declaration
 * order.
 */
package de.welvelia.calctape.jni;

public enum CalcTapeMode {
    RAD(0),
    DEG(1);

    private final int intValue;

    CalcTapeMode(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

}
