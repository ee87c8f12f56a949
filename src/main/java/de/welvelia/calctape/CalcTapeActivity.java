/*
 * Runs the main calculator screen: it hosts the Editor, a locked file drawer and the action-bar
 * menu, and keeps their state in SharedPreferences across lifecycle calls. onCreate builds the
 * views and the rate dialog; onResume restores keyboard height, opens the last document, schedules
 * the periodic SaveTask and counts resumes for the rating prompt. onPause writes the keyboard
 * state, keyboard height and display defaults to preferences, saves the document and removes the
 * periodic task. The keyboard-state keys are paired: onPause stores the last visible keyboard only
 * when none is showing, and restoreKeyboardState reads it back in exactly that case.
 * unlockProVersion later unlocks the drawer and rebuilds the menu.
 */
package de.welvelia.calctape;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.welvelia.calctape.editor.DocumentStore;
import de.welvelia.calctape.editor.ActivityResults;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.editor.KeyboardHeight;
import de.welvelia.calctape.editor.KeyboardState;
import de.welvelia.calctape.editor.EditorInitializer;
import de.welvelia.calctape.editor.RoundingOption;
import de.welvelia.calctape.filemanager.FileManagerList;
import de.welvelia.calctape.jni.SFRCalcMode;
import de.welvelia.calctape.jni.SFRCalcPad;
import de.welvelia.calctape.keyboard.CalcTapeToolbar;
import de.welvelia.calctape.preferences.CalcTapeAboutPreference;
import de.welvelia.calctape.preferences.CalcTapePreferencesActivity;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultHandler;
import unnamed.AppLog;
import unnamed.AppSetup;
import unnamed.CookieHasher;
import unnamed.InventoryCallback;
import unnamed.PurchaseCallback;
import unnamed.PurchaseDialogFactory;
import unnamed.SetupCallback;
import unnamed.ToolbarSizer;

/**
 * Activity for the calculator tape; several fields are filled in onCreate and read by the later
 * lifecycle methods, so those methods rely on onCreate having finished.
 */
public class CalcTapeActivity extends ActionBarActivity
{

    /**
     * Base64 encoded public key.
     */
    private static String publicKey = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * The file list
     */
    FileManagerList fileList;

    /**
     * The drawer layout
     */
    DrawerLayout drawerLayout;

    /**
     * The handler that runs the periodic task.
     */
    final Handler handler = new Handler();
    /**
     * The editor.
     */
    Editor editor = null;
    /**
     * The progressDialog to be displayed during long taking lasts.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Receives the results of started activities.
     */
    ActivityResultHandler resultHandler = null;
    /**
     * Tells if the state of the user-interface was restored.
     */
    private boolean stateRestored = false;

    /**
     * Ids of the action items that stay visible.
     */
    final List toolbarActionIds = new ArrayList();

    /**
     * Stores all preferences.
     */
    SharedPreferences preferences = null;

    /**
     * The dialog that asks for rating
     */
    private AlertDialog rateDialog = null;
    /**
     * The menu
     */
    private int menuResId = R.menu.actionbar_default;
    /**
     * Searched by {@link #findViewById(int)} when a view is not found in the content view.
     */
    public View fallbackView = null;


    /**
     * Task posted every minute while the activity is resumed.
     */
    private Runnable periodicTask = new SaveTask(this);

    /**
     * The setup, inventory and purchase callbacks are each built with this activity as their
     * constructor argument.
     */
    SetupCallback setupCallback = new SetupCallbackHandler(this);

    InventoryCallback inventoryCallback = new InventoryCallbackHandler(this);

    PurchaseCallback purchaseCallback = new PurchaseCallbackHandler(this);


    /**
     * Fit the toolbar height to the Android action bar size.
     *
     * @param toolbarResourceId The toolbar's resource id.
     */
    private void fitToolbarToActionBar(final int toolbarResourceId)
    {
        // The height stays 0 when the theme does not resolve actionBarSize, so the toolbar is then
        // sized to 0.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        Resources.Theme theme = CalcTapeApp.getContext().getTheme();
        Resources resources = CalcTapeApp.getContext().getResources();

        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // Converts the resolved dimension (for example 56dp) into pixels with the current
            // display density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
        }
        CalcTapeToolbar toolbar = (CalcTapeToolbar) findViewById(toolbarResourceId);
        ToolbarSizer.applyHeight(actionBarHeight, toolbar);
    }

    /**
     * Update all action bar menu items
     *
     * @param menu The menu to update.
     */
    private void updateMenuItems(Menu menu)
    {
        // Walks every item, descending into sub-menus first, and decides visibility in two passes:
        // drawer state first, then membership in toolbarActionIds.
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu())
            {
                // recursive, for sub menus
                updateMenuItems(item.getSubMenu());

            }
            // With the drawer open only the new-calculation item stays visible; with it closed
            // that item is hidden and all others are shown.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            {
                if (item.getItemId() == R.id.action_bar_new_calc)
                {
                    // Show only this item while the drawer is open.
                    item.setVisible(true);
                }
                else
                {
                    // Hide all other items
                    item.setVisible(false);
                }
            }
            else
            {

                if (item.getItemId() == R.id.action_bar_new_calc)
                {
                    // Hide this item while the drawer is closed.
                    item.setVisible(false);
                }
                else
                {
                    // Show all other items
                    item.setVisible(true);
                }


            }
            CalcTapeApp.getSdkVersion();
            // The raw list holds boxed Integer ids, so contains() autoboxes the int id and matches
            // by equals. An id outside the list, such as action_bar_send or action_bar_buy_pro, is
            // hidden whatever the drawer step decided. Ids in the list keep that decision.
            if (toolbarActionIds.contains(item.getItemId()))
            {
                updateUndoRedoItem(item);
            }
            else
            {
                item.getItemId();
                // Items not in the list are hidden
                item.setVisible(false);
                // Undo/redo state is refreshed for every item; updateUndoRedoItem itself ignores
                // ids other than undo and redo.
                updateUndoRedoItem(item);
            }


        }
    }

    /**
     * Apply the state of undo and redo features.
     *
     * @param item The action item to apply it to.
     */
    private void updateUndoRedoItem(final MenuItem item)
    {
        // Reads canRedo/canUndo from the editor's calc pad, so the editor must be set before the
        // menu is built.
        if (item.getItemId() == R.id.action_bar_redo)
        {
            // Update redo state
            if (editor.getCalcPad().canRedo())
            {
                // Redoing is possible
                item.setEnabled(true);
                // Force reload of resource
                item.setIcon(R.drawable.ic_menu_redo);
            }
            else
            {
                // Redoing is not possible
                item.setEnabled(false);
                // Force reload of resource
                item.setIcon(R.drawable.undo_transparent);
            }
        }
        // Both disabled states use the same transparent icon, so a disabled undo or redo button
        // shows no visible glyph.
        if (item.getItemId() == R.id.action_bar_undo)
        {

            // Update undo state
            if (editor.getCalcPad().canUndo())
            {
                // Undoing is possible
                item.setEnabled(true);
                // Force reload of resource
                item.setIcon(R.drawable.ic_menu_undo);
            }
            else
            {
                // Undoing is not possible
                item.setEnabled(false);
                // Force reload of resource
                item.setIcon(R.drawable.undo_transparent);
            }
        }
    }

    /**
     * Apply the keyboard state.
     * Makes the correct keyboard visible.
     *
     * @param keyboardState the keyboard state to apply.
     */
    private void applyKeyboardState(final KeyboardState keyboardState)
    {
        // Maps each stored KeyboardState to the matching editor call; restoreKeyboardState never
        // passes NO_KEYBOARD_VISIBLE here, because it replaces that value with the last visible
        // keyboard.
        switch (keyboardState)
        {
            case NO_KEYBOARD_VISIBLE:
                AppLog.log("Keyboards were hidden on last quit");
                editor.hideKeyboards();
                break;
            case NUMERIC_KEYBOARD_VISIBLE:
                AppLog.log("Numeric Keyboard was active on last quit");
                editor.showNumericKeyboard();
                break;
            case SYSTEM_KEYBOARD_VISIBLE:
                AppLog.log("System Keyboard was active on last quit");
                editor.showSystemKeyboard();
                break;
            case SECOND_KEYBOARD_VISIBLE:
                AppLog.log("Second user keyboard was active on last quit");
                editor.showSecondKeyboard();
                break;
        }
    }

    /**
     * Apply the keyboard height.
     */
    private void applyKeyboardHeight()
    {
        int height;
        // Picks the preference key by the current orientation; a missing preference gives a height
        // of 0. Undefined orientations leave the editor's keyboard height unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Portrait mode
            height = preferences.getInt(getString(R.string.const_pref_systemkeyboard_height_portrait), 0);
            AppLog.log("Keyboard Height from Preferences (Portrait): " + height);
            editor.setKeyboardHeight(new KeyboardHeight(height, Configuration.ORIENTATION_PORTRAIT));
        }
        else
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Landscape mode
                height = preferences.getInt(getString(R.string.const_pref_systemkeyboard_height_landscape), 0);
                AppLog.log("Keyboard Height from Preferences (landscape): " + height);
                editor.setKeyboardHeight(new KeyboardHeight(height, Configuration.ORIENTATION_LANDSCAPE));
            }
            else
            {
                AppLog.log("Undefined device orientation: Skipped reading keyboard height to preferences.");
            }
    }

    /**
     * Enables the pro features and thanks the user for buying the pro version.
     *
     * @param activity The activity to update.
     */
    static void unlockProVersion(final CalcTapeActivity activity)
    {
        // Stores a hash of the device's ANDROID_ID under the cookie preference and switches off
        // the buy-pro dialog flag; each uses its own edit() and commit().
        SharedPreferences.Editor prefEditor = activity.preferences.edit();
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        prefEditor.putString(activity.getString(R.string.const_pref_cookie), CookieHasher.hash(androidId)).commit();
        activity.preferences.edit().putBoolean(activity.getString(R.string.const_pref_buyProDlg), false).commit();
        // Reopens the document that is already open in the editor.
        activity.editor.openDocument(activity.editor.getDocument());

        String thx = "<font color='white'>" + activity.getString(R.string.thank_you_for_buying_pro);
        String saveFli = "<li>" + activity.getString(R.string.inapp_feature_save) + "</li>";
        String shareFli = "<li>" + activity.getString(R.string.inapp_feature_share) + "</li>";
        String openeditFli = "<li>" + activity.getString(R.string.inapp_feature_open_edit) + "</li>";
        // Assembles an HTML body with the thank-you text and three feature list items, shown
        // through PurchaseDialogFactory.
        String html = "<html><body>" + thx + "<br><ul>" + saveFli + shareFli + openeditFli + "</ul></font></body></html>";
        CalcTapeApp.updateContext();
        AlertDialog.Builder builder = PurchaseDialogFactory.create(activity, activity.getString(R.string.info_dlg_title), html);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();

        // Enable the file drawer
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Swaps the home icon for the up indicator so the drawer toggle can use the home button.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        FileDrawerToggle drawerToggle = new FileDrawerToggle(activity, activity.fileList);
        drawerToggle.syncState();
        // The toggle, built with the activity and its file list, becomes the drawer listener after
        // syncState().
        activity.drawerLayout.setDrawerListener(drawerToggle);
        // Invalidating the menu reruns onPrepareOptionsMenu and thus updateMenuItems with the
        // unlocked drawer.
        activity.invalidateOptionsMenu();
    }

    /**
     * Restores the state of the keyboard on resume.
     */
    public final void restoreKeyboardState()
    {
        AppLog.log("Restoring keyboard state");
        // Both keys default to the numeric keyboard when nothing is stored yet.
        int keyboardStateAsInt = preferences.getInt(getString(R.string.const_pref_keyboard), KeyboardState.NUMERIC_KEYBOARD_VISIBLE.getValue());
        // Get the last visible keyboard.
        int lastKeyBoardAsInt = preferences.getInt(getString(R.string.const_pref_lastkeyboard), KeyboardState.NUMERIC_KEYBOARD_VISIBLE.getValue());
        KeyboardState keyboardState = KeyboardState.fromValue(keyboardStateAsInt);

        // Example: if onPause stored NO_KEYBOARD_VISIBLE with last keyboard
        // SYSTEM_KEYBOARD_VISIBLE, the editor state is set to SYSTEM and the system keyboard is
        // shown, so a resume always brings up a keyboard.
        if (keyboardState == KeyboardState.NO_KEYBOARD_VISIBLE)
        {
            // Get the last visible keyboard.
            KeyboardState lastKeyboard = KeyboardState.fromValue(lastKeyBoardAsInt);
            // Set the last visible keyboard as current.
            editor.setKeyboardState(lastKeyboard);
            applyKeyboardState(lastKeyboard);
        }
        else
        {
            applyKeyboardState(keyboardState);
        }
    }

    /**
     * Gets the drawerLayout
     *
     * @return the drawerLayout
     */
    public final DrawerLayout getDrawerLayout()
    {
        return drawerLayout;
    }

    /**
     * Gets the editor
     *
     * @return the editor
     */
    public final Editor getEditor()
    {
        return editor;
    }

    @Override
    public View findViewById(final int id)
    {
        // Looks in the content view first and only then inside fallbackView, so a view present in
        // both resolves to the content view's instance.
        View r = super.findViewById(id);
        if (r == null && fallbackView != null)
        {
            r = fallbackView.findViewById(id);
        }
        return r;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The optional result handler sees the result first; ActivityResults.handle then runs for
        // every result, including request code 1 from the settings screen.
        if (resultHandler != null)
        {
            resultHandler.handleActivityResult(requestCode, resultCode, data);
        }

        ActivityResults.handle(requestCode, resultCode, this);
    }

    @Override
    public void onBackPressed()
    {
        AppLog.log("onBackPressed() " + editor.getKeyboardState());
        // Back acts in stages: it first hides any keyboard, then closes an open drawer, and only
        // finishes the activity when neither applies.
        if (editor.getKeyboardState() != KeyboardState.NO_KEYBOARD_VISIBLE)
        {
            // Hide all keyboards.
            editor.hideKeyboards();
        }
        else
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
            {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            else
            {
                super.finish();
            }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // Save system keyboard height of the previous orientation to the application preferences.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Leaving portrait mode
            preferences.edit().putInt(getString(R.string.const_pref_systemkeyboard_height_portrait), editor.getKeyboardHeight().getHeight()).commit();
        }
        else
        {
            // Leaving landscape mode
            preferences.edit().putInt(getString(R.string.const_pref_systemkeyboard_height_landscape), editor.getKeyboardHeight().getHeight()).commit();
        }
        // Apply keyboard height for this new orientation.
        applyKeyboardHeight();

        // The orientation callback runs only when the editor and its calc pad exist.
        if (editor != null && editor.getCalcPad() != null)
        {
            editor.onOrientationChanged();
        }
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        return fileList.handleContextItem(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Set the theme of this activity
        setTheme(CalcTapeApp.getThemeId());

        // The saved bundle is not passed on, so the base class restores nothing from a previous
        // instance.
        super.onCreate(null);

        // Obtain handle to preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Show version
        AppLog.log("Starting CalcTape version " + getResources().getString(R.string.about_version));
        // Inflate the main screen view
        setContentView(R.layout.screen);

        // The theme was set before super.onCreate and setContentView so that the inflated views
        // use it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        CalcTapeApp.updateContext();
        AppSetup.init();

        // Swipe speeds of 4 or less are scaled by 100.
        final int swipeSpeed = preferences.getInt(getString(R.string.const_pref_swipeSpeed), 300);
        // Stored swipe speeds of 4 or less are rewritten as hundreds, for example 3 becomes 300;
        // the default of 300 is left as is.
        if (swipeSpeed <= 4)
        {
            preferences.edit().putInt(getString(R.string.const_pref_swipeSpeed), (swipeSpeed * 100)).commit();
        }

        try
        {
            // Failures of native libraries surface as UnsatisfiedLinkError while the editor is
            // connected; the catch then shows an error dialog and returns, skipping all later
            // setup.
            editor = (Editor) findViewById(R.id.CalcTapeEditor);

            // Connect the editor to this activity
            editor.setActivity(this);

            // Register context menu for editor view
            registerForContextMenu(editor);

            // Register a crash handler for the editor.
            CrashHandler crashHandler = new CrashHandler();
            crashHandler.setEditor(editor);
            // The crash handler becomes the default for every thread in the process and holds a
            // reference to the editor.
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        catch (final UnsatisfiedLinkError err)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.err_dialog_title));
            builder.setMessage(getString(R.string.err_unsatisfied_link_error));
            builder.setPositiveButton(getString(R.string.ok), new LinkErrorOkListener(this));
            builder.setNegativeButton(getString(R.string.cancel), new LinkErrorCancelListener(this));
            builder.show();
            return;
        }
        // Both keyboard toolbars get the action bar's pixel height.
        fitToolbarToActionBar(R.id.toolbar1);
        fitToolbarToActionBar(R.id.toolbar2);
        KeyboardAwareLayout keyboardAwareEditor = (KeyboardAwareLayout) findViewById(R.id.keyboardAwareEditor);
        // The editor receives the height measured by the keyboard-aware layout each time its
        // layout changes.
        keyboardAwareEditor.setKeyboardListener(editor);
        // finds and initializes the file manager list view
        fileList = (FileManagerList) findViewById(R.id.filelist);
        fileList.setEditor(editor);
        // Register context menu for file manager list view
        registerForContextMenu(fileList);

        // Only these seven ids can be visible in the action bar; updateMenuItems hides every other
        // item.
        toolbarActionIds.add(R.id.action_bar_info);
        toolbarActionIds.add(R.id.action_bar_settings);
        toolbarActionIds.add(R.id.action_bar_copy);
        toolbarActionIds.add(R.id.action_bar_redo);
        toolbarActionIds.add(R.id.action_bar_undo);
        toolbarActionIds.add(R.id.overflowmenu);
        toolbarActionIds.add(R.id.action_bar_new_calc);


        // prepare the rate dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.please_rate));
        builder.setMessage(getString(R.string.evaluation));
        builder.setPositiveButton(R.string.evaluate, new EvaluateListener(this));
        builder.setNegativeButton(R.string.no_thanks, new NoThanksListener(this));
        builder.setNeutralButton(R.string.already_rated, new AlreadyRatedListener(this));
        // The rating dialog is created once here and only shown later from onResume.
        rateDialog = builder.create();

        // Keep the file drawer closed
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        CalcTapeApp.getSdkVersion();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        // just check which element has been clicked
        if (v.getId() == R.id.filelist)
        {
            // Only the file list gets a context menu; long presses on the editor, although
            // registered, add no items here.
            getMenuInflater().inflate(R.menu.filemanager_context_menu, menu);
            // fill menu with data, such as the view data from the view
            fileList.prepareContextMenu(menu, menuInfo);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Inflate the menu resource
        getMenuInflater().inflate(menuResId, menu);
        // Update menu item's state depending on underlying model's state
        updateMenuItems(menu);
        // menuResId starts as the default action bar menu; updateMenuItems runs right after
        // inflation so the first display already matches the drawer and undo state.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        AppLog.log("onDestroy() called");

        // Releases the native calc pad; the result handler is disposed and cleared so no later
        // callback reaches it.
        editor.getCalcPad().destroy();

        if (resultHandler != null)
        {
            resultHandler.dispose();
            resultHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem pItem)
    {
        boolean r = true;

        switch (pItem.getItemId())
        {
            case R.id.action_bar_new_calc:
                getEditor().newCalculation();
                break;
            case R.id.action_bar_redo:
                // Redo last action!!
                editor.redo();
                break;
            case R.id.action_bar_undo:
                // Undo last action!!
                editor.undo();
                break;
            case R.id.action_bar_send:
                // Sharing saves first so the file on disk holds the current text. A separate calc
                // pad, using the locale's decimal and grouping separators and DEG mode, reloads
                // that file to get its plain text. If loading fails, the error is logged and
                // sharing continues with whatever text the pad returns.
                try
                {
                    // send the document to another app
                    // - Save document first
                    editor.saveDocument();

                    final File documentTmpFile = editor.getDocument().getFile();
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    SFRCalcPad calctapePad = new SFRCalcPad(null, symbols.getDecimalSeparator(), 
                            symbols.getGroupingSeparator(), SFRCalcMode.DEG);

                    try
                    {
                        // Load the document to get its text
                        calctapePad.load(new FileInputStream(documentTmpFile), documentTmpFile.getName());
                    }
                    catch (final Exception e)
                    {
                        AppLog.error("Cannot share document", e);
                    }

                    String calctape = calctapePad.getText();

                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    // Attach the document file and its text
                    calctapePad.destroy();
                    // The attachment URI appends the file's absolute path to the content-provider
                    // authority, for example authority plus /data/.../doc.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://de.welvelia.calctape.mailattach.provider" + documentTmpFile.getAbsolutePath()));
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, CalcTapeApp.getContext().getResources().getString(R.string.email_subject));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, calctape);

                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.choose_mail_program)));

                }
                catch (final Exception e)
                {
                    AppLog.error("Cannot share document", e);
                    // Any failure while sharing is logged and the item is reported as not handled.
                    r = false;
                }
                break;
            case R.id.action_bar_copy:
                getEditor().copyToClipboard();
                break;
            case R.id.action_bar_settings:
                final Intent pref = new Intent(this, CalcTapePreferencesActivity.class);
                // Request code 1 marks the settings screen's result in onActivityResult.
                startActivityForResult(pref, 1);
                break;
            case R.id.action_bar_buy_pro:

                String thx = "<font color='white'>" + getString(R.string.buying_pro_info);
                String saveFli = "<li>" + getString(R.string.inapp_feature_save) + "</li>";
                String shareFli = "<li>" + getString(R.string.inapp_feature_share) + "</li>";
                String openeditFli = "<li>" + getString(R.string.inapp_feature_open_edit) + "</li>";
                String html = "<html><body>" + thx + "<br><ul>" + saveFli + shareFli + openeditFli + "</ul></font></body></html>";
                CalcTapeApp.updateContext();
                AlertDialog.Builder builder = PurchaseDialogFactory.create(this, getString(R.string.btnBuyPro), html);
                builder.setNegativeButton(R.string.no_thanks, null);
                // The dialog shows the same three feature items as the thank-you dialog; only the
                // buy button has a listener.
                builder.setPositiveButton(R.string.btn_buy, new BuyProListener(this));
                builder.show();
                break;
            case R.id.action_bar_info:
                startActivity(new Intent(this, CalcTapeAboutPreference.class));
                break;
            // The home item is consumed and returns true without further action here.
            case android.R.id.home:
                CalcTapeApp.getSdkVersion();

                break;
            default:
                // Returning false lets the framework handle ids not listed above.
                r = false;
                break;
        }

        return r;
    }

    @Override
    public void onPause()
    {
        AppLog.log("onPause()");

        AppLog.log("Saving keyboard state");

        // Keyboard state and display defaults go through this one editor and are committed
        // together near the end; the keyboard height uses separate commits.
        final SharedPreferences.Editor prefEditor = preferences.edit();
        // get keyboard state from the editor to restore it later
        final KeyboardState state = editor.getKeyboardState();
        final KeyboardState oldState = editor.getLastKeyboardState();

        // Check if a state is available
        if (state != null)
        {

            // Save the keyboard state
            prefEditor.putInt(getString(R.string.const_pref_keyboard), state.getValue());

            switch (state)
            {
                case NO_KEYBOARD_VISIBLE:
                    AppLog.log("Keyboard is invisible");
                    break;
                case NUMERIC_KEYBOARD_VISIBLE:
                    AppLog.log("Numeric Keyboard is active");
                    break;
                case SYSTEM_KEYBOARD_VISIBLE:
                    AppLog.log("System Keyboard is active");
                    break;
                case SECOND_KEYBOARD_VISIBLE:
                    AppLog.log("Second user Keyboard is active");
                default:
                    break;
            }
        }
        else
        {
            AppLog.log("Could not detect keyboard state on CalcTapeActivity::saveDocumentAndKeyboardState() ");
            // store NUMERIC_KEYBOARD_VISIBLE as default setting
            prefEditor.putInt(getString(R.string.const_pref_keyboard), KeyboardState.NUMERIC_KEYBOARD_VISIBLE.getValue());
        }
        // Save the last keyboard state
        // If no keyboard is visible.
        if (oldState != null && state == KeyboardState.NO_KEYBOARD_VISIBLE)
        {
            AppLog.log("Last visible keyboard was: " + oldState);
            prefEditor.putInt(getString(R.string.const_pref_lastkeyboard), oldState.getValue());
        }

        // Save the document
        editor.saveDocument();
        // Save system keyboard height settings to the application preferences.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Portrait mode
            preferences.edit().putInt(getString(R.string.const_pref_systemkeyboard_height_portrait), editor.getKeyboardHeight().getHeight()).commit();
            AppLog.log("Saving system keyboard height (portrait mode): " + editor.getKeyboardHeight().getHeight());
        }
        else
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // Landscape mode
                preferences.edit().putInt(getString(R.string.const_pref_systemkeyboard_height_landscape), editor.getKeyboardHeight().getHeight()).commit();
                AppLog.log("Saving system keyboard height (landscape mode): " + editor.getKeyboardHeight().getHeight());
            }
            else
            {
                AppLog.log("Undefined device orientation: Skipped writing keyboard height to preferences.");
            }


        // The cursor position is read and logged only.
        final int cursorPosition = editor.getSelectionStart();

        AppLog.log("Saving CursorPosition to " + cursorPosition);

        // The default font size comes from an integer resource but is stored as a string, like the
        // other list-type preferences below.
        String defaultValue = String.valueOf(getResources().getInteger(R.integer.default_font_size));

        // Write the current values (or their defaults) back explicitly.
        prefEditor.putString(getString(R.string.const_pref_font_size_pref), preferences.getString(getString(R.string.const_pref_font_size_pref), defaultValue));

        prefEditor.putBoolean(getString(R.string.const_pref_showLines), preferences.getBoolean(getString(R.string.const_pref_showLines), true));

        prefEditor.putString(getString(R.string.const_pref_decimal_place_preference), preferences.getString(getString(R.string.const_pref_decimal_place_preference), "2"));

        prefEditor.putString(getString(R.string.const_pref_feed_preference), preferences.getString(getString(R.string.const_pref_feed_preference), "8"));

        prefEditor.putString(getString(R.string.const_pref_lineColor), preferences.getString(getString(R.string.const_pref_lineColor), "#8050a8ff"));

        // The rounding default is the numeric value of ROUND_RESULTS_ONLY, converted to a string.
        prefEditor.putString(getString(R.string.const_pref_rounding_preference),
                preferences.getString(getString(R.string.const_pref_rounding_preference), String.valueOf(RoundingOption.ROUND_RESULTS_ONLY.getValue())));

        prefEditor.commit();

        editor.cleanUp();

        // Hide all keyboards.
        editor.hideKeyboards();


        // Remove the periodic task
        handler.removeCallbacks(periodicTask);

        CalcTapeApp.releaseResources();
        super.onPause();

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // Update menu item's state depending on underlying model's state
        updateMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        AppLog.log("onResume() called");
        // The keyboard height is applied before the editor resumes, so the editor starts with the
        // stored height for this orientation.
        super.onResume();

        // Apply keyboard height
        applyKeyboardHeight();

        EditorInitializer.initialize();

        // Document opening, the save task and the rating count run only when the editor and its
        // calc pad exist, for example not after a native link failure in onCreate.
        if (editor != null && editor.getCalcPad() != null)
        {
            editor.resume();
            editor.refresh();
            DocumentStore documentStore;
            // A start with file data only shows an info dialog; both branches open the last opened
            // document.
            if (getIntent() != null && getIntent().getData() != null)
            {
                // Started by another app with a file: opening external files is not supported.
                CalcTapeApp.getSdkVersion();
                documentStore = DocumentStore.getLastOpened();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.info_dlg_title);
                builder.setMessage(R.string.lbl_open_extern_files_not_supported);
                builder.setPositiveButton("Ok", null);
                builder.show();
            }
            else
            {
                CalcTapeApp.getSdkVersion();
                documentStore = DocumentStore.getLastOpened();
            }

            AppLog.log("Last open file was: " + documentStore);

            editor.openDocument(documentStore);

            // The first run of the periodic task is scheduled 60,000 ms after resume.
            handler.postDelayed(periodicTask, 60 * 1000);

            // If the app has not been evaluated, count the starts and ask for a rating after 200 starts

            long starts = preferences.getLong(getString(R.string.const_pref_calctape_starts), 0);
            final boolean evaluated = preferences.getBoolean(getString(R.string.const_pref_calctape_evaluated), false);
            // Resumes are counted only until the app is marked evaluated. Example: a stored count
            // of 200 becomes 201, which passes the > 200 test and shows the dialog. isShowing()
            // keeps a second show away while it is open.
            if (!evaluated)
            {
                preferences.edit().putLong(getString(R.string.const_pref_calctape_starts), ++starts).commit();
                if (starts > 200 && !rateDialog.isShowing())
                {
                    rateDialog.show();
                }
            }

        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A restart schedules a new launch of this activity through AlarmManager 100 ms ahead,
        // then ends the process with System.exit. FLAG_CANCEL_CURRENT replaces any pending intent
        // with the same request id. The alarm then starts the activity in a fresh process.
        if (CalcTapeApp.isRestartRequired())
        {
            // Schedule a restart of this activity and exit the process.
            Intent mStartActivity = new Intent(getApplicationContext(), getClass());
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }

}
