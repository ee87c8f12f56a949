package unnamed;

/**
 * One version's entry in the changelog: the version label and its message string.
 */
public final class ChangelogEntry {
    public final String version;
    public final int messageRes;

    public ChangelogEntry(String version, int messageRes) {
        this.version = version;
        this.messageRes = messageRes;
    }
}
