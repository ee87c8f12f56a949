/*
 * Finishes an animated keyboard switch in the editor once the animation ends. The constructor
 * fixes kind at 0 and stores a frame layout, the editor, a direction flag, a snapshot view and a
 * bitmap. At the end it sets the pending snapshot as the layout background, removes the snapshot
 * view and recycles the stored bitmap. It then derives the next keyboard state and segment from
 * the editor's current state and the flag, saves them through KeyboardHelper and shows the
 * matching keyboard.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;

// Animator listener: finishes a keyboard switch (kind 0)
public final class TransitionEndListener extends AnimatorListenerAdapter {
   public final ViewGroup container;
   public final View view;
   public final boolean flag;
   public final Object payload1;
   public final Object payload2;
   public final byte kind;

   public TransitionEndListener(boolean flag, FrameLayout layout, Editor editor, AnimatedSnapshotView snapshotView, Bitmap snapshot, View anchor) {
      this.kind = 0;
      this.container = layout;
      this.view = editor;
      this.flag = flag;
      this.payload1 = snapshotView;
      this.payload2 = snapshot;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      byte kind = this.kind;
      Object payload2 = this.payload2;
      boolean flag = this.flag;
      View view = this.view;
      ViewGroup container = this.container;
      Object payload1 = this.payload1;
      switch (kind) {
         case 0: {
            Bitmap oldSnapshot = (Bitmap)payload2;
            AnimatedSnapshotView snapshotView = (AnimatedSnapshotView)payload1;
            Editor editor = (Editor)view;
            FrameLayout layout = (FrameLayout)container;
            // The new background is looked up under the segment that KeyboardHelper.nextSegment
            // derives from the saved active segment and the flag; a missing or recycled bitmap
            // leaves the background and the loaded flag unchanged.
            Bitmap newSnapshot = (Bitmap)KeyboardHelper.pendingSnapshots.get(KeyboardHelper.nextSegment(KeyboardHelper.loadActiveSegment(), flag));
            if (newSnapshot != null && !newSnapshot.isRecycled()) {
               layout.setBackground(new BitmapDrawable(editor.getContext().getResources(), newSnapshot));
               KeyboardHelper.loaded = true;
            }

            // The parent check limits removal to when the snapshot view is still attached to this
            // layout.
            if (snapshotView.getParent() == layout) {
               layout.removeView(snapshotView);
            }

            // Recycling is skipped when the stored bitmap is null or already recycled.
            if (oldSnapshot != null && !oldSnapshot.isRecycled()) {
               oldSnapshot.recycle();
            }

            KeyboardState activeSegment = editor.getKeyboardState();
            // The defaults pair layout id, state and segment name for K2; each branch below
            // overwrites all three together, so they stay consistent.
            String layoutId = "_system_phone_function_4x5";
            KeyboardState nextState = KeyboardState.KEYBOARD_K2_VISIBLE;
            String segment = "K2";
            // With flag true, ordinal 1 keeps K2, ordinal 3 gives NAV and any other gives K1. With
            // flag false, ordinal 1 gives NAV, ordinal 4 keeps K2 and any other gives K1, e.g.
            // ordinal 2 yields K1 with _system_phone_memory_4x6.
            if (flag) {
               int ordinal = activeSegment.ordinal();
               if (ordinal != 1) {
                  if (ordinal == 3) {
                     layoutId = "_system_phone_textnav_5x4";
                     nextState = KeyboardState.KEYBOARD_NAV_VISIBLE;
                     segment = "NAV";
                  } else {
                     layoutId = "_system_phone_memory_4x6";
                     nextState = KeyboardState.KEYBOARD_K1_VISIBLE;
                     segment = "K1";
                  }
               }
            } else {
               int ordinal = activeSegment.ordinal();
               if (ordinal == 1) {
                  layoutId = "_system_phone_textnav_5x4";
                  nextState = KeyboardState.KEYBOARD_NAV_VISIBLE;
                  segment = "NAV";
               } else if (ordinal != 4) {
                  layoutId = "_system_phone_memory_4x6";
                  nextState = KeyboardState.KEYBOARD_K1_VISIBLE;
                  segment = "K1";
               }
            }

            KeyboardHelper.setActiveSegment(segment);
            // The fallback layout is saved only when the active keyboard id resolves to no layout.
            if (CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId()) == null) {
               KeyboardHelper.saveActiveKeyboard(CalcTapeKeyboardLayouts.getLayoutById(layoutId));
            }

            editor.setLastVisibleKeyboard(nextState);
            // Ordinal 1 shows K1, 3 shows K2 and 4 shows NAV; any other ordinal shows no keyboard.
            int ordinal = nextState.ordinal();
            if (ordinal != 1) {
               if (ordinal != 3) {
                  if (ordinal == 4) {
                     editor.showKeyboardNav();
                  }
               } else {
                  editor.showKeyboardK2();
               }
            } else {
               editor.showKeyboardK1();
            }
            return;
         }
      }
   }
}
