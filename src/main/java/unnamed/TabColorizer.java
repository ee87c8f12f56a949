package unnamed;

/**
 * Gives the colour of a tab's selection indicator; SlidingTabStrip uses a ControllerCallback.
 */
public interface TabColorizer {
}
