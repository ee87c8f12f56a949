/*
 * Keeps File objects from the app storage directory in an ArrayAdapter and carries out FileModel's
 * list, rename, duplicate, delete and selection operations on them. reload clears the list, adds
 * the scratch-pad file, lets reloadFiles add the files accepted by fileFilter, then sorts by the
 * stored preference. Items are shown and returned as TapeFileRef paths relative to rootPath. add
 * goes through addIfAbsent, so the same File never appears twice through these methods.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.filemanager.FileItem;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class LocalFileListAdapter extends ArrayAdapter implements FileModel {

    public final Context context;
    public final LayoutInflater inflater;
    public final CalcFileFilter fileFilter;

    /**
     * Set by setSelected and compared against each row in getView; selectedIndex is the last
     * matching position, or 0.
     */
    public TapeFileRef selected = null;
    public int selectedIndex = 0;

    /**
     * Stays empty when the storage directory can't be resolved; the replace calls below then leave
     * paths absolute.
     */
    public String rootPath = "";

    public LocalFileListAdapter(Context context) {
        super(context, R.layout.fileitem, R.id.filemanager_item);
        this.fileFilter = new CalcFileFilter((byte) 1);
        this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this set, add, remove, clear and sort notify observers on their own.
        this.setNotifyOnChange(true);

        this.context = context;

        try {
            this.rootPath = AppStorage.getStorageDir().getAbsolutePath();
        } catch (IOException e) {
            this.rootPath = "";
            CommonUtils.logErrorWithThrowable("LocalFileListModel cannot get storage location", e);
        }

    }

    /**
     * Linear scan by File.equals, so loading n files costs O(n²) comparisons.
     */
    public void addIfAbsent(File file) {
        for (int c = 0; c < this.getCount(); ++c) {
            if (file.equals(this.getItem(c))) return;
        }
        // super.add is needed because the overridden add would re-enter this method.
        super.add(file);
    }

    @Override
    public void add(Object object) {
        // Anything that isn't a File fails with ClassCastException.
        this.addIfAbsent((File) object);
    }


    @Override
    public void reloadFiles() {
        try {
            ArrayList<File> files = new ArrayList<>();
            File rootPathDir = AppStorage.getStorageDir();
            // If the root isn't a directory, nothing is listed.
            if (rootPathDir.isDirectory()) {
                Collections.addAll(files, rootPathDir.listFiles(fileFilter));
            }
            // Analyze list and fix colliding names
            final String title = TapeFileRef.ofScratchPad().getTitle();

            for (File file : files) {
                // The scratch-pad file itself is skipped because reload has already added it.
                if (file.getAbsolutePath().endsWith("/ScratchPad.calc")) {
                    continue;
                }
                String filename = ExportUtils.stripCalcExtension(file.getName());
                // A user file whose name equals the scratch-pad title T is moved to "T(1).calc",
                // or "T(2).calc" if that exists; if renameTo fails the original file is listed
                // unchanged.
                if (filename.equals(title)) {
                    boolean couldRename = false;
                    int counter = 1;
                    while (true) {
                        File target = new File(rootPathDir, filename + "(" + counter + ").calc");
                        if (!target.exists()) {
                            couldRename = file.renameTo(target);
                            if (couldRename) {
                                file = target;
                            }
                            break;
                        }
                        counter++;
                    }
                }
                this.addIfAbsent(file);
            }
        } catch (IOException e) {
            new IOException(e.getMessage());
        }

    }

    @Override
    public void deleteItem(int pos) throws Exception {
        // Every occurrence of rootPath is removed, e.g. root "/r" and "/r/a.calc" give "/a.calc",
        // which is then resolved under the storage directory, or parsed as a URI when it starts
        // with "file:".
        String relName = ((File) getItem(pos)).getAbsolutePath().replace(rootPath, "");
        if (!relName.startsWith("/") && !relName.startsWith("file:/")) {
            relName = "/" + relName;
        }
        File base = AppStorage.getStorageDir();
        File targetFile;
        if (relName.startsWith("file:")) {
            targetFile = new File(new URI(relName));
        } else {
            targetFile = new File(base, relName);
        }
        // The list entry is removed only after the file is gone from disk; otherwise the list
        // stays as it was and a localized error is thrown.
        if (targetFile.delete()) {
            this.remove((File) this.getItem(pos));
            notifyDataSetChanged();
            return;
        }
        throw new Exception(this.getContext().getString(R.string.file_delete_failed));
    }

    @Override
    public TapeFileRef duplicateFile(TapeFileRef originalRef, String targetTitle) throws IOException, URISyntaxException {
        File source = originalRef.toFile();
        String baseTitle = ExportUtils.stripCopySuffix(targetTitle);
        String newTitle = baseTitle;
        // The copy may not take the scratch-pad title, so it starts at " (1)".
        if (newTitle.equals(TapeFileRef.ofScratchPad().getTitle())) {
            newTitle += " (1)";
        }
        File targetFile = new File(AppStorage.getStorageDir(), newTitle + ".calc");
        int counter = 1;
        // Tries baseTitle plus " (n)" from n = 1 until a name is free, e.g. "Notes.calc" exists →
        // "Notes (1).calc", and if that exists too, "Notes (2).calc".
        while (targetFile.exists()) {
            String potentialNewTitle = baseTitle + " (" + counter + ")";
            targetFile = new File(AppStorage.getStorageDir(), potentialNewTitle + ".calc");
            counter++;
        }
        ExportUtils.copyFile(source, targetFile);

        SharedPreferences.Editor editor = AppPrefs.getDefaultSharedPreferences(context).edit();
        String key = getContext().getString(R.string.pref_key_last_tape_file);
        String name = targetFile.getName();
        // Remember the copy as the current file, stored with a leading slash
        editor.putString(key,
                !name.startsWith("/") && !name.startsWith("file:/") ? "/" + name : name).apply();

        addIfAbsent(targetFile);

        return new TapeFileRef(targetFile.getAbsolutePath().replace(rootPath, ""));
    }

    @Override
    public boolean fileExists(TapeFileRef pathRef) {
        try {
            // Any exception from toFile or exists is logged and reported as false.
            return pathRef.toFile().exists();
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Error: ", e);
            return false;
        }
    }

    @Override
    public TapeFileRef getPathAt(int pos) {
        try {
            File file = (File) this.getItem(pos);
            // Position 0 always maps to the scratch pad. An out-of-range position throws in
            // getItem, which is caught, so it also yields the scratch pad.
            if (pos == 0) {
                return TapeFileRef.ofScratchPad();
            }
            return new TapeFileRef(file.getAbsolutePath().replaceFirst(
                    AppStorage.getStorageDir().getAbsolutePath(), ""));
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("error", e);
            return TapeFileRef.ofScratchPad();
        }
    }

    @Override
    public TapeFileRef resolvePathAt(int pos) {
        // Unlike getPathAt, getItem runs outside the try, so an out-of-range position throws to
        // the caller.
        File file = (File) this.getItem(pos);
        try {
            if (pos == 0) return TapeFileRef.ofScratchPad();
            return new TapeFileRef(file.getAbsolutePath().replaceFirst(AppStorage.getStorageDir().getAbsolutePath(), ""));
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Error: ", e);
            return TapeFileRef.ofScratchPad();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FileItem listItem;
        if (view == null) {
            listItem = (FileItem) inflater.inflate(R.layout.fileitem, parent, false);
        } else {
            listItem = (FileItem) view;
        }

        File file = (File) getItem(position);
        String relName = file.getAbsolutePath().replace(rootPath, "");
        TapeFileRef fileRef = new TapeFileRef(relName);

        listItem.setFilename(fileRef);
        listItem.setIsScratchPad(fileRef.isScratchPad());
        listItem.setLastModifiedDate(new Date(file.lastModified()));
        if (selected != null) {
            // Binding a matching row also updates selectedIndex, so its value depends on which
            // rows have been drawn.
            listItem.setHighlighted(selected.equals(fileRef));
            if (selected.equals(fileRef)) {
                selectedIndex = position;
            }
        } else {
            listItem.setHighlighted(false);
        }
        // Rows are read-only unless the app is licensed or the row is the scratch pad.
        listItem.setReadOnly(!CalcTapeApp.isLicensed() && !fileRef.isScratchPad());

        return listItem;
    }

    @Override
    public void reload() {
        // Any failure while listing is swallowed, leaving whatever was added before it.
        this.clear();
        try {
            File rootPathDir = AppStorage.getStorageDir();
            this.addIfAbsent(new File(rootPathDir, "ScratchPad" + ".calc"));
            reloadFiles();
        } catch (Exception e) {
            // keep whatever could be listed
        }

        // The preference is stored as a string and defaults to "1". A non-numeric value throws
        // NumberFormatException, and anything outside 0–3 overruns the four-entry copy.
        int sort = Integer.valueOf(AppPrefs.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.const_pref_file_sort_order), "1"));
        // Pick the comparator for the stored sort order
        int[] sortOrders = new int[4];
        System.arraycopy(StringUtils.sortOrders, 0, sortOrders, 0, 4);
        int ordinal = StringUtils.ordinal(sortOrders[sort]);
        // Ordinal 0 selects ASCENDING, 2 DESCENDING, 3 MODIFIED, and any other DEFAULT.
        this.sort(ordinal != 0
                ? ordinal != 2
                        ? ordinal != 3 ? SortOrder.DEFAULT : SortOrder.MODIFIED
                        : SortOrder.DESCENDING
                : SortOrder.ASCENDING);

        notifyDataSetChanged();
    }

    @Override
    public TapeFileRef renameFile(TapeFileRef old, String targetFn) throws Exception {
        File currentFile = old.toFile();
        // Checks run in order: empty name, then scratch-pad title, then ".calc" is appended, e.g.
        // "Notes" becomes "Notes.calc".
        if (targetFn.equals("")) {
            throw new Exception(context.getString(R.string.file_name_empty));
        }
        if (targetFn.equals(TapeFileRef.ofScratchPad().getTitle())) {
            throw new Exception(context.getString(R.string.file_name_exists));
        }

        if (!targetFn.endsWith(".calc")) {
            targetFn += ".calc";
        }

        File targetFile = new File(AppStorage.getStorageDir(), targetFn);
        // Renaming to the current file returns the old ref without touching the disk.
        if (targetFile.equals(old.toFile())) {
            return old;
        }

        // An existing target and a failed renameTo both report the name-exists message.
        if (targetFile.exists() || !currentFile.renameTo(targetFile)) {
            throw new Exception(context.getString(R.string.file_name_exists));
        }

        // The adapter's list is not updated here.
        return new TapeFileRef(targetFile.getAbsolutePath().replace(rootPath, ""));
    }

    @Override
    public void setSelected(TapeFileRef selected) {
        // selectedIndex falls back to 0 when selected is null or matches no row, and otherwise
        // takes the first position whose getPathAt equals it, which is 0 for the scratch pad.
        this.selected = selected;
        selectedIndex = 0;

        if (selected != null) {
            for (int c = 0; c < this.getCount(); ++c) {
                if (selected.equals(this.getPathAt(c))) {
                    selectedIndex = c;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }


}
