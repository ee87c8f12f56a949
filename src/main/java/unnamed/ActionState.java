/*
 * Declares an action whose enabled state subclasses can refresh and query.
 */
package unnamed;

public abstract class ActionState {
    public abstract void refresh();
    public abstract boolean isEnabled();
}
