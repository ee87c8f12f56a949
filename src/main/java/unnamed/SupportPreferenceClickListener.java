/*
 * Handles two preference clicks on the about screen, chosen by a type byte. Type 0 builds a
 * support email from the app version, edition, OS release, device and current keyboard, then hands
 * it to a mail app. Any other type fetches license notices text from a native library and parses
 * it into an intro plus numbered entries. Those entries are shown in a scrolling dialog where each
 * entry with license text can be expanded by tapping it.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.jni.CalcTapeLib;

import java.util.ArrayList;
import de.welvelia.calctape.R;

public final class SupportPreferenceClickListener implements Preference.OnPreferenceClickListener {
    /**
     * 0 selects the support email and any other value selects the licenses dialog.
     */
    public final byte type;
    public final AboutFragment host;

    public SupportPreferenceClickListener(AboutFragment fragment, byte type) {
        this.type = type;
        this.host = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        byte kind = type;
        final AboutFragment fragment = host;
        switch (kind) {
            case 0:
                String subject = fragment.getString(R.string.support_mail_subject);
                StringBuilder sb = new StringBuilder();
                sb.append(CalcTapeApp.getAppVersionName());
                sb.append(" — ");
                // featuresUnlocked takes precedence over trialActive, so when both are true the
                // label is "Pro".
                sb.append(CalcTapeApp.featuresUnlocked ? "Pro" : CalcTapeApp.trialActive ? "Eval" : "Free");
                // The body resource is formatted with three arguments: version plus edition,
                // Android release, and manufacturer plus model.
                String body = fragment.getResources().getString(R.string.support_mail_body, new Object[]{sb.toString(), Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL});
                // Stays "unknown" when the default input method id is null or empty, or when the
                // lookup throws before assigning.
                String keyboard = "unknown";
                try {
                    Context context = fragment.requireContext();
                    // The setting holds the default keyboard's id, which is matched against the
                    // installed input methods below.
                    String inputMethodId = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
                    if (inputMethodId != null && !inputMethodId.isEmpty()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
                        boolean resolved = false;
                        if (inputMethodManager != null) {
                            // The first installed method with an equal id wins. Its label plus
                            // package is used, or the package alone when the label is empty or
                            // loading it throws.
                            for (InputMethodInfo inputMethodInfo : inputMethodManager.getInputMethodList()) {
                                if (inputMethodId.equals(inputMethodInfo.getId())) {
                                    try {
                                        CharSequence label = inputMethodInfo.loadLabel(context.getPackageManager());
                                        if (label != null && label.length() > 0) {
                                            keyboard = ((Object) label) + " (" + inputMethodInfo.getPackageName() + ")";
                                        } else {
                                            keyboard = inputMethodInfo.getPackageName();
                                        }
                                    } catch (Exception ignored) {
                                        keyboard = inputMethodInfo.getPackageName();
                                    }
                                    // Marking the match resolved skips the id-based fallback
                                    // below.
                                    resolved = true;
                                    break;
                                }
                            }
                        }
                        // Without a matching installed keyboard, use the package part of the id
                        if (!resolved) {
                            // slash > 0 requires a non-empty prefix. If the separator is absent or
                            // at index 0, the whole id is used.
                            int slash = inputMethodId.indexOf(47);
                            if (slash > 0) {
                                keyboard = inputMethodId.substring(0, slash);
                            } else {
                                keyboard = inputMethodId;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                if (keyboard != null && !keyboard.isEmpty()) {
                    String keyboardLine = "\nKeyboard: " + keyboard;
                    // The keyboard line goes before the first blank line, joining the first
                    // paragraph. For example, "A\nB\n\nC" becomes "A\nB\nKeyboard: X\n\nC".
                    // Without a blank line after position 0, it is appended at the end.
                    int separator = body.indexOf("\n\n");
                    if (separator > 0) {
                        body = new StringBuilder(body.substring(0, separator)).append(keyboardLine).append(body.substring(separator)).toString();
                    } else {
                        body = body + keyboardLine;
                    }
                }
                // SENDTO with a mailto URI restricts handlers to email apps.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:support@company.example"));
                intent.putExtra("android.intent.extra.SUBJECT", subject);
                intent.putExtra("android.intent.extra.TEXT", body);
                try {
                    fragment.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    ColorUtilsBase.showToast(R.color.toast_info, fragment.getString(R.string.no_mail_app));
                    return true;
                }
            default:
                final FragmentActivity activity = fragment.requireActivity();
                // No dialog is built for a finishing activity, but the click is still reported as
                // handled.
                if (activity.isFinishing()) {
                    return true;
                }
                String notices = null;
                try {
                    // Any Throwable from the native call, including a link error, is logged and
                    // treated as having no notices.
                    notices = CalcTapeLib.getNotices(KeyboardHelper.getLanguageCode());
                } catch (Throwable e) {
                    CommonUtils.logErrorWithThrowable("Licenses: notices not available", e);
                }
                // Null or whitespace-only notices get a plain dialog with the "none" message.
                if (notices == null || notices.trim().isEmpty()) {
                    AlertDialog.Builder emptyBuilder = new AlertDialog.Builder(activity);
                    emptyBuilder.setTitle(R.string.licenses_title);
                    emptyBuilder.setMessage(R.string.licenses_none);
                    emptyBuilder.setPositiveButton(android.R.string.ok, null);
                    Dialog emptyDialog = emptyBuilder.create();
                    ViewUtils.applyDialogStyle(emptyDialog);
                    emptyDialog.show();
                    return true;
                }
                // A limit of -1 keeps trailing empty strings, so "a\n\n" gives ["a", "", ""] and
                // line indices cover the whole text.
                String[] parts = notices.split("\n", -1);
                ArrayList lines = new ArrayList();
                for (String part : parts) {
                    lines.add(part);
                }
                ArrayList introLines = new ArrayList();
                int index = 0;
                // Intro lines run up to the first index where isEnclosedBySeparators holds, with
                // separator lines dropped.
                while (index < lines.size() && !CalcTapeUtils.isEnclosedBySeparators(index, lines)) {
                    if (!CalcTapeUtils.isSeparatorLine((String) lines.get(index))) {
                        introLines.add((String) lines.get(index));
                    }
                    index++;
                }
                String rawText = CalcTapeUtils.joinWrappedText(introLines);
                ArrayList<LicenseNotice> entries = new ArrayList<>();
                int position = 0;
                while (position < lines.size()) {
                    // At a header index, the entry name is read from the next line and its content
                    // starts three lines after the header.
                    if (CalcTapeUtils.isEnclosedBySeparators(position, lines)) {
                        String name = ((String) lines.get(position + 1)).trim();
                        int start = position + 3;
                        int end = start;
                        // end becomes the next header index, or the list size when no header
                        // follows.
                        while (end < lines.size() && !CalcTapeUtils.isEnclosedBySeparators(end, lines)) {
                            end++;
                        }
                        // Leading blank lines are skipped, and the following run of non-blank
                        // lines becomes the trimmed summary.
                        while (start < end && ((String) lines.get(start)).trim().isEmpty()) {
                            start++;
                        }
                        ArrayList headerLines = new ArrayList();
                        while (start < end && !((String) lines.get(start)).trim().isEmpty()) {
                            headerLines.add(((String) lines.get(start)).trim());
                            start++;
                        }
                        // Everything from the summary's end up to the next header is joined and
                        // trimmed as the license text.
                        ArrayList bodyLines = new ArrayList(lines.subList(Math.min(start, end), end));
                        entries.add(new LicenseNotice(name, CalcTapeUtils.joinWrappedText(headerLines), CalcTapeUtils.joinLines(bodyLines).trim()));
                        // Jumping to end means the next loop pass examines the following header
                        // directly, so no line is parsed twice.
                        position = end;
                    } else {
                        position++;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.licenses_title);
                // Paddings are given in dp and scaled by density, with truncation. At density 2.0
                // this gives 40 px horizontal and 16 px vertical.
                float density = activity.getResources().getDisplayMetrics().density;
                int horizontalPadding = (int) (20.0f * density);
                int verticalPadding = (int) (8.0f * density);
                LinearLayout contentLayout = new LinearLayout(activity);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                contentLayout.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                // The intro view is added only when intro text was found.
                if (!rawText.isEmpty()) {
                    TextView introView = new TextView(activity);
                    introView.setText(rawText);
                    introView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.popup_small_text));
                    introView.setTextColor(CalcTapeUtils.resolveThemeAttribute(activity, android.R.attr.textColorSecondary));
                    introView.setPaddingRelative(0, 0, 0, (int) (12.0f * density));
                    contentLayout.addView(introView);
                }
                // Entries are numbered from 1 in the order they appear in the notices.
                int number = 1;
                for (LicenseNotice notice : entries) {
                    LinearLayout entryLayout = new LinearLayout(activity);
                    entryLayout.setOrientation(LinearLayout.VERTICAL);
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    entryLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    int entryPadding = (int) (10.0f * density);
                    entryLayout.setPaddingRelative(0, entryPadding, 0, entryPadding);
                    TextView titleView = new TextView(activity);
                    titleView.setText(number + ". " + notice.name);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.popup_text));
                    titleView.setTextColor(CalcTapeUtils.resolveThemeAttribute(activity, android.R.attr.textColorPrimary));
                    entryLayout.addView(titleView);
                    // A summary view is added only for entries whose summary is non-empty.
                    if (!notice.summary.isEmpty()) {
                        TextView summaryView = new TextView(activity);
                        summaryView.setText(notice.summary);
                        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.popup_small_text));
                        summaryView.setTextColor(CalcTapeUtils.resolveThemeAttribute(activity, android.R.attr.textColorSecondary));
                        summaryView.setPaddingRelative(0, (int) (2.0f * density), 0, 0);
                        entryLayout.addView(summaryView);
                    }
                    TextView toggleView = new TextView(activity);
                    toggleView.setText(R.string.licenses_toggle);
                    toggleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.popup_small_text));
                    toggleView.setTextColor(CalcTapeUtils.resolveThemeAttribute(activity, android.R.attr.colorAccent));
                    toggleView.setPaddingRelative(0, (int) (4.0f * density), 0, 0);
                    entryLayout.addView(toggleView);
                    TextView licenseView = new TextView(activity);
                    licenseView.setText(notice.text);
                    licenseView.setTypeface(Typeface.MONOSPACE);
                    licenseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.popup_small_text));
                    licenseView.setTextColor(CalcTapeUtils.resolveThemeAttribute(activity, android.R.attr.textColorSecondary));
                    licenseView.setPaddingRelative(0, (int) (6.0f * density), 0, 0);
                    // License text starts hidden. Horizontal scrolling inside a
                    // HorizontalScrollView keeps long monospaced lines from wrapping.
                    licenseView.setVisibility(View.GONE);
                    licenseView.setHorizontallyScrolling(true);
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
                    horizontalScrollView.setHorizontalScrollBarEnabled(false);
                    horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    horizontalScrollView.addView(licenseView);
                    entryLayout.addView(horizontalScrollView);
                    // Entries without license text hide the toggle and get no click handler.
                    // Others get the theme's selectable background and a listener given both the
                    // license view and the toggle view.
                    if (notice.text.isEmpty()) {
                        toggleView.setVisibility(View.GONE);
                    } else {
                        TypedValue typedValue = new TypedValue();
                        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                        entryLayout.setBackgroundResource(typedValue.resourceId);
                        entryLayout.setOnClickListener(new ActionClickListener(licenseView, toggleView, (byte) 3));
                    }
                    contentLayout.addView(entryLayout);
                    number++;
                }
                // The whole content sits in a vertical ScrollView, since the list can be taller
                // than the dialog.
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(contentLayout);
                builder.setView(scrollView);
                builder.setPositiveButton(android.R.string.ok, null);
                Dialog noticesDialog = builder.create();
                // The dialog style is applied after create and before show.
                ViewUtils.applyDialogStyle(noticesDialog);
                noticesDialog.show();
                return true;
        }
    }
}
