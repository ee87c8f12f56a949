/*
 * Handles a tap according to the kind fixed at construction. Kinds 1 and 2 write the pick into
 * KeyboardHelper's static fields and then recolour views, so the highlight follows that shared
 * state. styleKey and restyleKeys only read KeyboardHelper.selectedButton, so it must be set
 * before they run. Views handled here must carry what the casts expect: a CalcTapeButton tag for
 * kind 1, and an id of 0..3 in a grid of cells for kind 2.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.welvelia.calctape.SlidingTabLayout;
import de.welvelia.calctape.activities.buttons.CustomKeyActivity;
import de.welvelia.calctape.activities.buttons.EditUserButton;
import de.welvelia.calctape.jni.CalcTapeButton;
import de.welvelia.calctape.jni.CalcTapeButtonBaseType;
import de.welvelia.calctape.jni.CalcTapeButtonSize;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Taps in the custom key editor. Kind 0: a tab title (target: the SlidingTabLayout) shows its
 * page. Kind 1: a button of a page (target: its grid) becomes the key's button; a second tap on a
 * picked user button opens it in EditUserButton. Kind 2: a size sample of KeyboardLayoutFragment
 * (target: its grid; the sample's id 0..3 is the size) becomes the key's size.
 */
public final class TabClickListener implements View.OnClickListener {
    /**
     * Cast per kind: a SlidingTabLayout for kind 0, a ViewGroup grid for kind 2; kind 1 does not
     * read it.
     */
    public final Object target;
    public final byte kind;

    public TabClickListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 or 1 takes the size branch.
        switch (kind) {
            case 0:
                ((SlidingTabLayout) target).selectTab(view);
                return;
            case 1: {
                // Throws ClassCastException unless the tag is a CalcTapeButton and the view's
                // context is the CustomKeyActivity.
                CalcTapeButton button = (CalcTapeButton) view.getTag();
                CustomKeyActivity activity = (CustomKeyActivity) view.getContext();
                CalcTapeButton selected = KeyboardHelper.selectedButton;
                // Buttons are matched by id. Example: tapping user button A picks it; tapping A
                // again opens the editor. Tapping a standard button twice just picks it again.
                if (selected != null && selected.getId().equals(button.getId())
                        && button.getBaseType() == CalcTapeButtonBaseType.BBT_CUSTOM_USER_BUTTON) {
                    // Assumes the default locale's NumberFormat is a DecimalFormat; its grouping
                    // separator goes to getInsertionText along with the decimal separator.
                    char group = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault()))
                            .getDecimalFormatSymbols().getGroupingSeparator();
                    Intent intent = new Intent(activity, EditUserButton.class);
                    intent.putExtra("Button_Caption", button.getCaption());
                    intent.putExtra("Button_InsertionText", button.getInsertionText(KeyboardHelper.getDecimalSeparator2(), group));
                    intent.putExtra("Button_AddNewLine", button.isAppendNewLine());
                    intent.putExtra("Button_CreateMode", false);
                    // This path returns without changing the selection or restyling anything.
                    activity.refreshPending = true;
                    activity.startActivity(intent);
                    return;
                }
                // The selection is stored before restyling, otherwise restyleKeys would still
                // highlight the previous button.
                KeyboardHelper.selectedButton = button;
                restyleKeys(CustomKeyPages.pager);
                activity.updateButtons();
                return;
            }
            default: {
                // The array order maps the sample's id to a size, e.g. id 2 gives
                // BS_DOUBLE_HEIGHT; any id outside 0..3 throws ArrayIndexOutOfBoundsException.
                CalcTapeButtonSize[] sizes = {CalcTapeButtonSize.BS_NORMAL, CalcTapeButtonSize.BS_DOUBLE_WIDTH,
                        CalcTapeButtonSize.BS_DOUBLE_HEIGHT, CalcTapeButtonSize.BS_DOUBLE_WIDTH_HEIGHT};
                KeyboardHelper.defaultButtonSize = sizes[view.getId()];
                ViewGroup grid = (ViewGroup) target;
                // Each grid child must be a ViewGroup whose last child is the sample TextView.
                // Only the tapped sample gets the selected colours, so exactly one is highlighted.
                for (int i = 0; i < grid.getChildCount(); i++) {
                    ViewGroup cell = (ViewGroup) grid.getChildAt(i);
                    TextView sample = (TextView) cell.getChildAt(cell.getChildCount() - 1);
                    if (sample == view) {
                        KeyboardHelper.styleButtonBackground(sample, ThemeColors.selectedKeyColor, ThemeColors.selectedKeyAccentColor);
                    } else {
                        KeyboardHelper.styleButtonBackground(sample, ThemeColors.keyColor, ThemeColors.keyAccentColor);
                    }
                }
            }
        }
    }

    /** Colours a page's button: highlighted when it is the picked one. */
    public static void styleKey(TextView key, CalcTapeButton button) {
        CalcTapeButton selected = KeyboardHelper.selectedButton;
        // Comparing ids rather than references still highlights a button object that was rebuilt
        // with the same id; with no selection every key gets the normal colours.
        if (selected != null && selected.getId().equals(button.getId())) {
            KeyboardHelper.styleButtonBackground(key, ThemeColors.selectedKeyColor, ThemeColors.selectedKeyAccentColor);
        } else {
            KeyboardHelper.styleButtonBackground(key, ThemeColors.keyColor, ThemeColors.keyAccentColor);
        }
    }

    /** Restyles the buttons of every page shown. */
    public static void restyleKeys(View view) {
        // Recursive walk in which only TextViews tagged with a CalcTapeButton are restyled; other
        // leaf views are left alone.
        if (view instanceof TextView && view.getTag() instanceof CalcTapeButton) {
            styleKey((TextView) view, (CalcTapeButton) view.getTag());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                restyleKeys(group.getChildAt(i));
            }
        }
    }
}
