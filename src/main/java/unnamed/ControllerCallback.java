package unnamed;

/**
 * The tab strip's colorizer: the indicator colours, used in turn by tab position.
 */
public final class ControllerCallback implements TabColorizer {
    public int[] colors;
}
