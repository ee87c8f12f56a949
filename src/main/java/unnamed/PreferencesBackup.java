/*
 * Backs up and restores a calculator app's scratch pad, calc files, keyboard files and selected
 * SharedPreferences through a ZIP archive. createBackup writes ScratchPad.calc and calc files at
 * the archive root, keyboard and user-button files under app-settings/, and preference XML files
 * under shared_prefs/, which is the layout restoreBackup matches entry by entry. On restore, files
 * are written through a SandboxFiles object, and preference files are staged as
 * "restore-import-<prefix>-<name>" files. restoreWithRollback then copies the staged files into
 * the live preferences and writes the old values back if that fails. A four-flag selection array
 * (scratch pad, main window files, keyboards, preferences), filled by showBackupDialog, drives
 * which parts each step handles.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class PreferencesBackup {
    /**
     * Selection flags indexed like the dialog's category labels: 0 scratch pad, 1 main window calc
     * files, 2 keyboards, 3 preferences. showBackupDialog resets this array to all true each time
     * it opens, and its listeners write to it.
     */
    public static boolean[] selectionStates = new boolean[] {true, true, true, true};
    /**
     * File names, relative to the documents directory, that createBackup archives when flag 1 is
     * set. Files that no longer exist are skipped.
     */
    public static final ArrayList pendingFileNames = new ArrayList();
    public static boolean restoreRunning = false;

    /**
     * Adds only the regular files lying directly in the directory; subdirectories are not
     * descended into. Each entry is named base + "/" + file name, e.g.
     * "app-settings/keyboards/a.xml". A missing path, or one that is not a directory, adds nothing
     * and raises no error.
     */
    public static void addDirectoryToZip(final ZipOutputStream out, final File directory, final String base) throws IOException {
        if (!directory.exists() || !directory.isDirectory())
            return;
        File[] children = directory.listFiles();
        if (children != null)
            for (File child : children)
                if (child.isFile())
                    addFileToZip(out, child, (base + "/") + child.getName());
    }

    public static void addFileToZip(final ZipOutputStream out, final File file, final String zipEntryName) throws IOException {
        // The input file is opened before the entry is started, so a file that cannot be opened
        // throws before any half-written entry reaches the archive.
        try (FileInputStream fis = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(zipEntryName));
            byte[] buffer = new byte[1024*4];
            int count;
            // read returns -1 at end of file, which ends the loop; the buffer is never empty, so 0
            // does not occur.
            while ((count = fis.read(buffer)) > 0)
                out.write(buffer, 0, count);
            out.closeEntry();
        }
    }

    /**
     * For each selected spec whose staged import file exists, replaces the live preferences with
     * the imported ones. Device-specific keys are kept in the default preferences. When keyboards
     * are selected, the active segment and both keyboard states are then derived again from the
     * imported values, so they stay consistent with each other.
     */
    public static void restorePreferences(final CalcTapeActivity activity, final String importPrefix, final boolean[] selectionStates) {
        File sharedPrefsDir = getSharedPrefsDir(activity);
        for (PreferenceSpec spec : getPreferenceSpecs(activity)) {
            if (selectionStates[spec.selectionPrefix]) {
                File importFile = new File(sharedPrefsDir, getImportPrefsName(importPrefix, spec) + ".xml");
                if (importFile.exists()) {
                    // these keys keep their current values on this device
                    ArrayList<String> protectedKeys = new ArrayList<>();
                    // Keys are protected only in the app's default preferences. The other specs
                    // are taken over from the backup completely.
                    if (spec.name.equals(getDefaultPrefsName(activity))) {
                        protectedKeys.addAll(Arrays.asList(activity.getString(R.string.pref_auto_hide), "device_fallback_id", activity.getString(R.string.pref_touch_target_scale), activity.getString(R.string.pref_key_popup_mode), activity.getString(R.string.pref_key_delete_char), activity.getString(R.string.pref_key_enter_line_of_code)));
                        protectedKeys.add(activity.getString(R.string.const_pref_keyboard));
                        protectedKeys.add(activity.getString(R.string.const_pref_lastkeyboard));
                    }
                    // The staged file was written into the shared_prefs directory under the import
                    // name, so opening SharedPreferences by that name parses it.
                    Map<String, ?> importedValues = getSharedPrefs(activity, getImportPrefsName(importPrefix, spec)).getAll();
                    // An empty map means the staged file held nothing that could be read. In that
                    // case the live preferences are left exactly as they are rather than cleared.
                    if (importedValues.isEmpty()) {
                        CommonUtils.logError("Backup: " + spec.name + " ist im Archiv nicht lesbar, die Datei bleibt unverändert");
                    } else {
                        SharedPreferences prefs = getSharedPrefs(activity, spec.name);
                        // Current protected values must be captured before clear() below, or they
                        // would be lost once the editor commits.
                        HashMap currentProtectedValues = new HashMap();
                        Map currentValues = prefs.getAll();
                        for (String key : protectedKeys) {
                            Object value = currentValues.get(key);
                            if (value != null)
                                currentProtectedValues.put(key, value);
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        // Clearing first means keys that are missing from the backup are removed,
                        // rather than left over from the device.
                        editor.clear();
                        for (Map.Entry<String, ?> entry : importedValues.entrySet()) {
                            String key = entry.getKey();
                            Object value = entry.getValue();
                            putPreference(editor, key, value);
                        }
                        // Runs after the imported values are put, so device values win over
                        // imported ones for protected keys. A protected key with no current value
                        // is removed, even if the backup carried one.
                        for (String key : protectedKeys) {
                            Object value = currentProtectedValues.get(key);
                            if (value != null)
                                putPreference(editor, key, value);
                            else {
                                editor.remove(key);
                            }
                        }
                        // A failed commit is passed to ThrowHelper.throwIllegalState;
                        // restoreWithRollback rolls back on any RuntimeException that escapes this
                        // method.
                        commitEditor(editor);
                    }
                }
            }
        }
        if (selectionStates[2]) {
            // Both maps come from the staged import files. They are empty when the archive lacked
            // those files, so every lookup below then yields null.
            Map segmentPrefs = getImportedPrefs(activity, importPrefix, "LastActiveSegment");
            Map appPrefs = getImportedPrefs(activity, importPrefix, getDefaultPrefsName(activity));
            String k1Pref = activity.getString(R.string.const_pref_keyboard);
            String k2Pref = activity.getString(R.string.const_pref_lastkeyboard);
            // toKeyboardState gives null for a missing key or a non-Integer value, which the
            // fallback below has to handle.
            KeyboardState restoredK1 = toKeyboardState(appPrefs.get(k1Pref));
            KeyboardState restoredK2 = toKeyboardState(appPrefs.get(k2Pref));
            Object activeKeyboard = segmentPrefs.get("StringValueK");
            String activeSegment;
            KeyboardState activeKeyboardState;
            // An explicit segment name in the imported LastActiveSegment decides the active
            // keyboard directly.
            if ("K1".equals(activeKeyboard)) {
                activeKeyboardState = KeyboardState.KEYBOARD_K1_VISIBLE;
                activeSegment = "K1";
            } else if ("K2".equals(activeKeyboard)) {
                activeKeyboardState = KeyboardState.KEYBOARD_K2_VISIBLE;
                activeSegment = "K2";
            } else if ("NAV".equals(activeKeyboard)) {
                activeKeyboardState = KeyboardState.KEYBOARD_NAV_VISIBLE;
                activeSegment = "NAV";
            } else {
                // Without a segment name, K1 is used if it names a real keyboard (not null,
                // NO_KEYBOARD_VISIBLE or SYSTEM_KEYBOARD_VISIBLE); otherwise K2 is used. For
                // example, K1=SYSTEM_KEYBOARD_VISIBLE and K2=KEYBOARD_NAV_VISIBLE gives segment
                // "NAV". Anything other than K2 or NAV falls back to K1.
                KeyboardState fallbackKeyboardState = (restoredK1 != null && restoredK1 != KeyboardState.NO_KEYBOARD_VISIBLE && restoredK1 != KeyboardState.SYSTEM_KEYBOARD_VISIBLE) ? restoredK1 : restoredK2;
                if (fallbackKeyboardState == KeyboardState.KEYBOARD_K2_VISIBLE) {
                    activeKeyboardState = fallbackKeyboardState;
                    activeSegment = "K2";
                } else if (fallbackKeyboardState == KeyboardState.KEYBOARD_NAV_VISIBLE) {
                    activeKeyboardState = fallbackKeyboardState;
                    activeSegment = "NAV";
                } else {
                    activeKeyboardState = KeyboardState.KEYBOARD_K1_VISIBLE;
                    activeSegment = "K1";
                }
            }
            // After this block neither state is null, so the .prefValue reads below cannot fail. If K1
            // is NO_KEYBOARD_VISIBLE, K2 takes the active state unless it is
            // SYSTEM_KEYBOARD_VISIBLE. Otherwise K1 takes it under the same rule and K2 copies K1.
            // For example, K1=null with segment "K2" gives K1=K2=KEYBOARD_K2_VISIBLE.
            if (restoredK1 == KeyboardState.NO_KEYBOARD_VISIBLE) {
                if (restoredK2 != KeyboardState.SYSTEM_KEYBOARD_VISIBLE)
                    restoredK2 = activeKeyboardState;
            } else {
                if (restoredK1 != KeyboardState.SYSTEM_KEYBOARD_VISIBLE)
                    restoredK1 = activeKeyboardState;
                restoredK2 = restoredK1;
            }
            // Written after the spec loop, so it overrides the LastActiveSegment value that loop
            // copied from the backup.
            commitEditor(getSharedPrefs(activity, "LastActiveSegment").edit().putString("StringValueK", activeSegment));
            // This also overrides the two keyboard keys that the loop kept as protected device
            // values. The keyboard state saved on the device after a restore is therefore always
            // the one derived here.
            commitEditor(activity.getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE).edit().putInt(k1Pref, restoredK1.prefValue).putInt(k2Pref, restoredK2.prefValue));
        }
    }

    /**
     * Each spec pairs a preference file name with the selection index that includes it: three
     * files under preferences (3) and two under keyboards (2). A new list is built on every call.
     */
    public static ArrayList<PreferenceSpec> getPreferenceSpecs(final CalcTapeActivity activity) {
        ArrayList<PreferenceSpec> specs = new ArrayList<>();
        specs.add(new PreferenceSpec(getDefaultPrefsName(activity), 3));
        specs.add(new PreferenceSpec("FileFormatStates", 3));
        specs.add(new PreferenceSpec("ActiveLandscapeLayout", 3));
        specs.add(new PreferenceSpec("ActiveKeyboards", 2));
        specs.add(new PreferenceSpec("LastActiveSegment", 2));
        return specs;
    }

    public static void commitEditor(final SharedPreferences.Editor editor) {
        // commit() writes synchronously and reports success. This differs from apply(), whose
        // failures could not be detected here.
        if (!editor.commit())
            ThrowHelper.throwIllegalState("Cannot write restored preferences");
    }

    /**
     * Any IOException is only logged, so the caller gets no signal that the archive is incomplete.
     * Closing the ZipOutputStream also closes os.
     */
    public static void createBackup(final CalcTapeActivity activity, OutputStream os, final boolean[] selectedParts) {
        try (ZipOutputStream zipOut = new ZipOutputStream(os)) {
            File calcDir = AppStorage.getDocumentsDir();
            if (selectedParts[0]) {
                File spFile = new File(AppStorage.getDocumentsDir(), "ScratchPad.calc");
                if (spFile.exists())
                    addFileToZip(zipOut, spFile, spFile.getName());
            }
            if (selectedParts[1]) {
                for (Object item : pendingFileNames) {
                    String fileName = (String) item;
                    File calcFile = new File(calcDir, fileName);
                    if (calcFile.exists())
                        addFileToZip(zipOut, calcFile, calcFile.getName());
                }
            }
            if (selectedParts[2]) {
                addDirectoryToZip(zipOut, AppStorage.getKeyboardsDir(), "app-settings/keyboards");
                addDirectoryToZip(zipOut, AppStorage.getUserButtonsDir(), "app-settings/user-buttons");
            }
            // Preference files are archived as shared_prefs/<name>.xml. findPreferenceSpec matches
            // exactly this path on restore.
            File sharedPrefsDir = getSharedPrefsDir(activity);
            for (PreferenceSpec spec : getPreferenceSpecs(activity))
                if (selectedParts[spec.selectionPrefix]) {
                    File prefFile = new File(sharedPrefsDir, spec.name+".xml");
                    if (prefFile.exists())
                        addFileToZip(zipOut, prefFile, "shared_prefs/"+spec.name+".xml");
                }
            // finish() writes the ZIP central directory; without it, readers would not see a valid
            // archive.
            zipOut.finish();
        } catch (IOException ex) {
            CommonUtils.logErrorWithThrowable("Failed to create backup ZIP", ex);
        }
    }

    public static String getDefaultPrefsName(final CalcTapeActivity activity) {
        // This is the name used for the default preferences inside the archive and in specs.
        // getSharedPrefs maps it to AppPrefs' real default file when opening it.
        return activity.getPackageName()+"_preferences";
    }

    /**
     * Deletes every staged import file, whatever prefix it has, so leftovers from an earlier,
     * interrupted restore are cleared too. Results of delete() are ignored.
     */
    public static void deleteImportFiles(File sharedPrefsDir) {
        File[] files = sharedPrefsDir.listFiles();
        if (files != null) {
            for (File file : files)
                if (file.getName().startsWith("restore-import-"))
                    file.delete();
        }
    }

    public static String getImportPrefsName(final String importPrefix, final PreferenceSpec spec) {
        // For example, prefix "123" and spec FileFormatStates give
        // "restore-import-123-FileFormatStates". The prefix separates the staged copies from the
        // live file of the same name.
        return "restore-import-"+importPrefix+"-"+spec.name;
    }

    public static Map getImportedPrefs(final CalcTapeActivity activity, final String importPrefix, final String prefName) {
        File sharedPrefsDir = getSharedPrefsDir(activity);
        // Checks for the staged XML file first, so a missing import yields an empty map instead of
        // opening preferences under that name.
        if (!new File(sharedPrefsDir, ("restore-import-" + importPrefix + "-" + prefName).concat(".xml")).exists())
            return Collections.EMPTY_MAP;
        return getSharedPrefs(activity, "restore-import-" + importPrefix + "-" + prefName).getAll();
    }

    public static SharedPreferences getSharedPrefs(final CalcTapeActivity activity, final String prefName) {
        // The default name is redirected to AppPrefs' default file name; every other name is used
        // as is.
        return (prefName.equals(getDefaultPrefsName(activity))) ? activity.getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(activity), Context.MODE_PRIVATE) : activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static File getSharedPrefsDir(final CalcTapeActivity activity) {
        // SharedPreferences XML files are stored in shared_prefs beside the files directory,
        // inside the app's data directory.
        File dataDir = activity.getFilesDir().getParentFile();
        return new File(dataDir, "shared_prefs");
    }

    /**
     * Matches the full entry path exactly. Null means the entry is not one of the known specs, and
     * restoreBackup then logs it and skips it.
     */
    public static PreferenceSpec findPreferenceSpec(final CalcTapeActivity activity, final String zipEntryName) {
        ArrayList<PreferenceSpec> list = getPreferenceSpecs(activity);
        for (PreferenceSpec spec : list) {
            if (("shared_prefs/"+spec.name+".xml").equals(zipEntryName))
                return spec;
        }
        return null;
    }

    /**
     * Handles the six value types that SharedPreferences can store. Any other type is logged and
     * skipped, so the key ends up absent after a clear().
     */
    public static void putPreference(final SharedPreferences.Editor editor, final String key, Object value) {
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean)value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer)value);
        else if (value instanceof Long)
            editor.putLong(key, (Long)value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float)value);
        else if (value instanceof String)
            editor.putString(key, (String)value);
        else if (value instanceof Set)
            editor.putStringSet(key, (Set<String>)value);
        else
            CommonUtils.logError("Backup: Einstellung "+key+" hat einen unbekannten Typ, übergangen");
    }

    /**
     * Order matters: stale staging files are removed, the archive is extracted into the sandbox
     * and the staging files, sandbox.finish() runs, preferences are applied with rollback, and
     * only then is sandbox.committed set. An exception at any step leaves committed false for the
     * sandbox's close. The finally block always removes the staging files.
     */
    public static void restoreBackup(final CalcTapeActivity activity, InputStream is, final RestoreOptions options, final boolean[] selectedParts, final ArrayList archiveCalcFiles) throws IOException {
        if (is == null)
            throw new IOException("Cannot open backup");
        File sharedPrefsDir = getSharedPrefsDir(activity);
        // A millisecond timestamp keeps this run's staged file names apart from the live
        // preference files.
        String importPrefix = String.valueOf(System.currentTimeMillis());
        deleteImportFiles(sharedPrefsDir);
        try {
            try (InputStream input = is; SandboxFiles sandbox = new SandboxFiles(activity.getFilesDir())) {
                File filesDir = AppStorage.getDocumentsDir();
                File keyboardsDir = AppStorage.getKeyboardsDir();
                File userButtonsDir = AppStorage.getUserButtonsDir();
                // The sandbox keyboard and user-button directories exist only when keyboards are
                // selected and options.hasKeyboards is true. They are created up front so that
                // extraction can place files into them by relative path.
                File sandboxKeyboardsDir = selectedParts[2] && options.hasKeyboards ? sandbox.toSandboxFile(keyboardsDir) : null;
                if (sandboxKeyboardsDir != null)
                    Files.createDirectories(sandboxKeyboardsDir.toPath());
                File sandboxUserButtonsDir = selectedParts[2] && options.hasKeyboards ? sandbox.toSandboxFile(userButtonsDir) : null;
                if (sandboxUserButtonsDir != null)
                    Files.createDirectories(sandboxUserButtonsDir.toPath());
                try (ZipInputStream zis = new ZipInputStream(input)) {
                    byte[] buffer = new byte[1024*4];
                    // Holds the calc base names already taken during this extraction. For example,
                    // two entries that both sanitize to "Budget" become "Budget" and
                    // withIndexSuffix("Budget", 2). Suffixes run from 2 to 999; after that the
                    // last candidate is used.
                    HashSet usedCalcFileNames = new HashSet();
                    while (true) {
                        ZipEntry entry = zis.getNextEntry();
                        if (entry == null)
                            break;
                        String entryName = entry.getName();
                        File targetFile = null;
                        File targetBaseDir = null;
                        // Checked before the generic .calc branch, so the scratch pad is never
                        // renamed or treated as a main window file.
                        if (entryName.equals("ScratchPad.calc") && selectedParts[0]) {
                            targetFile = new File(filesDir, "ScratchPad.calc");
                            targetBaseDir = filesDir;
                        } else if (entryName.endsWith(".calc") && selectedParts[1] && archiveCalcFiles.contains(entryName)) {
                            String sanitizedEntryBase = ColorUtilsBase.sanitizeFileName(activity, ExportUtils.stripCalcExtension(entryName));
                            String uniqueBase1 = sanitizedEntryBase;
                            int uniqueSuffix = 2;
                            while (usedCalcFileNames.contains(uniqueBase1) && uniqueSuffix < 1000) {
                                uniqueBase1 = ColorUtilsBase.withIndexSuffix(sanitizedEntryBase, uniqueSuffix);
                                uniqueSuffix++;
                            }
                            usedCalcFileNames.add(uniqueBase1);
                            targetFile = new File(filesDir, uniqueBase1+".calc");
                            targetBaseDir = filesDir;
                        } else if (entryName.startsWith("app-settings/keyboards/") && selectedParts[2]) {
                            String relativePath = entryName.substring("app-settings/keyboards/".length());
                            // An empty remainder is the folder entry itself, which gets no target
                            // file.
                            if (!relativePath.isEmpty()) {
                                targetFile = new File(keyboardsDir, relativePath);
                                targetBaseDir = keyboardsDir;
                            }
                        } else if (entryName.startsWith("app-settings/user-buttons/") && selectedParts[2]) {
                            String relativePath = entryName.substring("app-settings/user-buttons/".length());
                            if (!relativePath.isEmpty()) {
                                targetFile = new File(userButtonsDir, relativePath);
                                targetBaseDir = userButtonsDir;
                            }
                        } else if (entryName.startsWith("shared_prefs/")) {
                            PreferenceSpec spec = findPreferenceSpec(activity, entryName);
                            if (spec != null) {
                                // The default preferences are also staged when only keyboards are
                                // selected, because the keyboard reconciliation in
                                // restorePreferences reads the keyboard keys from that staged
                                // file.
                                if (selectedParts[spec.selectionPrefix] || (selectedParts[2] && spec.name.equals(getDefaultPrefsName(activity)))) {
                                    targetFile = new File(sharedPrefsDir, getImportPrefsName(importPrefix, spec)+".xml");
                                    targetBaseDir = sharedPrefsDir;
                                }
                            } else if (!entryName.equals("shared_prefs/")) {
                                CommonUtils.logError("Backup enthält eine fremde Preference-Datei, übergangen: "+entryName);
                            }
                        }
                        // Directory entries are not written; the directories are created from each
                        // file's parent path below.
                        if (targetFile != null && !entry.isDirectory()) {
                            String canonicalPath = targetFile.getCanonicalPath();
                            // The resolved target must lie strictly inside its base directory. An
                            // entry such as "app-settings/keyboards/../../x" resolves outside it
                            // and aborts the whole restore.
                            if (!canonicalPath.startsWith(targetBaseDir.getCanonicalPath() + File.separator))
                                throw new IOException("Zip entry path traversal blocked: "+entryName);
                            File fileToWrite;
                            // Keyboard and user-button files keep their path relative to the real
                            // directory, placed under the prepared sandbox directory. All other
                            // targets are mapped through sandbox.toSandboxFile.
                            if (sandboxKeyboardsDir != null && targetBaseDir.equals(keyboardsDir)) {
                                fileToWrite = new File(sandboxKeyboardsDir, keyboardsDir.toPath().relativize(targetFile.toPath()).toString());
                            } else if (sandboxUserButtonsDir != null && targetBaseDir.equals(userButtonsDir)) {
                                fileToWrite = new File(sandboxUserButtonsDir, userButtonsDir.toPath().relativize(targetFile.toPath()).toString());
                            } else {
                                fileToWrite = sandbox.toSandboxFile(targetFile);
                            }
                            Files.createDirectories(fileToWrite.getParentFile().toPath());
                            try (FileOutputStream fos = new FileOutputStream(fileToWrite)) {
                                int count;
                                // zis.read returns -1 at the end of the current entry, not of the
                                // archive, so each file receives only its own bytes.
                                while ((count = zis.read(buffer)) != -1)
                                    fos.write(buffer, 0, count);
                                // Forces the bytes to storage before the stream closes and the
                                // next step builds on the file.
                                fos.getFD().sync();
                            }
                        }
                        // Closes the current entry before getNextEntry moves to the next one.
                        zis.closeEntry();
                    }
                }
                sandbox.finish();
                restoreWithRollback(activity, importPrefix, selectedParts);
                sandbox.committed = true;
            }
        } finally {
            deleteImportFiles(sharedPrefsDir);
        }
    }

    public static void restoreWithRollback(final CalcTapeActivity activity, final String importPrefix, final boolean[] selectionStates) {
        // restorePreferences only changes anything under flags 2 and 3, so with both off there is
        // nothing to restore or roll back.
        if (!selectionStates[2] && !selectionStates[3])
            return;
        HashMap<String, Map<String, ?>> previousPreferences = new HashMap<>();
        // The snapshot covers all five spec files, not only the selected ones, because the
        // keyboard block also writes to the default preferences and LastActiveSegment.
        for (PreferenceSpec spec : getPreferenceSpecs(activity))
            previousPreferences.put(spec.name, getSharedPrefs(activity, spec.name).getAll());
        try {
            restorePreferences(activity, importPrefix, selectionStates);
        } catch (RuntimeException ex) {
            // put the previous values back before rethrowing
            for (Map.Entry<String, Map<String, ?>> entry : previousPreferences.entrySet()) {
                String name = entry.getKey();
                Map<String, ?> values = entry.getValue();
                try {
                    SharedPreferences.Editor editor = getSharedPrefs(activity, name).edit().clear();
                    for (Map.Entry<String, ?> valueEntry : values.entrySet()) {
                        String key = valueEntry.getKey();
                        Object value = valueEntry.getValue();
                        putPreference(editor, key, value);
                    }
                    commitEditor(editor);
                } catch (RuntimeException rollbackFailure) {
                    ex.addSuppressed(rollbackFailure);
                }
            }
            throw ex;
        }
    }

    /**
     * Linear search of the enum by prefValue. Null stands for a value that is not an Integer or
     * that matches no state.
     */
    public static KeyboardState toKeyboardState(Object value) {
        if (value instanceof Integer) {
            KeyboardState[] states = KeyboardState.values();
            for (KeyboardState state : states)
                if (state.prefValue == (Integer) value)
                    return state;
        }
        return null;
    }

    /**
     * Builds the backup dialog in code: one checkbox per category, and for the main window, when
     * the editor has calc files, a row with an arrow that expands a checkbox per file. One-element
     * arrays and the shared list objects act as mutable state that the listener objects share. The
     * OK button hands the file names and their check states to ConfirmListener.
     */
    public static void showBackupDialog(final Context context, final Editor editor, final Activity activity) {
        int theme = CalcTapeApp.isLightTheme() ? R.style.DialogLight : R.style.DialogDark;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);

        builder.setTitle(R.string.add_calc_options_backup);
        builder.setIcon(R.drawable.ic_action_export_to_file);

        float displayDensity = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with the display density. For example, density 2.0 gives 32 px
        // padding, 64 px side margin for file rows and 96 px minimum row height.
        int paddingPx = (int) (16.0f * displayDensity);
        int lateralPaddingPx = (int) (32.0f * displayDensity);
        int minHeightPx = (int) (48.0f * displayDensity);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(paddingPx, paddingPx, paddingPx, 0);
        String scratchpadTitle = CalcTapeLib.getScratchpadTitle(KeyboardHelper.getLanguageCode());
        String mainWindowTitle = context.getString(R.string.add_calc_options_backup_main_window);
        String keyboardsTitle = context.getString(R.string.add_calc_options_backup_keyboards);
        String preferencesTitle = context.getString(R.string.add_calc_options_backup_prefs);
        String[] categoryLabels = {scratchpadTitle, mainWindowTitle, keyboardsTitle, preferencesTitle};
        // Replaces the static array with a fresh one, so listeners from an earlier dialog no
        // longer affect the flags in use.
        selectionStates = new boolean[] {true, true, true, true};
        List<String> calcFileNames = editor.getCalcFileNamesInDisplayOrder();
        ArrayList fileCheckStates = new ArrayList();
        // Every calc file starts out selected, matching the checked state of its checkbox.
        for (int i = 0; i < calcFileNames.size(); i++)
            fileCheckStates.add(Boolean.TRUE);
        LinearLayout calcFileContainer = new LinearLayout(context);
        calcFileContainer.setOrientation(LinearLayout.VERTICAL);
        calcFileContainer.setVisibility(View.GONE);
        ImageView expandArrow = new ImageView(context);
        expandArrow.setImageResource(R.drawable.ic_arrow_right);
        expandArrow.setColorFilter(ThemeColors.primaryTextColor);
        int arrowSizePx = (int) (24.0f * displayDensity);
        ArrayList calcFileCheckboxes = new ArrayList();
        MaterialCheckBox[] mainWindowCheckboxRef = new MaterialCheckBox[1];
        boolean[] updating = new boolean[] {false};
        SelectionSync pendingDialog = new SelectionSync(mainWindowCheckboxRef, fileCheckStates, updating, selectionStates, (byte) 0);
        // Index 1 gets the expandable row only when there are files. Otherwise it is a plain
        // checkbox bound to selectionStates[1], like the other three.
        for (int i = 0; i < 4; i++) {
            if (i == 1 && !calcFileNames.isEmpty()) {
                // main window entry with an expandable list of its calc files
                LinearLayout checkboxRow = new LinearLayout(context);
                checkboxRow.setOrientation(LinearLayout.HORIZONTAL);
                checkboxRow.setGravity(Gravity.CENTER_VERTICAL);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                checkboxRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                MaterialCheckBox mainWindowCheckbox = new MaterialCheckBox(context, null);
                mainWindowCheckboxRef[0] = mainWindowCheckbox;
                mainWindowCheckbox.setText(categoryLabels[i]);
                // 1 is MaterialCheckBox's checked state. This call is made before the listener
                // below is attached.
                mainWindowCheckbox.setCheckedState(1);
                mainWindowCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.popup_text));
                mainWindowCheckbox.setTextColor(ThemeColors.primaryTextColor);
                mainWindowCheckbox.setMinHeight(minHeightPx);
                // Width 0 with weight 1 lets the checkbox fill the row beside the fixed-size
                // arrow.
                mainWindowCheckbox.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                ItemCheckListener selectAllListener = new ItemCheckListener(updating, selectionStates, fileCheckStates, calcFileCheckboxes);
                mainWindowCheckbox.addOnCheckedStateChangedListener(selectAllListener);
                LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSizePx, arrowSizePx);
                arrowParams.setMarginEnd((int) (8.0f * displayDensity));
                expandArrow.setLayoutParams(arrowParams);
                checkboxRow.addView(mainWindowCheckbox);
                checkboxRow.addView(expandArrow);
                container.addView(checkboxRow);
                VisibilityToggle visibilityToggle = new VisibilityToggle(calcFileContainer, expandArrow, (byte) 0);
                // Clicks on the arrow and on the row itself run the same toggle for the file list.
                expandArrow.setOnClickListener(new ClickRunnableListener(visibilityToggle, (byte) 0));
                checkboxRow.setOnClickListener(new ClickRunnableListener(visibilityToggle, (byte) 1));
                for (int fileIndex = 0; fileIndex < calcFileNames.size(); fileIndex++) {
                    String fileLabel = ExportUtils.stripCalcExtension(calcFileNames.get(fileIndex));
                    MaterialCheckBox fileCheckbox = new MaterialCheckBox(context, null);
                    fileCheckbox.setText(fileLabel);
                    fileCheckbox.setChecked(true);
                    fileCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.popup_text));
                    fileCheckbox.setTextColor(ThemeColors.primaryTextColor);
                    fileCheckbox.setMinHeight(minHeightPx);
                    LinearLayout.LayoutParams fileCheckboxParams = new LinearLayout.LayoutParams(-1, -2);
                    fileCheckboxParams.setMarginStart(lateralPaddingPx);
                    fileCheckbox.setLayoutParams(fileCheckboxParams);
                    // Each file checkbox carries its index into fileCheckStates, and pendingDialog
                    // shares that list with the main window checkbox reference.
                    fileCheckbox.setOnCheckedChangeListener(new CheckChangeListener(fileCheckStates, fileIndex, pendingDialog, (byte) 0));
                    calcFileCheckboxes.add(fileCheckbox);
                    calcFileContainer.addView(fileCheckbox);
                }
                container.addView(calcFileContainer);
            } else {
                MaterialCheckBox categoryCheckbox = new MaterialCheckBox(context, null);
                categoryCheckbox.setText(categoryLabels[i]);
                categoryCheckbox.setChecked(selectionStates[i]);
                categoryCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.popup_text));
                categoryCheckbox.setTextColor(ThemeColors.primaryTextColor);
                categoryCheckbox.setMinHeight(minHeightPx);
                categoryCheckbox.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                categoryCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(selectionStates, i));
                container.addView(categoryCheckbox);
            }
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(container);
        builder.setView(scrollView);
        builder.setPositiveButton(android.R.string.ok, new ConfirmListener(calcFileNames, fileCheckStates, editor, activity));
        builder.setNegativeButton(android.R.string.cancel, null);
        // The dialog can only be closed with its buttons.
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        // The show listener receives the created dialog, since it only exists after create().
        dialog.setOnShowListener(new DialogShowListener(dialog, (byte) 0));
        dialog.show();
    }

    /**
     * Shows the warning before restoring a backup.
     */
    public static void showRestoreConfirm(final CalcTapeActivity activity, final CalcTapeActivity mainActivity) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setTitle(R.string.restore_backup);
        messageDialog.setMessageHtml(R.string.restore_backup_warning);
        messageDialog.setPositiveButton(android.R.string.ok, null);
        // MenuListener for mainActivity is attached to the message dialog as its timeout listener,
        // together with a 5-second timeout and its label.
        MenuListener action = new MenuListener(mainActivity);
        messageDialog.timeoutSeconds = 5;
        messageDialog.timeoutLabelId = R.string.restore_backup_show_rule_once_only;
        messageDialog.timeoutListener = action;
        messageDialog.showConfirm();
    }
}
