package unnamed;

import androidx.preference.ListPreferenceDialogFragmentCompat;

/**
 * The dialog of the settings' list preferences (key in the arguments, the settings fragment as
 * target).
 */
public class LayoutPickerDialog extends ListPreferenceDialogFragmentCompat {
}
