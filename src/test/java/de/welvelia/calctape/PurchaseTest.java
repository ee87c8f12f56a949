/*
 * Drives the main activity under Robolectric to check how licence state, purchases reported
 * through the billing client, the trial and the review prompt work together. freshProcess clears
 * the static licence flags and the instances of the review, promo and in-app managers before each
 * test. noPurchase removes any purchase set for the billing client after each test, so no test
 * sees another's state. start sets up the activity and idles the main looper, so dialogs posted
 * during startup are shown before latestDialogTitle reads them.
 */
package de.welvelia.calctape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import unnamed.AppStorage;
import unnamed.CalcTapeUtils;
import unnamed.InAppFragment;
import unnamed.MessageDialog;
import unnamed.PromoManager;
import unnamed.ReviewPromptManager;

/** Licence gate, purchase, trial and review prompt of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps multiples such as 8 * DAY in
     * long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Context context;

    @Before
    public void freshProcess() {
        // The app keeps its licence state and managers in static fields, as one process would.
        CalcTapeApp.featuresUnlocked = false;
        CalcTapeApp.trialActive = false;
        ReviewPromptManager.instance = null;
        PromoManager.instance = null;
        InAppFragment.instance = null;
        context = RuntimeEnvironment.getApplication();
        // Registers a package record named com.android.vending with the shadow package manager, so
        // code that looks for that package finds it installed.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        shadowOf(context.getPackageManager()).installPackage(play);
    }

    @After
    public void noPurchase() {
        // A null list clears the purchases handed out by the billing client, so a purchase set by
        // one test does not reach the next.
        BillingClient.setPurchasesForTest(null);
    }

    private CalcTapeActivity start() {
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        // Idling the main looper runs the work posted during creation, so the dialogs it shows are
        // already up when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the newest dialog's title view by the AppCompat alert title id; this throws if no
        // dialog was shown or the latest one has no such view.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void newInstallIsGated() {
        start();
        assertFalse(CalcTapeApp.isLicensed());
        // With Boolean.TRUE and a feature's string id, checkLicense returns false while locked and
        // shows a dialog titled with that feature's name.
        assertFalse(CalcTapeApp.checkLicense(Boolean.TRUE, R.string.inapp_feature_themes));
        assertEquals(context.getString(R.string.inapp_feature_themes), latestDialogTitle());
    }

    /**
     * The signing key in DragCallback.verifyPurchaseSignature is a placeholder, so no purchase
     * verifies: one Play reports stays unverified and the app stays locked.
     */
    @Test
    public void purchaseSetByTestIsRefusedByThePlaceholderKey() throws Exception {
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productIds\":[\"calctapepro\"],\"purchaseState\":1,\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl")));
        start();
        assertFalse(CalcTapeApp.featuresUnlocked);
        assertFalse(CalcTapeApp.isLicensed());
    }

    @Test
    public void trialUnlocksUntilItsExpiryThenTheExpiryDialogShows() {
        CalcTapeActivity activity = start();
        // Starting the trial through its dialog helper licenses the app at once.
        MessageDialog.showTrialStarted(activity, null);
        assertTrue(CalcTapeApp.isLicensed());

        // The test's clock: the stored expiry, as the trial stored it, lies in the past.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(context.getString(R.string.trial_expiration_time),
                System.currentTimeMillis() - 1000).commit();
        // A second start re-reads the stored expiry: the trial ends and the expiry dialog is the
        // newest one shown.
        start();
        assertFalse(CalcTapeApp.isLicensed());
        assertEquals(context.getString(R.string.trial_expired_title), latestDialogTitle());
    }

    @Test
    public void startingTheTrialAsksForTheFolderOnlyWhereAnEarlierInstallLeftDocuments() throws Exception {
        CalcTapeActivity activity = start();
        MessageDialog.showTrialStarted(activity, null);
        String folderTitle = context.getString(R.string.dialog_folder_access_title);
        // a new install's own scratchpad is no earlier installation's document
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            assertFalse(title != null && title.getText().toString().equals(folderTitle));
        }
        // Once a .calc file other than the scratchpad is in the documents directory,
        // confirmFolderAccess run on the activity's startup task shows the folder access dialog.
        Files.write(new File(AppStorage.getDocumentsDir(), "Old.calc").toPath(), "1\n".getBytes());
        CalcTapeUtils.confirmFolderAccess(activity, activity.startupTask);
        assertEquals(folderTitle, latestDialogTitle());
    }

    @Test
    public void reviewPromptNeedsAWeekTheStartsAndTheKeyPressesWithoutACrash() {
        CalcTapeActivity activity = start();
        // The manager's own preferences hold the counters it checks: a first install eight days
        // ago, ten starts and 99 key presses, one short of the 100 that the later calls use.
        SharedPreferences prefs = ReviewPromptManager.getInstance().prefs;
        prefs.edit().putLong("first_install_ts", System.currentTimeMillis() - 8 * DAY)
                .putInt("app_starts", 10).putInt("key_presses", 99).commit();
        // As at a later start, when no other prompt has been shown yet.
        PromoManager.getInstance().shownThisSession = false;
        // With 99 presses no prompt is recorded, so last_prompt_ts stays at its default of 0.
        ReviewPromptManager.getInstance().maybeRequestReview(activity);
        assertEquals(0L, prefs.getLong("last_prompt_ts", 0L));

        // At 100 presses, a crash flagged for this session still blocks the prompt; clearing the
        // flag lets the third call store a positive last_prompt_ts.
        prefs.edit().putInt("key_presses", 100).putBoolean("crash_this_session", true).commit();
        ReviewPromptManager.getInstance().maybeRequestReview(activity);
        assertEquals(0L, prefs.getLong("last_prompt_ts", 0L));

        prefs.edit().putBoolean("crash_this_session", false).commit();
        ReviewPromptManager.getInstance().maybeRequestReview(activity);
        assertTrue(prefs.getLong("last_prompt_ts", 0L) > 0L);
    }
}
