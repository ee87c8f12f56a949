package unnamed;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * Small actions the main screen posts or hands out as callbacks; kind picks the action.
 */
public final class ActionListener implements Runnable {
    public final CalcTapeActivity activity;
    public final byte kind;

    public ActionListener(CalcTapeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CalcTapeActivity a = activity;
        switch (kind) {
            case 1:
                // A document was opened from the drawer. Without a licence only the scratchpad is
                // editable; input filters, FAB and undo/redo follow the read-only state.
                TapeFileRef doc = a.editor.getDocumentPath();
                a.editor.setReadOnlyMode(!CalcTapeApp.isLicensed() && doc != null && !doc.isScratchPad());
                a.applyInputFilters(a.editor == null || !a.editor.readOnly);
                a.updateFabVisibility();
                a.updateUndoRedoButtons();
                break;
            case 2:
                // The app died while printing: the print palette may still be active.
                ThemeColors.load(CalcTapeApp.getUiContext(), CalcTapeApp.isDarkTheme());
                if (a.editor != null) a.editor.applyPreferences();
                break;
            case 3:
                a.showChangelogDialog();
                break;
            case 7:
                a.preferences.edit().putBoolean("print_in_progress", false).apply();
                break;
            case 8:
                a.restoreFabPosition();
                break;
            default:
                // 4 (tip dismissed) and 5 (notice) have nothing left to do here.
                break;
        }
    }
}
