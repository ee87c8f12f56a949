/*
 * Runs in-app billing and the navigation drawer for the main screen. onActivityCreated registers
 * the static instance and finds the drawer. If the store package is installed, it builds a
 * progress dialog and opens a billing connection. The drawer toggle is set up whether or not
 * billing starts. onResume applies a deferred Pro activation and queries purchases once billing is
 * ready. startPurchase shows the progress dialog and sends a purchase request. activatePro2
 * dismisses it, persists the purchase, shows a confirmation and rebuilds the drawer. The drawer
 * and sidebar toggles animate layout weight and the hamburger icon together, and onDestroy closes
 * the billing connection.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;

import java.util.Map;

/**
 * Handles in-app billing and sets up the navigation drawer.
 */
public class InAppFragment extends Fragment
{
    // Preferences, set in onActivityCreated()
    public SharedPreferences preferences = null;

    /**
     * Set in onActivityCreated() and cleared in onDestroy() only while it still points at this
     * fragment, so a newer fragment's registration is never wiped.
     */
    public static InAppFragment instance;

    /**
     * Created only in onActivityCreated once the store package is found, and ended and nulled in
     * onDestroy. While it is null, onResume sends no query and startPurchase shows the
     * setup-incomplete alert.
     */
    public BillingStore billingClient = null;
    /**
     * Volatile so a write from another thread is seen by onResume() and startPurchase(), which
     * only send billing requests once this is true.
     */
    public volatile boolean  billingReady    = false;
    /**
     * Shown by startPurchase before a request and dismissed by activatePro2. It stays null when
     * the store package is missing, and both callers check for that.
     */
    public AlertDialog purchaseDialog  = null;

    // Navigation drawer
    public DrawerLayout  drawerLayout;
    /**
     * A new toggle is built on every setupDrawerToggle call. toggleSidebarPanel animates this
     * field's arrow and skips the arrow when it is null.
     */
    public ActionBarDrawerToggle drawerToggle;

    // When set, Pro is activated on the next resume.
    public boolean         pendingActivation = false;
    public Editor  editor            = null;

    /**
     * Order matters here. The drawer must be found before any early return, because
     * setupDrawerToggle dereferences drawerLayout on every path.
     */
    @Override
    public final void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Assigned before the billing setup, so code reached through this static field sees the
        // fragment even when the store check returns early.
        instance = this;
        // The activity layout must contain this view. The next line and setupDrawerToggle call it
        // without a null check.
        drawerLayout         = requireActivity().findViewById(R.id.FileManagerView);
        drawerLayout.setStatusBarBackgroundColor(requireContext().getColor(R.color.colorStatusBar));
        editor               = getActivity().findViewById(R.id.editor);


        preferences      = AppPrefs.getDefaultSharedPreferences(getActivity());

        Context context  = getActivity();
        if(context != null)
        {
            // Check if Google Play is installed
            final PackageManager pm  = context.getPackageManager();
            try
            {
                // getPackageInfo throws NameNotFoundException when the store package is absent.
                // That path skips the dialog and the billing connection, but it still sets up the
                // drawer before returning.
                pm.getPackageInfo("com.android.vending", 0);
            }
            catch(PackageManager.NameNotFoundException e)
            {
                CommonUtils.logInfoBilling("Google Play not installed.");
                setupDrawerToggle();
                return;
            }

            // The progress dialog is themed to match the app's dark or light mode through a
            // wrapping context.
            int themeStyle = CalcTapeApp.isDarkTheme() ? R.style.DialogDark : R.style.DialogLight;
            final ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), themeStyle);
            final LayoutInflater overallDialogLayoutInflater = LayoutInflater.from(ctw);
            final View overallDialogLayout = overallDialogLayoutInflater.inflate(R.layout.progressbar_dialog, null);
            TextView purchasingPleaseWait = overallDialogLayout.findViewById(R.id.pleasewait);
            purchasingPleaseWait.setText(R.string.dialog_wait);

            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            builder.setTitle(R.string.dialog_purchase_title);
            builder.setView(overallDialogLayout);
            // Cancelable, so the user can back out of the wait dialog while a purchase request is
            // pending.
            builder.setCancelable(true);
            purchaseDialog = builder.create();

            // Open connection to google play billing service
            billingClient = new BillingStore(this);
            // The listener receives this fragment. billingReady starts false, and onResume and
            // startPurchase send no request until it becomes true.
            InAppCallback connectionListener = new InAppCallback(this, (byte)2);
            BillingClient connection = billingClient.client;
            connection.startConnection(connectionListener);
        }

        // Reached after the billing connection has started, and also when the context is null.
        setupDrawerToggle();
    }

    /**
     * Unlocks the drawer, shows the action bar home button without a title, and attaches a fresh
     * toggle as a drawer listener. On sidebar layouts it also sets the arrow and the sidebar to
     * their starting state.
     */
    public final void setupDrawerToggle()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        CalcTapeActivity activity = (CalcTapeActivity)getActivity();
        if(activity!= null)
        {
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null)
            {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close);

        // Sync the toggle icon with the current drawer state
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);

        // Sidebar layout
        if(ViewUtils.hasSidebarLayout())
        {
            // Exact string comparison. Only this landscape layout starts with the arrow at
            // progress 1; every other sidebar layout starts hidden at 0.
            boolean isKeyboardLayout = ViewUtils.getLandscapeLayout().equals("Doc-Editor-Keyboard Layout");
            if(isKeyboardLayout)
            {
                drawerToggle.getDrawerArrowDrawable().setProgress(1f);
            }
            else
            {
                // Start hidden
                drawerToggle.getDrawerArrowDrawable().setProgress(0f);
                // Also hide sidebar panel
                LinearLayout sidebar = getActivity().findViewById(R.id.editor_sidebar);
                View divider = getActivity().findViewById(R.id.editor_sidebar_divider);
                if (sidebar != null)
                {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sidebar.getLayoutParams();
                    params.weight = 0;
                    sidebar.setVisibility(View.GONE);
                }
                if (divider != null)
                {
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A deferred activation runs here, where the fragment is resumed and dialogs have a live
     * activity. The flag is cleared afterwards so the activation runs only once.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        CommonUtils.logInfoBilling("Inapp Fragment onResume().");
        if(pendingActivation)
        {
            activatePro2(false);
            pendingActivation = false;
        }
        // Each resume queries billing again, but only after the connection reports ready.
        if (billingClient!=null && billingReady)
        {
            final InAppCallback listener = new InAppCallback(this, (byte)3);
            billingClient.request(listener);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        CommonUtils.logInfoBilling("Inapp onDestroy().");
        BillingStore storage = billingClient;
        if(storage != null)
        {
            // The connection is ended before the reference is dropped, so the billing client is
            // not left connected after the fragment is gone.
            BillingClient client = storage.client;
            client.endConnection();
            billingClient = null;
        }
        if(instance == this)
        {
            instance = null;
        }
    }

    /**
     * Gets every activity result of the main screen. Play Billing reports purchases through its
     * purchases listener, not through activity results, and this fragment starts no activity for a
     * result, so there is nothing to handle here.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    /**
     * Activates Pro and sets up the navigation drawer.
     * This method must only be called AFTER onActivityCreated!
     */
    public final void activatePro2(boolean restorePurchaseActions)
    {
        // Remove progress-bar-dialog
        if(purchaseDialog != null)
            purchaseDialog.dismiss();

        // With restorePurchaseActions false, the purchase is treated as new and recorded. With
        // true, it is a restore, which keeps the stored timestamp and touchpoint and shows the
        // HTML resume message instead.
        CommonUtils.logInfoBilling("Inapp Fragment activatePro().");
        if(!restorePurchaseActions)
        {
            // Store timestamp and touchpoint of the purchase
            SharedPreferences prefs = (SharedPreferences) Analytics.getInstance().store;
            // Copies the last recorded touchpoint into the purchase record, or "none" when no
            // touchpoint was stored.
            prefs.edit().putLong("purchase_ts", System.currentTimeMillis())
                    .putString("purchase_touchpoint", prefs.getString("last_touchpoint", "none"))
                    .apply();
            prefs.getString("last_touchpoint", "none");
        }
        // The purchase is persisted before any dialog is shown, so the unlock holds even when no
        // activity is available for the dialog.
        persistPurchaseState();

        // Prefers the app's current activity as the dialog owner and falls back to this fragment's
        // activity. No dialog is shown if both are null or finishing.
        Activity dialogOwner = CalcTapeApp.currentActivity;
        if (dialogOwner == null || dialogOwner.isFinishing())
            dialogOwner = getActivity();
        if (dialogOwner != null && !dialogOwner.isFinishing())
        {
            MessageDialog messageDialog = new MessageDialog(dialogOwner);
            messageDialog.setTitle(R.string.add);
            if (!restorePurchaseActions)
                messageDialog.setMessage(R.string.dialog_purchase_message);
            else
                messageDialog.setMessageHtml(R.string.dialog_resume_purchase_message);
            messageDialog.setPositiveButton(android.R.string.ok,
                    new DialogClickListener(this, (byte) 0));
            messageDialog.showConfirm();
        }

        // Update navigation drawer
        Activity act = getActivity();
        // Rebuilding the toggle and invalidating the options menu lets the drawer and menu reflect
        // the unlocked state.
        if(act != null)
        {
            setupDrawerToggle();
            act.invalidateOptionsMenu();
        }

    }

    /**
     * Persists the purchase state in SharedPreferences and ends an active trial.
     */
    public final void persistPurchaseState()
    {
        Context context = CalcTapeApp.getUiContext();
        // Falls back to the default preferences when onActivityCreated has not yet set the field.
        final SharedPreferences prefs = preferences != null
                ? preferences : AppPrefs.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the token and the cleared trial flag are on disk before
        // the in-memory unlock flag is set.
        prefs.edit()
                .putString(context.getString(R.string.prefs_purchased_token),
                        CalcTapeApp.getPurchaseToken())
                .putBoolean(context.getString(R.string.prefs_unlocked_trial), false)
                .commit();
        CalcTapeApp.featuresUnlocked = true;
        // Purchasing ends the trial
        if(CalcTapeApp.trialActive)
        {
            // An active trial is ended by setting its expiration time to 0.
            AppPrefs.getDefaultSharedPreferences(CalcTapeApp.getUiContext()).edit()
                    .putLong(CalcTapeApp.getUiContext().getString(R.string.trial_expiration_time), 0L)
                    .apply();
            CalcTapeApp.trialActive = false;
        }

        // Initialize the storage once after the purchase
        Activity current = CalcTapeApp.currentActivity;
        // Storage setup is attempted only when the current activity is the main activity.
        if (current instanceof CalcTapeActivity)
        {
            CalcTapeActivity calcTape = (CalcTapeActivity) current;
            // Returns early while a migration is already awaiting confirmation or when the new
            // storage is disabled.
            if (calcTape.awaitingStorageMigration || !CalcTapeApp.isNewStorageEnabled())
                return;
            // Only run the full init+migration once, not on every restart after purchase
            final boolean alreadyInitialized = calcTape.getPreferences(Context.MODE_PRIVATE)
                    .getBoolean("NewStorageInitialized", false);
            // The flag is written before the migration check. On the first call,
            // alreadyInitialized is false, the flag becomes true, and the migration starts if a
            // startup task exists; later calls read true and skip the migration.
            SharedPreferences.Editor editor = calcTape.getPreferences(Context.MODE_PRIVATE).edit();
            editor.putBoolean("NewStorageInitialized", true);
            editor.commit();
            if (!alreadyInitialized && calcTape.startupTask != null)
            {
                // Set before asking for folder access, so a re-entrant call stops at the earlier
                // check instead of starting a second migration.
                calcTape.awaitingStorageMigration = true;
                CalcTapeUtils.confirmFolderAccess(calcTape, calcTape.startupTask);
            }
        }
    }

    /**
     * Returns a readable name for a billing response code.
     */
    public static String billingResponseName(int code)
    {
        // Maps billing response codes to names for logging. Codes not listed fall through to the
        // default, for example 7 gives "UNKNOWN_7".
        switch (code)
        {
            case -1:                                                            return "SERVICE_DISCONNECTED";
            case 2:                                                             return "SERVICE_UNAVAILABLE";
            case 3:                                                             return "BILLING_UNAVAILABLE";
            case 4:                                                             return "ITEM_UNAVAILABLE";
            case 5:                                                             return "DEVELOPER_ERROR";
            case 6:                                                             return "ERROR";
            case 8:                                                             return "ITEM_NOT_OWNED";
            default:                                                            return "UNKNOWN_" + code;
        }
    }

    /**
     * Builds the billing error message: a connection error if no validated
     * internet connection is active, otherwise a system error with the given info.
     */
    public final String buildMessage(final String additionalInfo)
    {
        // Was there a network connection?
        boolean offline    = false;
        // Any exception during the network check leaves offline false, which yields the
        // system-error message.
        Context appContext = CalcTapeApp.getUiContext();
        try
        {
            ConnectivityManager conn = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(conn != null)
            {
                // The device counts as offline when there is no active network, or when the
                // network lacks INTERNET or VALIDATED. For example, a network that has INTERNET
                // but is not yet validated produces the connection error.
                NetworkCapabilities caps = conn.getNetworkCapabilities(conn.getActiveNetwork());
                if(caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                    offline = true;
            }
        }
        catch(Throwable t)
        {
            t.getMessage();
        }

        if(offline)
            return getString(R.string.billing_connection_error);

        // The extra info is inserted into the system-error string, for example
        // "BILLING_SETUP_INCOMPLETE" from startPurchase.
        return getResources().getString(R.string.billing_system_error, additionalInfo);
    }

    /**
     * Starts a purchase only when the connection is ready and the client exists. Otherwise it
     * shows an alert built by buildMessage.
     */
    public final void startPurchase()
    {
        boolean isReady = billingReady && (billingClient != null);
        if(!isReady)
        {
            Activity activity = getActivity();
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setTitle(R.string.dialog_alert_title);
            messageDialog.setMessageText(buildMessage("BILLING_SETUP_INCOMPLETE"));
            messageDialog.setPositiveButton(android.R.string.ok, null);
            messageDialog.showAlert();
        }
        else
        {
            // The progress dialog stays up until activatePro2 dismisses it.
            if(purchaseDialog != null)
                purchaseDialog.show();
            if(billingClient != null)
            {
                final InAppCallback listener = new InAppCallback(this, (byte)0);
                billingClient.request(listener);
            }
        }
    }

    /**
     * Shows the buy dialog and logs the touchpoint. For example, "menu" is tracked as
     * "buy_dialog:menu".
     */
    public final void showBuyDialog(final String touchpoint)
    {
        final Analytics analytics = Analytics.getInstance();
        analytics.logEvent("buy_dialog_shown");
        analytics.track("buy_dialog:".concat(touchpoint));
        final String price = CalcTapeActivity.getPrice();
        // The price paragraph is included only when a price string is available; otherwise the
        // dialog lists only the features.
        String priceHtml = !price.isEmpty()
                ? "<p>" + getString(R.string.dialog_buy_msg_price)
                + " <strong>" + price + "</strong></p>" : "";
        final String html = "<strong>"
                + getString(R.string.dialog_buy_msg_features)
                + ":</strong><br/>"
                + MessageDialog.getFeatureListHtml(getActivity())
                + priceHtml;
        final MessageDialog messageDialog = new MessageDialog(getActivity());
        messageDialog.setTitle(R.string.dialog_buy_title);
        messageDialog.message = html;
        // Purchase is on the negative button and trial on the positive one. Each button gets its
        // own listener mode.
        messageDialog.setNegativeButton(R.string.dialog_buy_purchase_button, new DialogClickListener(this, (byte)1));
        messageDialog.setPositiveButton(R.string.dialog_trial_message_title, new DialogClickListener(this, (byte)2));
        // The neutral button and its listener are added only when a version migration is needed.
        if (CalcTapeApp.needsVersionMigration())
        {
            String neutral = String.format(getString(R.string.dialog_version_trial_button),
                    10);
            DialogClickListener neutralListener = new DialogClickListener(this, (byte) 3);
            messageDialog.neutralText = neutral;
            messageDialog.neutralListener = neutralListener;
        }
        messageDialog.showConfirm();
    }

    /**
     * On layouts without a sidebar, this opens or closes the start drawer. In every other case it
     * falls back to the animated sidebar panel.
     */
    public final void toggleDrawer()
    {
        // Without the sidebar layout, toggle the start drawer if there is one
        if(!ViewUtils.hasSidebarLayout() && drawerLayout != null)
        {
            final int direction = drawerLayout.getLayoutDirection();
            // Scans the direct children for a drawer whose horizontal gravity resolves to the
            // start side.
            for(int i = 0; i < drawerLayout.getChildCount(); i++)
            {
                final View child = drawerLayout.getChildAt(i);
                ViewGroup.LayoutParams pObject = child.getLayoutParams();
                if(pObject instanceof DrawerLayout.LayoutParams)
                {
                    DrawerLayout.LayoutParams p = (DrawerLayout.LayoutParams)pObject;
                    // START/END are resolved against the layout direction and compared with the
                    // resolved start side; for example START in a right-to-left layout becomes RIGHT.
                    final int d = Gravity.getAbsoluteGravity(p.gravity, direction) & Gravity.HORIZONTAL_GRAVITY_MASK;
                    if(d == (Gravity.getAbsoluteGravity(Gravity.START, direction) & Gravity.HORIZONTAL_GRAVITY_MASK))
                    {
                        boolean drawerVisible = drawerLayout.isDrawerVisible(Gravity.START);

                        if(drawerVisible)
                            drawerLayout.closeDrawers();
                        else
                            drawerLayout.openDrawer(Gravity.START);
                        // Only the first start-side child is handled; if none is found, the
                        // sidebar is toggled instead.
                        return;
                    }
                }
            }
        }
        // Reached on sidebar layouts, when drawerLayout is null, or when no start-side drawer
        // child exists.
        toggleSidebarPanel();
    }

    /**
     * Toggles the sidebar panel with a smooth animation.
     */
    public final void toggleSidebarPanel()
    {
        LinearLayout sidebar = getActivity().findViewById(R.id.editor_sidebar);
        View divider = getActivity().findViewById(R.id.editor_sidebar_divider);
        // Without a sidebar view nothing changes, and the icon is not animated either.
        if(sidebar == null)
        {
            return;
        }

        boolean isVisible = sidebar.getVisibility() == View.VISIBLE;
        if(isVisible)
        {
            // Shrink the sidebar weight to zero
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sidebar.getLayoutParams();
            // Hiding animates the weight from its current value down to 0 over 250 ms. The sidebar
            // stays visible during the animation, and the end listener receives the sidebar.
            final float targetWeight = 0f;

            // Instant divider hide
            if(divider != null) divider.setVisibility(View.GONE);

            // Slide animation with DecelerateInterpolator
            ValueAnimator slideAnim = ValueAnimator.ofFloat(params.weight, targetWeight);
            slideAnim.setDuration(250);
            slideAnim.setInterpolator(new DecelerateInterpolator());
            slideAnim.addUpdateListener(new WeightUpdateListener(params, sidebar, (byte)0));
            slideAnim.addListener(new ViewAnimationListener(this, sidebar, (byte)4, false));
            slideAnim.start();
        }
        else
        {
            // Slide animation with easing
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sidebar.getLayoutParams();
            // Opening resets the weight to 0 before making the sidebar visible, so it does not
            // appear at its old width first. The weight then grows to 0.8.
            params.weight = 0f;
            sidebar.setVisibility(View.VISIBLE);
            if(divider != null) divider.setVisibility(View.VISIBLE);

            final float targetWeight = 0.8f;
            ValueAnimator slideAnim = ValueAnimator.ofFloat(0f, targetWeight);
            slideAnim.setDuration(250);
            slideAnim.setInterpolator(new DecelerateInterpolator());
            slideAnim.addUpdateListener(new WeightUpdateListener(params, sidebar, (byte)1));
            slideAnim.addListener(new KeyboardAnimationEnd(this, (byte)9));
            slideAnim.start();
        }

        // Animate the hamburger icon
        if(drawerToggle != null)
        {
            DrawerArrowDrawable arrow = drawerToggle.getDrawerArrowDrawable();
            // The arrow animates from its current progress to 0 when hiding and to 1 when showing.
            // These match the start values used in setupDrawerToggle.
            ValueAnimator arrowAnim = ValueAnimator.ofFloat(arrow.getProgress(), isVisible ? 0f : 1f);
            arrowAnim.setDuration(250);
            arrowAnim.setInterpolator(new DecelerateInterpolator());
            arrowAnim.addUpdateListener(new ProgressUpdateListener(arrow, (byte)0));
            arrowAnim.start();
        }
    }

}
