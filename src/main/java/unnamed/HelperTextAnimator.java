/*
 * Manages the error and helper text views under a TextInputLayout and animates switches between
 * them. States are bytes: 0 shows nothing, 1 the error view and 2 the helper view, as
 * getIndicatorView maps them. Indicator views go into a horizontal row that is created lazily
 * inside the layout, with a weighted spacer holding the views added at index 0 or 1. switchState
 * either swaps visibility at once or builds an AnimatorSet from addFadeAnimators, and
 * shouldAnimate picks the path that refreshErrorText takes.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public final class HelperTextAnimator {
	
	public final TextInputLayout inputLayout;
	public final Context context;
	public final int fadeInDuration;
	public final int fadeOutDuration;
	public final TimeInterpolator fadeInInterpolator;
	public final TimeInterpolator fadeOutInterpolator;
	public final int errorDuration;
	public final TimeInterpolator translateInterpolator;
	public final float translationOffset;
	public LinearLayout indicatorContainer;
	public FrameLayout spacer;
	public int indicatorCount;
	public CharSequence errorText;
	public boolean errorEnabled;
	public CharSequence helperTextValue;
	public boolean helperEnabled;
	public int helperTextSize;
	public int helperTextColor;
	public int hintTextColor;
	public ColorStateList helperTextColors;
	public ColorStateList errorTextColors;
	public Typeface helperTypeface;
	public byte currentState;
	public byte pendingState;
	public AnimatorSet animatorSet;
	public AppCompatTextView errorView;
	public CharSequence helperText;
	public AppCompatTextView helperView;
	
	public HelperTextAnimator(TextInputLayout layout) {
		context = layout.getContext();
		inputLayout = layout;
		// Distance above its resting place that an entering view slides down from during an
		// animated switch.
		translationOffset = context.getResources().getDimensionPixelSize(2131165327);
		// Durations and interpolators are read through theme attributes, with 217 ms, 167 ms and
		// the fast-out-slow-in or linear interpolator passed as defaults.
		errorDuration = ViewUtils.resolveThemeInt(context, 2130969583, 217);
		fadeInDuration = ViewUtils.resolveThemeInt(context, 2130969579, 167);
		fadeOutDuration = ViewUtils.resolveThemeInt(context, 2130969583, 167);
		fadeInInterpolator = AnimationUtils.loadInterpolator(context, 2130969588, Interpolators.fastOutSlowIn);
		LinearInterpolator linear = Interpolators.linear;
		fadeOutInterpolator = AnimationUtils.loadInterpolator(context, 2130969588, linear);
		translateInterpolator = AnimationUtils.loadInterpolator(context, 2130969591, linear);
	}
	public final void addIndicatorView(AppCompatTextView indicatorView, int index) {
		// The row and the spacer are built together on the first add, so either both exist or
		// neither; padding is applied now only if the EditText is already attached, otherwise
		// updateIndicatorPadding has to run later.
		if(indicatorContainer == null && spacer == null) {
			Context ctx = context;
			indicatorContainer = new LinearLayout(ctx);
			indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
			TextInputLayout layout = inputLayout;
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the layout's width and
			// wraps its height.
			layout.addView(indicatorContainer, -1, -2);
			spacer = new FrameLayout(ctx);
			// Zero width with weight 1 makes the spacer take all width left over by the other
			// indicators, which pushes them to the end of the row.
			LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, -2, 1f);
			indicatorContainer.addView(spacer, spacerParams);
			if (layout.getEditText() != null) {
				updateIndicatorPadding();
			}
		}
		// Indices 0 and 1 share the spacer and stack inside its FrameLayout; every other index
		// sits after it at wrap-content width.
		if(index == 0 || index == 1) {
			spacer.setVisibility(View.VISIBLE);
			spacer.addView(indicatorView);
		}
		else {
			LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(-2, -2);
			indicatorContainer.addView(indicatorView, indicatorParams);
		}
		indicatorContainer.setVisibility(View.VISIBLE);
		// Counts the added views so removeIndicatorView knows when the last one is gone.
		indicatorCount++;
	}
	public final void updateIndicatorPadding() {
		if(indicatorContainer != null) {
			TextInputLayout layout = inputLayout;
			if(layout.getEditText() != null) {
				View editText = layout.getEditText();
				Context ctx = context;
				// Left-to-right aligns the row with the EditText's own start and end padding;
				// right-to-left replaces start, end and top with dimension resources, using the
				// same value for both sides.
				boolean rtl = AnimationUtils.isRtl(ctx);
				View container = indicatorContainer;
				int startPad = editText.getPaddingStart();
				int startResId = 2131166088;
				if(rtl) {
					startPad = ctx.getResources().getDimensionPixelSize(startResId);
				}
				int topPad = ctx.getResources().getDimensionPixelSize(2131166087);
				if(rtl) {
					topPad = ctx.getResources().getDimensionPixelSize(2131166089);
				}
				int endPad = editText.getPaddingEnd();
				if(rtl) {
					endPad = ctx.getResources().getDimensionPixelSize(startResId);
				}
				container.setPaddingRelative(startPad, topPad, endPad, 0);
			}
		}
	}
	public final void cancelAnimator() {
		Animator anim = animatorSet;
		if(anim != null) {
			anim.cancel();
		}
	}
	public final void addFadeAnimators(ArrayList<Animator> animators, boolean enabled, AppCompatTextView indicatorView, int state, int oldState, int newState) {
		// Only the view that is leaving (state equals oldState) or entering (state equals
		// newState) gets animators, and only when its feature is enabled and the view exists.
		if(indicatorView != null && enabled && (state == newState || state == oldState)) {
			boolean show = newState == state;
			float alpha = show ? 1f : 0f;
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(indicatorView, View.ALPHA, alpha);
			int fadeOutDur = fadeOutDuration;
			// An entering view fades to alpha 1 over fadeInDuration, and a leaving one fades to 0
			// over fadeOutDuration.
			long duration = show ? fadeInDuration : fadeOutDur;
			alphaAnim.setDuration(duration);
			TimeInterpolator interpolator = show ? fadeOutInterpolator : translateInterpolator;
			alphaAnim.setInterpolator(interpolator);
			// If something was shown before, the entering fade waits fadeOutDuration; from state 0
			// it starts at once. Example: going from error (1) to helper (2) delays the helper's
			// fade by fadeOutDuration.
			if(state == newState && oldState != 0) {
				alphaAnim.setStartDelay(fadeOutDur);
			}
			animators.add(alphaAnim);
			// The entering view also slides from -translationOffset down to 0 over errorDuration,
			// after the same delay.
			if(newState == state && oldState != 0) {
				ObjectAnimator translateAnim = ObjectAnimator.ofFloat(indicatorView, View.TRANSLATION_Y,
					-translationOffset, 0f);
				translateAnim.setDuration(errorDuration);
				translateAnim.setInterpolator(fadeInInterpolator);
				translateAnim.setStartDelay(fadeOutDur);
				animators.add(translateAnim);
			}
		}
	}
	public final TextView getIndicatorView(int state) {
		TextView indicatorView = null;
		if(state != 1) {
			if(state == 2) indicatorView = helperView;
		} else indicatorView = errorView;
		return indicatorView;
	}
	public final void refreshErrorText() {
		errorText = null;
		cancelAnimator();
		// While the error is showing, the target becomes the helper if it is enabled and has text,
		// and state 0 otherwise; in other states pendingState is kept as it is.
		if(currentState == 1) {
			boolean pending = helperEnabled && !TextUtils.isEmpty(helperText);
			pendingState = pending ? (byte) 2 : (byte) 0;
		}
		// The error view's text is compared with an empty string, so the switch animates if the
		// state changes or that view still holds text, provided the layout is laid out and
		// enabled.
		switchState(currentState, pendingState, shouldAnimate(errorView, ""));
	}
	public final void removeIndicatorView(AppCompatTextView indicatorView, int index) {
		if(indicatorContainer != null) {
			ViewGroup container = indicatorContainer;
			// Mirrors addIndicatorView: indices 0 and 1 are removed from the spacer, and all
			// others from the row itself.
			boolean parentIsSpacer = (index == 0 || index == 1) && spacer != null;
			if(parentIsSpacer) {
				spacer.removeView(indicatorView);
			}
			else {
				container.removeView(indicatorView);
			}
			indicatorCount--;
			// When the last indicator is removed, the row becomes GONE so it takes no space.
			if(indicatorCount == 0) {
				container.setVisibility(View.GONE);
			}
		}
	}
	public final boolean shouldAnimate(AppCompatTextView indicatorView, CharSequence newText) {
		TextInputLayout layout = inputLayout;
		boolean laidOut = layout.isLaidOut();
		boolean shouldAnimate = laidOut && layout.isEnabled();
		boolean stateChanged = pendingState != currentState;
		return shouldAnimate
			&& (stateChanged || indicatorView == null || !TextUtils.equals(indicatorView.getText(), newText));
	}
	public final void switchState(int oldState, final int newState, boolean animated) {
		// When the two states match, nothing happens at all, and that includes the layout calls at
		// the end.
		if(oldState != newState) {
			if(!animated) {
				if(newState != 0) {
					TextView indicatorView = getIndicatorView(newState);
					if(indicatorView != null) {
						indicatorView.setVisibility(View.VISIBLE);
						indicatorView.setAlpha(1f);
					}
				}
				if(oldState != 0) {
					TextView indicatorView = getIndicatorView(oldState);
					if(indicatorView != null) {
						indicatorView.setVisibility(View.INVISIBLE);
						// Only the error view's text is cleared when it is hidden; the helper view
						// keeps its text.
						if(oldState == 1) {
							indicatorView.setText(null);
						}
					}
				}
				// Only the immediate path sets currentState here; the animated path hands both
				// states and both views to TextSwitchAnimatorListener.
				currentState = (byte) newState;
			}
			else {
				AnimatorSet set = new AnimatorSet();
				// Kept in a field so that cancelAnimator can stop this set before the next switch
				// starts.
				animatorSet = set;
				ArrayList<Animator> animators = new ArrayList<>();
				addFadeAnimators(animators, helperEnabled, helperView, 2, oldState, newState);
				addFadeAnimators(animators, errorEnabled, errorView, 1, oldState, newState);
				AnimatorUtils.playTogether(set, animators);
				TextView indicatorView = getIndicatorView(oldState);
				final TextView newIndicatorView = getIndicatorView(newState);
				set.addListener(new TextSwitchAnimatorListener(this, newState, indicatorView, oldState, newIndicatorView));
				set.start();
			}
			// These three layout calls run after either path.
			TextInputLayout layout = inputLayout;
			layout.t();
			layout.w(animated, false);
			layout.z();
		}
	}
}
