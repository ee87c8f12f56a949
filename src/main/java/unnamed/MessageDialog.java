/*
 * Builds and shows themed alert dialogs, and holds the app's purchase-gate and trial-start flows.
 * Callers set the title, message, icon and up to three buttons through fields or setters, then
 * call showAlert, showConfirm or showNotice; each of these sets an icon and calls buildAndShow.
 * buildAndShow renders the HTML message as styled text through toStyledText inside an inflated
 * layout, unless a custom view was set, and creates the AlertDialog once. The static helpers
 * compose HTML messages, log analytics and update preferences and the current activity before they
 * show a dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

import java.text.DateFormat;
import java.util.Date;

public final class MessageDialog {
	
	public final Context context;
	public final AlertDialog.Builder builder;
	public String title;
	public String positiveText, negativeText, neutralText;
	public int iconRes = 0;
	public String message;
	public DialogInterface.OnClickListener positiveListener;
	public DialogInterface.OnClickListener negativeListener;
	public DialogInterface.OnClickListener neutralListener;
	public boolean customViewSet;
	public View customView;
	/** When above 0, the dialog closes itself after this many seconds (DialogCountdownTimer). */
	public int timeoutSeconds = 0;
	/** Format of the positive button's label while counting down; gets the seconds left. */
	public int timeoutLabelId = 0;
	/** Run when the countdown closed the dialog. */
	public Runnable timeoutListener;
	public AlertDialog dialog;
	public DialogInterface.OnDismissListener dismissListener;
	
	public MessageDialog(Context ctx) {
		context = ctx;
		// The dark-theme flag picks one of two dialog theme resources.
		int themeId = CalcTapeApp.isDarkTheme() ?
			2132017473 : 2132017474;
		builder = new AlertDialog.Builder(ctx, themeId);
		// The message starts as an empty string rather than null, because buildAndShow parses it
		// without a null check.
		message = "";
		customViewSet = false;
	}
	public static String getFeatureListHtml(Context context) {
		// Builds an unordered list of eight feature strings, each wrapped in li tags, which
		// showFeatureGate embeds in its message.
		StringBuilder buf = new StringBuilder();
		buf .append("<ul>")
		.append("<li>").append(context.getString(2131951876)).append("</li>")
		.append("<li>").append(context.getString(2131951886)).append("</li>")
		.append("<li>").append(context.getString(2131951888)).append("</li>")
		.append("<li>").append(context.getString(2131951889)).append("</li>")
		.append("<li>").append(context.getString(2131951880)).append("</li>")
		.append("<li>").append(context.getString(2131951872)).append("</li>")
		.append("<li>").append(context.getString(2131951884)).append("</li>")
		.append("<li>").append(context.getString(2131951883)).append("</li>")
		.append("</ul>");
		return buf.toString();
	}
	/** Converts the HTML message to styled text with accent-colored headings and custom bullets. */
	public static SpannableStringBuilder toStyledText(Context context, String html) {
		// List items are separated by line breaks, and any trailing whitespace left after the last
		// block is trimmed below so the text does not end in blank lines.
		Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM);
		SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
		// Trim trailing whitespace/newlines
		int end = builder.length();
		while(end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
			end--;
		}
		if(end < builder.length()) {
			builder.delete(end, builder.length());
		}
		int accentColor = ThemeColors.accentColor != 0 ? ThemeColors.accentColor : ThemeColors.primaryTextColor;
		// Without a custom accent, headings keep their own color and bullets use the primary text
		// color.
		boolean headingsUseAccent = ThemeColors.accentColor != 0;
		// Color bold headings in accent color (only when a custom accent is set)
		if(headingsUseAccent) {
			StyleSpan[] boldSpans = builder.getSpans(0, builder.length(), StyleSpan.class);
			for(StyleSpan span : boldSpans) {
				if(span.getStyle() == Typeface.BOLD) {
					int start = builder.getSpanStart(span);
					int spanEnd = builder.getSpanEnd(span);
					// A bold span counts as a heading only if it fills a whole line: it starts at
					// the beginning of the text or right after a newline, and ends at the end of
					// the text or right before one. In "Title\nBody", bold over 0..5 qualifies,
					// but bold on a single word inside Body does not.
					boolean isHeading =
						(start == 0 || builder.charAt(start - 1) == '\n') &&
						(spanEnd == builder.length() || builder.charAt(spanEnd) == '\n');
					if(isHeading) {
						builder.setSpan(new ForegroundColorSpan(ThemeColors.accentColor), start, spanEnd,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp and converted to pixels; at density 2.0 the gap is 16 px, the
		// margin 28 px and the bullet radius 6 px.
		int gapPx = (int) (8 * density);
		int margin = (int) (14 * density);
		int bulletRadiusPx = (int) (3 * density);
		// Replace each bullet span with LeadingMarginSpan.Standard + colored BulletSpan
		BulletSpan[] spans = builder.getSpans(0, builder.length(), BulletSpan.class);
		for(BulletSpan span : spans) {
			int start = builder.getSpanStart(span);
			int end2 = builder.getSpanEnd(span);
			int flags = builder.getSpanFlags(span);
			builder.removeSpan(span);
			LeadingMarginSpan ls = new LeadingMarginSpan.Standard(margin);
			// The constructor that takes a radius exists only from API 28 (P), so older versions
			// get the default bullet size.
			BulletSpan bullet = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
				? new BulletSpan(gapPx, accentColor, bulletRadiusPx)
				: new BulletSpan(gapPx, accentColor);
			// Both new spans reuse the removed span's range and flags, so the margin and the
			// bullet cover the same list item.
			builder.setSpan(ls, start, end2, flags);
			builder.setSpan(bullet, start, end2, flags);
		}
		return builder;
	}
	public static void showFeatureGate(Context context, int titleRes) {
		if(context == null) return;
		String featureKey = "generic";
		if(titleRes > 0) {
			try {
				// The feature key is the title resource's entry name with the inapp_feature_
				// prefix removed, so inapp_feature_export becomes export; a failed lookup or a
				// non-positive id keeps generic.
				featureKey = context.getResources().getResourceEntryName(titleRes).replace("inapp_feature_", "");
			}
			catch(Exception ignored) {
				featureKey = "generic";
			}
		}
		Analytics analytics = Analytics.getInstance();
		analytics.logEvent("gate_hit_total");
		analytics.logEvent("gate_hit_" + featureKey);
		analytics.track("gate:" + featureKey);
		Runnable actionAfterPurchase;
		// The pending action is read and cleared under the ColorUtilsBase lock, so two gates
		// cannot both take the same runnable; it is then given to the purchase and migration
		// buttons.
		synchronized(ColorUtilsBase.class) {
			actionAfterPurchase = ColorUtilsBase.pendingRunnable;
			ColorUtilsBase.pendingRunnable = null;
		}
		// Show current price in the dialog if available
		String price = CalcTapeActivity.getPrice();
		// An empty price leaves out the price paragraph entirely.
		String priceStr = price.isEmpty() ? "" :
			"<p>" + context.getString(2131952134) + " <strong>" + price + "</strong></p>";
		// When triggered from a specific feature, show it as the dialog title
		int dialogTitle = titleRes;
		String contextLine = "";
		// A positive title id names the feature in a context line, a negative id adds a generic
		// line, and zero adds no line; both non-positive cases fall back to the default title.
		if(dialogTitle != 0){
			if (dialogTitle > 0) {
				contextLine = "<p>"+context.getString(2131951920, context.getString(dialogTitle)) +"</p>";
			} else {
				contextLine =  "<p>"+context.getString(2131951919) +"</p>";
				dialogTitle = 2131951704;
			}
		} else {
			dialogTitle = 2131951704;
		}
		String message = contextLine
			+ "<h4>"+context.getString(2131951704)+":</h4>"
			+ getFeatureListHtml(context)
			+ priceStr;

		MessageDialog d = new MessageDialog(context);
		d.setTitle(dialogTitle);
		d.message = message;
		d.setNegativeButton(2132017474 == 0 ? 0 : R.string.not_now, null);
		d.setPositiveButton(2131951700, new OnClickRunnable(actionAfterPurchase, (byte) 0));
		// The neutral button appears only when a version migration is needed, and its label is
		// formatted with 10.
		if (CalcTapeApp.needsVersionMigration()) {
			String migOldVer = String.format(context.getString(2131951701), 10);
			ButtonClickListener migrationListener = new ButtonClickListener(context, actionAfterPurchase, (byte) 2);
			d.neutralText = migOldVer;
			d.neutralListener = migrationListener;
		}
		d.showNotice();
	}
	public static void showMessage(Context context, String msg) {
		MessageDialog d = new MessageDialog(context);
		d.setTitle(R.string.error_title);
		d.setMessageText(msg);
		d.setPositiveButton(android.R.string.ok, null);
		d.showAlert();
	}
	public static void showTrialStarted(final Context context, final Runnable marketRunnable) {
		SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(CalcTapeApp.getUiContext());
		// Expiry is 240 hours ahead: 240 × 3600 × 1000 = 864,000,000 ms, which is ten days.
		long expiry = System.currentTimeMillis() + 240L * 3600 * 1000;
		// commit writes synchronously, so the expiry that is read back further down sees the new
		// value.
		prefs .edit()
			.putLong(CalcTapeApp.getUiContext().getString(2131951755), expiry)
			.putString(CalcTapeApp.getUiContext().getString(2131951757), "7.10")
			.putInt(CalcTapeApp.getUiContext().getString(2131951756), 0)
			.commit();
		CalcTapeApp.trialActive = true;
		Analytics.getInstance().logEvent("trial_started_count");
		// On the first licensed start, ask once for folder access
		Activity resumed = CalcTapeApp.currentActivity;
		if(resumed instanceof CalcTapeActivity){
			CalcTapeActivity activity = (CalcTapeActivity) resumed;
			// The flag is set to true on every pass through this block, so the folder-access
			// prompt runs at most once: only while the flag was still false and a startup task
			// exists.
			if(!activity.awaitingStorageMigration && CalcTapeApp.isLicensed()){
				boolean firstInitDone = activity
					.getPreferences(Context.MODE_PRIVATE)
					.getBoolean("NewStorageInitialized", false);
				SharedPreferences.Editor prefEditor = activity.getPreferences(Context.MODE_PRIVATE).edit();
				prefEditor.putBoolean("NewStorageInitialized", true).commit();
				if(!firstInitDone && activity.startupTask != null){
					activity.awaitingStorageMigration = true;
					CalcTapeUtils.confirmFolderAccess(activity, activity.startupTask);
				}
			}
		}
		resumed = CalcTapeApp.currentActivity;
		// A CalcTapeActivity refreshes its editor and file list; any other resumed activity only
		// rebuilds its options menu.
		if(resumed instanceof CalcTapeActivity){
			CalcTapeActivity activity = (CalcTapeActivity) resumed;
			if(activity.editor != null){
				activity.editor.getCalcPad().setMaxVariables(-1);
				activity.editor.setReadOnlyMode(false);
				activity.editor.saveDocument();
				activity.editor.getCalcPad().setFileName("");
				activity.editor.setRestoreKeyboardAterDocumentLoad(true);
				activity.openIntentDocument();
				activity.editor.restoreKeyboard();
			}
			if(activity.fileList != null){
				LocalFileListAdapter fileListModel = (LocalFileListAdapter) activity.fileList.getModel();
				fileListModel.reload();
				activity.fileList.post(new ListRefreshRunnable(activity.fileList, (byte) 1));
			}
			activity.invalidateOptionsMenu();
		}
		else if(resumed != null)
			resumed.invalidateOptionsMenu();
		long expiryDate = AppPrefs.getDefaultSharedPreferences(CalcTapeApp.getUiContext()).getLong(context.getString(2131951755), 0);
		// A missing or zero expiry puts an empty date string into the message.
		String dateStr = expiryDate > 0 ? DateFormat.getDateInstance().format(new Date(expiryDate)) : "";
		MessageDialog d = new MessageDialog(context);
		d.setTitle(2131951837);
		d.message = String.format(context.getString(2131951836), dateStr);
		// Without a market runnable, OK just closes the dialog.
		d.setPositiveButton(android.R.string.ok, marketRunnable == null ? null : new OnClickRunnable(marketRunnable, (byte) 1));
		d.showConfirm();
	}
	public final void dismiss() {
		Dialog current = dialog;
		// Nothing happens if no dialog has been built yet or if it is not showing.
		if(current != null && current.isShowing()) {
			dialog.dismiss();
		}
	}
	public final void setPositiveButton(int id, DialogInterface.OnClickListener listener) {
		positiveText = context.getString(id);
		positiveListener = listener;
	}
	public final void setNegativeButton(int id, DialogInterface.OnClickListener listener) {
		negativeText = context.getString(id);
		negativeListener = listener;
	}
	/**
	 * setMessage keeps the string raw so that toStyledText parses its markup, while setMessageHtml
	 * and setMessageText escape it so that any markup shows as literal text.
	 */
	public final void setMessage(int id) {
		message = context.getString(id);
	}
	public final void setMessageHtml(int id) {
		message = TextUtils.htmlEncode(context.getString(id));
	}
	public final void setMessageText(String msg) {
		message = TextUtils.htmlEncode(msg);
	}
	public final void setTitle(int id) {
		title = context.getString(id);
	}
	public final void setCustomView(View view) {
		FrameLayout container = new FrameLayout(view.getContext());
		// 20 dp of horizontal padding, which is 60 px at density 3.
		int padding = (int) (20 * view.getContext().getResources().getDisplayMetrics().density);
		container.setPadding(padding, 0, padding, 0);
		container.addView(view);
		builder.setView(container);
		customView = view;
		customViewSet = true;
	}
	public final void buildAndShow() {
		final Context context = this.context;
		// The dialog is built only once, so later calls go straight to the dismiss listener,
		// styling and show; changes to the title, message or buttons after the first build have no
		// effect.
		if(dialog == null) {
			if(!customViewSet) {
				try {
					View contentView = LayoutInflater.from(context).inflate(R.layout.message_dialog, null);
					TextView textView = contentView.findViewById(R.id.dialog_text);
					textView.setText(toStyledText(context, message));
					textView.setTextColor(ThemeColors.primaryTextColor);
					// ANDing with 0x30ffffff keeps red, green and blue and masks the alpha byte
					// with 0x30, so an opaque color (alpha 0xFF) becomes alpha 0x30, about 19
					// percent.
					contentView.findViewById(R.id.dialog_divider).setBackgroundColor(ThemeColors.primaryTextColor & 0x30ffffff);
					builder.setView(contentView);
				} catch(Exception ignored) {
					// Fall back to the message as plain text
					String plain = message.replaceAll("(?i)<br\\s*/?>", "\n")
						.replaceAll("(?i)</(p|li|h[1-6]|ul|ol|div)>", "\n")
						.replaceAll("<[^>]*>", "")
						.replace("&nbsp;", " ")
						.replace("&amp;", "&")
						.replace("&lt;", "<")
						.replace("&gt;", ">")
						.trim();
					// The fallback turns line-breaking tags into newlines, strips all other tags
					// and decodes four entities before setting the text.
					builder.setMessage(plain);
				}
			}
			builder.setTitle(title);
			if(iconRes != 0) {
				builder.setIcon(iconRes);
			}
			// The back key and outside taps do not close the dialog; a button has to close it.
			builder.setCancelable(false);
			// Each button is added only if its text was set, and a null listener still lets the
			// button close the dialog.
			if(positiveText != null) {
				builder.setPositiveButton(positiveText, positiveListener);
			}
			if(negativeText != null) {
				builder.setNegativeButton(negativeText, negativeListener);
			}
			if(neutralText != null) {
				builder.setNeutralButton(neutralText, neutralListener);
			}
			dialog = builder.create();
			dialog.setOnShowListener(new DialogShowListener(this, (byte) 3));
		}
		// Applied on every show, so a listener that is set after the first build still takes
		// effect.
		if(dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		ViewUtils.applyDialogStyle(dialog);
		dialog.show();
		// A custom EditText gets focus, and a deferred action is posted to it once the dialog has
		// been shown.
		if(customView instanceof EditText) {
			final EditText editText = (EditText) customView;
			editText.requestFocus();
			editText.post(new DeferredAction(this, editText, (byte) 9));
		}
	}
	public final void showAlert() {
		iconRes = R.drawable.ic_dialog_alert;
		buildAndShow();
	}
	public final void showConfirm() {
		iconRes = R.drawable.ic_restore;
		buildAndShow();
	}
	public final void showNotice() {
		iconRes = R.drawable.ic_dialog_notice;
		buildAndShow();
	}
}
