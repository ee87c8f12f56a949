/*
 * Immutable holder for one boolean, fixed when constructed.
 */
package unnamed;

public final class BooleanHolder {
  public final boolean value;

  public BooleanHolder(boolean value) {
    this.value = value;
  }
}
