package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Accessibility expand/collapse of a templates panel section: the same as tapping its header.
 */
public final class SectionToggleCommand implements AccessibilityViewCommand {
    public final byte kind;

    public SectionToggleCommand(byte kind) {
        this.kind = kind;
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        return view.performClick();
    }
}
