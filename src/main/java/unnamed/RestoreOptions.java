package unnamed;

import java.util.ArrayList;

/**
 * What a backup ZIP holds, as found before the restore dialog is shown. hasLicense marks the
 * preferences files of part 3, hasSettings those of part 2.
 */
public final class RestoreOptions {
    public ArrayList<String> documentNames;
    public boolean hasScratchpad;
    public boolean hasDocuments;
    public boolean hasKeyboards;
    public boolean hasSettings;
    public boolean hasLicense;
}
