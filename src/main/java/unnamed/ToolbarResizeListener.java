package unnamed;

/**
 * Listener for the slow vertical drag on a toolbar that resizes the keyboard.
 */
public interface ToolbarResizeListener {
}
