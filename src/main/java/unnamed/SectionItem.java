package unnamed;

/**
 * Title and icon of a section header in the templates panel.
 */
public final class SectionItem {
    public final String title;
    public final int iconRes;

    public SectionItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
