package unnamed;

/**
 * Listener for the horizontal segment swipe on the keyboard; the keyboard reads the editor from
 * its KeyboardSwipeHost.
 */
public interface OnKeyboardSwipeListener {
}
