/*
 * Builds a 2x2 grid of sample keys that show the currently selected key at single, double-width,
 * double-height and double-both sizes, each with a caption above it. The fragment reads shared
 * static state: KeyboardHelper.selectedButton, KeyboardHelper.currentKeyboardView and
 * CustomKeyActivity.buttonColIndex and buttonRowIndex, which must be set before the view is
 * created. Sizes that would reach past the keyboard's last column or row are disabled. The key's
 * current size is highlighted, and every sample gets a TabClickListener that shares the grid.
 */
package unnamed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.buttons.CustomKeyActivity;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtonSize;
import de.welvelia.calctape.jni.CalcTapeKeyboardView;
import de.welvelia.calctape.keyboard.KeyboardButton;
import de.welvelia.calctape.R;

public class KeyboardLayoutFragment extends Fragment {

    public KeyboardLayoutFragment() {}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The outer RelativeLayout exists so the grid can be centered horizontally with a top
        // margin at the end.
        RelativeLayout outer = new RelativeLayout(getActivity());

        GridLayout grid = new GridLayout(getActivity());
        // Two columns place the four samples in two rows of two.
        grid.setColumnCount(2);
        GridLayout.LayoutParams gl = new GridLayout.LayoutParams();
        gl.height = GridLayout.LayoutParams.WRAP_CONTENT;
        gl.width = GridLayout.LayoutParams.WRAP_CONTENT;
        gl.setMargins(5, 5, 5, 5);

        int buttonWidth;
        // The base key size is a fixed 200x100 pixels when the resource flag is set; otherwise it
        // is the measured width and height of a plain Button.
        if(getResources().getBoolean(R.bool.key_size_samples_fixed)) {
            buttonWidth = 200;
        } else {
            Button buttonTC = new Button(CalcTapeApp.getAppContext());
            buttonTC.measure(GridLayout.LayoutParams.WRAP_CONTENT, GridLayout.LayoutParams.WRAP_CONTENT);
            buttonWidth = buttonTC.getMeasuredWidth();
        }
        int buttonHeight;
        if(getResources().getBoolean(R.bool.key_size_samples_fixed)) {
            buttonHeight = 100;
        } else {
            Button buttonTC = new Button(CalcTapeApp.getAppContext());
            buttonTC.measure(GridLayout.LayoutParams.WRAP_CONTENT, GridLayout.LayoutParams.WRAP_CONTENT);
            buttonHeight = buttonTC.getMeasuredHeight();
        }

        // The loop index is the size code: 0 single, 1 double width, 2 double height, 3 both. The
        // same code becomes the button id and is matched against the key's stored size below. With
        // the fixed flag, i = 3 gives a 400x200 key.
        for (int i = 0; i < 4; i++) {
            GridLayout.LayoutParams gl_button = new GridLayout.LayoutParams();
            GridLayout.LayoutParams gl_text = new GridLayout.LayoutParams();

            GridLayout c_layout = new GridLayout(getActivity());
            c_layout.setColumnCount(1);
            TextView sample = new TextView(getActivity());

            switch (i) {
                case 0:
                    // single size
                    gl_button.width = buttonWidth;
                    gl_button.height = buttonHeight;
                    sample.setText(R.string.dtlg_key_size_single);
                    break;
                case 1:
                    // double width
                    gl_button.width = buttonWidth * 2;
                    gl_button.height = buttonHeight;
                    sample.setText(R.string.dtlg_key_size_double_width);
                    break;
                case 2:
                    // double height
                    gl_button.width = buttonWidth;
                    gl_button.height = buttonHeight * 2;
                    sample.setText(R.string.dtlg_key_size_double_height);
                    break;
                case 3:
                    // double width and height
                    gl_button.width = buttonWidth * 2;
                    gl_button.height = buttonHeight * 2;
                    sample.setText(R.string.dtlg_key_size_double_both);
                    break;
            }

            sample.setTextColor(KeyboardHelper.resolveThemeColor(getActivity(), android.R.attr.textColorPrimary));
            gl_button.setMargins(20, 20, 20, 20);
            CalcTapeButton TCEbutton;
            TCEbutton = KeyboardHelper.selectedButton;
            // When an override exists, its label replaces the key caption and the typeface is
            // bold. If useKeyTypeface is set, the icon typeface is used instead.
            CustomKeyOverride override = CustomKeyOverride.forButton(TCEbutton);
            KeyboardButton button = new KeyboardButton(getActivity());

            String buttonText;
            if (override == null) {
                buttonText = TCEbutton.getCaption();
            } else {
                button.setTypeface(override.useKeyTypeface?CalcTapeApp.getIconTypeface(): CalcTapeApp.getBoldTypeface());
                button.setBoldFont(true);
                buttonText = override.label;
            }
            button.setText(buttonText);
            button.setSingleLine(true);
            button.setLayoutParams(gl_button);
            KeyboardHelper.styleButtonBackground(button,  ThemeColors.keyColor,  ThemeColors.keyAccentColor);
            // The id always equals the loop index, so the checks below can test size codes by id.
            int newId;
            switch (i) {
                case 1:
                    newId = 1;
                    break;
                case 2:
                    newId = 2;
                    break;
                case 3:
                    newId = 3;
                    break;
                default:
                    newId = 0;
                    break;
            }
            button.setId(newId);
            CalcTapeKeyboardView keyboardView = KeyboardHelper.currentKeyboardView;
            // Double width needs a column to the right of the key, so ids 1 and 3 are disabled and
            // dimmed to 40% alpha when the key sits in the last column.
            if (CustomKeyActivity.buttonColIndex == keyboardView.getColumnCount() - 1) {
                // no double width in the last column
                int id = button.getId();
                if (id == 1 || id == 3) {
                    button.setEnabled(false);
                    button.setAlpha(0.4F);
                }
            }
            // Double height needs a row below the key, so the same rule disables ids 2 and 3 in
            // the last row.
            if (CustomKeyActivity.buttonRowIndex == keyboardView.getRowCount() - 1) {
                // no double height in the last row
                int id = button.getId();
                if (id == 2 || id == 3) {
                    button.setEnabled(false);
                    button.setAlpha(0.4F);
                }
            }

            int buttonId = button.getId();
            // The stored size of the key at the edited position maps to the same codes. For
            // example, BS_DOUBLE_HEIGHT gives 2, which highlights the third sample; any other size
            // maps to 0, the single sample.
            CalcTapeButtonSize size = KeyboardHelper.currentKeyboardView.getKey(CustomKeyActivity.buttonColIndex, CustomKeyActivity.buttonRowIndex).getSize();
            int selectedId;
            switch (size) {
                case BS_DOUBLE_WIDTH:
                    selectedId = 1;
                    break;
                case BS_DOUBLE_HEIGHT:
                    selectedId = 2;
                    break;
                case BS_DOUBLE_WIDTH_HEIGHT:
                    selectedId = 3;
                    break;
                default:
                    selectedId = 0;
                    break;
            }
            // highlight the key's current size
            if (buttonId == selectedId) {
                KeyboardHelper.styleButtonBackground(button, ThemeColors.selectedKeyColor, ThemeColors.selectedKeyAccentColor);
            }
            button.setOnClickListener(new TabClickListener(grid, (byte) 2));
            gl_text.setGravity(Gravity.CENTER);
            // Each sample is a one-column layout with the caption centered above its key.
            c_layout.addView(sample, gl_text);
            c_layout.addView(button, gl_button);
            grid.addView(c_layout);
        }

        outer.addView(grid);
        // The grid is the only child of outer. Its params are RelativeLayout.LayoutParams because
        // addView without params creates outer's default type.
        View tmp = outer.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tmp.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = 30;
        tmp.setLayoutParams(params);
        return outer;
    }

    /**
     * The int argument is ignored; this builds the same fragment as the no-argument constructor.
     */
    public KeyboardLayoutFragment(int i) {}
}
