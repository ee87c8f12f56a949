/*
 * Abstract subclass of CalcTapeUtils that declares no members of its own.
 */
package unnamed;

public abstract class BaseCalcTapeUtils extends CalcTapeUtils {}
