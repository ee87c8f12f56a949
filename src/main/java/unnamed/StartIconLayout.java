package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import de.welvelia.calctape.R;

/**
 * Container at the start edge of a TextInputLayout holding the start icon
 * and the prefix text.
 */
public final class StartIconLayout extends LinearLayout
{
	/** Start icon button. */
	public final CheckableImageButton iconButton;

	/** Prefix text view shown when a prefix is set. */
	public final AppCompatTextView prefixView;

	/** Reference to the parent TextInputLayout. */
	public final TextInputLayout inputLayout;

	/** Prefix text, null when empty. */
	public CharSequence prefixText;

	/** Hides the prefix text view even when a prefix is set. */
	public boolean suppressText;

	/** Long-click listener of the icon button. */
	public View.OnLongClickListener longClickListener;

	/** Icon tint. */
	public ColorStateList iconTintList;

	/** Icon tint mode. */
	public PorterDuff.Mode iconTintMode;

	/** Icon size in pixels. */
	public int iconSize;

	/** Icon scale type. */
	public ImageView.ScaleType iconScaleType;

	/**
	 * @param input       parent TextInputLayout reference
	 * @param attributes  the styled attributes
	 */
	public StartIconLayout(TextInputLayout input, z5 attributes)
	{
		super(input.getContext());
		this.inputLayout = input;

		// Starts hidden; updateVisibility() further down shows it once an icon or a prefix is
		// present.
		setVisibility(GONE);
		setOrientation(HORIZONTAL);
		setLayoutParams(
			new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.START));

		// Icon button
		iconButton = (CheckableImageButton)
			LayoutInflater.from(getContext())
				.inflate(R.layout.design_text_input_start_icon, this, false);

		// Prefix text view
		prefixView = new AppCompatTextView(getContext(), null);

		if (sq0.r(getContext()))
		{
			MarginLayoutParams lp = (MarginLayoutParams) iconButton.getLayoutParams();
			lp.setMarginEnd(0);
		}

		// Clear click and long-click listeners
		View.OnLongClickListener clearLongClickListener = longClickListener;
		iconButton.setOnClickListener(null);
		sq0.E(iconButton, clearLongClickListener);
		longClickListener = null;
		iconButton.setOnLongClickListener(null);
		sq0.E(iconButton, null);

		// Parse XML attributes into Java fields
		TypedArray typedArray = (TypedArray) attributes.d;

		// Icon tint
		if (typedArray.hasValue(R.styleable.TextInputLayout_startIconTint))
		{
			iconTintList = sq0.h(getContext(),
					attributes, R.styleable.TextInputLayout_startIconTint);
		}

		// Icon tint mode
		if (typedArray.hasValue(R.styleable.TextInputLayout_startIconTintMode))
		{
			iconTintMode = uk.A(
				typedArray.getInt(R.styleable.TextInputLayout_startIconTintMode, -1), null);
		}

		// Icon drawable — only shown if startIconDrawable is set
		if (typedArray.hasValue(R.styleable.TextInputLayout_startIconDrawable))
		{
			setIconDrawable(attributes.z(
				R.styleable.TextInputLayout_startIconDrawable));

			// Icon content description
			if (typedArray.hasValue(R.styleable.TextInputLayout_startIconContentDescription))
			{
				setIconContentDescription(
					typedArray.getText(R.styleable.TextInputLayout_startIconContentDescription));
			}

			// Icon is checkable flag
			iconButton.setCheckable(
				typedArray.getBoolean(
					R.styleable.TextInputLayout_startIconCheckable, true));
		}

		// Icon size
		int startIconSize = typedArray.getDimensionPixelSize(
			R.styleable.TextInputLayout_startIconSize,
			getResources().getDimensionPixelSize(
				R.dimen.mtrl_min_touch_target_size));

		// A negative size is rejected. When the attribute is absent, the minimum touch target size
		// is used.
		if (startIconSize < 0)
		{
			ThrowHelper.throwIllegalArgument(
				"startIconSize cannot be less than 0");
			throw null;
		}

		// iconSize starts at 0, so a size of 0 leaves the button's minimum dimensions untouched.
		if (startIconSize != iconSize)
		{
			iconSize = startIconSize;
			iconButton.setMinimumWidth(startIconSize);
			iconButton.setMinimumHeight(startIconSize);
		}

		// Icon scale type
		if (typedArray.hasValue(R.styleable.TextInputLayout_startIconScaleType))
		{
			ImageView.ScaleType scaleType = sq0.e(
				typedArray.getInt(
					R.styleable.TextInputLayout_startIconScaleType, -1));
			iconScaleType = scaleType;
			iconButton.setScaleType(scaleType);
		}

		// Prefix text view setup
		prefixView.setVisibility(GONE);
		prefixView.setId(R.id.textinput_prefix_text);
		prefixView.setLayoutParams(
			new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		prefixView.setAccessibilityLiveRegion(
			View.ACCESSIBILITY_LIVE_REGION_POLITE);
		prefixView.setTextAppearance(
			typedArray.getResourceId(
				R.styleable.TextInputLayout_prefixTextAppearance, 0));

		// Prefix text color
		if (typedArray.hasValue(R.styleable.TextInputLayout_prefixTextColor))
		{
			prefixView.setTextColor(
				attributes.y(
					R.styleable.TextInputLayout_prefixTextColor));
		}

		// Prefix text content
		CharSequence prefixText = typedArray.getText(
			R.styleable.TextInputLayout_prefixText);
		// Empty text is stored as null so updateVisibility() treats it as no prefix; the view
		// still receives the text as read.
		CharSequence normalizedPrefixText = TextUtils.isEmpty(prefixText) ? null : prefixText;
		this.prefixText = normalizedPrefixText;
		prefixView.setText(prefixText);

		// Update visibility based on content
		updateVisibility();

		// Add children
		addView(iconButton);
		addView(prefixView);

		TaskDispatcher focusService = new TaskDispatcher(this, (byte) 10);
		iconButton.setOnFocusableChangedListener(focusService);
	}

	/**
	 * Returns the width taken by the visible icon (with its end margin), the
	 * own start padding and the prefix view's start padding.
	 */
	public final int getIconAreaWidth()
	{
		// Example: an icon measured at 48px with an 8px end margin, no own padding and a prefix
		// start padding of 0 gives 56. A hidden icon counts as 0.
		View view = iconButton;
		int width = view.getVisibility() == VISIBLE
			? view.getMeasuredWidth() + ((MarginLayoutParams) view.getLayoutParams()).getMarginEnd()
			: 0;
		return getPaddingStart() + (prefixView.getPaddingStart() + width);
	}

	/**
	 * Sets the content description of the icon button when it changed.
	 */
	public final void setIconContentDescription(CharSequence contentDescription)
	{
		// Compares references, so an equal but different CharSequence is still applied.
		if (iconButton.getContentDescription() != contentDescription)
		{
			iconButton.setContentDescription(contentDescription);
			sq0.I(iconButton, contentDescription);
		}
	}

	/**
	 * Sets the drawable and updates icon visibility.
	 */
	public final void setIconDrawable(Drawable iconDrawable)
	{
		iconButton.setImageDrawable(iconDrawable);

		// Hide icon container if no drawable is set
		if (iconDrawable != null)
		{
			sq0.a(
				inputLayout,
				iconButton,
				iconTintList,
				iconTintMode);

			setIconVisible(true);
			sq0.x(
				inputLayout,
				iconButton,
				iconTintList);
		}
		else
		{
			setIconVisible(false);

			// Clear listeners when hiding
			View.OnLongClickListener clearLongClickListener = longClickListener;
			iconButton.setOnClickListener(null);
			sq0.E(iconButton, clearLongClickListener);
			longClickListener = null;
			iconButton.setOnLongClickListener(null);
			sq0.E(iconButton, null);

			// Clear the content description
			setIconContentDescription(null);
		}
	}

	/**
	 * Show or hide the icon button; moves focus to the edit text when the
	 * focused icon is hidden.
	 */
	public final void setIconVisible(boolean visible)
	{
		// Acts only when the requested state differs from the current one.
		if (iconButton.getVisibility() == VISIBLE != visible)
		{
			// Focus moves to the edit text before hiding, because a view that becomes GONE cannot
			// keep focus.
			if (!visible && iconButton.hasFocus())
			{
				View editText = inputLayout.getEditText();
				if (editText != null)
				{
					editText.requestFocus();
				}
			}
			iconButton.setVisibility(visible ? VISIBLE : GONE);

			// Fix prefix padding if needed
			updateEditTextPadding();

			// Update container and prefix visibility
			updateVisibility();
		}
	}

	/**
	 * Aligns the prefix view's padding with the edit text. Does nothing while
	 * there is no edit text.
	 */
	public final void updateEditTextPadding()
	{
		EditText editText = inputLayout.g;
		if (editText == null)
		{
			return;
		}

		// No start padding while the icon is visible
		int startPadding = iconButton.getVisibility() == VISIBLE
			? 0
			: editText.getPaddingStart();

		// Without an icon the prefix starts at the edit text's start padding, so the prefix text
		// sits where the input text would. With an icon, the icon already takes that space. Top
		// and bottom follow the edit text's compound padding.
		prefixView.setPaddingRelative(
			startPadding,
			editText.getCompoundPaddingTop(),
			getContext().getResources().getDimensionPixelSize(
				R.dimen.material_input_text_to_prefix_suffix_padding),
			editText.getCompoundPaddingBottom());
	}

	/**
	 * Updates visibility of container and prefix view based on content.
	 * Prefix is visible only if there's text and not explicitly hidden.
	 * Container is visible if icon or prefix is visible.
	 */
	public final void updateVisibility()
	{
		// Relies on prefixText being null rather than empty when there is no prefix.
		boolean prefixVisible = prefixText != null && !suppressText;
		boolean containerVisible = iconButton.getVisibility() == VISIBLE || prefixVisible;

		// Update container visibility
		setVisibility(containerVisible ? VISIBLE : GONE);

		// Update prefix visibility
		prefixView.setVisibility(
			prefixVisible ? VISIBLE : GONE);

		// Notify TextInputLayout
		inputLayout.s();
	}

	@Override
	public final void onMeasure(int widthSpec, int heightSpec)
	{
		super.onMeasure(widthSpec, heightSpec);
		// Runs on every measure so the prefix padding follows later changes to the edit text's
		// padding.
		updateEditTextPadding();
	}
}
