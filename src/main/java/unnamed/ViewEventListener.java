/*
 * Declares a listener type that adds no members to Listener.
 */
package unnamed;

public interface ViewEventListener extends Listener {

}
