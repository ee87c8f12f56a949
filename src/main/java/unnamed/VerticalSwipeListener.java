package unnamed;

/**
 * Listener for the fast vertical swipe on a toolbar that hides or restores the keyboard.
 */
public interface VerticalSwipeListener {
}
