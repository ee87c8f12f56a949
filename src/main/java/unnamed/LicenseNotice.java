package unnamed;

/**
 * One entry of the open-source notices: name, summary lines and licence text.
 */
public final class LicenseNotice {
    public final String name;
    public final String summary;
    public final String text;

    public LicenseNotice(String name, String summary, String text) {
        this.name = name;
        this.summary = summary;
        this.text = text;
    }
}
