/*
 * Handles taps on calculator keyboard buttons for one Editor. Each tap is counted toward a review
 * prompt, checked against the key-edit and read-only modes, given optional vibration and
 * click-sound feedback, and then dispatched by the button's primary code. Negative codes and a few
 * small positive ones drive caret movement, selection, clipboard, undo, memory and clear-all
 * actions, often by moving the caret in the CalcTapeLib object and copying its position back to
 * the editor. Every other code inserts the button's text. The sound pool is created lazily on the
 * first feedback call and reused afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.buttons.CustomKeyActivity;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.keyboard.CalcTapeToolbar;
import de.welvelia.calctape.keyboard.KeyboardButton;

import java.nio.charset.StandardCharsets;
import de.welvelia.calctape.R;

public final class CalcKeyClickListener implements View.OnClickListener {
    /**
     * Target of every action; while it is null, taps and feedback are ignored entirely.
     */
    public Editor editor;
    public int soundId;
    /**
     * Must be true, together with the sound preference and an existing pool, before the click
     * sound plays; nothing in this class sets it.
     */
    public boolean soundEnabled;
    public SoundPool soundPool;
    public int lastIndex;
    public boolean pending;

    public final void loadSound() {
        // Runs only once per listener: after the first call the pool is non-null and later calls
        // return at once, so soundId keeps the first load's id.
        if (this.soundPool == null && this.editor != null) {
            this.soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    .build();

            this.soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
            this.soundId = soundPool.load(this.editor.getContext(), R.raw.key_click, 1);
        }
    }

    /**
     * Returns {lineStart, lineEnd} around the selection start, where lineStart is the newline
     * before the line (or 0 on the first line) and lineEnd is the newline after it (or the text
     * length). For ab, newline, cd (length 5) with the caret at 4 the result is {2, 5}; on the
     * first line with the caret at 2 it is {0, 2}.
     */
    public final int[] getCurrentLineBounds() {
        Editor current = this.editor;

        int pos = current.getSelectionStart();

        String text = current.getText().toString();
        // A caret on an empty line keeps that line's own bounds.
        if (pos > 0 && text.charAt(pos - 1) == '\n'
                && (pos == text.length() || text.charAt(pos) == '\n')) {
            // For ab, newline, newline, cd with the caret at 3, both neighbours are newlines,
            // giving {2, 3}, so start and end of line keep the caret on that empty line.
            return new int[]{pos - 1, pos};
        }
        // A caret at the very end is pulled onto the last character so charAt below stays in
        // range; on empty text this gives -1, which the next check returns as {0, 0}.
        if (pos > text.length() - 1) {
            pos = text.length() - 1;
        }
        if (pos < 0) {
            return new int[]{0, 0};
        }

        // If we're sitting on a newline, step back one
        if (pos > 0 && text.charAt(pos) == '\n') {
            pos -= 1;
        }

        // The backward scan stops at index 0 without checking it, so the first line starts at 0
        // whether or not that character is a newline.
        int sol = pos;
        // Search from pos to the start of the current line or whole text if no line break found
        for (; sol > 0 && text.charAt(sol) != '\n'; sol--) {
        }

        // The forward scan stops on the newline itself, so lineEnd excludes it and equals the text
        // length on the last line.
        int eol = pos;
        // Search from pos to the end of the current line or whole text if no line break found
        for (; eol < text.length() && text.charAt(eol) != '\n'; eol++) {
        }

        return new int[]{sol, eol};
    }

    public final void playFeedback() {
        // Does nothing without an editor; otherwise it makes sure the sound pool exists, then
        // reads both preferences, each defaulting to off.
        if (this.editor != null) {
            this.loadSound();
            SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(this.editor.getContext());
            if (prefs.getBoolean(this.editor.getContext().getString(R.string.pref_key_vibration), false)) {
                Context context = this.editor.getContext();
                Vibrator vibrator;
                if (Build.VERSION.SDK_INT >= 31) {
                    VibratorManager vm = (VibratorManager)context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    if (vm != null) {
                        vibrator = vm.getDefaultVibrator();
                    } else {
                        vibrator = null;
                    }
                } else {
                    vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                }
                if (vibrator != null && vibrator.hasVibrator()) {
                    // A 20 ms one-shot pulse at the device's default strength, only on hardware
                    // that reports a vibrator.
                    vibrator.vibrate(VibrationEffect.createOneShot(20L, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            }

            if (prefs.getBoolean(this.editor.getContext().getString(R.string.pref_key_key_sound), false)
                    && this.soundPool != null
                    && this.soundEnabled) {
                AudioManager audioManager = (AudioManager)this.editor.getContext().getSystemService(Context.AUDIO_SERVICE);
                // Volume is the ratio of stream 3's current to maximum level, scaled by 0.4: 10 of
                // 15 gives 0.667 times 0.4, about 0.27, used for both channels.
                float currentVolume = (float)audioManager.getStreamVolume(3) / (float)audioManager.getStreamMaxVolume(3);
                currentVolume *= 0.4F;
                this.soundPool.play(this.soundId, currentVolume, currentVolume, 1, 0, 1.0F);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // Taps on other view types are ignored, as are taps while no editor is attached.
        if (view instanceof KeyboardButton) {
            KeyboardButton keyboardButton = (KeyboardButton)view;

            Editor editor = this.editor;
            if (editor != null) {
                // Each tap refreshes the review manager's time and count and flushes once 50
                // presses are pending; any Throwable there is swallowed so it never blocks the key
                // itself.
                try {
                    ReviewPromptManager reviewPromptManager = ReviewPromptManager.getInstance();
                    reviewPromptManager.lastSaveTime = SystemClock.uptimeMillis();
                    reviewPromptManager.pendingKeyPresses++;

                    if (reviewPromptManager.pendingKeyPresses >= 50) {
                        reviewPromptManager.flushKeyPresses();
                    }

                } catch (Throwable ignore) {
                    // Ignore errors
                }

                // With panels swapped a tap edits the key instead of pressing it: the button's
                // row, column and id go to CustomKeyActivity, and nothing is typed.
                if (editor.getActivity().panelsSwapped) {
                    // Unlicensed users may only edit keys whose primary code is 0; any other key
                    // shows the feature gate and stops.
                    if (!CalcTapeApp.isLicensed() && keyboardButton.getPrimaryCode() != 0) {
                        MessageDialog.showFeatureGate(this.editor.getActivity(), 2131951873);
                        return;
                    }

                    Intent intent = new Intent(view.getContext(), CustomKeyActivity.class);
                    intent.putExtra("Button_Row_Index", keyboardButton.getRowIndex());
                    intent.putExtra("Button_Col_Index", keyboardButton.getColumnIndex());
                    intent.putExtra("ButtonID", keyboardButton.getButtonId());
                    // The edited key shows on the keyboard when the main screen resumes.
                    editor.getActivity().pendingKeyboardRefresh = true;
                    view.getContext().startActivity(intent);
                    return;
                } else if (editor.readOnly) {
                    // In read-only documents only navigation, selection, copy, keyboard-toggle and
                    // caret-sync codes pass; any other key shows the gate and returns before
                    // feedback.
                    int code = keyboardButton.getPrimaryCode();
                    boolean isViewingMode = (code == -9) || // Selection
                            (code == -11) || // Copy
                            (code == -16) || // Toggle Keyboard
                            (code == -3) || // Left
                            (code == -4) || // Right
                            (code == -1) || // Up
                            (code == -2) || // Down
                            (code == -5) || // Home
                            (code == -6) || // End
                            (code == -7) || // Start of line
                            (code == -8) || // End of line
                            (code == 9); // Caret sync

                    if (!isViewingMode) {
                        MessageDialog.showFeatureGate(this.editor.getActivity(), 2131951879);
                        return;
                    }
                }

                // Feedback comes only after the gates, so rejected taps give no vibration or
                // sound.
                this.playFeedback();

                CalcTapeLib calcLib = this.editor.getCalcPad();
                int primaryCode = keyboardButton.getPrimaryCode();
                // start is the selection anchor taken before any action, and the home, end and
                // line cases reuse it to keep or extend the selection.
                int start = this.editor.getSelectionStart();
                this.editor.getSelectionEnd();
                AppCompatButton button = (AppCompatButton) keyboardButton.getButton();

                switch (primaryCode) {
                    // Cursor keys move the library caret from the selection end, then select from
                    // the unchanged start to the new position, so the library decides where up,
                    // down, left and right land.
                    case -1: {
                        Editor current = this.editor;
                        current.calcLib.setCaretPos(current.getSelectionEnd());
                        current.calcLib.caretMoveUp();
                        int newPos = current.calcLib.getCaretPos();
                        current.setSelectionRange(current.getSelectionStart(), newPos);
                        return;
                    }
                    case -2: {
                        Editor current = this.editor;
                        current.calcLib.setCaretPos(current.getSelectionEnd());
                        current.calcLib.caretMoveDown();
                        int newPos = current.calcLib.getCaretPos();
                        current.setSelectionRange(current.getSelectionStart(), newPos);
                        return;
                    }
                    case -3: {
                        Editor current = this.editor;
                        current.calcLib.setCaretPos(current.getSelectionEnd());
                        current.calcLib.caretMoveLeft();
                        int newPos = current.calcLib.getCaretPos();
                        current.setSelectionRange(current.getSelectionStart(), newPos);
                        return;
                    }
                    case -4: {
                        Editor current = this.editor;
                        current.calcLib.setCaretPos(current.getSelectionEnd());
                        current.calcLib.caretMoveRight();
                        int newPos = current.calcLib.getCaretPos();
                        current.setSelectionRange(current.getSelectionStart(), newPos);
                        return;
                    }
                    case -5: {
                        // Home and End either extend the selection from start to the text's edge
                        // or collapse the caret there, depending on selection mode.
                        boolean selectionMode = this.editor.getSelectionMode();
                        Editor current = this.editor;
                        if (selectionMode) {
                            current.setSelection(start, 0);
                        } else {
                            current.setSelection(0, 0);
                        }
                        return;
                    }
                    case -6: {
                        int length = this.editor.getText().length();
                        boolean selectionMode = this.editor.getSelectionMode();
                        Editor current = this.editor;
                        if (selectionMode) {
                            current.setSelection(start, length);
                        } else {
                            current.setSelection(length, length);
                        }
                        return;
                    }
                    case -7: {
                        int[] bounds = this.getCurrentLineBounds();
                        // On the first line sol is the text's first character, not a newline.
                        String text = this.editor.getText().toString();
                        // For ab, newline, cd with the caret at 4, bounds[0] is 2, a newline, so
                        // the selection ends at 3, the first character of cd; on the first line
                        // bounds[0] is 0 and is used as is.
                        boolean afterNewline = bounds[0] < start && text.charAt(bounds[0]) == '\n';
                        this.editor.setSelectionRange(start, afterNewline ? bounds[0] + 1 : bounds[0]);
                        return;
                    }
                    case -8: {
                        int[] bounds = this.getCurrentLineBounds();
                        this.editor.setSelectionRange(start, bounds[1]);
                        return;
                    }
                    case -9: {
                        Editor current = this.editor;
                        // Toggles the mode and restyles the pressed button so its colour and glyph
                        // show whether selection is active.
                        current.setSelectionMode(!current.getSelectionMode());
                        if (this.editor.getSelectionMode()) {
                            button.setBackgroundColor(ThemeColors.activeKeyColor);
                            button.setText("\ue9d5");
                        } else {
                            button.setBackgroundColor(ThemeColors.keyColor);
                            button.setText("\uf657");
                        }
                        return;
                    }
                    // Copies the result the middle toolbar shows, as its copy button does.
                    case -10: {
                        this.editor.copyLine();
                        return;
                    }
                    case -11: {
                        this.editor.copySelection();
                        return;
                    }
                    case -12: {
                        Editor current = this.editor;
                        // Cut leaves selection mode first, then deletes the selected range only if
                        // the copy succeeded; min and max are needed because the anchor can lie
                        // after the end.
                        if (current.selectionMode) {
                            current.setSelectionMode(false);
                        }
                        int selStart = current.getSelectionStart();
                        int selEnd = current.getSelectionEnd();
                        if (current.copySelection()) {
                            current.getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), "", 0, 0);
                        }
                        return;
                    }
                    case -13:
                        this.editor.pasteFromClipboard();
                        return;
                    case -14: {
                        Editor current = this.editor;
                        // Undo and redo change the library text, so the external-sync flag is
                        // cleared and the editor's text is then refreshed from the library.
                        current.calcLib.undo();
                        current.calcLib.setExternalEditorNeedsSync(false);
                        current.syncFromLib();
                        return;
                    }
                    case -15: {
                        Editor current = this.editor;
                        current.calcLib.redo();
                        current.calcLib.setExternalEditorNeedsSync(false);
                        current.syncFromLib();
                        return;
                    }
                    case -16: {
                        this.editor.toggleKeyboard();
                        return;
                    }
                    case -23: {
                        // Memory add and subtract update the library memory, show its new value in
                        // a toast and refresh the keyboard lines.
                        calcLib.subtractMemoryValue();
                        ColorUtilsBase.showToast(R.color.toast_info, "MR = " + calcLib.getCurrentMemoryValue());
                        this.editor.updateKeyboardLines();
                        return;
                    }
                    case -22: {
                        calcLib.addMemoryValue();
                        ColorUtilsBase.showToast(R.color.toast_info, "MR = " + calcLib.getCurrentMemoryValue());
                        this.editor.updateKeyboardLines();
                        return;
                    }
                    case -25: {
                        calcLib.clearMemory();
                        this.editor.updateKeyboardLines();
                        return;
                    }
                    case 8:
                        this.editor.deleteBackward();
                        return;
                    case 9:
                        // Caret sync copies the library's caret into the editor as a collapsed
                        // selection.
                        this.editor.setSelection(calcLib.getCaretPos(), calcLib.getCaretPos());
                        return;
                    case 24: { // 24 = Clear All
                        // The library text is cleared between the start and end of an undo
                        // transaction, with the editor text cleared alongside; afterwards markers,
                        // suggestions and the toolbar title are reset, and the document is flagged
                        // as changed so the options menu is rebuilt.
                        Editor current = this.editor;
                        current.suggestionView.setVisibility(View.GONE);
                        current.clearMarkers();
                        current.calcLib.beginUndoTransaction();
                        current.calcLib.setText("");
                        current.setText("");
                        current.calcLib.endUndoTransaction();
                        current.watchLayout();
                        current.refreshDecorations();
                        KeyboardHelper.setToolbarTitle((CalcTapeToolbar) current.getRootView().findViewById(R.id.toolbar), "");
                        current.documentDirty = true;
                        current.activity.invalidateOptionsMenu();
                        return;
                    }
                    default: {
                        byte[] data;
                        // Inserted text is the button's insertion data, with a newline added for
                        // keys flagged appendNewLine. Code -24 inserts the current memory value
                        // instead, but only when that flag is not set, since the flag is checked
                        // first.
                        if (keyboardButton.appendNewLine) {
                            data = (keyboardButton.getInsertionData() + "\n").getBytes();
                        } else if (primaryCode == -24) {
                            data = calcLib.getCurrentMemoryValue().getBytes();
                        } else {
                            data = keyboardButton.getInsertionData().getBytes();
                        }

                        // Literal backslash-n sequences become real line breaks, so a key defined
                        // as 1, backslash, n, 2 inserts 1 and 2 on separate lines.
                        String finalData = new String(data, StandardCharsets.UTF_8).replace("\\n", "\n");

                        this.editor.insertText(finalData);
                        this.editor.updateKeyboardLines();
                    }
                }
            }
        }
    }
}
