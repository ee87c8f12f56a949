/*
 * End-icon behavior for a text field backed by an AutoCompleteTextView: the icon, touches and
 * accessibility events open or close its dropdown. setUp builds the show and hide animators and
 * fetches the AccessibilityManager. refresh, onEditTextAttached, toggleDropdownPopup and
 * onPopulateAccessibilityEvent all use those fields, so setUp has to run before them. popupShown
 * holds the intended popup state. dropdownTouched and lastTouchTime together swallow the next
 * toggle when it comes within 300 ms of a touch, so one gesture doesn't open and then close the
 * popup.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

public final class ExposedDropdownMenu extends EndIconDelegateBase {
   /**
    * The listeners are created once per instance and handed out through the getters below.
    */
   public final ClickHandler clickListener = new ClickHandler(this, (byte)1);
   public final FocusHandler focusChangeListener = new FocusHandler(this, (byte)2);
   public final DropdownTouchExplorationListener touchExplorationListener = new DropdownTouchExplorationListener(this);
   public final int openDuration;
   public final int closeDuration;
   public final TimeInterpolator interpolator;
   public AutoCompleteTextView autoCompleteTextView;
   public boolean dropdownTouched;
   /**
    * Long.MAX_VALUE makes the elapsed time in toggleDropdownPopup negative, so a toggle before any
    * touch is never swallowed.
    */
   public long lastTouchTime = Long.MAX_VALUE;
   public boolean popupShown;
   public boolean popupOpen;
   public AccessibilityManager accessibilityManager;
   public ValueAnimator showAnimator;
   public ValueAnimator hideAnimator;

   public ExposedDropdownMenu(EndIconHost host) {
      super(host);
      // Open and close durations read the same theme attribute. They fall back to 67 and 50
      // respectively when it is not resolved.
      this.openDuration = AppUtils.resolveInteger(host.getContext(), 2130969582, 67);
      this.closeDuration = AppUtils.resolveInteger(host.getContext(), 2130969582, 50);
      this.interpolator = UiUtils.resolveInterpolator(host.getContext(), 2130969591, Interpolators.DEFAULT);
   }

   @Override
   public final void refresh() {
      // With touch exploration on, the popup is dismissed when hasInputType is true for the text
      // view and the icon lacks focus. The posted runnable always follows, whichever way this test
      // goes.
      if (this.accessibilityManager.isTouchExplorationEnabled() && ColorUtilsBase.hasInputType(this.autoCompleteTextView) && !this.endIconView.hasFocus()) {
         this.autoCompleteTextView.dismissDropDown();
      }

      this.autoCompleteTextView.post(new LongPressRunnable2(this, (byte)10));
   }

   @Override
   public final int getIconContentDescriptionRes() {
      return 2131951850;
   }

   @Override
   public final int getIconDrawableRes() {
      return 2131231006;
   }

   @Override
   public final View.OnFocusChangeListener getFocusChangeListener() {
      return this.focusChangeListener;
   }

   @Override
   public final View.OnClickListener getIconClickListener() {
      return this.clickListener;
   }

   @Override
   public final AccessibilityManager.TouchExplorationStateChangeListener getTouchExplorationListener() {
      return this.touchExplorationListener;
   }

   @Override
   public final boolean acceptsMode(int mode) {
      // Any mode except 0 is accepted.
      return mode != 0;
   }

   @Override
   public final boolean isActive() {
      return this.popupShown;
   }

   @Override
   public final void onEditTextAttached(EditText editText) {
      if (editText instanceof AutoCompleteTextView) {
         autoCompleteTextView = (AutoCompleteTextView)editText;
         autoCompleteTextView.setOnTouchListener(new TouchHandler(this, (byte)0));
         autoCompleteTextView.setOnDismissListener(new DropdownDismissListener(this));
         // A threshold of 0 lets the dropdown show even when the field is empty.
         autoCompleteTextView.setThreshold(0);
         TextInputLayout textInputLayout = this.textInputLayout;
         textInputLayout.setErrorIconDrawable(null);
         // A non-editable field under touch exploration hides the end icon from accessibility (2
         // is IMPORTANT_FOR_ACCESSIBILITY_NO), so the icon isn't announced as a separate control.
         if (editText.getInputType() == 0 && this.accessibilityManager.isTouchExplorationEnabled()) {
            this.endIconView.setImportantForAccessibility(2);
         }

         textInputLayout.setEndIconVisible(true);
         return;
      }

      ThrowHelper.throwRuntime("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
   }

   @Override
   public final void onInitializeAccessibilityNodeInfo(NodeInfoWrapper nodeInfoWrapper) {
      AccessibilityNodeInfo nodeInfo = nodeInfoWrapper.nodeInfo;
      if (!ColorUtilsBase.hasInputType(this.autoCompleteTextView)) {
         // When hasInputType is false, the field is reported as a Spinner.
         nodeInfoWrapper.setClassName(Spinner.class.getName());
      }

      if (nodeInfo.isShowingHintText()) {
         nodeInfo.setHintText(null);
      }

   }

   @Override
   public final void onPopulateAccessibilityEvent(AccessibilityEvent event) {
      boolean dropdown = true;
      if (this.accessibilityManager.isEnabled() && !ColorUtilsBase.hasInputType(this.autoCompleteTextView)) {
         // Event types 32768, 8 and 1 are accessibility focus, focus and click. For a focus event,
         // dropdown stays true only when popupShown claims the popup is open but the view isn't
         // actually showing it.
         if ((event.getEventType() != 32768 && event.getEventType() != 8 || !this.popupShown || this.autoCompleteTextView.isPopupShowing())) {
            dropdown = false;
         }

         if (event.getEventType() == 1 || dropdown) {
            // Marking the toggle as a touch with the current time makes a toggle from a following
            // click within 300 ms a no-op.
            this.toggleDropdownPopup();
            this.dropdownTouched = true;
            this.lastTouchTime = SystemClock.uptimeMillis();
         }
      }

   }

   @Override
   public final void setUp() {
      // The show animator runs 0 to 1 and the hide animator runs 1 to 0, each with its own
      // duration. Only the hide animator gets an end listener.
      ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
      animator.setInterpolator(this.interpolator);
      animator.setDuration((long)this.openDuration);
      animator.addUpdateListener(new AnimatedViewUpdater(this, (byte)2));
      this.showAnimator = animator;
      animator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
      animator.setInterpolator(this.interpolator);
      animator.setDuration((long)this.closeDuration);
      animator.addUpdateListener(new AnimatedViewUpdater(this, (byte)2));
      this.hideAnimator = animator;
      animator.addListener(new KeyboardAnimationEnd(this, (byte)4));
      this.accessibilityManager = (AccessibilityManager)this.context.getSystemService("accessibility");
   }

   @Override
   public final void tearDown() {
      if (this.autoCompleteTextView != null) {
         this.autoCompleteTextView.setOnTouchListener(null);
         this.autoCompleteTextView.setOnDismissListener(null);
      }

   }

   /**
    * Does nothing when the requested state equals the current one.
    */
   public final void setDropdownPopupShown(boolean shown) {
      if (this.popupShown != shown) {
         this.popupShown = shown;
         this.showAnimator.cancel();
         this.hideAnimator.start();
      }

   }

   public final void toggleDropdownPopup() {
      if (this.autoCompleteTextView == null) {
         return;
      }

      // Example: a touch at 1000 ms and a toggle at 1200 give 200, so the flag is kept and this
      // toggle only clears it. A toggle at 1400 gives 400, so the flag is dropped and the popup
      // actually toggles.
      long lastTouchTime = SystemClock.uptimeMillis() - this.lastTouchTime;
      if (lastTouchTime < 0L || lastTouchTime > 300L) {
         this.dropdownTouched = false;
      }

      if (this.dropdownTouched) {
         this.dropdownTouched = false;
      } else {
         this.setDropdownPopupShown(!this.popupShown);
         if (this.popupShown) {
            // Focus is requested before showDropDown so the popup opens on a focused field.
            this.autoCompleteTextView.requestFocus();
            this.autoCompleteTextView.showDropDown();
         } else {
            this.autoCompleteTextView.dismissDropDown();
         }
      }

   }
}
