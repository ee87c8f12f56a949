/*
 * Shows a form for a user button's caption, inserted text and new-line switch, prefilled from
 * intent extras. The toolbar navigation, the toolbar body, save and the restore button each get an
 * EditUserButtonClickListener with their own byte tag. The form views are public fields on this
 * activity. The restore button is only configured and made visible when the Button_CreateMode
 * extra is false.
 */
package de.welvelia.calctape.activities.buttons;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.materialswitch.MaterialSwitch;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;


import unnamed.AppInitializer;
import unnamed.EditUserButtonClickListener;
import unnamed.KeyboardHelper;
import unnamed.ThemeColors;

public class EditUserButton extends AppCompatActivity {

    public Toolbar toolbar;
    public static final int
        defaultIndex = 0;

    public EditText captionEdit, insertionEdit;
    public MaterialSwitch newLineSwitch;
    public Button saveButton;


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes handled here close the form rather than rebuilding it.
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Theme setup comes before super.onCreate and setContentView, so the inflated views use
        // it.
        CalcTapeApp.applyActivityTheme(this, false);
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_button_edit);
        LinearLayout editContent = this.findViewById(R.id.userButtonEditContent);
        KeyboardHelper.applyTypeface(editContent, CalcTapeApp.getBoldTypeface());

        toolbar = this.findViewById(R.id.key_editor_toolbar);
        // mutate() keeps the tint from changing other users of the shared icon drawable.
        Drawable icon = getDrawable(R.drawable.ic_apply).mutate();
        icon.setTint(KeyboardHelper.resolveThemeColor(this, android.R.attr.textColorPrimary));
        toolbar.setNavigationIcon(icon);
        toolbar.setTitle(R.string.dtlg_user_button_edit_title);
        toolbar.setTitleTextAppearance(this, R.style.tcTextOptionTitle);
        this.setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar-backed bar after setSupportActionBar, so
        // this must follow it.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Set after setSupportActionBar, so this listener, not the action bar's home handling,
        // receives navigation clicks.
        toolbar.setNavigationOnClickListener(new EditUserButtonClickListener(this, (byte) 0));
        toolbar.setOnClickListener(new EditUserButtonClickListener(this, (byte) 1));

        captionEdit = this.findViewById(R.id.EditUserButtonCaption);
        captionEdit.setBackgroundColor(ThemeColors.inputBackgroundColor);
        captionEdit.setTextColor(ThemeColors.inputTextColor);
        insertionEdit = this.findViewById(R.id.EditUserButtonInsertion);
        insertionEdit.setBackgroundColor(ThemeColors.inputBackgroundColor);
        insertionEdit.setTextColor(ThemeColors.inputTextColor);
        newLineSwitch = this.findViewById(R.id.EditUserButtonNewLine);
        // Missing extras give false for the switch and null strings for the fields; setText(null)
        // shows an empty field.
        newLineSwitch.setChecked(this.getIntent().getBooleanExtra("Button_AddNewLine", false));
        CharSequence buttonLabelString = getIntent().getStringExtra("Button_Caption");
        captionEdit.setText(buttonLabelString);
        insertionEdit.setText(getIntent().getStringExtra("Button_InsertionText"));

        saveButton = this.findViewById(R.id.button_ok);
        saveButton.setTypeface(CalcTapeApp.getBoldTypeface(), Typeface.NORMAL);
        saveButton.setOnClickListener(new EditUserButtonClickListener(this, (byte) 2));
        // A missing extra counts as editing an existing button.
        boolean createMode = getIntent().getBooleanExtra("Button_CreateMode", false);
        Button deleteButton = this.findViewById(R.id.EditUserButtonCancel);
        if (!createMode) {
            // Reads the key that CustomKeyActivity stored in KeyboardHelper.selectedButton, not an
            // intent extra; the label choice matches that screen's third button.
            boolean isBuiltIn = KeyboardHelper.isSpecialButton(KeyboardHelper.selectedButton);
            deleteButton.setText(isBuiltIn ? R.string.dtlg_user_button_restore_default : R.string.dtlg_custom_key_restore);
            deleteButton.setTypeface(CalcTapeApp.getBoldTypeface(), Typeface.NORMAL);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new EditUserButtonClickListener(this, (byte) 3));
        }
    }
}
