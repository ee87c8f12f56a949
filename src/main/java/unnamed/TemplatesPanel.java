package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.jni.CalcTapeMode;
import de.welvelia.calctape.jni.CalcTapeVariable;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Templates panel opened from a floating action button. It lists the template
 * snippets and the current variables in two collapsible sections and opens and
 * closes with a circular reveal centred on the button.
 */
public final class TemplatesPanel
{
	public final View panelView;
	public final FloatingActionButton fab;
	public final CalcTapeActivity activity;
	/**
	 * May be null; populate() then shows only the hint row in the variables section.
	 */
	public CalcTapeLib calcLib;

	/** Minimum width of the panel content as set in the layout. */
	public final int minWidth;

	/**
	 * Lets expand() and collapse() ignore repeated calls.
	 */
	public boolean expanded = false;

	/**
	 * Variable count of each snippet, cached per language code.
	 * Snippets with more than two variables get a decorated title.
	 */
	public static final HashMap<String, int[]> snippetCountCache = new HashMap<>();

	/**
	 * @param panelView    the panel root view
	 * @param fab          the button that toggles the panel
	 * @param activity     main activity reference
	 */
	public TemplatesPanel(View panelView, FloatingActionButton fab,
			CalcTapeActivity activity)
	{
		this.panelView = panelView;
		this.fab = fab;
		this.activity = activity;

		// Read once from the layout. populate() resets the content to this before measuring, so
		// the panel never measures narrower than the layout asks.
		this.minWidth = panelView.findViewById(R.id.templates_panel_content).getMinimumWidth();

		ScrollView contentScroll = panelView.findViewById(R.id.templates_panel_scroll);
		if (contentScroll != null)
		{
			// Cap the scroll content to a fixed dp. Below this cap, the panel hugs its
			// content (no forced empty space). Above it, the ScrollView scrolls.
			int maxHeightPx = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 400f,
					panelView.getResources().getDisplayMetrics());
			// Runs after every layout. Content taller than 400dp is pinned to exactly 400dp so the
			// ScrollView scrolls. populate() sets the height back to WRAP_CONTENT, and this
			// listener pins it again only if the new content is still too tall.
			contentScroll.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override public void onLayoutChange(View v, int l, int t, int r, int b,
						int oldL, int oldT, int oldR, int oldB)
				{
					int h = v.getHeight();
					// The second test stops a loop: setLayoutParams requests another layout, which
					// would call this listener again with the same height.
					if (h > maxHeightPx && v.getLayoutParams().height != maxHeightPx)
					{
						ViewGroup.LayoutParams lp = v.getLayoutParams();
						lp.height = maxHeightPx;
						v.setLayoutParams(lp);
					}
				}
			});
		}

		// build initial content
		populate();
	}

	/**
	 * Opens the panel: rebuilds the content so it shows the current variables, places the panel
	 * beside the button and plays a 300 ms reveal. Does nothing when already open.
	 */
	public final void expand()
	{
		if (expanded)
		{
			return;
		}

		expanded = true;
		populate();
		fab.setImageResource(R.drawable.ic_filter);

		// position panel next to the FAB before the reveal; only done when the
		// panel is laid out by a FrameLayout
		if (fab.getParent() instanceof ViewGroup && panelView.getLayoutParams() instanceof FrameLayout.LayoutParams)
		{
			ViewGroup fabParent = (ViewGroup) fab.getParent();
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panelView.getLayoutParams();
			float density = panelView.getResources().getDisplayMetrics().density;
			int offsetDp = (int) (8 * density);
			int marginDp = (int) (16 * density);

			// Translation is added so the position follows a button that is moved or animated by
			// translation.
			float fabLeft = fab.getLeft() + fab.getTranslationX();
			float fabRight = fab.getRight() + fab.getTranslationX();
			float fabTop = fab.getTop() + fab.getTranslationY();
			float fabBottom = fab.getBottom() + fab.getTranslationY();
			float fabCenterX = fabLeft + fab.getWidth() / 2f;
			float fabCenterY = fabTop + fab.getHeight() / 2f;

			// vertical: open below the FAB when it is in the upper half, else above it
			if (fabCenterY < fabParent.getHeight() / 2f)
			{
				// Example at density 2: a button bottom at 300px gives a top margin of 300 + 16 =
				// 316px, and the far edge keeps 32px.
				lp.topMargin = Math.round(fabBottom) + offsetDp;
				lp.bottomMargin = marginDp;
				// Plain assignment here replaces any earlier gravity; the horizontal step below
				// ORs its side into it, so this order must stay.
				lp.gravity = Gravity.TOP;
			}
			else
			{
				lp.bottomMargin = Math.round(fabParent.getHeight() - fabTop) + offsetDp;
				lp.topMargin = marginDp;
				lp.gravity = Gravity.BOTTOM;
			}

			// horizontal: align to the side closest to the FAB, with margins
			if (fabCenterX < fabParent.getWidth() / 2f)
			{
				lp.gravity |= Gravity.START;
				// Starts the panel at the button's left edge, but never closer than 16dp to the
				// parent's edge.
				lp.setMarginStart(Math.max(marginDp, Math.round(fabLeft)));
				lp.setMarginEnd(marginDp);
			}
			else
			{
				lp.gravity |= Gravity.END;
				lp.setMarginEnd(Math.max(marginDp, Math.round(fabParent.getWidth() - fabRight)));
				lp.setMarginStart(marginDp);
			}

			panelView.setLayoutParams(lp);
		}

		panelView.setVisibility(View.VISIBLE);

		// reveal from FAB center, only when attached to a window
		if (panelView.isAttachedToWindow())
		{
			// The reveal centre is the button centre in panel coordinates. Both positions are on
			// screen, so the difference does not depend on the parents. The radius is the panel's
			// diagonal.
			int[] fabPos = new int[2];
			int[] panelPos = new int[2];
			fab.getLocationOnScreen(fabPos);
			panelView.getLocationOnScreen(panelPos);
			int fabCenterX = fabPos[0] + fab.getWidth() / 2;
			int fabCenterY = fabPos[1] + fab.getHeight() / 2;
			int cx = fabCenterX - panelPos[0];
			int cy = fabCenterY - panelPos[1];

			float finalRadius = (float) Math.hypot(panelView.getWidth(), panelView.getHeight());
			Animator anim = ViewAnimationUtils.createCircularReveal(panelView, cx, cy, 0f, finalRadius);
			anim.setDuration(300);
			anim.start();
		}
	}

	/**
	 * Closes the panel with a 250 ms shrinking reveal toward the button. Does nothing when already
	 * closed.
	 */
	public final void collapse()
	{
		if (!expanded)
		{
			return;
		}

		expanded = false;
		fab.setImageResource(R.drawable.ic_hamburger_menu);

		// createCircularReveal throws on a view that is not attached, so a detached panel is
		// hidden at once without animation.
		if (!panelView.isAttachedToWindow())
		{
			panelView.setVisibility(View.GONE);
			return;
		}

		// collapse toward FAB
		int[] fabPos = new int[2];
		int[] panelPos = new int[2];
		fab.getLocationOnScreen(fabPos);
		panelView.getLocationOnScreen(panelPos);
		int fabCenterX = fabPos[0] + fab.getWidth() / 2;
		int fabCenterY = fabPos[1] + fab.getHeight() / 2;
		int cx = fabCenterX - panelPos[0];
		int cy = fabCenterY - panelPos[1];

		float startRadius = (float) Math.hypot(panelView.getWidth(), panelView.getHeight());
		Animator anim = ViewAnimationUtils.createCircularReveal(panelView, cx, cy, startRadius, 0f);
		anim.setDuration(250);
		anim.addListener(new KeyboardAnimationEnd(this, (byte) 15));
		anim.start();
	}

	// Build (or re-build) the panel content: the snippet section followed by the
	// variables section. Clears previous rows first.
	public final void populate()
	{
		ScrollView contentScroll = panelView.findViewById(R.id.templates_panel_scroll);
		if (contentScroll != null)
		{
			// let the scroll view wrap its content again
			ViewGroup.LayoutParams scrollParams = contentScroll.getLayoutParams();
			// Undoes the height cap from the constructor's listener so a shorter list can shrink
			// the panel; the listener caps it again after layout if needed.
			scrollParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentScroll.setLayoutParams(scrollParams);
		}

		Context ctx = panelView.getContext();
		LinearLayout panelContent = panelView.findViewById(R.id.templates_panel_content);
		float density = ctx.getResources().getDisplayMetrics().density;

		// Every call rebuilds from scratch, so views and click listeners from the previous call
		// are dropped.
		panelContent.removeAllViews();

		String langCode = KeyboardHelper.getLanguageCode();

		// templates section header
		String sectionTitle = CalcTapeLib.getTemplatesSectionTitle(langCode);
		LinearLayout sectionRow = createRow(ctx, new SectionItem(sectionTitle, R.drawable.ic_templates), true);
		panelContent.addView(sectionRow);

		// Collect snippet views for collapsible toggling.
		ArrayList<View> snippetViews = new ArrayList<>();
		{
			// variable count per snippet, computed once per language with a
			// temporary CalcTapeLib
			String cacheKey = langCode != null ? langCode : "";
			// The cache is static, so counts outlive panel rebuilds and instances. A null language
			// code shares the entry stored under the empty key.
			int[] varCounts = snippetCountCache.get(cacheKey);
			if (varCounts == null)
			{
				int snippetCount = CalcTapeLib.getSnippetCount();
				varCounts = new int[snippetCount];
				DecimalFormatSymbols dfs = new DecimalFormatSymbols();
				// If creating the temporary lib or reading a snippet fails, the array is still
				// cached with the counts gathered so far and zeros for the rest, so that language
				// is not computed again.
				try (CalcTapeLib tempLib = new CalcTapeLib(null,
						dfs.getDecimalSeparator(), dfs.getGroupingSeparator(),
						CalcTapeMode.DEG))
				{
					tempLib.setMaxVariables(-1);
					for (int i = 0; i < snippetCount; i++)
					{
						tempLib.setText(tempLib.getSnippetText(langCode, i, 0));
						varCounts[i] = tempLib.getVariableCount();
					}
				}
				catch (Exception e)
				{
					CommonUtils.logErrorWithThrowable("snippetVariableCounts failed", e);
				}
				snippetCountCache.put(cacheKey, varCounts);
			}

			// The snippet count is read again rather than taken from the cached array. The length
			// check below stops an index past the array from failing and leaves that snippet
			// undecorated.
			for (int i = 0; i < CalcTapeLib.getSnippetCount(); i++)
			{
				boolean isPremium = i < varCounts.length && varCounts[i] > 2;
				CharSequence title = CalcTapeLib.getSnippetTitle(langCode, i);
				View snippetRow;
				if (title == null)
				{
					// no snippet for this index
					View emptyRow = new View(ctx);
					snippetRow = emptyRow;
				}
				else
				{
					TextView item = new TextView(ctx);
					item.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// snippets with more than two variables get a decorated title
					if (isPremium)
					{
						title = CalcTapeApp.decorateTitle(title);
					}
					item.setText(title);
					item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							ctx.getResources().getDimension(R.dimen.templates_item_text));
					item.setTextColor(getPrimaryTextColor(ctx));
					int py = (int) (10 * density);
					// 42dp lines the text up with the header title: 16dp header padding + 18dp
					// icon + 8dp gap.
					int startMargin = (int) (42 * density);
					item.setPaddingRelative(startMargin, py,
							(int) (16 * density), py);
					TypedValue selTv = new TypedValue();
					ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selTv, true);
					item.setBackgroundResource(selTv.resourceId);
					item.setOnClickListener(new SnippetClickListener(this, isPremium, i));

					snippetRow = item;
				}
				snippetViews.add(snippetRow);
				panelContent.addView(snippetRow);
			}
		}

		// variables section header
		String varSectionTitle = CalcTapeLib.getVariablesSectionTitle(KeyboardHelper.getLanguageCode());
		LinearLayout varSectionRow = createRow(ctx, new SectionItem(varSectionTitle, R.drawable.ic_variables), false);
		panelContent.addView(varSectionRow);

		// populate variable rows + collect references for collapsible toggling
		ArrayList<View> varViews = new ArrayList<>();
		int varCount = calcLib != null ? calcLib.getAllVariables().size() : 0;
		// True only for an unlicensed user with at least two variables; the hint row's listener
		// receives it.
		boolean hasPremiumSnippet = !CalcTapeApp.isLicensed() && varCount >= 2;

		// hint row — first entry of the variables section, always present
		{
			float ldensity = ctx.getResources().getDisplayMetrics().density;

			TextView hintRow = new TextView(ctx);
			hintRow.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			hintRow.setText(R.string.templates_variables_hint);
			hintRow.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ctx.getResources().getDimension(R.dimen.templates_item_text));
			int primaryHint = getPrimaryTextColor(ctx);
			// Keeps the theme's primary colour but sets alpha to 160 of 255, about 63% opacity.
			int dimAlpha = Color.argb(160,
					Color.red(primaryHint),
					Color.green(primaryHint),
					Color.blue(primaryHint));
			hintRow.setTextColor(dimAlpha);
			hintRow.setTypeface(hintRow.getTypeface(), Typeface.ITALIC);
			int hPy = (int) (10 * ldensity);
			int hStart = (int) (42 * ldensity);
			hintRow.setPaddingRelative(hStart, hPy,
					(int) (16 * ldensity), hPy);
			TypedValue hSelTv = new TypedValue();
			ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, hSelTv, true);
			hintRow.setBackgroundResource(hSelTv.resourceId);
			hintRow.setOnClickListener(new VariableHintClickListener(this, hasPremiumSnippet));
			varViews.add(hintRow);
			panelContent.addView(hintRow);
		}

		if (calcLib != null)
		{
			List<CalcTapeVariable> vars = calcLib.getAllVariables();
			if (!vars.isEmpty())
			{
				boolean isPremiumVar = CalcTapeApp.isLicensed();
				// collect all variable rows so they can share one width
				ArrayList<LinearLayout> varRows = new ArrayList<>();
				int varIndex = 0;
				for (final CalcTapeVariable var : vars)
				{
					// without a license only the first two variables are usable
					boolean lockedVar = !isPremiumVar && varIndex >= 2;
					float ldensity = ctx.getResources().getDisplayMetrics().density;

					// variable row — three-column layout: [name | spacer | value]
					LinearLayout row = new LinearLayout(ctx);
					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

					int primary = getPrimaryTextColor(ctx);
					int secondary = Color.argb(140,
							Color.red(primary), Color.green(primary), Color.blue(primary));

					// metrics and drawables shared by the columns of this row
					int iconSize = (int) (16 * ldensity);
					TypedValue colTv = new TypedValue();
					ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, colTv, true);
					int colPy = (int) (10 * ldensity);
					int colAccessMargin = (int) (42 * ldensity);
					int colGap = (int) (8 * ldensity);

					// mutate() gives each row its own drawable state, so tinting it does not
					// change other drawables loaded from the same resource.
					Drawable editIcon = ctx.getDrawable(R.drawable.ic_view_edit).mutate();
					editIcon.setBounds(0, 0, iconSize, iconSize);
					editIcon.setTint(secondary);
					Drawable arrowIcon = ctx.getDrawable(R.drawable.ic_arrow_forward).mutate();
					arrowIcon.setBounds(0, 0, iconSize, iconSize);
					arrowIcon.setTint(secondary);

					// Left column: variable name with an edit icon at the end.
					TextView nameView = new TextView(ctx);
					nameView.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					nameView.setText(var.getName());
					nameView.setSingleLine(true);
					nameView.setEllipsize(TextUtils.TruncateAt.END);
					nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							ctx.getResources().getDimension(R.dimen.templates_item_text));
					nameView.setTextColor(primary);
					nameView.setPaddingRelative(colAccessMargin, colPy, colGap, colPy);
					nameView.setCompoundDrawablesRelative(null, null, editIcon, null);
					nameView.setCompoundDrawablePadding(colGap);
					nameView.setBackgroundResource(colTv.resourceId);
					// One listener is shared by all three cells of a locked row. Unlocked cells
					// get a VariableClickListener with 0, 1 or 2 depending on the cell.
					View.OnClickListener lockToast = new PanelClickListener(this, (byte) 5);
					nameView.setOnClickListener(lockedVar
							? lockToast
							: new VariableClickListener(this, var, (byte) 0));
					row.addView(nameView);

					// Middle: flexible separator (0 width, weight 1) that absorbs the
					// gap between name and value.
					View separator = new View(ctx);
					LinearLayout.LayoutParams sepLp = new LinearLayout.LayoutParams(0, 0, 1f);
					separator.setLayoutParams(sepLp);
					separator.setBackgroundResource(colTv.resourceId);
					separator.setOnClickListener(lockedVar
							? lockToast
							: new VariableClickListener(this, var, (byte) 1));
					row.addView(separator);

					// Right column: value with an arrow icon at the end.
					TextView valueView = new TextView(ctx);
					valueView.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					valueView.setText(var.getValueString());
					valueView.setSingleLine(true);
					valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							ctx.getResources().getDimension(R.dimen.templates_item_text));
					int dimValue = Color.argb(180,
							Color.red(primary), Color.green(primary), Color.blue(primary));
					valueView.setTextColor(dimValue);
					valueView.setTypeface(valueView.getTypeface(), Typeface.ITALIC);
					// The 24dp start padding separates the value from the name; the end padding
					// equals the icon size.
					valueView.setPaddingRelative(colGap * 3, colPy, iconSize, colPy);
					valueView.setCompoundDrawablesRelative(null, null, arrowIcon, null);
					valueView.setCompoundDrawablePadding(colGap);
					valueView.setBackgroundResource(colTv.resourceId);
					// locked rows keep the arrow icon but route clicks to the lock listener
					valueView.setOnClickListener(lockedVar
							? lockToast
							: new VariableClickListener(this, var, (byte) 2));
					row.addView(valueView);

					// Each row keeps the name at child 0, the separator at 1 and the value at 2;
					// the width passes below read children 0 and 2 by index.
					varRows.add(row);
					varIndex++;
				}

				// available width: the panel's parent width (or the screen width) minus margins
				int panelWidth = ((View) panelView.getParent()).getWidth();
				if (panelWidth <= 0)
				{
					panelWidth = ctx.getResources().getDisplayMetrics().widthPixels;
				}
				// Example: a width of 1080px at density 2.625 gives 42px per side, so rows may be
				// at most 1080 - 84 = 996px wide. The cast rounds each side before doubling.
				int horizontalPadding = (int) (16 * density) * 2;
				int maxRowWidth = panelWidth - horizontalPadding;

				// measure the widest name + value pair
				int widestRow = 0;
				for (LinearLayout varRow : varRows)
				{
					View nameCell = varRow.getChildAt(0), valueCell = varRow.getChildAt(2);
					// Measured unconstrained, so each width is the natural text width including
					// padding and icon. The zero-width separator adds nothing.
					nameCell.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					valueCell.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					widestRow = Math.max(widestRow, nameCell.getMeasuredWidth() + valueCell.getMeasuredWidth());
				}
				// All rows share this width so their values end at the same edge.
				int rowWidth = Math.min(widestRow, maxRowWidth);

				// apply the uniform width and cap the name column width
				for (LinearLayout varRow : varRows)
				{
					LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) varRow.getLayoutParams();
					rowParams.width = rowWidth;
					varRow.setLayoutParams(rowParams);

					// name column gets what the value leaves, but at least 60dp
					TextView nameCol = (TextView) varRow.getChildAt(0);
					View valView = varRow.getChildAt(2);
					valView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					// Example: a 600px row and a 250px value leave 350px for the name. The 60dp
					// floor applies even when name plus value then exceed the row.
					int nameMax = rowWidth - valView.getMeasuredWidth();
					nameCol.setMaxWidth(Math.max(nameMax, (int) (60 * density)));
				}

				for (LinearLayout varRow : varRows)
				{
					panelContent.addView(varRow);
				}

				// Variable rows join the hint row in varViews so the section toggle hides and
				// shows them together.
				varViews.addAll(varRows);
			}
		}

		// measure with the layout's minimum width and keep the result as the
		// new minimum width
		panelContent.setMinimumWidth(minWidth);
		// Measured unconstrained with the layout minimum set, the result is the larger of that
		// minimum and the natural content width. It becomes the minimum for later layout passes
		// until the next populate().
		panelContent.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		panelContent.setMinimumWidth(panelContent.getMeasuredWidth());

		// setup collapsible section toggles; snippets start collapsed,
		// variables start expanded unless the user changed it
		bindSectionToggle(sectionRow, snippetViews, R.string.templates_snippets_expanded, false);
		bindSectionToggle(varSectionRow, varViews, R.string.templates_variables_expanded, true);

	}

	/**
	 * Build a section header row: icon, bold title and an expand/collapse
	 * indicator. {@code collapsed} selects the smaller top padding
	 * (8dp instead of 12dp).
	 */
	public static LinearLayout createRow(Context ctx, SectionItem item, boolean collapsed)
	{
		float density = ctx.getResources().getDisplayMetrics().density;
		LinearLayout rowLayout = new LinearLayout(ctx);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		int px = (int) (16 * density);
		int py = collapsed ? (int) (8 * density) : (int) (12 * density);
		rowLayout.setPadding(px, py, px, (int) (4 * density));
		rowLayout.setMinimumHeight((int) (48 * density));

		TypedValue selectableBackground = new TypedValue();
		ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
		rowLayout.setBackgroundResource(selectableBackground.resourceId);

		// icon
		ImageView icon = new ImageView(ctx);
		int iconSize = (int) (18 * density);
		icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		icon.setImageResource(item.iconRes);
		icon.setImageTintList(ColorStateList.valueOf(ctx.getColor(R.color.icon_tint)));

		rowLayout.addView(icon);

		// label
		TextView label = new TextView(ctx);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		int gap = (int) (8 * density);
		labelParams.setMarginStart(gap);
		label.setLayoutParams(labelParams);
		label.setText(item.title);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ctx.getResources().getDimension(R.dimen.templates_section_text));
		label.setTypeface(label.getTypeface(), Typeface.BOLD);
		int primaryText = getPrimaryTextColor(ctx);
		label.setTextColor(primaryText);
		rowLayout.addView(label);

		// expand/collapse indicator; its image is set by setSectionExpanded()
		int kickerSize = (int) (24 * density);
		ImageView kicker = new ImageView(ctx);
		LinearLayout.LayoutParams kickerParams = new LinearLayout.LayoutParams(kickerSize, kickerSize);
		kickerParams.setMarginStart(gap);
		kicker.setLayoutParams(kickerParams);
		// The indicator uses the title colour at alpha 140 of 255, about 55% opacity.
		kicker.setImageTintList(ColorStateList.valueOf(Color.argb(140,
				Color.red(primaryText), Color.green(primaryText), Color.blue(primaryText))));
		kicker.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		// Child order icon, label, indicator is relied on: setSectionExpanded() reads the
		// indicator as child 2.
		rowLayout.addView(kicker);

		return rowLayout;
	}

	/** Primary text color of the context's theme ({@code ?android:attr/textColorPrimary}). */
	public static int getPrimaryTextColor(Context ctx)
	{
		TypedValue tv = new TypedValue();
		ctx.getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
		return ColorUtilsBase.resolveColor(ctx, tv);
	}

	/**
	 * Wire a header row to a clickable collapse/expand toggle for a group of section rows.
	 * The state is kept in the default SharedPreferences under the string resource
	 * {@code prefsKey}; {@code defaultExpanded} applies until it has been stored.
	 */
	public final void bindSectionToggle(
		final LinearLayout sectionRow,
		final ArrayList<View> sectionViews,
		final int prefsKey,
		final boolean defaultExpanded)
	{
		final Context ctx = sectionRow.getContext();
		final SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(ctx);
		final String key = ctx.getString(prefsKey);
		// A one-element array lets the click listener flip the state it captured. The stored value
		// is read again on every populate(), so the choice survives rebuilds.
		final boolean[] expanded = { prefs.getBoolean(key, defaultExpanded) };
		setSectionExpanded(sectionRow, sectionViews, expanded[0]);

		sectionRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				expanded[0] = !expanded[0];
				prefs.edit().putBoolean(key, expanded[0]).apply();
				setSectionExpanded(sectionRow, sectionViews, expanded[0]);
			}
		});
	}

	public static void setSectionExpanded(LinearLayout sectionRow,
		ArrayList<View> sectionViews, boolean expanded)
	{
		for (View view : sectionViews)
		{
			view.setVisibility(expanded ? View.VISIBLE : View.GONE);
		}

		// Child 2 is the indicator, added last in createRow().
		ImageView accessory = (ImageView) sectionRow.getChildAt(2);
		accessory.setImageResource(expanded ? R.drawable.ic_arrow_expand : R.drawable.ic_arrow_collapse);

		// offer the accessibility action that matches the current state
		ViewCompat.replaceAccessibilityAction(sectionRow,
				expanded ? AccessibilityActionCompat.ACTION_EXPAND : AccessibilityActionCompat.ACTION_COLLAPSE,
				null, null);
		ViewCompat.replaceAccessibilityAction(sectionRow,
				expanded ? AccessibilityActionCompat.ACTION_COLLAPSE : AccessibilityActionCompat.ACTION_EXPAND,
				null, new SectionToggleCommand((byte) 0));
	}

}
