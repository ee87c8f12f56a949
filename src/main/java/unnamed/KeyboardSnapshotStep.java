/*
 * Captures one segment's off-screen keyboard as a bitmap, then calls
 * KeyboardHelper.generateSnapshot with index + 1. The snapshots are built one after another in
 * this way. The layer, segment and id arrays, and the original segment and view, are passed on
 * unchanged to the next step.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeKeyboardView;
import de.welvelia.calctape.keyboard.Keyboard;

/**
 * One step of KeyboardHelper.generateSnapshot: draws the off-screen keyboard of a segment into
 * pendingSnapshots, removes it and goes on with the next segment. Runs once per keyboard.
 */
public final class KeyboardSnapshotStep implements Runnable {
    public final boolean[] done;
    public final Keyboard keyboard;
    public final String segment;
    public final FrameLayout layer;
    public final Editor editor;
    public final String[] segments;
    public final String[] keyboardIds;
    public final int index;
    public final String originalSegment;
    public final CalcTapeKeyboardView originalView;

    public KeyboardSnapshotStep(boolean[] done, Keyboard keyboard, String segment, FrameLayout layer, Editor editor,
                     String[] segments, String[] keyboardIds, int index, String originalSegment,
                     CalcTapeKeyboardView originalView) {
        this.done = done;
        this.keyboard = keyboard;
        this.segment = segment;
        this.layer = layer;
        this.editor = editor;
        this.segments = segments;
        this.keyboardIds = keyboardIds;
        this.index = index;
        this.originalSegment = originalSegment;
        this.originalView = originalView;
    }

    @Override
    public void run() {
        // The flag is set before any work, so a second run of the same step returns at once and
        // never advances the chain twice.
        if (done[0]) return;
        done[0] = true;
        // An unmeasured keyboard (width or height 0) gets no bitmap, because createBitmap rejects
        // zero sizes. It is still removed, and the chain still moves on.
        if (keyboard.getWidth() > 0 && keyboard.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888);
            keyboard.draw(new Canvas(bitmap));
            KeyboardHelper.pendingSnapshots.put(segment, bitmap);
        }
        layer.removeView(keyboard);
        KeyboardHelper.generateSnapshot(editor, layer, segments, keyboardIds, index + 1, originalSegment, originalView);
    }
}
