package unnamed;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.about.CalcTapeAboutPreference;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.activities.settings.CalcTapePreferencesActivity;

import java.net.URISyntaxException;

/**
 * The actions of the overflow popup (menu overflow); settings is request 1, share sends the open document. Import, backup and restore need the pro
 * licence and otherwise lead to the feature gate.
 */
public final class MenuListener implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener, Runnable {
    public final CalcTapeActivity activity;

    public MenuListener(CalcTapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        CalcTapeActivity activity = this.activity;
        int id = item.getItemId();
        if (id == R.id.action_buy) {
            activity.inAppFragment.showBuyDialog("menu");
        } else if (id == R.id.action_pro_features) {
            MessageDialog.showFeatureGate(activity, -1);
        } else if (id == R.id.action_free_offer) {
            // The same rule as the item's visibility.
            if (!CalcTapeApp.featuresUnlocked && !CalcTapeApp.trialActive && CalcTapeApp.needsVersionMigration())
                MessageDialog.showTrialStarted(activity, null);
        } else if (id == R.id.action_whats_new) {
            activity.showChangelogDialog();
        } else if (id == R.id.action_import) {
            if (CalcTapeApp.checkLicense(true, R.string.lic_functionality_pro)) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                activity.startActivityForResult(intent, 3);
            }
        } else if (id == R.id.action_backup) {
            if (CalcTapeApp.checkLicense(true, R.string.lic_functionality_pro))
                PreferencesBackup.showBackupDialog(activity, activity.editor, activity);
        } else if (id == R.id.action_restore) {
            if (CalcTapeApp.checkLicense(true, R.string.lic_functionality_pro))
                run();
        } else if (id == R.id.action_print) {
            activity.printDocument(null);
        } else if (id == R.id.action_share) {
            // The open document is saved, then sent as text with its .calc file, as the older version's send did.
            activity.editor.saveDocument();
            try {
                ExportUtils.shareDocument(activity.editor.getDocumentPath().toFile(), activity, new boolean[]{true, true, false, false});
            } catch (URISyntaxException e) {
                CommonUtils.logErrorWithThrowable("Cannot share document", e);
            }
        } else if (id == R.id.action_settings) {
            activity.startActivityForResult(new Intent(activity, CalcTapePreferencesActivity.class), 1);
        } else if (id == R.id.action_about) {
            activity.startActivity(new Intent(activity, CalcTapeAboutPreference.class));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Lets the user pick the backup ZIP to restore (request 6).
     */
    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        activity.startActivityForResult(intent, 6);
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        // Nothing to undo: an item's action has already run when the popup closes.
    }
}
