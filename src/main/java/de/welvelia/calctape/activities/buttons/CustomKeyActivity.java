/*
 * Builds the editor screen for one calculator key, chosen by the "ButtonID" intent extra. The key
 * is looked up, stored in KeyboardHelper.selectedButton and handed to a three-tab TabPagerAdapter
 * shown in a ViewPager with a SlidingTabLayout strip. The toolbar title shows the key's override
 * label or its caption. The toolbar and all four bottom buttons send clicks to
 * CustomKeyClickListener, told apart by a byte tag. Row, column, the permission flag and the pager
 * references in CustomKeyPages are static, so they outlive one activity instance; onResume calls
 * refreshAdapter, which only rebuilds the pager while refreshPending is true.
 */
package de.welvelia.calctape.activities.buttons;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.SlidingTabLayout;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtons;


import unnamed.AppInitializer;
import unnamed.CustomKeyOverride;
import unnamed.KeyboardHelper;
import unnamed.LongPressRunnable2;
import unnamed.MessageDialog;
import unnamed.TabPagerAdapter;
import unnamed.ThemeColors;
import unnamed.ButtonTextFitter;
import unnamed.CustomKeyClickListener;
import unnamed.CustomKeyPageChangeListener;
import unnamed.PermissionDialogListener;
import unnamed.CustomKeyPages;

public class CustomKeyActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * updateButtons returns early until tertiaryButton has been found, so calling it before
     * onCreate assigns these does nothing.
     */
    public Button okButton, cancelButton, secondaryButton, tertiaryButton;

    /**
     * refreshAdapter reads this flag without clearing it, so once true, every onResume rebuilds
     * the pager and jumps back to tab 1.
     */
    public boolean refreshPending = false;

    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public SlidingTabLayout tabLayout;

    /**
     * Position of the edited key, taken from intent extras, with -1 when an extra is absent; being
     * static, the values from the last editor opened are what every reader sees.
     */
    public static int buttonRowIndex;
    public static int buttonColIndex;

    /**
     * Static, so the flag lasts for the whole process rather than for one activity instance.
     */
    public static boolean permissionRequested;  // ensures the permission hint is shown only once

    public static AppCompatButton activeButton;

    public final CustomKeyActivity activity = this;


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes handled here close the editor instead of rebuilding its views.
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Theme and app setup run before super.onCreate and setContentView so the inflated views
        // pick up the theme.
        CalcTapeApp.applyActivityTheme(this, false);
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_key);

        toolbar = findViewById(R.id.key_editor_toolbar);

        // mutate() gives this icon its own state, so the tint does not leak into other users of
        // the same drawable.
        Drawable icon = getDrawable(R.drawable.ic_apply).mutate();
        icon.setTint(KeyboardHelper.resolveThemeColor(this, android.R.attr.textColorPrimary));
        toolbar.setNavigationIcon(icon);
        // One listener class serves every control here; the byte argument (0 for navigation, 1 for
        // the toolbar body) picks the branch it takes.
        toolbar.setNavigationOnClickListener(new CustomKeyClickListener(this, (byte) 0));
        toolbar.setOnClickListener(new CustomKeyClickListener(this, (byte) 1));

        // Array order is tab order, positions 0 to 2, and only the first and third titles go
        // through decorateTitle; position 1 is the tab the code below treats specially.
        CharSequence[] captions = {
                CalcTapeApp.decorateTitle(getString(R.string.dtlg_basic_key_tab)),
                getString(R.string.dtlg_additional_key_tab),
                CalcTapeApp.decorateTitle(getString(R.string.dtlg_action_key_tab))};
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), captions);

        // Everything below dereferences this key, so the ButtonID extra must name an existing
        // button.
        CalcTapeButton curButton = CalcTapeButtons.getButtonById(getIntent().getStringExtra("ButtonID"));
        CustomKeyOverride ck = CustomKeyOverride.forButton(curButton);
        KeyboardHelper.selectedButton = curButton;
        String curName = (ck != null) ? ck.label : curButton.getCaption();
        toolbar.setTitle(this.getString(R.string.dtlg_custom_keys_edit_title) + " [" + curName + "]");

        pagerAdapter.button = curButton;
        viewPager = this.findViewById(R.id.tabViewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = this.findViewById(R.id.tabPagerTitleStrip);
        tabLayout.setDistributeEvenly(true);
        LinearLayout actionMessage = this.findViewById(R.id.tabActionMessage);
        tabLayout.setOnPageChangeListener(new CustomKeyPageChangeListener(this, actionMessage));

        // Custom user buttons and explain-user-button actions open on tab 1; every other action
        // type starts on tab 0.
        int predefinedTab = 0;
        switch (curButton.getActionType()) {
            case BAT_CUSTOM_USER_BUTTON:
            case BAT_ACTION_EXPLAIN_USER_BUTTON:
                predefinedTab = 1;
                break;
        }
        viewPager.setCurrentItem(predefinedTab);

        okButton = this.findViewById(R.id.button_ok);
        okButton.setTypeface(CalcTapeApp.getBoldTypeface(), Typeface.NORMAL);
        okButton.setOnClickListener(new CustomKeyClickListener(this, (byte) 2));
        cancelButton = this.findViewById(R.id.customKeysCancelButton);
        cancelButton.setText(CalcTapeApp.decorateTitle(cancelButton.getText()));
        cancelButton.setOnClickListener(new CustomKeyClickListener(this, (byte) 3));
        secondaryButton = this.findViewById(R.id.customKeysSecondButton);
        secondaryButton.setOnClickListener(new CustomKeyClickListener(this, (byte) 4));
        tertiaryButton = this.findViewById(R.id.customKeysThirdButton);
        tertiaryButton.setOnClickListener(new CustomKeyClickListener(this, (byte) 5));

        buttonRowIndex = this.getIntent().getIntExtra("Button_Row_Index", -1);
        buttonColIndex = this.getIntent().getIntExtra("Button_Col_Index", -1);

        // Remember the current size of the edited key
        KeyboardHelper.defaultButtonSize = KeyboardHelper.currentKeyboardView.getKey(buttonColIndex, buttonRowIndex).getSize();

        // Initial button state for the tab picked above: on tab 1 the second and third buttons are
        // enabled and the action message is shown; otherwise they are disabled and the message is
        // removed from layout. Cancel is enabled in both cases.
        if (viewPager.getCurrentItem() != 1) {
            cancelButton.setEnabled(true);
            secondaryButton.setEnabled(false);
            tertiaryButton.setEnabled(false);
            actionMessage.setVisibility(View.GONE);
        } else {
            cancelButton.setEnabled(true);
            secondaryButton.setEnabled(true);
            tertiaryButton.setEnabled(true);
            actionMessage.setVisibility(View.VISIBLE);
        }

        updateButtons();

        tabLayout.setViewPager(viewPager);

        // Static handles to this activity's adapter and pager; each new editor overwrites them.
        CustomKeyPages.adapter = pagerAdapter;
        CustomKeyPages.pager = viewPager;

        // Only checked below Android 11; permissionRequested limits the notice to one showing per
        // process, even if the permission stays denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!permissionRequested && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                permissionRequested = true;
                MessageDialog md = new MessageDialog(this);
                md.setTitle(R.string.dtlg_ask_write_permission_title);
                md.setMessageHtml(R.string.dtlg_ask_write_permission_text);
                md.setNegativeButton(R.string.dtlg_ask_write_permission_reject, null);
                md.setPositiveButton(R.string.storage_rationale_positive, new PermissionDialogListener(this, (byte) 0));
                md.showNotice();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_key, menu);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate; refreshAdapter
        // decides whether anything happens.
        this.refreshAdapter();
    }

    /**
     * Sets the third button's text according to whether the selected key is special. It then fits
     * the text of the cancel, second and third buttons between sizes 10 and 18. Finally it posts a
     * LongPressRunnable2 over the same array, so that step runs later on the UI thread instead of
     * inside this call.
     */
    public final void updateButtons() {
        if (tertiaryButton == null) {
            return;
        }
        CalcTapeButton currentButton = KeyboardHelper.selectedButton;
        boolean isSpecial = KeyboardHelper.isSpecialButton(currentButton);
        tertiaryButton.setText(isSpecial ? R.string.dtlg_user_button_restore_default : R.string.dtlg_custom_key_restore);
        if (cancelButton != null && secondaryButton != null && tertiaryButton != null) {
            Button[] buttons = {cancelButton, secondaryButton, tertiaryButton};
            int i = 0;
            while (i < 3) {
                ButtonTextFitter.applyAutoSize(buttons[i], 10, 18);
                i++;
            }
            tertiaryButton.post(new LongPressRunnable2(buttons, (byte) 9));
        }
    }

    /**
     * Notifies the adapter and re-attaches it so the pager recreates its pages. It then selects
     * tab 1 and rebinds the tab strip to the re-attached adapter.
     */
    public final void refreshAdapter() {
        if (!this.refreshPending) {
            return;
        }
        PagerAdapter adapter = pagerAdapter;
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
        tabLayout.setViewPager(viewPager);
    }
}
