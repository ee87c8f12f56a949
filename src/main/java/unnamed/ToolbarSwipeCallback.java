package unnamed;

/**
 * Listener for the horizontal swipe on a toolbar that switches between the system keyboard and
 * the calculator keyboard.
 */
public interface ToolbarSwipeCallback {
}
