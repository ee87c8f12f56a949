/*
 * Main screen of a calculator-tape editor: it runs one-time storage and preference migrations,
 * builds the layout for the current orientation, and wires the Editor to a native calc library
 * that is shared across the process, to the keyboard renderer and to the toolbars. Documents come
 * from openIntentDocument, called from onResume and after a single import. It imports intent data
 * into the documents folder, and otherwise reopens the last file or the scratchpad. onPause writes
 * the keyboard state and the system keyboard heights to preferences, and restoreKeyboardState and
 * onConfigurationChanged read them back. onActivityResult handles import, export, backup and
 * restore results by request code. setEditMode swaps the two toolbars and dims the other panels
 * with overlays. The preferences field is assigned in onCreate before initEditor runs, and every
 * later lifecycle method relies on it.
 */
package de.welvelia.calctape.activities.main;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.DocumentsContract;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.textclassifier.TextClassifier;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.about.CalcTapeAboutPreference;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.editor.ExternalEditor;
import de.welvelia.calctape.filemanager.FileManagerList;
import de.welvelia.calctape.jni.CalcTapeFileName;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayouts;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.jni.CalcTapeMode;
import de.welvelia.calctape.keyboard.CalcTapeToolbar;
import de.welvelia.calctape.keyboard.KeyboardAwareLayout;
import de.welvelia.calctape.keyboard.KeyboardRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.android.material.shape.MaterialShapeDrawable;
import unnamed.ToolbarResizeHandler;
import unnamed.AppPrefs;
import unnamed.CompatUtils;
import unnamed.DragCallback;
import unnamed.CalcFileFilter;
import unnamed.SwipeTouchListener;
import unnamed.KeyboardHelper;
import unnamed.CrashHandler;
import android.text.style.TypefaceSpan;
import unnamed.HintView;
import unnamed.LocalFileListAdapter;
import unnamed.LocaleSettings;
import unnamed.PrintWebViewClient;
import de.welvelia.calctape.R;
import unnamed.EditorUtils;
import unnamed.LifecycleListener;
import unnamed.AppSettings;
import unnamed.HintStyler;
import unnamed.CommonUtils;
import unnamed.ColorUtilsBase;
import unnamed.NavigationClickListener;
import unnamed.InAppFragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.CalcInputFilter;
import unnamed.TaskDispatcher;
import unnamed.DragTouchListener;
import unnamed.TipManager;
import androidx.appcompat.widget.PopupMenu;
import unnamed.MultiComparator;
import unnamed.ThrowHelper;
import unnamed.BracketSpanHighlighter;
import unnamed.LayoutListener;
import unnamed.ActionListener;
import unnamed.ImportedFile;
import unnamed.ItemCheckListener;
import androidx.core.view.MenuCompat;
import unnamed.PendingDialog;
import unnamed.TapeFileRef;
import unnamed.MessageDialog;
import unnamed.ListRefreshRunnable;
import unnamed.LongPressRunnable;
import unnamed.VisibilityToggle;
import unnamed.HintBar;
import unnamed.PermissionListener;
import androidx.appcompat.app.AlertDialog;
import unnamed.AppInitializer;
import unnamed.CheckChangeListener;
import unnamed.ClickListener;
import unnamed.LinedPaper;
import unnamed.ExportUtils;
import unnamed.DialogClickListener2;
import unnamed.KeyboardHeight;
import unnamed.ViewTouchListener;
import unnamed.ToolbarClickListener;
import unnamed.DialogShowListener;
import unnamed.ItemLongClickListener;
import unnamed.LongClickListener;
import unnamed.ViewUtils;
import unnamed.SelectionSync;
import unnamed.ViewClickListener;
import unnamed.ToolbarSwipeListener;
import unnamed.DesignInviteClickListener;
import androidx.core.app.ActivityCompat;
import unnamed.ClickRunnableListener;
import unnamed.HoverPointerListener;
import unnamed.ReviewPromptManager;
import unnamed.TemplatesPanel;
import unnamed.FontLoader;
import unnamed.PromoManager;
import unnamed.CheckedChangeListener;
import unnamed.DocumentFileFilter;
import unnamed.IconTypefaceSpan;
import unnamed.CalcTapeUtils;
import unnamed.KeyboardState;
import unnamed.ImportDialogListener;
import unnamed.MenuListener;
import unnamed.TextInputWatcher;
import unnamed.RestoreOptions;
import unnamed.KeyboardMenuClickListener;
import unnamed.CalcLibHolder;
import unnamed.PreferenceSpec;
import unnamed.KeyboardSwipeHost;
import unnamed.SortOrder;
import unnamed.SortOption;
import unnamed.PreferencesBackup;
import unnamed.LanguageClickListener;
import unnamed.EditorHost;
import unnamed.DeferredAction;
import unnamed.AppStorage;
import unnamed.ActionClickListener;
import unnamed.ThemeColors;
import unnamed.EditorRunnable;
import unnamed.LanguageList;
import unnamed.Analytics;

public class CalcTapeActivity extends AppCompatActivity {
	/**
	 * Filled by other code with a price string; getPrice falls back to the stored preference
	 * whenever this is null or empty.
	 */
	public static String priceCache = "";
	public FloatingActionButton fab;
	public TemplatesPanel hintPopup;
	public InAppFragment inAppFragment;
	public FileManagerList fileList;
	public PendingDialog startupTask;
	public float textScale;
	public DrawerLayout drawerLayout;
	public final Handler uiHandler = new Handler(Looper.getMainLooper());
	public Editor editor = null;
	public String lastDocumentPath = null;
	public SharedPreferences preferences = null;
	public boolean awaitingStorageMigration = false;
	public boolean panelsSwapped = false;
	public TapeFileRef pendingExportFile = null;
	public boolean resumeRequested = false;
	public boolean pendingKeyboardRefresh = false;
	public String currentLanguage = "";
	public View topOverlay = null;
	public View toolbarOverlay = null;
	public View bottomOverlay = null;
	public final LongPressRunnable periodicTask = new LongPressRunnable(this, (byte) 2);

	/**
	 * Returns the cache when it holds text, otherwise the "const_pref_price" preference with "" as
	 * default, so an unknown price reads as "" and callers such as the overflow menu test
	 * isEmpty().
	 */
	public static String getPrice() {
		String price = priceCache;
		if (price != null && !price.isEmpty())
			return priceCache;
		return AppPrefs.getDefaultSharedPreferences(CalcTapeApp.getUiContext()).getString("const_pref_price", "");
	}

	/**
	 * Removes one leading slash and a lower-case ".calc" suffix, so "/Budget.calc" becomes
	 * "Budget" while "Notes.CALC" stays unchanged; used to show document names in import and
	 * export dialogs.
	 */
	public static String stripDocumentPath(String path) {
		if (path.startsWith("/")) path = path.substring(1);
		return path.endsWith(".calc") ? path.substring(0, path.length() - 5) : path;
	}

	/**
	 * Read-only documents get a filter that blocks input; editable documents get no filter.
	 */
	public final void applyInputFilters(boolean editable) {
		if (!editable) {
			editor.setFilters(new InputFilter[]{new CalcInputFilter(this)});
			return;
		}
		// An empty filter array replaces the blocking CalcInputFilter set for read-only use, and
		// the calc filter is then reset with the same Integer.MAX_VALUE argument initEditor uses.
		editor.setFilters(new InputFilter[0]);
		editor.setCalcFilter(Integer.MAX_VALUE);
	}

	/**
	 * Wires the editor view to fonts, colors, a keyboard layout, the shared calc library and all
	 * toolbar buttons. It must run after setContentView and after preferences is assigned, because
	 * its last step calls restoreKeyboardState. When no keyboard layout can be found, only the
	 * crash handler at the end is installed.
	 */
	public final void initEditor() {
		editor = (Editor) super.findViewById(R.id.editor);
		editor.setTypeface(FontLoader.load(CalcTapeApp.getUiContext(), "fonts/CalcTapeSansMono.otf"));
		editor.setBackgroundColor(ThemeColors.backgroundColor);
		editor.setTextColor(ThemeColors.textColor);
		if (CalcTapeApp.isDarkTheme() && AppSettings.isModernDesign() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			EditorUtils.disableForceDark(editor);
		}
		editor.activity = this;
		editor.setTextClassifier(TextClassifier.NO_OP);
		editor.fileList = (FileManagerList) editor.getRootView().findViewById(R.id.navigationview);
		editor.drawerLayout = (DrawerLayout) editor.getRootView().findViewById(R.id.FileManagerView);
		editor.fileSystemHelper = new AppStorage(editor);

		// Uses the default locale; its separators reach the calc library only when the library is
		// created below, which happens once per process.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// The active keyboard id is resolved with ever broader fallbacks: reinitialize defaults,
		// add the system phone layouts, try one fixed id, then take the first layout of all; each
		// step runs only while layout is still null.
		CalcTapeKeyboardLayout layout = CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId());
		if (layout == null) {
			// Layout not found — reinitialize default keyboards
			KeyboardHelper.initDefaultKeyboards();
			layout = CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId());
		}
		if (layout == null) {
			// Still not found — try system phone layouts explicitly
			CalcTapeKeyboardLayouts.addSystemPhoneLayouts();
			layout = CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId());
		}
		if (layout == null) {
			// Last resort: try known fallback layout directly
			layout = CalcTapeKeyboardLayouts.getLayoutById("_system_phone_memory_4x6");
		}
		if (layout == null) {
			// No layout found by id — take the first available one
			CalcTapeKeyboardLayout[] allLayouts = CalcTapeKeyboardLayouts.getAllLayouts();
			if (allLayouts != null && allLayouts.length > 0) {
				layout = allLayouts[0];
			}
		}
		// With no layout at all the editor keeps its view but gets no renderer, calc library or
		// listeners, and the method falls through to installing the crash handler.
		if (layout == null) {
			Log.e("Class Editor", "Editor.init: no keyboard layout available, aborting");
		} else {
			// KeyboardHelper keeps the view of the chosen layout globally; onConfigurationChanged
			// resets it the same way when returning to portrait.
			KeyboardHelper.currentKeyboardView = layout.getDefaultView();
			KeyboardRenderer keyboardRenderer = editor.keyboardRenderer;
			// A renderer from an earlier call is emptied and dropped, together with its keyboard
			// frame, before a fresh one is inflated, so no keys remain attached to the old
			// instance.
			if (keyboardRenderer != null) {
				ViewGroup keyboardFrame = keyboardRenderer.getKeyboardFrame();
				if (keyboardFrame != null)
					keyboardFrame.removeAllViews();
				editor.keyboardRenderer.removeAllViews();
				editor.keyboardRenderer = null;
			}
			editor.keyboardRenderer = (KeyboardRenderer) ((LayoutInflater) editor.getContext().getSystemService(Context
					.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.keyboard_renderer, null);
			editor.keyboardRenderer.bindEditor(editor);

			// CalcLibHolder is a singleton. The native CalcTapeLib and its ExternalEditor are
			// created only on the first call and reused by later calls, for example after
			// recreate(), so the backspace, thousands-separator and decimal settings below are
			// applied once.
			CalcLibHolder holder = CalcLibHolder.instance;
			if (holder.calcLib == null) {
				ExternalEditor externalEditor = new ExternalEditor();
				editor.externalEditor = externalEditor;
				CalcTapeLib calcLib = new CalcTapeLib(externalEditor, symbols.getDecimalSeparator(),
						symbols.getGroupingSeparator(), CalcTapeMode.DEG);
				holder.calcLib = calcLib;
				CalcLibHolder.register(calcLib);
				((CalcTapeLib) holder.calcLib).setDeleteDividerAndSumOnBackspace(true);
				((CalcTapeLib) holder.calcLib).setDeleteWhitespaceOnBackspace(true);
				((CalcTapeLib) holder.calcLib).setShowThousandsSeparator(true);
				// initialize() runs before the ExternalEditor is stored in the holder, and the
				// editor fields are read from the holder only after both are set.
				holder.initialize();
				holder.externalEditor = externalEditor;
			}
			// Every call, first or not, takes the shared instances from the holder so the editor
			// and the holder never point at different libraries.
			editor.externalEditor = (ExternalEditor) holder.externalEditor;
			editor.calcLib = (CalcTapeLib) holder.calcLib;

			editor.setOnTouchListener(editor.keyboardListenerHelper);

			editor.setFocusableInTouchMode(true);
			// The new watcher is detached while the text is cleared and attached afterwards, so
			// emptying the editor is not reported to the watcher as an edit.
			editor.textWatcher = new TextInputWatcher(editor, editor.calcLib, editor.externalEditor);
			editor.detachTextWatcher();
			editor.setText("");
			editor.attachTextWatcher();
			editor.calcLib.setExtendedSyntaxEnabled(true);

			editor.gutter = new LinedPaper(editor);
			editor.bracketDecorator = new BracketSpanHighlighter(editor);
			editor.keyboardListener = new HintStyler(editor);

			//Suggestions
			FrameLayout suggestionWrapper = (FrameLayout) editor.getRootView().findViewById(R.id.suggestion_frame);
			// The suggestion strip is two text lines high and indented by the editor's left
			// padding, so suggestions line up with the typed text.
			FrameLayout.LayoutParams suggestionLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					editor.getLineHeight() * 2);
			suggestionLayoutParams.leftMargin = editor.getPaddingLeft();

			// Starts hidden; HintView is only added to the suggestion frame here, and other code
			// decides when it becomes visible.
			HintView suggestionView = new HintView(editor.getContext(), (byte) 1);
			suggestionView.setBackgroundResource(R.drawable.suggestion_background);
			editor.suggestionView = suggestionView;
			suggestionView.setVisibility(View.GONE);
			suggestionWrapper.addView(editor.suggestionView, suggestionLayoutParams);

			// The same KeyboardMenuClickListener class serves the editor and several toolbar
			// buttons; the byte argument selects the action for each.
			editor.setOnClickListener(new KeyboardMenuClickListener(editor, (byte) 5));

			// A global layout listener on the editor fires after every layout pass, not once.
			editor.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(editor, (byte) 1));
			editor.setOnLongClickListener(new EditorHost(editor, (byte) 1));

			// deactivate extracting text into full screen IME for landscape mode
			editor.setImeOptions(0x10000000);
			// Reads the current preference values into the editor; onResume calls it again so
			// preference changes made elsewhere take effect.
			editor.applyPreferences();

			// add Click Listener for buttons at middle toolbar
			KeyboardHelper.setToolbarTitle((CalcTapeToolbar) editor.getRootView().findViewById(R.id.toolbar), "0");

			// K1 is the main toolbar and K2 the edit toolbar that setEditMode shows instead of it;
			// the buttons named iconK1 and iconK2 are both looked up in the main toolbar.
			CalcTapeToolbar toolbarK1 = (CalcTapeToolbar) editor.getRootView().findViewById(R.id.toolbar);
			CalcTapeToolbar toolbarK2 = (CalcTapeToolbar) editor.getRootView().findViewById(R.id.toolbar_edit);
			Button iconK2 = (Button) toolbarK1.findViewById(R.id.toolbar_btn_switch);
			Button iconK1 = (Button) toolbarK1.findViewById(R.id.toolbar_btn_back);
			Button iconNav = (Button) toolbarK1.findViewById(R.id.toolbar_btn_icon);
			Button iconUndo = (Button) toolbarK1.findViewById(R.id.toolbar_btn_undo);
			Button iconRedo = (Button) toolbarK1.findViewById(R.id.toolbar_btn_redo);
			LinearLayout iconZoom = (LinearLayout) toolbarK1.findViewById(R.id.toolbar_zoom);
			Button iconSettings = (Button) toolbarK1.findViewById(R.id.toolbar_btn_settings);
			TextView setOperator = (TextView) toolbarK2.findViewById(R.id.toolbar_btn_apply);
			// The apply label is the localized done text, a non-breaking space and one icon glyph;
			// the icon typeface span covers only the last character, so for a text of length 6 it
			// spans [6, 7).
			if (setOperator != null) {
				String label = toolbarK2.getContext().getString(R.string.edit_bar_done) + "\u00A0\ue86c";
				SpannableString span = new SpannableString(label);
				// Index of the trailing glyph; the span end is label.length(), so exactly one
				// character gets the icon font.
				int icStart = label.length() - 1;
				Typeface icFont = CalcTapeApp.getIconTypeface();
				span.setSpan(new IconTypefaceSpan(icFont, (byte) 0), icStart, label.length(),
						android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				setOperator.setText(span);
				KeyboardHelper.styleButtonBackground(setOperator, ThemeColors.operatorColor, 0);
				setOperator.setOnClickListener(new ToolbarClickListener(editor, (byte) 0));
			}
			iconK2.setOnClickListener(new KeyboardMenuClickListener(editor, (byte) 0));
			iconK2.setOnLongClickListener(new LongClickListener());
			iconUndo.setOnClickListener(new ToolbarClickListener(editor, (byte) 1));
			iconRedo.setOnClickListener(new ToolbarClickListener(editor, (byte) 2));
			Button setOperatorK2 = (Button) toolbarK1.findViewById(R.id.toolbar_btn_operator);
			// The operator button is optional in the layout; the armed-state callback that updates
			// toolbarK1 is registered only when the button exists.
			if (setOperatorK2 != null) {
				setOperatorK2.setOnClickListener(new ToolbarClickListener(editor, (byte) 3));
				editor.setOnLiteralOperatorArmedChanged(new DeferredAction(toolbarK1, editor, (byte) 5));
			}
			iconK1.setOnClickListener(new KeyboardMenuClickListener(editor, (byte) 1));
			iconNav.setOnClickListener(new KeyboardMenuClickListener(editor, (byte) 2));
			// Its label is an icon glyph (KeyboardHelper.updateToolbarForKeyboard).
			iconNav.setTypeface(CalcTapeApp.getIconTypeface());
			// Vertical swipes on the main toolbar go to KeyboardSwipeHost; horizontal swipes on
			// both toolbars go to the shared ToolbarSwipeListener below.
			toolbarK1.setOnToolbarVerticalSwipeListener(new KeyboardSwipeHost(editor));
			iconZoom.setOnClickListener(new KeyboardMenuClickListener(editor, (byte) 3));
			iconSettings.setOnClickListener(new KeyboardMenuClickListener(editor, (byte) 4));
			iconSettings.setOnLongClickListener(new EditorHost(editor, (byte) 0));

			// One listener instance is shared by both toolbars, so swipe handling does not depend
			// on which of them is visible.
			ToolbarSwipeListener swipeListener = new ToolbarSwipeListener(editor);
			toolbarK1.setOnToolbarSwipeListener(swipeListener);
			toolbarK2.setOnToolbarSwipeListener(swipeListener);

			// After all wiring the calc filter is reset and the keyboard restored;
			// restoreKeyboardState then shows the keyboard stored by onPause, so it must come
			// last.
			editor.setCalcFilter(Integer.MAX_VALUE);
			editor.restoreKeyboard();
			restoreKeyboardState();
		}
		// add an CrashHandler to the Activity
		CrashHandler handler = new CrashHandler();
		// The handler keeps a reference to this editor and becomes the default for all threads of
		// the process, replacing any handler installed before.
		handler.editor = editor;
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * Formats the message with the day count, then appends getPendingFilesNote, which adds an HTML
	 * paragraph with the number of documents or nothing when there are none.
	 */
	public final void showEvalDialog(int titleResId, int messageResId, int daysLeft) {
		Analytics.getInstance().logEvent("eval_reminder");
		String message = String.format(getString(messageResId), Integer.valueOf(daysLeft))
				.concat(getPendingFilesNote(2131951827));
		MessageDialog mb = new MessageDialog(this);
		mb.setTitle(titleResId);
		mb.message = message;
		mb.setPositiveButton(android.R.string.ok, null);
		mb.setNegativeButton(2131951700, new DialogClickListener2(this, (byte) 3));
		mb.showConfirm();
	}

	/**
	 * Shows the trial reminder if appropriate: a reminder within the last five days
	 * and an expiry warning on the last day, each at most once per trial.
	 *
	 * @return true if an eval reminder was shown, false otherwise
	 */
	public final boolean showEvalReminderIfNeeded() {
		// Uses one preference int as a bit mask shared with onResume: bit 0x1 marks the five-day
		// reminder as shown, 0x2 the last-day warning, and 0x4 the expiry dialog.
		if (CalcTapeApp.trialActive) {
			int daysLeft = CalcTapeApp.getTrialDaysLeft();
			SharedPreferences appPrefs = getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
			String key = getString(2131951756);
			int mask = appPrefs.getInt(key, 0);

			// Example: daysLeft 3 and mask 0 give the reminder and mask 1; a later start with
			// daysLeft 1 and mask 1 gives the last-day warning and mask 3. With daysLeft 1 and
			// mask 0 the last-day case wins and bit 0x1 is never set.
			boolean lastDay = daysLeft <= 1 && (mask & 0x2) == 0;
			boolean warningPhase = !lastDay && daysLeft <= 5 && (mask & 0x1) == 0;
			// PromoManager slot 1 must be free; marking it keeps other slot-1 prompts, such as the
			// trial offer, from appearing in the same session.
			if ((lastDay || warningPhase) && PromoManager.getInstance().canShow(1)) {
				PromoManager.getInstance().markShown(1);
				if (lastDay) {
					appPrefs.edit().putInt(key, mask | 0x2).apply();
					showEvalDialog(2131951834, 2131951833, 1);
					return true;
				}
				appPrefs.edit().putInt(key, mask | 0x1).apply();
				showEvalDialog(2131951832, 2131951831, daysLeft);
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the keyboard that onPause stored, so the state matches the keyboard on screen. A
	 * stored "no keyboard" brings back the last one shown; with nothing stored, K1.
	 */
	public final void restoreKeyboardState() {
		// A missing key defaults to K1; "no keyboard" is replaced by the last keyboard onPause
		// stored, which itself defaults to K1.
		int stored = preferences.getInt(getString(R.string.const_pref_keyboard), KeyboardState.KEYBOARD_K1_VISIBLE.prefValue);
		if (stored == KeyboardState.NO_KEYBOARD_VISIBLE.prefValue)
			stored = preferences.getInt(getString(R.string.const_pref_lastkeyboard), KeyboardState.KEYBOARD_K1_VISIBLE.prefValue);
		// As the keyboard switch button does, so the segment matches the keyboard shown.
		if (stored == KeyboardState.SYSTEM_KEYBOARD_VISIBLE.prefValue) {
			editor.showSystemKeyboard();
		} else if (stored == KeyboardState.KEYBOARD_K2_VISIBLE.prefValue) {
			// The id passed with each keyboard is the layout used for it; any stored value that
			// matches none of the branches, including an unknown one, ends in K1.
			KeyboardHelper.switchKeyboard(editor, "K2", KeyboardState.KEYBOARD_K2_VISIBLE, "_system_phone_function_4x5");
		} else if (stored == KeyboardState.KEYBOARD_NAV_VISIBLE.prefValue) {
			KeyboardHelper.switchKeyboard(editor, "NAV", KeyboardState.KEYBOARD_NAV_VISIBLE, "_system_phone_textnav_5x4");
		} else {
			KeyboardHelper.switchKeyboard(editor, "K1", KeyboardState.KEYBOARD_K1_VISIBLE, "_system_phone_memory_4x6");
		}
	}

	/**
	 * Switches on the enum ordinal, not on prefValue: ordinal 1 is K1, 2 the system keyboard, 3 K2
	 * and 4 NAV, while ordinal 0 and any higher one do nothing. Reordering the KeyboardState
	 * constants therefore changes which keyboard each case shows.
	 */
	public final void showKeyboardForState(KeyboardState state) {
		switch (state.ordinal()) {
			case 1:
				KeyboardHelper.logKeyboard("K1");
				editor.showKeyboardK1();
				break;
			case 2:
				editor.showSystemKeyboard();
				break;
			case 3:
				KeyboardHelper.logKeyboard("K2");
				editor.showKeyboardK2();
				break;
			case 4:
				KeyboardHelper.logKeyboard("NAV");
				editor.showKeyboardNav();
				break;
			default:
				break;
		}
	}

	/**
	 * Shown only to users whose design was migrated to classic and who still use it; returns true
	 * when the dialog was shown, which ends the prompt chain in showStartupPromptsIfNeeded.
	 */
	public final boolean showModernDesignInviteIfNeeded() {
		if (AppSettings.getPreferences().getBoolean("design_migrated_to_classic", false) && !AppSettings.isModernDesign()) {
			SharedPreferences appPrefs = getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
			if (!appPrefs.getBoolean("modern_design_invite_done", false) && PromoManager.getInstance().canShow(2)) {
				PromoManager.getInstance().markShown(2);
				// The done flag is written before the dialog appears, so the invitation is offered
				// once whether the user accepts, declines or dismisses it.
				appPrefs.edit().putBoolean("modern_design_invite_done", true).apply();
				MessageDialog mb = new MessageDialog(this);
				mb.setTitle(2131952052);
				mb.setMessage(2131952051);
				mb.setNegativeButton(R.string.not_now, null);
				mb.setPositiveButton(2131952053, new DesignInviteClickListener(this, appPrefs, (byte) 0));
				mb.showConfirm();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns without a dialog when the activity is finishing, since a dialog cannot be shown on
	 * an activity that is going away.
	 */
	public final void showErrorDialog() {
		if (isFinishing()) return;
		MessageDialog mb = new MessageDialog(this);
		mb.setTitle(R.string.print_error_title);
		mb.setMessageHtml(R.string.print_error_message);
		mb.setPositiveButton(android.R.string.ok, null);
		mb.showAlert();
	}

	/**
	 * Offers a ten-day trial once per marker string to users who are neither unlocked nor in a
	 * trial, whose license is valid and who need the version migration; app_starts is incremented
	 * in onCreate, so the offer needs at least ten starts.
	 */
	public final boolean maybeShowTrialOffer() {
		Integer trialDays = 10;
		// Never show to existing customers or during active trial
		if (!CalcTapeApp.featuresUnlocked && !CalcTapeApp.trialActive && !CalcTapeUtils.licenseInvalid
				&& CalcTapeApp.needsVersionMigration()) {
			SharedPreferences sp = getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
			// Skip brand-new installs (fewer than 10 app starts)
			if (!"7.10".equals(sp.getString("proactive_trial_offer_version", null))
					&& ReviewPromptManager.getInstance().prefs.getInt("app_starts", 0) >= 10
					&& PromoManager.getInstance().canShow(1)) {
				// Slot 1 is marked and the marker stored before the dialog is shown, so the offer
				// appears at most once even if the dialog is closed without a choice.
				PromoManager.getInstance().markShown(1);
				sp.edit().putString("proactive_trial_offer_version", "7.10").apply();
				Analytics.getInstance().logEvent("proactive_trial_offer");

				MessageDialog mb = new MessageDialog(this);
				mb.setTitle(2131951835);
				mb.message = String.format(getString(2131952145), trialDays);
				mb.setNegativeButton(R.string.not_now, null);
				String positive = String.format(getString(2131951701), trialDays);
				DialogClickListener2 startListener = new DialogClickListener2(this, (byte) 2);
				mb.positiveText = positive;
				mb.positiveListener = startListener;
				mb.showConfirm();
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a popup of all languages: a title, a back-to-classic row, a divider and a two-column
	 * grid. With no anchor the content root is used; nothing is shown when the code list is empty
	 * or there are fewer names than codes.
	 */
	public final void showLanguagePicker(View anchor) {
		View anchorView = anchor == null ? super.findViewById(android.R.id.content) : anchor;
		// load() is called before each array is read; the codes and names arrays are used as
		// parallel lists.
		LanguageList.load();
		String[] codes = LanguageList.codes;
		LanguageList.load();
		String[] names = LanguageList.names;
		if (codes.length != 0 && names.length >= codes.length) {
			boolean isDark = CalcTapeApp.isDarkTheme();
			String currentLang = KeyboardHelper.getLanguageCode();
			// Stays -1 when the current language is not in the list, and the grid is then built
			// without a selected entry.
			int selected = -1;
			for (int i = 0; i < codes.length; i++) {
				if (codes[i].equals(currentLang)) {
					selected = i;
					break;
				}
			}
			PopupWindow window = new PopupWindow(this);
			GridView grid = ColorUtilsBase.createLanguageGrid(this, codes, names, selected, isDark,
					new LanguageClickListener(this, window, codes, (byte) 0));
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Width is two 132 dp columns plus 8 dp on each side, capped at the screen width minus
			// 32 dp; at density 2 that is 560 px, which a 720 px wide screen (cap 656 px) leaves
			// unchanged.
			int maxWidth = displayMetrics.widthPixels - dpToPx(32);
			int columnsWidth = ColorUtilsBase.dpToPx(this, 132) * 2;
			int width = Math.min(ColorUtilsBase.dpToPx(this, 8) * 2 + columnsWidth, maxWidth);

			TextView title = new TextView(this);
			title.setText(R.string.language_popup_title);
			title.setTypeface(title.getTypeface(), Typeface.BOLD);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_text));
			title.setPaddingRelative(dpToPx(14), dpToPx(12), dpToPx(14), 0);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(title);

			TextView back = new TextView(this);
			back.setText("\u2039  " + getString(R.string.language_back_classic));
			back.setTypeface(back.getTypeface(), Typeface.BOLD);
			back.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_text));
			back.setPaddingRelative(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
			TypedValue value = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
			back.setBackgroundResource(value.resourceId);
			back.setOnClickListener(new ActionClickListener(this, window, (byte) 0));
			layout.addView(back);

			View divider = new View(this);
			// Height is one dp but never less than one pixel, so the divider stays visible at low
			// densities.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, Math.max(1, dpToPx(1)));
			params.setMarginStart(dpToPx(14));
			params.setMarginEnd(dpToPx(14));
			params.bottomMargin = dpToPx(4);
			divider.setLayoutParams(params);
			divider.setBackgroundColor(isDark ? 872415231 : 520093696);
			layout.addView(divider);
			layout.addView(grid, new LinearLayout.LayoutParams(-1, -2));

			// The layout is measured at the exact width with at most 70 % of the screen height;
			// the window then takes the smaller of the measured height and that limit, so a long
			// grid is cut off rather than overflowing.
			int maxHeight = Math.round(displayMetrics.heightPixels * 0.7F);
			layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
			// Falls back to a plain color drawable when no rounded background can be created.
			Drawable rounded = ViewUtils.createRoundedBackground(12.0F, this);
			Drawable background = rounded == null ? new ColorDrawable(isDark ? -13948117 : -1) : rounded;
			window.setContentView(layout);
			window.setWidth(width);
			window.setHeight(Math.min(layout.getMeasuredHeight(), maxHeight));
			window.setBackgroundDrawable(background);
			window.setOutsideTouchable(true);
			window.setFocusable(true);
			window.setElevation(dpToPx(8));
			// The popup drops down from the anchor, aligned to its end edge; it is focusable and
			// outside-touchable, so a tap elsewhere closes it.
			window.showAsDropDown(anchorView, 0, 0, Gravity.END);
		}
	}

	/**
	 * Like the other dialogs, it is skipped while the activity is finishing.
	 */
	public final void showLicenseDialog() {
		if (isFinishing()) return;
		MessageDialog mb = new MessageDialog(this);
		mb.title = getString(2131952198);
		mb.setMessage(2131952197);
		mb.setPositiveButton(android.R.string.ok, null);
		mb.showConfirm();
	}

	/**
	 * Displays an informational dialog when the app has been updated.
	 */
	public final void showChangelogDialog() {
		// Opening the changelog clears the "what's new" badge that onCreate sets after an update
		// and that showWhatsNewTip and the overflow menu test.
		if (isFinishing()) return;
		/** Clear the "What's new" badge */
		SharedPreferences prefs = preferences;
		if (prefs != null) prefs.edit().putBoolean("whats_new_unseen", false).apply();
		// Strip a trailing parenthesized suffix, keep only the clean version number
		String versionTitle = CalcTapeApp.getAppVersionName().replaceAll("\\s*\\(.*\\)", "").trim();
		MessageDialog mb = new MessageDialog(this);
		mb.title = getString(R.string.changelog_title, versionTitle);
		// When inflating the changelog view throws, the dialog falls back to a plain message
		// string instead of failing.
		try {
			mb.setCustomView(DragCallback.inflateChangelog(this));
		} catch (Exception e) {
			e.getMessage();
			mb.setMessage(R.string.changelog_fallback);
		}
		mb.setPositiveButton(android.R.string.ok, null);
		// Locked users who need the version migration also get a neutral button offering the
		// ten-day upgrade.
		if (!CalcTapeApp.featuresUnlocked && CalcTapeApp.needsVersionMigration()) {
			String upgradeLabel = String.format(getString(2131951701), Integer.valueOf(10));
			DialogClickListener2 freeUpgrade = new DialogClickListener2(this, (byte) 4);
			mb.neutralText = upgradeLabel;
			mb.neutralListener = freeUpgrade;
		}
		mb.showConfirm();
	}

	/**
	 * Needs the badge still unseen, the overflow anchor present and PromoManager slot 2 free; the
	 * tip stays 6000 ms, and true means a prompt was shown.
	 */
	public final boolean showWhatsNewTip() {
		SharedPreferences prefs = preferences;
		if (prefs != null && prefs.getBoolean("whats_new_unseen", false)) {
			View anchor = super.findViewById(R.id.menu_overflow);
			if (anchor != null && PromoManager.getInstance().canShow(2)) {
				PromoManager.getInstance().markShown(2);
				HintBar tip = new HintBar(this);
				tip.text = getString(R.string.whats_new_tip, CalcTapeApp.getAppVersionName().replaceAll("\\s*\\(.*\\)", "").trim());
				tip.duration = 6000;
				String actionText = getString(R.string.whats_new_action);
				ActionListener actionListener = new ActionListener(this, (byte) 3);
				tip.actionText = actionText;
				tip.actionListener = actionListener;
				tip.dismissListener = new ActionListener(this, (byte) 4);
				tip.show(anchor, 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks every item: cancel and save are always hidden here, the theme toggle appears only in
	 * the modern design, and the language item appears in the modern design for locked users, or
	 * when the picker preference (default true) is on for unlocked users; other items keep their
	 * visibility.
	 */
	public final void updateMenuVisibility(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() != R.id.menu_cancel && item.getItemId() != R.id.menu_save) {
				if (item.getItemId() == R.id.menu_theme_toggle) {
					item.setVisible(AppSettings.isModernDesign());
				} else if (item.getItemId() == R.id.menu_language) {
					boolean showPicker;
					if (!AppSettings.isModernDesign()) {
						showPicker = false;
					} else {
						showPicker = true;
						if (CalcTapeApp.featuresUnlocked) {
							showPicker = AppSettings.getPreferences().getBoolean(AppSettings.prefKey(R.string.const_pref_show_language_picker), true);
						}
					}
					item.setVisible(showPicker);
				}
			} else {
				item.setVisible(false);
			}
		}
		updateUndoRedoButtons();
	}

	public final void updateLabels() {
		try {
			TextView infoTitle = (TextView) super.findViewById(R.id.info_title);
			infoTitle.setText(CalcTapeApp.decorateTitle(getString(R.string.info_title)));
		} catch (Exception e) { /* ignore */ }
		try {
			ViewGroup breadcrumbContainer = (ViewGroup) super.findViewById(R.id.breadcrumb);
			TextView breadcrumbText = (TextView) breadcrumbContainer.getChildAt(0);
			breadcrumbText.setText(CalcTapeApp.decorateTitle(getString(R.string.breadcrumb_backup)));
		} catch (Exception e) { /* ignore */ }
	}

	/**
	 * The FAB is hidden when hints are off, in edit mode (panelsSwapped) or for read-only
	 * documents; an open templates panel is collapsed in the first and third case, while
	 * setEditMode collapses it itself.
	 */
	public final void updateFabVisibility() {
		if (fab == null) return;
		boolean hintsEnabled = preferences.getBoolean(getString(R.string.const_pref_show_hints), true);
		Editor ed = editor; // local ref to avoid multiple accesses
		boolean readOnly = ed != null && ed.readOnly;
		fab.setVisibility(!hintsEnabled || panelsSwapped || readOnly ? View.GONE : View.VISIBLE);
		if (!hintsEnabled || readOnly) {
			TemplatesPanel panel = hintPopup;
			if (panel != null && panel.expanded) {
				panel.collapse();
			}
		}
	}

	/**
	 * Resolves the theme's action bar size, or 0 when the attribute is missing, makes the toolbar
	 * that tall at full width and turns each direct Button child into an actionBarSize square
	 * centered vertically with its margins kept; other children such as the zoom group keep their
	 * size.
	 */
	public final void resizeToolbarButtons(int toolbarId) {
		TypedValue value = new TypedValue();
		Resources.Theme theme = CalcTapeApp.getUiContext().getTheme();
		Resources resources = CalcTapeApp.getUiContext().getResources();
		int actionBarSize;
		if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			actionBarSize = TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics());
		} else {
			actionBarSize = 0;
		}
		CalcTapeToolbar toolbar = (CalcTapeToolbar) super.findViewById(toolbarId);
		if (toolbar != null) {
			toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actionBarSize));
			for (int i = 0; i < toolbar.getChildCount(); i++) {
				View child = toolbar.getChildAt(i);
				// Only Button children are resized; the new LinearLayout params copy the four
				// margins of the existing ones.
				if (child instanceof Button) {
					ViewGroup.MarginLayoutParams originalParams = (ViewGroup.MarginLayoutParams) child
							.getLayoutParams();
					LinearLayout.LayoutParams children = new LinearLayout.LayoutParams(originalParams);
					children.width = actionBarSize;
					children.height = actionBarSize;
					children.gravity = Gravity.CENTER_VERTICAL;
					children.leftMargin = originalParams.leftMargin;
					children.topMargin = originalParams.topMargin;
					children.rightMargin = originalParams.rightMargin;
					children.bottomMargin = originalParams.bottomMargin;

					child.setLayoutParams(children);
				}
			}
		}
	}

	/**
	 * Both buttons are disabled in read-only mode whatever the undo history holds; a disabled
	 * button is drawn at 30 % opacity.
	 */
	public final void updateUndoRedoButtons() {
		CalcTapeToolbar toolbar = (CalcTapeToolbar) super.findViewById(R.id.toolbar);
		if (toolbar == null || editor == null) return;
		boolean readOnly = editor.readOnly;
		boolean canUndo = !readOnly && editor.getCalcPad().canUndo();
		boolean canRedo = !readOnly && editor.getCalcPad().canRedo();
		Button undoBtn = (Button) toolbar.findViewById(R.id.toolbar_btn_undo);
		Button redoBtn = (Button) toolbar.findViewById(R.id.toolbar_btn_redo);
		if (undoBtn != null) {
			undoBtn.setEnabled(canUndo);
			undoBtn.setAlpha(canUndo ? 1f : 0.3f);
		}
		if (redoBtn != null) {
			redoBtn.setEnabled(canRedo);
			redoBtn.setAlpha(canRedo ? 1f : 0.3f);
		}
	}

	/**
	 * Runs before any child sees a touch. A press outside the open templates panel and the FAB
	 * collapses the panel but still reaches the views. In landscape, unless the
	 * "Doc-Editor-Keyboard Layout" is active, a press right of the visible drawer panel toggles
	 * the drawer and is consumed. An IndexOutOfBoundsException from the framework is logged and
	 * the event counted as handled.
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Both rectangles are in screen coordinates, matching getRawX and getRawY; a press on the
		// FAB itself is left to the FAB's own touch listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN && hintPopup != null && hintPopup.expanded) {
			View popupView = super.findViewById(R.id.templates_panel);
			Rect popupRect = new Rect();
			popupView.getGlobalVisibleRect(popupRect);
			Rect fabRect = new Rect();
			fab.getGlobalVisibleRect(fabRect);
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			if (!popupRect.contains(x, y) && !fabRect.contains(x, y)) {
				hintPopup.collapse();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && inAppFragment != null
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& !ViewUtils.getLandscapeLayout().equals("Doc-Editor-Keyboard Layout")) {
			View drawer = super.findViewById(R.id.drawer_panel);
			if (drawer != null && drawer.isShown() && drawer.getWidth() > 0) {
				int[] loc = new int[2];
				drawer.getLocationOnScreen(loc);
				int drawerRight = loc[0] + drawer.getWidth();
				// Example: a drawer at x = 0 with width 300 px gives drawerRight 300, so a press
				// at x = 420 toggles the drawer and the event goes no further.
				if (event.getRawX() > drawerRight) {
					inAppFragment.toggleDrawer();
					return true;
				}
			}
		}
		try {
			return super.dispatchTouchEvent(event);
		} catch (IndexOutOfBoundsException e) {
			CommonUtils.logErrorWithThrowable("dispatchTouchEvent: ignoring framework exception (likely DynamicLayout cursor drag): " + e.getMessage(), e);
			return true;
		}
	}

	/**
	 * Handles results by request code: 1 marks a return that onResume answers by rebuilding the
	 * keyboard, 3 imports documents, 4 writes an export, 5 writes a backup and 6 analyzes a backup
	 * before restoring. Every result is finally passed to inAppFragment. resultCode -1 is
	 * Activity.RESULT_OK.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1) {
			resumeRequested = true;
		}
		if (requestCode == 3 && resultCode == -1) {
			// import of one or more external documents
			ArrayList<Uri> uris = new ArrayList<>();
			// A multiple selection arrives as ClipData; a single pick may come only as getData().
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				for (int i = 0; i < clipData.getItemCount(); i++) {
					uris.add(clipData.getItemAt(i).getUri());
				}
			} else if (intent.getData() != null) {
				uris.add(intent.getData());
			}
			// One URI goes through openIntentDocument, which copies, opens and reports it. Several
			// go through the loop below, and an empty list reaches the loop too, which then opens
			// nothing and shows no dialog.
			if (uris.size() == 1) {
				setIntent(intent);
				openIntentDocument();
			} else {
				ArrayList<ImportedFile> imported = new ArrayList<>();
				ImportedFile lastImported = null;
				for (Uri uri : uris) {
					ImportedFile importedFile;
					try {
						String filename = ExportUtils.getDisplayName(this, uri);
						if (filename != null && filename.toLowerCase().endsWith(".calc")) {
							try (InputStream stream = getContentResolver().openInputStream(uri)) {
								if (stream == null) throw new IOException("InputStream is null");
								// The name is sanitized first; if "/Budget.calc" exists the loop
								// tries withIndexSuffix("Budget", 2), then 3, and so on, unlike
								// openIntentDocument, which appends " (1)", " (2)".
								String baseName = ColorUtilsBase.sanitizeFileName(this, ExportUtils.stripCalcExtension(filename));
								TapeFileRef target = new TapeFileRef("/" + baseName + ".calc");
								int idx = 2;
								while (editor.getFileSystemHelper().exists(target)) {
									target = new TapeFileRef("/" + ColorUtilsBase.withIndexSuffix(baseName, idx) + ".calc");
									idx++;
								}
								// The content goes to the free target through
								// ExportUtils.writeFileAtomically, with the input stream wrapped
								// in a TaskDispatcher; the try-with-resources closes the stream
								// afterwards.
								ExportUtils.writeFileAtomically(target.toFile(),
										new TaskDispatcher(stream, (byte) 8));
								importedFile = new ImportedFile(target, stripDocumentPath(filename), stripDocumentPath(target.path));
							}
						} else {
							// Names that are missing or do not end in ".calc", compared in lower
							// case, are reported by a toast per file and skipped.
							if (filename == null) {
								filename = "";
							}
							ColorUtilsBase.showToast(R.color.toast_error, getString(R.string.not_a_calc_file, filename));
							importedFile = null;
						}
					} catch (Exception e) {
						CommonUtils.logErrorWithThrowable("Cannot import external CalcTape file", e);
						importedFile = null;
					}
					if (importedFile != null) {
						imported.add(importedFile);
						lastImported = importedFile;
					}
				}
				// Only the last successfully imported document is opened; the others are only
				// stored in the documents folder.
				if (lastImported != null) {
					editor.openDocument(lastImported.file);
				}
				// One line per imported file, joined by newlines; each line uses the renamed form
				// when ImportedFile reports a rename and the plain form otherwise.
				if (!imported.isEmpty()) {
					MessageDialog mb = new MessageDialog(this);
					mb.setTitle(R.string.import_title);
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < imported.size(); i++) {
						if (i > 0) {
							builder.append("\n");
						}
						ImportedFile importedFile = imported.get(i);
						String importedName = importedFile.importedName;
						builder.append(importedFile.renamed
								? String.format(getString(R.string.imported_renamed), importedFile.originalName, importedName)
								: String.format(getString(R.string.imported_as), importedName));
					}
					mb.setMessageText(builder.toString());
					mb.setPositiveButton(android.R.string.ok, null);
					// The summary dialog closes itself after five seconds; no listener runs at the
					// timeout.
					mb.timeoutSeconds = 5;
					mb.timeoutLabelId = 2131951675;
					mb.timeoutListener = null;
					mb.showConfirm();
				}
			}
		}
		// A cancelled picker drops the pending export file, so a later export that has none set
		// falls back to the current document.
		if (requestCode == 4) {
			// export of a document to an external location
			if (resultCode != -1) {
				pendingExportFile = null;
			}
			if (resultCode == -1) {
				try {
					File file;
					// pendingExportFile is used once and then cleared; without it the current
					// document is exported, and when that lookup throws, file is null and the
					// FileInputStream constructor throws into the outer catch, which logs it.
					TapeFileRef pending = pendingExportFile;
					if (pending != null) {
						file = pending.toFile();
						pendingExportFile = null;
					} else {
						AppStorage fileSystemHelper = editor.getFileSystemHelper();
						try {
							file = fileSystemHelper.currentDocument.toFile();
						} catch (Exception e) {
							file = null;
						}
					}
					// Both streams are closed by try-with-resources; the destination is opened
					// with mode "w".
					try (InputStream in = new FileInputStream(file);
					     OutputStream out = getContentResolver().openOutputStream(intent.getData(), "w")) {
						// Copies in 1024-byte chunks until read returns -1, or 0.
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					}
					String name = ExportUtils.getDisplayName(this, intent.getData());
					// move a counter appended after the extension in front of it
					if (name != null && name.matches(".*\\.calc\\s*\\(\\d+\\)$")) {
						// A counter placed after the extension is moved before it: "Budget.calc
						// (1)" becomes "Budget (1).calc". If the rename fails, only a log entry is
						// written and the dialog shows the unchanged name.
						String fixedName = name.replaceFirst("^(.*)\\.calc\\s*(\\(\\d+\\))$", "$1 $2.calc");
						try {
							DocumentsContract.renameDocument(getContentResolver(), intent.getData(), fixedName);
							name = fixedName;
						} catch (Exception e) {
							CommonUtils.logError("could not fix export filename: " + e.getMessage());
						}
					}
					MessageDialog mb = new MessageDialog(this);
					mb.setTitle(R.string.export_done_title);
					mb.setMessageText(String.format(getString(R.string.export_done_message), stripDocumentPath(name)));
					mb.setPositiveButton(android.R.string.ok, null);
					mb.timeoutSeconds = 5;
					mb.timeoutLabelId = 2131951675;
					mb.timeoutListener = null;
					mb.showConfirm();
				} catch (Exception e) {
					CommonUtils.logError("saving to external File failed");
				}
			}
		}
		// The backup stream gets the selection states from PreferencesBackup and is closed here;
		// the confirmation dialog closes itself after ten seconds.
		if (requestCode == 5 && resultCode == -1 && intent != null) {
			// creation of a backup
			try {
				OutputStream stream = getContentResolver().openOutputStream(intent.getData(), "w");
				PreferencesBackup.createBackup(this, stream, PreferencesBackup.selectionStates);
				stream.close();
				String backupName = ExportUtils.getDisplayName(this, intent.getData());
				MessageDialog mb = new MessageDialog(this);
				mb.setTitle(R.string.backup_created_title);
				mb.setMessageText(String.format(getString(R.string.backup_saved_message), backupName));
				mb.setPositiveButton(android.R.string.ok, null);
				mb.timeoutSeconds = 10;
				mb.timeoutLabelId = 2131951675;
				mb.timeoutListener = null;
				mb.showConfirm();
			} catch (Exception e) {
				CommonUtils.logErrorWithThrowable("creating backup failed", e);
			}
		}
		// Restore analyzes the ZIP first. "ScratchPad.calc" at the top level is the scratchpad,
		// any other ".calc" entry a document whose name is collected, files under the keyboard and
		// user-button folders count as keyboards, and "shared_prefs/" entries count as license
		// data when their spec has selectionPrefix 3 and as settings for any other known spec.
		// Entries with no spec and all other entries are ignored.
		if (requestCode == 6 && resultCode == -1 && intent != null) {
			// restore of a backup: analyze the ZIP content first
			Uri data = intent.getData();
			RestoreOptions options = new RestoreOptions();
			options.documentNames = new ArrayList<>();
			RestoreOptions analyzed;
			try {
				// Set for any entry, even one that is ignored; a ZIP without entries, or an
				// IOException, leaves analyzed null and ends in the failure toast.
				boolean hasEntries = false;
				try (InputStream stream = getContentResolver().openInputStream(data);
				     ZipInputStream zipIn = new ZipInputStream(stream)) {
					ZipEntry entry;
					while ((entry = zipIn.getNextEntry()) != null) {
						String name = entry.getName();
						if (name.equals("ScratchPad.calc")) {
							options.hasScratchpad = true;
						} else if (name.endsWith(".calc")) {
							options.hasDocuments = true;
							options.documentNames.add(name);
						} else if (name.startsWith("app-settings/keyboards/")
								|| name.startsWith("app-settings/user-buttons/")) {
							options.hasKeyboards = true;
						} else if (name.startsWith("shared_prefs/")) {
							PreferenceSpec spec = PreferencesBackup.findPreferenceSpec(this, name);
							if (spec != null && spec.selectionPrefix == 3) {
								options.hasLicense = true;
							} else if (spec != null) {
								options.hasSettings = true;
							}
						}
						zipIn.closeEntry();
						hasEntries = true;
					}
				}
				if (hasEntries) {
					// Maps the stored sort mode to an order: 0 ascending, 2 descending, 3 by
					// modification and any other value, including 1, the default order; the
					// document names are sorted with it before the checkboxes are built.
					int sortMode = CompatUtils.ordinalOf(3);
					SortOption sortOption = sortMode != 0 ? sortMode != 2 ? sortMode != 3 ? SortOrder.DEFAULT
							: SortOrder.MODIFIED : SortOrder.DESCENDING : SortOrder.ASCENDING;
					options.documentNames.sort(new MultiComparator(sortOption, (byte) 0));
					analyzed = options;
				} else {
					analyzed = null;
				}
			} catch (IOException e) {
				CommonUtils.logErrorWithThrowable("Failed to analyze backup ZIP", e);
				analyzed = null;
			}
			if (analyzed != null) {
				Uri backupUri = intent.getData();
				// Only the dialog theme changes with dark mode; the sizes below are dp values
				// converted by density, for example 16 dp is 32 px at density 2.
				int dialogTheme = CalcTapeApp.isDarkTheme() ? 2132017473 : 2132017474;
				AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
				AlertDialog.Builder params = builder;
				builder.setTitle(R.string.restore_title);
				params.setIcon(R.drawable.ic_restore);
				float density = getResources().getDisplayMetrics().density;
				int padding = (int) (16.0F * density);
				int indent = (int) (32.0F * density);
				int minHeight = (int) (48.0F * density);
				int disabledColor = CalcTapeApp.isDarkTheme() ? -6710887 : -10066330;
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(padding, padding, padding, 0);
				ArrayList<String> documentNames = analyzed.documentNames;
				// Four parallel slots: 0 scratchpad, 1 documents, 2 keyboards or settings and 3
				// license. selection starts equal to available, the listeners change it, and
				// ImportDialogListener reads it when OK is pressed.
				boolean[] selection = {analyzed.hasScratchpad, analyzed.hasDocuments,
						analyzed.hasKeyboards || analyzed.hasSettings, analyzed.hasLicense};
				// One Boolean per sorted document name, all true at first; CheckChangeListener
				// writes index j for the j-th document box.
				ArrayList<Boolean> documentSelection = new ArrayList<>();
				for (int i = 0; i < documentNames.size(); i++) {
					documentSelection.add(Boolean.TRUE);
				}
				// labels uses the same indexes as selection; the scratchpad label comes from the
				// calc library in the current language.
				String[] labels = {CalcTapeLib.getScratchpadTitle(KeyboardHelper.getLanguageCode()), getString(R.string.restore_label_documents),
						getString(R.string.restore_label_keyboards), getString(R.string.restore_label_settings)};
				boolean[] available = {analyzed.hasScratchpad, analyzed.hasDocuments,
						analyzed.hasKeyboards || analyzed.hasSettings, analyzed.hasLicense};
				// The per-document list starts collapsed; the arrow icon and the row both toggle
				// it.
				LinearLayout documentList = new LinearLayout(this);
				documentList.setOrientation(LinearLayout.VERTICAL);
				documentList.setVisibility(View.GONE);
				ImageView expandIcon = new ImageView(this);
				expandIcon.setImageResource(R.drawable.ic_arrow_right);
				expandIcon.setColorFilter(ThemeColors.primaryTextColor);
				int iconSize = (int) (24.0F * density);
				ArrayList<MaterialCheckBox> documentBoxes = new ArrayList<>();
				// One-element arrays give the listeners shared, changeable references:
				// documentsBox is filled only when the documents row is built, and the updating
				// flag is shared by the parent box's listener and the SelectionSync callback.
				MaterialCheckBox[] documentsBox = new MaterialCheckBox[1];
				boolean[] updating = {false};
				SelectionSync sync = new SelectionSync(documentsBox, documentSelection, updating, selection, (byte) 0);
				// Builds exactly four rows in slot order; slot 1 gets the expandable form only
				// when the backup holds documents and otherwise becomes a disabled plain box.
				for (int i = 0; i < 4; i++) {
					if (i == 1 && analyzed.hasDocuments) {
						// documents entry with an expandable list of the single documents
						LinearLayout row = new LinearLayout(this);
						row.setOrientation(LinearLayout.HORIZONTAL);
						row.setGravity(Gravity.CENTER_VERTICAL);
						row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
						MaterialCheckBox box = new MaterialCheckBox(this, null);
						// The parent box is stored in the shared array so SelectionSync can reach
						// it once the child boxes report changes.
						documentsBox[0] = box;
						box.setText(labels[i]);
						box.setCheckedState(MaterialCheckBox.STATE_CHECKED);
						box.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_text));
						box.setTextColor(ThemeColors.primaryTextColor);
						box.setMinHeight(minHeight);
						box.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
						// The parent's listener gets the child boxes list, which is still empty
						// here and filled by the loop below.
						box.addOnCheckedStateChangedListener(new ItemCheckListener(updating, selection, documentSelection, documentBoxes));
						ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
						iconParams.setMarginEnd((int) (8.0F * density));
						expandIcon.setLayoutParams(iconParams);
						row.addView(box);
						row.addView(expandIcon);
						layout.addView(row);
						// One toggle object drives both click targets; the byte passed to
						// ClickRunnableListener only tells which view it is attached to.
						VisibilityToggle toggle = new VisibilityToggle(documentList, expandIcon, (byte) 1);
						expandIcon.setOnClickListener(new ClickRunnableListener(toggle, (byte) 0));
						row.setOnClickListener(new ClickRunnableListener(toggle, (byte) 1));
						for (int j = 0; j < documentNames.size(); j++) {
							MaterialCheckBox documentBox = new MaterialCheckBox(this, null);
							documentBox.setText(ExportUtils.stripCalcExtension(documentNames.get(j)));
							documentBox.setChecked(true);
							documentBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_text));
							documentBox.setTextColor(ThemeColors.primaryTextColor);
							documentBox.setMinHeight(minHeight);
							ViewGroup.MarginLayoutParams boxParams = new LinearLayout.LayoutParams(-1, -2);
							boxParams.setMarginStart(indent);
							documentBox.setLayoutParams(boxParams);
							documentBox.setOnCheckedChangeListener(new CheckChangeListener(documentSelection, j, sync, (byte) 1));
							documentBoxes.add(documentBox);
							documentList.addView(documentBox);
						}
						layout.addView(documentList);
					} else {
						// Slots that the backup lacks become unchecked, disabled and gray, so they
						// cannot be selected; available slots start checked and write their state
						// to selection[i].
						MaterialCheckBox box = new MaterialCheckBox(this, null);
						box.setText(labels[i]);
						box.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.popup_text));
						box.setMinHeight(minHeight);
						box.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
						if (available[i]) {
							box.setChecked(true);
							box.setTextColor(ThemeColors.primaryTextColor);
							box.setOnCheckedChangeListener(new CheckedChangeListener(selection, i));
						} else {
							box.setChecked(false);
							box.setEnabled(false);
							box.setTextColor(disabledColor);
						}
						layout.addView(box);
					}
				}
				ScrollView scrollView = new ScrollView(this);
				scrollView.addView(layout);
				params.setView(scrollView);
				// Receives the selection arrays, the analysis result and the backup URI, so the
				// restore itself runs only after OK.
				ImportDialogListener importListener = new ImportDialogListener(selection, analyzed, documentSelection, this, this, backupUri);
				builder.setPositiveButton(android.R.string.ok, importListener);
				params.setNegativeButton(android.R.string.cancel, null);
				// Not cancelable: only the buttons close the dialog, so a restore cannot start by
				// accident and the choice is not lost by an outside tap.
				params.setCancelable(false);
				Dialog dialog = builder.create();
				dialog.setOnShowListener(new DialogShowListener(dialog, (byte) 1));
				dialog.show();
			} else {
				// Shown for an empty ZIP and for a read error alike.
				ColorUtilsBase.showToast(R.color.toast_error, getString(R.string.restore_failed));
			}
		}
		// Called for every request code, including the ones handled above; inAppFragment is
		// created in onCreate and must exist here.
		inAppFragment.handleActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Runs when the activity handles a rotation itself. The incoming orientation tells which
	 * orientation is being left, so the current system keyboard height is stored under the other
	 * orientation's key; the height for the new orientation is then loaded from preferences, with
	 * 0 when none was saved, and the visible keyboard is shown again after 500 ms.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		CalcTapeKeyboardLayout layout = CalcTapeKeyboardLayouts.getLayoutById(KeyboardHelper.getActiveKeyboardId());
		// New orientation landscape means the height measured so far belongs to portrait, and the
		// reverse for portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			preferences.edit().putInt(getString(R.string.const_pref_systemkeyboard_height_portrait), editor.getSystemKeyboardHeight().getHeight()).apply();
		} else {
			// Going back to portrait resets the global keyboard view to the layout's default view,
			// as initEditor does.
			if (layout != null) {
				KeyboardHelper.currentKeyboardView = layout.getDefaultView();
			}
			preferences.edit().putInt(getString(R.string.const_pref_systemkeyboard_height_landscape), editor.getSystemKeyboardHeight().getHeight()).apply();
		}

		// The resource configuration already reflects the new orientation here; the second
		// KeyboardHeight argument is 1 for portrait and 2 for landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			int keyboardHeight = preferences.getInt(getString(R.string.const_pref_systemkeyboard_height_portrait), 0);
			editor.setSystemKeyboardHeight(new KeyboardHeight(keyboardHeight, 1));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int keyboardHeight = preferences.getInt(getString(R.string.const_pref_systemkeyboard_height_landscape), 0);
			editor.setSystemKeyboardHeight(new KeyboardHeight(keyboardHeight, 2));
		}

		// Only K1, K2 and NAV are shown again, each through an EditorRunnable mode 1 to 3 posted
		// after 500 ms, giving the new layout time to settle; a visible system keyboard is not
		// handled here.
		if (editor != null && editor.getCalcPad() != null) {
			// restore the keyboard that was visible before the configuration change
			if (editor.getKeyboardState() != KeyboardState.NO_KEYBOARD_VISIBLE) {
				if (editor.getKeyboardState() == KeyboardState.KEYBOARD_K1_VISIBLE) {
					editor.postDelayed(new EditorRunnable(editor, (byte) 1), 500L);
				}
				if (editor.getKeyboardState() == KeyboardState.KEYBOARD_K2_VISIBLE) {
					editor.postDelayed(new EditorRunnable(editor, (byte) 2), 500L);
				}
				if (editor.getKeyboardState() == KeyboardState.KEYBOARD_NAV_VISIBLE) {
					editor.postDelayed(new EditorRunnable(editor, (byte) 3), 500L);
				}
			}
		}

		// Posted so the FAB position is restored after the next layout, when the parent has its
		// new size.
		if (fab != null) {
			fab.post(new ActionListener(this, (byte) 8));
		}
		// The menu is rebuilt because onCreateOptionsMenu labels the language item differently in
		// portrait and landscape.
		invalidateOptionsMenu();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Runs the start-up sequence: a storage permission request, theme colors, one-time migrations
	 * of the legacy folder, of document names and of keyboard sizes, start-up counters, then the
	 * layout and all views. preferences is assigned before initEditor because initEditor ends in
	 * restoreKeyboardState, and setEditMode(false) at the end fixes the initial toolbar and input
	 * state.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Below Android 11 the write permission is requested with code 1 if it is not held;
		// onRequestPermissionsResult handles the answer.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
				&& checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == -1) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
		}

		// Set early; printDocument later reloads theme colors from this activity.
		CalcTapeApp.currentActivity = this;

		getColor(R.color.palette_6);
		getColor(R.color.palette_5);
		getColor(R.color.palette_4);
		ThemeColors.operatorColor = getColor(R.color.operator);
		getColor(R.color.palette_1);
		getColor(R.color.palette_2);
		getColor(R.color.palette_3);

		// Theme colors must be loaded before initEditor and the views below read the ThemeColors
		// fields.
		ThemeColors.load(this, CalcTapeApp.isDarkTheme());

		String startUpTaskTitle = getResources().getString(R.string.startup_task_title);
		String startUpTaskMessage = getResources().getString(R.string.startup_task_message, getResources().getString(R.string.startup_task_argument));

		// The flag comes from the activity-private preferences and is cleared at once, so the
		// legacy copy runs on the first start only, even if it fails.
		boolean firstRun = getPreferences(MODE_PRIVATE).getBoolean("FirstRun", true);
		SharedPreferences.Editor prefEditor = getPreferences(MODE_PRIVATE).edit();
		prefEditor.putBoolean("FirstRun", false);
		prefEditor.apply();

		if (firstRun) {
			// Copies the documents of the old folder to Documents/CalcTape
			File name = new File(Environment.getExternalStorageDirectory(), "CalcTape");
			File newname = new File(Environment.getExternalStorageDirectory(), "Documents/CalcTape");
			newname.mkdirs();
			File[] files = name.listFiles();
			if (files != null && files.length != 0) {
				try {
					newname.getPath();

					for (int x = 0; x < files.length; x++) {
						File outfile = new File(newname, files[x].getName());
						try (InputStream in = new FileInputStream(files[x]);
						     OutputStream out = new FileOutputStream(outfile)) {
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
						}
					}
				} catch (Exception e) {
					CommonUtils.logError("Error while moving Files!" +
							e.getMessage());
					CommonUtils.logError(e.toString());
				}
			} else {
				name.getPath();
			}
		}

		// One-time migration of document names that are no longer valid
		SharedPreferences nmPrefs = getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
		// Renames every document whose name CalcTapeFileName rejects to a sanitized name; the flag
		// is stored only when the folder could be listed, so an unreadable folder is tried again
		// on the next start.
		if (!nmPrefs.getBoolean("document-names-migrated", false)) {
			try {
				File nmDir = AppStorage.getDocumentsDir();
				File[] nmFiles = nmDir.listFiles(new DocumentFileFilter((byte) 1));
				if (nmFiles != null) {
					for (File f : nmFiles) {
						String oldName = ExportUtils.stripCalcExtension(f.getName());
						if (!CalcTapeFileName.isValid(oldName)) {
							String newName = ColorUtilsBase.sanitizeFileName(this, oldName);
							String cand = newName;
							// Collision suffixes run from 2 up to 999; for example "Budget" taken
							// tries withIndexSuffix("Budget", 2), then 3, and a rename that still
							// fails is only logged.
							int idx = 2;
							while (new File(nmDir, cand + ".calc").exists() && idx < 1000) {
								cand = ColorUtilsBase.withIndexSuffix(newName, idx);
								idx++;
							}
							if (!f.renameTo(new File(nmDir, cand + ".calc"))) {
								CommonUtils.logError("Dokumentname konnte nicht ge\u00E4ndert werden: " + oldName);
							}
						}
					}
					nmPrefs.edit().putBoolean("document-names-migrated", true).apply();
				}
			} catch (Throwable e) {
				CommonUtils.logErrorWithThrowable("Namensmigration \u00fcbersprungen", e);
			}
		}

		// The start-up task either runs at once or is handed to CalcTapeUtils.confirmFolderAccess,
		// which receives it when licensed users start for the first time after the storage change.
		startupTask = new PendingDialog(this, startUpTaskTitle, startUpTaskMessage, (byte) 1);

		if (CalcTapeApp.isLicensed()) {

			// The old value is read and the flag is then committed synchronously, so the
			// folder-access prompt is triggered only on the first licensed start.
			boolean isNewStorageInitialized = getPreferences(MODE_PRIVATE).getBoolean("NewStorageInitialized", false);
			SharedPreferences.Editor prefsSettingsNewStorage = getPreferences(MODE_PRIVATE).edit();
			prefsSettingsNewStorage.putBoolean("NewStorageInitialized", true);
			prefsSettingsNewStorage.commit();

			if (!isNewStorageInitialized) {
				awaitingStorageMigration = true;
				CalcTapeUtils.confirmFolderAccess(this, startupTask);
			} else {
				startupTask.run();
			}

		} else {
			startupTask.run();
		}

		CalcTapeApp.initialize(this, false);

		AppInitializer.init(this);

		// Passing null instead of savedInstanceState makes the framework restore no saved fragment
		// or view state; the InAppFragment is therefore added fresh further down on every create.
		super.onCreate(null);
		ReviewPromptManager promptManager = ReviewPromptManager.getInstance();
		long now = System.currentTimeMillis();
		SharedPreferences gsp = promptManager.prefs;
		SharedPreferences.Editor gedit = gsp.edit();
		// The install timestamp is written only when none is stored; app_starts grows by one on
		// every create and gates maybeShowTrialOffer at ten.
		if (gsp.getLong("first_install_ts", 0L) == 0L) {
			gedit.putLong("first_install_ts", now);
		}
		gedit.putInt("app_starts", gsp.getInt("app_starts", 0) + 1);
		gedit.putBoolean("crash_this_session", false);
		// commit() writes synchronously, so the counters are stored before the rest of the
		// start-up work.
		gedit.commit();
		// Resets the session state of PromoManager, whose canShow and markShown slots keep the
		// start-up prompts to one per session.
		PromoManager.getInstance().shownThisSession = false;

		SharedPreferences analyticsStore = (SharedPreferences) Analytics.getInstance().store;
		analyticsStore.getInt("gate_hit_total", 0);
		analyticsStore.getInt("buy_dialog_shown", 0);
		analyticsStore.getInt("trial_started_count", 0);
		analyticsStore.getInt("trial_expired_count", 0);
		analyticsStore.getLong("purchase_ts", 0L);
		analyticsStore.getString("purchase_touchpoint", "-");
		analyticsStore.getString("last_touchpoint", "-");
		for (String key : analyticsStore.getAll().keySet()) {
			if (key.startsWith("gate_hit_") && !key.equals("gate_hit_total")) {
				analyticsStore.getInt(key, 0);
			}
		}

		// Remembered so onResume can detect a language change and recreate the activity.
		currentLanguage = LocaleSettings.getInstance().getCurrentLanguage();
		getOnBackPressedDispatcher().addCallback(this, new LifecycleListener(this));

		/** Migration: Tastengroessen von Fixwerten auf Prozent umrechnen */
		preferences = getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
		// Migrates keyboard sizes to percentages once. An old float string becomes a bucket value:
		// portrait up to 0.6 gives 30, up to 1.1 gives 45 and above that 60; landscape from 1.1
		// gives 40, from 0.6 gives 50 and below that 60. Portrait is clamped to 20–80 % and
		// landscape to 30–70 %.
		if (!preferences.getBoolean("keyboard_size_migrated_v9", false)) {
			SharedPreferences.Editor kbEditor = preferences.edit();
			String[] keys = new String[2];
			keys[0] = getString(R.string.pref_key_keyboard_ratio_portrait);
			String landscapeKey = keys[1] = getString(R.string.pref_key_keyboard_ratio_landscape);
			for (String key : keys) {
				boolean isLandscape = key.equals(landscapeKey);
				int minPercent = isLandscape ? 30 : 20;
				int maxPercent = isLandscape ? 70 : 80;
				// Alten Wert lesen als String (Fixwert) oder int (bereits Prozent)
				String oldValue = null;
				// getString throws ClassCastException when the key already holds an int, which
				// sends the value to the int branch.
				try {
					oldValue = preferences.getString(key, null);
				} catch (ClassCastException e) {
					// Kein String
				}
				if (oldValue != null) {
					// Alter float-Fixwert: konvertieren
					float fixedFactor = Float.parseFloat(oldValue);
					// Example: a landscape factor of 0.8 is not at least 1.1 but is at least 0.6,
					// so it becomes 50; a portrait factor of 1.5 keeps 60.
					int percent = 60;
					if (isLandscape) {
						if (fixedFactor >= 1.1F) {
							percent = 40;
						} else if (fixedFactor >= 0.6F) {
							percent = 50;
						}
					} else if (fixedFactor <= 0.6F) {
						percent = 30;
					} else if (fixedFactor <= 1.1F) {
						percent = 45;
					}
					// The string is removed before the int is put, so the key changes type in one
					// commit.
					kbEditor.remove(key);
					kbEditor.putInt(key, Math.max(minPercent, Math.min(maxPercent, percent)));
				} else {
					// Bereits int: ggf. clampen
					try {
						int existing = preferences.getInt(key, -1);
						// Existing ints are only clamped, so a portrait 90 becomes 80; a missing
						// key reads as -1 and is left alone.
						if (existing >= 0) {
							kbEditor.putInt(key, Math.max(minPercent, Math.min(maxPercent, existing)));
						}
					} catch (ClassCastException e) {
						// Weder String noch int — ignorieren
					}
				}
			}
			// The flag and all converted values are committed together and synchronously, so a
			// partial run is not recorded as done.
			kbEditor.putBoolean("keyboard_size_migrated_v9", true);
			kbEditor.commit();
		}

		/** Print-Schutz: Falls App waehrend des Druckdialogs gekillt wurde, Guard-Flag zuruecksetzen */
		if (preferences.getBoolean("print_in_progress", false)) {
			// The flag is cleared before the follow-up is posted, so the follow-up runs once per
			// interrupted print; the post runs it after onCreate returns.
			preferences.edit().putBoolean("print_in_progress", false).apply();
			new Handler(getMainLooper()).post(new ActionListener(this, (byte) 2));
		}

		CalcTapeApp.getAppVersionName();

		/** "What's new" badge — auto-update: badge visible, fresh install: no badge */
		{
			// The badge state changes only when the stored marker differs from this string; an
			// update since install sets the badge and resets the session counter, and a fresh
			// install only stores the marker.
			String seenVersion = "7.2.0";
			String lastSeen = preferences.getString("whats_new_last_version", "");
			if (!seenVersion.equals(lastSeen)) {
				boolean isFreshInstall = false;
				try {
					PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
					// A package whose first install time equals its last update time has never
					// been updated, which counts as a fresh install; if the lookup throws, the
					// start is treated as an update.
					isFreshInstall = pi.firstInstallTime == pi.lastUpdateTime;
				} catch (Exception e) {
					e.getMessage();
				}
				SharedPreferences.Editor wn = preferences.edit()
						.putString("whats_new_last_version", seenVersion);
				if (isFreshInstall) {
					// Fresh install: no badge
					wn.putBoolean("whats_new_unseen", false);
				} else {
					// Auto-update: badge visible
					wn.putBoolean("whats_new_unseen", true).putInt("whats_new_badge_sessions", 0);
				}
				wn.commit();
			} else if (preferences.getBoolean("whats_new_unseen", false)) {
				// Badge fade-out: increment session counter, auto-dismiss after 5 sessions
				int sessions = preferences.getInt("whats_new_badge_sessions", 0) + 1;
				// Example: a stored count of 4 makes this the fifth start with the badge, so the
				// badge is cleared; below five the new count is stored.
				if (sessions >= 5) {
					preferences.edit().putBoolean("whats_new_unseen", false).apply();
				} else {
					preferences.edit().putInt("whats_new_badge_sessions", sessions).apply();
				}
			}
		}

		/** One-time Ukraine notice (shown after UI is constructed) */
		if (CalcTapeUtils.showUkraineNotice) {
			// The notice is shown once: the static flag is cleared and the stored flag committed
			// before the dialog is posted.
			CalcTapeUtils.showUkraineNotice = false;
			getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE).edit()
					.putBoolean("ukraine_notice_shown", true).commit();
			// Marking slot 1 keeps the other slot-1 prompts, the trial reminder and the trial
			// offer, out of this session.
			PromoManager.getInstance().markShown(1);
			new Handler(getMainLooper()).post(new ActionListener(this, (byte) 5));
		}

		// Move ScratchPad.calc from the old /scratch folder to its current location
		TapeFileRef newScratchpad = TapeFileRef.ofScratchPad();
		// Moves the scratchpad from the old "scratch" subfolder: copy first, then delete the old
		// file, then remove the folder only if nothing is left in it; every failure is logged and
		// start-up goes on.
		try {
			File baseDir = AppStorage.getDocumentsDir();
			File scratchPath = new File(baseDir, "/scratch/ScratchPad.calc");
			File newScratchpadFile = newScratchpad.toFile();
			File scratchDir = new File(AppStorage.getDocumentsDir() + "/scratch");

			// Runs only when the old scratchpad exists as a regular file, so on later starts this
			// block does nothing.
			if (scratchPath.exists() && scratchPath.isFile()) {
				scratchPath.getPath();

				File targetDir = newScratchpadFile.getParentFile();
				if (targetDir != null && !targetDir.exists()) {
					//noinspection ResultOfMethodCallIgnored
					if (targetDir.mkdirs()) {
						targetDir.getPath();
					}
				}

				ExportUtils.copyFile(scratchPath, newScratchpadFile);

				// Cleanup of old paths
				if (!scratchPath.delete()) {
					CommonUtils.logError("Failed to delete old ScratchPad file at " + scratchPath.getPath());
				}

				// Remove the /scratch folder if it is empty
				if (scratchDir.exists() && scratchDir.isDirectory()) {
					String[] contents = scratchDir.list();
					// A null listing counts as empty too, and the folder delete is still tried.
					if (contents == null || contents.length == 0) {
						if (!scratchDir.delete()) {
							CommonUtils.logError("Failed to delete /scratch folder (check permissions).");
						}
					}
				}
			}
		} catch (Exception e) {
			CommonUtils.logError("Error during ScratchPad migration: " + e.getMessage());
		}

		try {
			// In landscape the "ActiveLandscapeLayout" preference, default "Keyboard-Right
			// Layout", picks the layout: both named modes use activity_main_keyboard_right, and
			// any other value uses activity_main.
			int orientationType = CalcTapeApp.getOrientationType();
			if (orientationType == Configuration.ORIENTATION_LANDSCAPE) {
				String mode = CalcTapeApp.getUiContext()
						.getSharedPreferences("ActiveLandscapeLayout", MODE_PRIVATE)
						.getString("ActiveLandscapeLayout", "Keyboard-Right Layout");
				int layoutRes = R.layout.activity_main;
				switch (mode) {
					case "Keyboard-Right Layout":
					case "Doc-Editor-Keyboard Layout":
						layoutRes = R.layout.activity_main_keyboard_right;
						break;
					default:
						break;
				}
				setContentView(layoutRes);
			} else {
				setContentView(R.layout.activity_main);
			}

		} catch (Exception e) {

			// A failing setContentView is only logged; the view lookups below then run against
			// whatever content exists.
			String stacktrace = e.toString();
			Log.e(getClass().getName(), stacktrace);
		}

		drawerLayout = (DrawerLayout) super.findViewById(R.id.FileManagerView);
		drawerLayout.setStatusBarBackgroundColor(KeyboardHelper.resolveThemeColor(this, R.attr.colorPrimaryDark));

		Toolbar infoToolbar = (Toolbar) super.findViewById(R.id.info_toolbar);
		// The info toolbar becomes the support action bar, so onCreateOptionsMenu fills it.
		infoToolbar.setTitleTextAppearance(this, 2132018265);
		setSupportActionBar(infoToolbar);

		// Apply theme-dependent background for alternative themes
		if (ThemeColors.windowBackground != 0) {
			// Zero in ThemeColors means no override, here and for the toolbar background below.
			Window window = getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(ThemeColors.windowBackground));
			}
		}
		View toolbarMiddle = super.findViewById(R.id.toolbar);
		if (toolbarMiddle != null && ThemeColors.toolbarBackground != 0)
			toolbarMiddle.setBackgroundColor(ThemeColors.toolbarBackground);
		View toolbarMiddleEdit = super.findViewById(R.id.toolbar_edit);
		if (toolbarMiddleEdit != null && ThemeColors.toolbarBackground != 0)
			toolbarMiddleEdit.setBackgroundColor(ThemeColors.toolbarBackground);
		ViewUtils.styleActionButton(super.findViewById(R.id.content_pane));
		ViewUtils.styleActionButton(super.findViewById(R.id.action_button));

		// An UnsatisfiedLinkError from loading the native calc library shows an error dialog
		// instead of crashing; the rest of onCreate still runs.
		try {
			initEditor();
		} catch (UnsatisfiedLinkError e) {
			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(R.string.error_title);
			dialog.setMessage(R.string.native_library_error);
			String okText = getString(android.R.string.ok);
			DialogClickListener2 okListener = new DialogClickListener2(this, (byte) 0);
			dialog.positiveText = okText;
			dialog.positiveListener = okListener;
			dialog.showAlert();
		}

		// All three toolbars get the action bar height and square buttons.
		resizeToolbarButtons(R.id.toolbar);
		resizeToolbarButtons(R.id.toolbar_top);
		resizeToolbarButtons(R.id.toolbar_edit);

		KeyboardAwareLayout keyboardAwareLayout = (KeyboardAwareLayout) super.findViewById(R.id.keyboardAwareEditor);
		// The editor is informed when the soft keyboard appears or disappears.
		keyboardAwareLayout.setOnSoftkeyboardShownListener(editor);

		fileList = (FileManagerList) super.findViewById(R.id.navigationview);
		fileList.setup(editor);
		// Touch and long-press handling of the document list are routed back to this activity.
		fileList.setOnTouchListener(new ViewTouchListener(this, (byte) 0));
		fileList.setOnItemLongClickListener(new ItemLongClickListener(this, (byte) 0));

		// The drawer cannot be opened by swiping; it opens only through the home item or
		// InAppFragment.toggleDrawer.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.addDrawerListener(new NavigationClickListener(this, (byte) 0));

		TextView statusBarTitle = (TextView) super.findViewById(R.id.status_title);
		TextView statusBarSubtitle = (TextView) super.findViewById(R.id.status_subtitle);
		ImageButton iconPrint = (ImageButton) super.findViewById(R.id.print_button);

		statusBarTitle.setOnClickListener(new ClickListener(this, (byte) 2));
		statusBarSubtitle.setOnClickListener(new ClickListener(this, (byte) 3));
		iconPrint.setOnClickListener(new ClickListener(this, (byte) 4));

		try {
			((TextView) super.findViewById(R.id.info_title)).setOnClickListener(new ClickListener(this, (byte) 5));
		} catch (Exception e) { /* ignore */ }
		try {
			View breadcrumb = super.findViewById(R.id.breadcrumb);
			View divider2 = super.findViewById(R.id.backup_row_create);
			View breadcrumbInfo = super.findViewById(R.id.backup_row_restore);
			ImageView breadcrumbIcon = (ImageView) super.findViewById(R.id.breadcrumb_icon);
			breadcrumb.setOnClickListener(new ViewClickListener(divider2, breadcrumbInfo, breadcrumbIcon, (byte) 0));
			divider2.setOnClickListener(new ClickListener(this, (byte) 0));
			breadcrumbInfo.setOnClickListener(new ClickListener(this, (byte) 1));
		} catch (Exception e) { /* ignore */ }

		updateLabels();

		// Added without a container under the tag "inapp"; the field is assigned at once, while
		// commit() is asynchronous.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(inAppFragment = new InAppFragment(), "inapp");
		ft.commit();

		FloatingActionButton button = (FloatingActionButton) super.findViewById(R.id.fab);
		fab = button;
		if (button != null) {
			button.setForeground(null);
			// The FAB loses its foreground and gets a stroke when fill is enabled: fill is the
			// toolbar color or, when that is 0, the theme's colorPrimaryContainer, and the stroke
			// is 1.5 dp (3 px at density 2) in a color derived from the fill.
			MaterialShapeDrawable btbg = ViewUtils.asButtonBackground(button.getBackground());
			if (btbg != null) {
				if (ThemeColors.fabFillEnabled) {
					int toolbarColor = ThemeColors.toolbarBackground;
					int fillColor = toolbarColor == 0
							? KeyboardHelper.resolveThemeColor(button.getContext(), R.attr.colorPrimaryContainer) : toolbarColor;
					float strokeWidth = button.getContext().getResources().getDisplayMetrics().density * 1.5F;
					int strokeColor = ViewUtils.strokeColorFor(fillColor);
					btbg.setStrokeWidth(strokeWidth);
					btbg.setStrokeColor(ColorStateList.valueOf(strokeColor));
				} else {
					// Without fill the stroke width is set to zero.
					btbg.setStrokeWidth(0.0F);
				}
				button.invalidate();
			}
		}

		View hintContainer = super.findViewById(R.id.templates_panel);
		// The templates panel exists only when both the FAB and its container are in the layout;
		// other code null-checks hintPopup for that reason.
		if (fab != null && hintContainer != null) {
			// The panel gets the calc library only if initEditor created it; openIntentDocument
			// sets it again later.
			hintPopup = new TemplatesPanel(hintContainer, fab, this);
			if (editor != null && editor.getCalcPad() != null)
				hintPopup.calcLib = editor.getCalcPad();
			// The FAB can be dragged; its layout listener runs after every layout pass of the FAB.
			fab.setOnTouchListener(new DragTouchListener(this));
			fab.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, (byte) 0));
		}

		// The content pane receives hover and swipe handling when it exists.
		View contentPane = super.findViewById(R.id.content_pane);
		if (contentPane != null) {
			contentPane.setOnHoverListener(new HoverPointerListener(this));
			contentPane.setOnTouchListener(new SwipeTouchListener(this));
		}

		// Runs when a file is opened from the document list.
		fileList.setOnFileOpenedCallback(new ActionListener(this, (byte) 1));
		updateFabVisibility();

		// Toolbar resize handle
		FrameLayout resizeHandle = (FrameLayout) super.findViewById(R.id.keyboardLayout);
		// One resize handler serves both toolbars; the handle frame may be missing from the
		// layout.
		if (resizeHandle != null) {
			ToolbarResizeHandler resizeHandler = new ToolbarResizeHandler(this, resizeHandle);
			CalcTapeToolbar k1 = (CalcTapeToolbar) super.findViewById(R.id.toolbar);
			CalcTapeToolbar k2 = (CalcTapeToolbar) super.findViewById(R.id.toolbar_edit);
			if (k1 != null) k1.setOnToolbarResizeListener(resizeHandler);
			if (k2 != null) k2.setOnToolbarResizeListener(resizeHandler);
		}

		// Starts in normal mode: main toolbar visible, print enabled and the editable filters
		// applied; no document is reopened since lastDocumentPath is still null.
		setEditMode(false);
	}

	/**
	 * Inflates the action bar and replaces titles with styled spans. From Android 9 the cancel,
	 * save and overflow items use icon-font glyphs in bold at the dimension size; below it, cancel
	 * and save become words and only the color span is applied, since TypefaceSpan(Typeface) needs
	 * Android 9.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_main, menu);
		updateMenuVisibility(menu);

		// The dimension is converted to dp because AbsoluteSizeSpan is created with dip = true.
		int iconSize = KeyboardHelper.pixelsToDp(getResources().getDimensionPixelSize(R.dimen.menu_glyph), this);
		Object[][] iconStyleEntries = {
			{R.id.menu_cancel, "\uE5C9", iconSize},
			{R.id.menu_save, "\uE86C", iconSize},
			{R.id.menu_overflow, "\u205D", iconSize}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			iconStyleEntries[0][1] = "Cancel";
			iconStyleEntries[1][1] = "Save";
		}
		int iconColor = KeyboardHelper.resolveThemeColor(this, R.attr.colorOnSurface);
		for (Object[] entry : iconStyleEntries) {
			MenuItem item = menu.findItem((Integer) entry[0]);
			// Items missing from the inflated menu are skipped.
			if (item == null) continue;
			String title = (String) entry[1];
			int sizeDp = (Integer) entry[2];
			SpannableString span = new SpannableString(title);
			span.setSpan(new ForegroundColorSpan(iconColor), 0, span.length(), 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				span.setSpan(new TypefaceSpan(CalcTapeApp.getIconTypeface()), 0, span.length(), 0);
				span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), 0);
				span.setSpan(new AbsoluteSizeSpan(sizeDp, true), 0, span.length(), 0);
			}
			item.setTitle(span);
		}
		// The language item follows the same rules as in updateMenuVisibility, and its title is a
		// flag: in landscape a flag icon span plus the language name, and in portrait only a flag
		// image on a non-breaking space.
		MenuItem languageItem = menu.findItem(R.id.menu_language);
		if (languageItem != null) {
			boolean showPicker;
			if (!AppSettings.isModernDesign()) {
				showPicker = false;
			} else if (!CalcTapeApp.featuresUnlocked) {
				showPicker = true;
			} else {
				showPicker = AppSettings.getPreferences().getBoolean(AppSettings.prefKey(R.string.const_pref_show_language_picker), true);
			}
			languageItem.setVisible(showPicker);
			if (showPicker) {
				boolean isDark = CalcTapeApp.isDarkTheme();
				int fontSize = CalcTapeUtils.flagSize(this,
						KeyboardHelper.pixelsToDp(getResources().getDimensionPixelSize(R.dimen.flag_size), this));
				String currentLang = KeyboardHelper.getLanguageCode();
				SpannableString iconTitle;
				if (CalcTapeApp.getOrientationType() == Configuration.ORIENTATION_LANDSCAPE) {
					LanguageList.load();
					String[] codes = LanguageList.codes;
					LanguageList.load();
					String[] names = LanguageList.names;
					String labelText = currentLang;
					// The name is looked up in the parallel code and name lists; without a match
					// the code itself is used as the label.
					for (int i = 0; i < codes.length; i++) {
						if (codes[i].equals(currentLang) && i < names.length) {
							labelText = names[i];
							break;
						}
					}
					CharSequence label = CalcTapeUtils.buildIconSpan(this, currentLang, isDark, isDark, " " + labelText, fontSize);
					int compactPx = KeyboardHelper.pixelsToDp(getResources().getDimensionPixelSize(R.dimen.label_text_compact), this);
					iconTitle = new SpannableString(label);
					// The color and size spans cover only the trailing name; for a label of length
					// 10 ending in a 7-character name they span [3, 10).
					int nameStart = Math.max(0, iconTitle.length() - labelText.length());
					iconTitle.setSpan(new ForegroundColorSpan(iconColor), nameStart, iconTitle.length(), 0);
					iconTitle.setSpan(new AbsoluteSizeSpan(compactPx, true), nameStart, iconTitle.length(), 0);
				} else {
					Drawable flag = CalcTapeUtils.loadThemeIcon(this, currentLang, isDark, isDark, fontSize);
					if (flag == null) {
						iconTitle = null;
					} else {
						iconTitle = new SpannableString("\u00A0");
						// ALIGN_CENTER is available from Android 10; older versions use
						// ALIGN_BOTTOM.
						int align = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
								? ImageSpan.ALIGN_BOTTOM
								: android.text.style.DynamicDrawableSpan.ALIGN_CENTER;
						iconTitle.setSpan(new ImageSpan(flag, align), 0, 1,
								android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// A missing flag leaves the inflated title unchanged.
				if (iconTitle != null) languageItem.setTitle(iconTitle);
			}
		}
		MenuItem themeToggle = menu.findItem(R.id.menu_theme_toggle);
		if (themeToggle != null) {
			boolean isDark = CalcTapeApp.isDarkTheme();
			SpannableString toggleSpan;
			// The glyph shows the mode the toggle switches to; below Android 9 a word is shown
			// instead and iconSize is reset to the word size before the size span is set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				toggleSpan = new SpannableString(isDark ? "\uE518" : "\uE51C");
				CompatUtils.ensureIconFont();
				toggleSpan.setSpan(new TypefaceSpan(CalcTapeApp.getIconTypeface()),
						0, toggleSpan.length(), 0);
			} else {
				toggleSpan = new SpannableString(isDark ? "Light" : "Dark");
				iconSize = KeyboardHelper.pixelsToDp(getResources().getDimensionPixelSize(R.dimen.theme_toggle_word), this);
			}
			toggleSpan.setSpan(new ForegroundColorSpan(iconColor), 0, toggleSpan.length(), 0);
			toggleSpan.setSpan(new AbsoluteSizeSpan(iconSize, true), 0, toggleSpan.length(), 0);
			themeToggle.setTitle(toggleSpan);
		}
		MenuItem badgeItem = menu.findItem(2131361872);
		if (badgeItem != null) {
			boolean isPurchased;
			// The badge is hidden only for unlocked users whose purchase preference is set; locked
			// users always see it.
			if (!CalcTapeApp.featuresUnlocked) {
				isPurchased = false;
			} else {
				Context ctx = CalcTapeApp.getUiContext();
				isPurchased = AppPrefs.getDefaultSharedPreferences(ctx)
						.getBoolean(ctx.getString(2131951762), false);
			}
			badgeItem.setVisible(!isPurchased);
			SpannableString badgeSpan = new SpannableString(CalcTapeApp.buildEditionLabel(true));
			badgeSpan.setSpan(new ForegroundColorSpan(iconColor), 0, badgeSpan.length(), 0);
			int badgeTextPx = KeyboardHelper.pixelsToDp(getResources().getDimensionPixelSize(R.dimen.label_text_compact), this);
			badgeSpan.setSpan(new AbsoluteSizeSpan(badgeTextPx, true), 0, badgeSpan.length(), 0);
			badgeItem.setTitle(badgeSpan);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles the badge, language, theme-toggle, overflow and home items; it returns true for
	 * every item, so none falls through to the framework.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Cleared before every selection; onResume rebuilds and restores the keyboard only when it
		// is set again before the activity resumes.
		pendingKeyboardRefresh = false;
		int id = item.getItemId();
		// The badge action depends on the state, checked in this order: an invalid license shows
		// the license dialog, unlocked opens the about screen, an active trial shows the remaining
		// days, and otherwise the buy dialog opens with touchpoint "badge".
		if (id == 2131361872) {
			if (CalcTapeUtils.licenseInvalid) {
				showLicenseDialog();
				return true;
			}
			if (CalcTapeApp.featuresUnlocked) {
				startActivity(new Intent(this, CalcTapeAboutPreference.class));
				return true;
			}
			if (CalcTapeApp.trialActive) {
				Analytics.getInstance().logEvent("eval_status");
				int daysLeft = CalcTapeApp.getTrialDaysLeft();
				// On the last day a fixed text is used; otherwise the day count is formatted in.
				// The pending-files note is appended in both cases.
				String message = (daysLeft <= 1 ?
						getString(2131951839) :
						String.format(getString(2131951838), Integer.valueOf(daysLeft)))
						+ getPendingFilesNote(2131951827);
				MessageDialog mb = new MessageDialog(this);
				mb.setTitle(2131951840);
				mb.message = message;
				mb.setNegativeButton(R.string.not_now, null);
				mb.setPositiveButton(2131951700, new DialogClickListener2(this, (byte) 6));
				mb.showConfirm();
				return true;
			}
			inAppFragment.showBuyDialog("badge");
			return true;
		}
		if (id == R.id.menu_language) {
			showLanguagePicker(super.findViewById(R.id.menu_language));
			return true;
		}
		if (id == R.id.menu_theme_toggle) {
			// The new mode is stored first; applyTheme and reloadThemeState then act on the stored
			// value.
			String newMode = CalcTapeApp.isDarkTheme() ? "light" : "dark";
			getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE).edit()
					.putString(getString(R.string.prefs_key_daynight), newMode).apply();
			AppSettings.applyTheme();
			CalcTapeApp.reloadThemeState();
			return true;
		}
		// The overflow popup is built anew on each press, so prices, trial and badge states are
		// always current.
		if (id == R.id.menu_overflow) {
			View view = super.findViewById(R.id.menu_overflow);
			View anchor = view == null ? super.findViewById(android.R.id.content) : view;
			ContextThemeWrapper wrapper = new ContextThemeWrapper(this, 2132017518);
			PopupMenu popup = new PopupMenu(wrapper, anchor, Gravity.END, 0, 2132017518);
			Menu overflowMenu = popup.getMenu();
			popup.inflate(R.menu.overflow);
			popup.setForceShowIcon(true);
			MenuCompat.setGroupDividerEnabled(overflowMenu, true);
			boolean fullUnlock = CalcTapeApp.featuresUnlocked;
			boolean trialActive = CalcTapeApp.trialActive;
			boolean migration = CalcTapeApp.needsVersionMigration();
			MenuItem buyPro = overflowMenu.findItem(2131361856);
			// Locked users see the buy items; the trial item needs a locked user with no trial
			// running who needs the version migration.
			boolean notUnlocked = !fullUnlock;
			buyPro.setVisible(notUnlocked);
			overflowMenu.findItem(2131361863).setVisible(notUnlocked);
			overflowMenu.findItem(2131361871).setVisible(!fullUnlock && !trialActive && migration);
			if (!fullUnlock) {
				String price = getPrice();
				// A known price is appended to the buy title, for example "Buy" becomes "Buy
				// (1.99)".
				if (!price.isEmpty()) {
					MenuItem buyItem = overflowMenu.findItem(2131361856);
					buyItem.setTitle(buyItem.getTitle() + " (" + price + ")");
				}
			}
			if (!fullUnlock && !trialActive && migration) {
				overflowMenu.findItem(2131361871).setTitle(String.format(getString(2131951701), Integer.valueOf(10)));
			}
			// Each icon is wrapped with 8 px insets on the left and right.
			for (int mi = 0; mi < overflowMenu.size(); mi++) {
				MenuItem menuItem = overflowMenu.getItem(mi);
				if (menuItem.getIcon() != null)
					menuItem.setIcon(new InsetDrawable(menuItem.getIcon(), 8, 0, 8, 0));
			}
			SharedPreferences prefs = preferences;
			if (prefs != null && prefs.getBoolean("whats_new_unseen", false)) {
				MenuItem whatsNew = overflowMenu.findItem(R.id.action_whats_new);
				if (whatsNew != null) whatsNew.setTitle(getString(R.string.whats_new_menu_title, whatsNew.getTitle()));
			}
			// For locked users the backup, import and restore titles are marked with
			// decorateTitle.
			if (!fullUnlock) {
				int[] decoratedIds = {R.id.action_backup, R.id.action_import, R.id.action_restore};
				for (int decoratedId : decoratedIds) {
					MenuItem decoratedItem = overflowMenu.findItem(decoratedId);
					decoratedItem.setTitle(CalcTapeApp.decorateTitle(decoratedItem.getTitle()));
				}
			}
			popup.setOnMenuItemClickListener(new MenuListener(this));
			popup.setOnDismissListener(new MenuListener(this));
			popup.show();
		} else if (id == android.R.id.home) {
			inAppFragment.toggleDrawer();
		}
		return true;
	}

	/**
	 * Stores the keyboard state, saves the document and stores the system keyboard height for the
	 * current orientation, then hides the system keyboard and cancels the periodic task. While a
	 * backup restore runs, nothing is written to preferences and the document is not saved.
	 */
	@Override
	public final void onPause() {
		editor.getDocumentPath();

		if (!PreferencesBackup.restoreRunning) {
			SharedPreferences.Editor prefEditor = preferences.edit();

			// The stored value is prefValue, which restoreKeyboardState reads back; a null state
			// stores the raw value 1.
			KeyboardState keyboardstate = editor.getKeyboardState();
			KeyboardState lastVisibleKeyboard = editor.getLastVisibleKeyboard();
			if (keyboardstate != null) {
				prefEditor.putInt(getString(R.string.const_pref_keyboard), keyboardstate.prefValue);
				keyboardstate.ordinal();
			} else {
				prefEditor.putInt(getString(R.string.const_pref_keyboard), 1);
			}
			// The last visible keyboard is stored only when no keyboard is showing, so
			// restoreKeyboardState can bring it back.
			if (lastVisibleKeyboard != null && keyboardstate == KeyboardState.NO_KEYBOARD_VISIBLE) {
				lastVisibleKeyboard.toString();
				prefEditor.putInt(getString(R.string.const_pref_lastkeyboard), lastVisibleKeyboard.prefValue);
			}

			// Saved before the heights and preferences below; setEditMode also saves before
			// entering edit mode.
			editor.saveDocument();

			// The height goes to the key of the current orientation through its own editor,
			// applied apart from prefEditor.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				preferences.edit().putInt(getString(R.string.const_pref_systemkeyboard_height_portrait),
						editor.getSystemKeyboardHeight().getHeight()).apply();
				editor.getSystemKeyboardHeight().getHeight();
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				preferences.edit().putInt(getString(R.string.const_pref_systemkeyboard_height_landscape),
						editor.getSystemKeyboardHeight().getHeight()).apply();
				editor.getSystemKeyboardHeight().getHeight();
			}

			/** prevent any parameter change by preference menu to get overwritten by activity stored settings */
			String fontsize = String.valueOf(getResources().getInteger(R.integer.default_font_size));
			// Each value is written back as it stands, or as its default when missing, so the
			// stored keys always exist and a change made in the settings is kept.
			prefEditor.putString(getString(R.string.const_pref_font_size_pref), preferences.getString(getString(R.string.const_pref_font_size_pref), fontsize));
			prefEditor.putBoolean(getString(R.string.const_pref_showLines), preferences.getBoolean(getString(R.string.const_pref_showLines), false));
			prefEditor.putString(getString(R.string.const_pref_decimal_place_preference), preferences.getString(getString(R.string.const_pref_decimal_place_preference), "2"));
			prefEditor.putString(getString(R.string.const_pref_feed_preference), preferences.getString(getString(R.string.const_pref_feed_preference), "10"));
			prefEditor.putString(getString(R.string.const_pref_lineColor), preferences.getString(getString(R.string.const_pref_lineColor), "#8050a8ff"));
			prefEditor.putString(getString(R.string.const_pref_rounding_preference), preferences.getString(getString(R.string.const_pref_rounding_preference), String.valueOf(1)));
			prefEditor.apply();

			SharedPreferences globalPrefs = AppPrefs.getDefaultSharedPreferences(CalcTapeApp.appContext);
			// -1 means no theme mode is set, and then nothing is written.
			if (globalPrefs != null && CalcTapeApp.themeMode != -1) {
				globalPrefs.edit().putString(CalcTapeApp.getUiContext().getString(R.string.const_pref_theme_mode),
						String.valueOf(CalcTapeApp.themeMode)).apply();
			}
		}

		// These run even during a restore; openIntentDocument posts the periodic task again 60
		// seconds after each open.
		editor.hideSystemKeyboard();
		uiHandler.removeCallbacks(periodicTask);

		// Any error while flushing the counted key presses is ignored so onPause always reaches
		// super.onPause.
		try { ReviewPromptManager.getInstance().flushKeyPresses(); } catch (Throwable ignored) {}
		super.onPause();
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Visibility is recomputed before each display, since design and unlock state can change
		// while the activity runs.
		updateMenuVisibility(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Looks at each permission on its own: a denial stores privacy_mode 2 and a grant stores 0, so
	 * with several permissions the last one wins.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int length = permissions.length;
		for (int i = 0; i < length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				AppPrefs.getDefaultSharedPreferences(CalcTapeApp.appContext)
						.edit().putInt("privacy_mode", 2).apply();
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				// Even after a grant, the write permission is checked again below Android 11, and
				// when it is still missing a rationale notice offers to ask again.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
						&& checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == -1) {
					MessageDialog mb = new MessageDialog(this);
					mb.setTitle(R.string.storage_rationale_title);
					mb.setMessageHtml(R.string.storage_rationale_message);
					mb.setNegativeButton(R.string.storage_rationale_negative, new PermissionListener((byte) 0));
					mb.setPositiveButton(R.string.storage_rationale_positive, new DialogClickListener2(this, (byte) 1));
					mb.showNotice();
				}
				AppPrefs.getDefaultSharedPreferences(CalcTapeApp.appContext)
						.edit().putInt("privacy_mode", 0).apply();
			}
		}
	}

	/**
	 * A language change recreates the activity and returns at once. Otherwise it handles a pending
	 * design revert, closes the drawer in layouts without a sidebar, refreshes the menu and the
	 * FAB, and, with an editor, moves internal documents to external storage, opens the intent or
	 * last document, refreshes the keyboard and shows the trial-expired dialog once.
	 */
	@Override
	public final void onResume() {
		String currentLocale = LocaleSettings.getInstance().getCurrentLanguage();
		if (!currentLocale.equals(currentLanguage)) {
			currentLanguage = currentLocale;
			// super.onResume is still called before recreate, as the framework requires before
			// returning.
			super.onResume();
			recreate();
			return;
		}
		SharedPreferences prefs = getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
		// Runs 600 ms after the decor view is posted to, so the screen is laid out first.
		if (prefs.getBoolean("modern_design_wayback_pending", false)) {
			View decor = getWindow().getDecorView();
			decor.postDelayed(new DeferredAction(this, prefs, (byte) 1), 600L);
		}
		if (!ViewUtils.hasSidebarLayout() && drawerLayout.isOpen()) {
			drawerLayout.close();
		}
		super.onResume();
		invalidateOptionsMenu();
		// A print flag still set three seconds after resuming starts a follow-up action.
		if (preferences.getBoolean("print_in_progress", false)) {
			Handler h = new Handler(getMainLooper());
			h.postDelayed(new ActionListener(this, (byte) 7), 3000L);
		}
		updateFabVisibility();

		if (editor != null && editor.getCalcPad() != null) {
			// The storage preference is a numeric string with default "0"; only 0 together with
			// mounted external storage moves files out of internal memory.
			int privacyMode = Integer.parseInt(AppPrefs.getDefaultSharedPreferences(CalcTapeApp.getUiContext())
					.getString(CalcTapeApp.getUiContext().getString(R.string.const_pref_storage_location), "0"));
			boolean allowToWriteExternal = (privacyMode == 0);
			boolean writeIsAllowed = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());

			if (writeIsAllowed && allowToWriteExternal) {
				File internalStoragePath = CalcTapeApp.getUiContext().getFilesDir();
				File internal = new File(internalStoragePath, "CalcTape");
				internal.getPath();
				try {
					AppStorage.getDocumentsDir().getPath();
				} catch (Exception e) { /* ignore */ }

				// The internal scratchpad is copied to the scratchpad location and then deleted; a
				// failed delete is logged and the copy stays.
				try {
					File internalStorage = CalcTapeApp.getUiContext().getFilesDir();
					File internalCalcTapeDir = new File(internalStorage, "CalcTape");
					File internalScratchpadDir = new File(internalCalcTapeDir, "scratch");
					File internalScratchpadFile = new File(internalScratchpadDir, "ScratchPad.calc");

					if (internalScratchpadFile.exists()) {
						DragCallback.copyFile(internalScratchpadFile,
								TapeFileRef.ofScratchPad().toFile());

						internalScratchpadFile.getAbsolutePath();
						TapeFileRef.ofScratchPad().toFile().getAbsolutePath();

						if (!internalScratchpadFile.delete()) {
							CommonUtils.logError("Cannot delete Scratchpad.calc from internal phone.");
						}
					}
				} catch (Exception ex) {
					CommonUtils.logErrorWithThrowable("Cannot move Scratchpad.calc from internal phone memory to SD card.", ex);
				}

				// Each matching file is copied into the documents folder and then deleted; a
				// failure affects only that file and is logged.
				File[] files = internal.listFiles(new CalcFileFilter((byte) 0));
				if (files != null) {
					for (File file : files) {
						try {
							String originalPath = file.getAbsolutePath(), targetPath = file.getName();

							// The bare file name gets a leading slash, so "Budget.calc" becomes
							// "/Budget.calc", which File(parent, child) resolves inside the
							// documents folder.
							if (!targetPath.startsWith("/")) {
								if (!targetPath.startsWith("file:/")) {
									targetPath = "/".concat(targetPath);
								}
							}

							File targetDir = AppStorage.getDocumentsDir();
							File targetFile = targetPath.startsWith("file:") ? new File(new URI(targetPath)) : new File
									(targetDir, targetPath);
							DragCallback.copyFile(file, targetFile);

							targetDir = AppStorage.getDocumentsDir();
							targetFile = targetPath.startsWith("file:") ? new File(new URI(targetPath)) : new
									File(targetDir, targetPath);

							targetFile.getAbsolutePath();

							if (!file.delete()) {
								CommonUtils.logError("Cannot delete " + originalPath + " from internal phone storage.");
							}
						} catch (Exception ex) {
							CommonUtils.logErrorWithThrowable("Cannot " + file.getName() + " from internal phone memory to SD card: "
									+ ex.getMessage(), ex);
						}
					}
				}
			}

			// Preferences are applied before the document is opened, and the keyboard is restored
			// after the document has loaded.
			editor.applyPreferences();
			editor.setRestoreKeyboardAterDocumentLoad(true);
			openIntentDocument();
			((LocalFileListAdapter) fileList.getModel()).reload();
			// The adapter is reloaded now, and the list refresh is posted to run after the next
			// layout.
			FileManagerList list = fileList;
			list.post(new ListRefreshRunnable(list, (byte) 1));

			getPreferences(MODE_PRIVATE);
			// Sets the "CalcTape" preference when a package of that exact name is installed; the
			// flag is never cleared here.
			for (ApplicationInfo ai : getPackageManager().getInstalledApplications(0)) {
				if (ai.packageName.equals("com.calctape")) {
					SharedPreferences.Editor thisEditor = getPreferences(MODE_PRIVATE).edit();
					thisEditor.putBoolean("CalcTape", true);
					thisEditor.apply();
				}
			}

			// Coming back from request 1 or with a pending refresh, a visible keyboard is rebuilt;
			// resumeRequested is used up, while pendingKeyboardRefresh also restores the keyboard
			// and is then cleared.
			if (pendingKeyboardRefresh || resumeRequested) {
				// Back from the key editor or the settings (request 1): a visible keyboard is rebuilt, so
				// the keys and key options changed there show. A hidden one comes back (below) built anew.
				if (editor.getKeyboardState() != KeyboardState.NO_KEYBOARD_VISIBLE) editor.createKeyboard();
				resumeRequested = false;
			}
			if (pendingKeyboardRefresh) {
				editor.restoreKeyboard();
				pendingKeyboardRefresh = false;
			}

			// The expired state is shown once: the static flag is cleared, and bit 0x4 in the mask
			// shared with showEvalReminderIfNeeded keeps the dialog from appearing again, for
			// example mask 3 becomes 7.
			if (CalcTapeApp.trialExpired) {
				CalcTapeApp.trialExpired = false;
				SharedPreferences etp = getSharedPreferences(AppPrefs.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
				String key = getString(2131951756);
				int mask = etp.getInt(key, 0);
				if ((mask & 0x4) == 0) {
					etp.edit().putInt(key, mask | 0x4).apply();
					PromoManager.getInstance().markShown(1);
					Analytics.getInstance().logEvent("eval_expired");

					MessageDialog mb = new MessageDialog(this);
					mb.setTitle(2131951830);
					mb.message = getString(2131951829) + getPendingFilesNote(2131951828);
					mb.setNegativeButton(R.string.not_now, null);
					mb.setPositiveButton(2131951700, new DialogClickListener2(this, (byte) 5));
					mb.showConfirm();
				}
			}
		}

		// A pending restart in landscape clears all cookies and relaunches this activity in a new,
		// cleared task, which ends the current one.
		if (ViewUtils.restartPending && CalcTapeApp.getOrientationType() == Configuration.ORIENTATION_LANDSCAPE) {
			ViewUtils.restartPending = false;
			CookieManager.getInstance().removeAllCookies(null);
			Intent intent = new Intent(this, CalcTapeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	/**
	 * A theme change made while stopped reloads the theme state and recreates the activity.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		if (CalcTapeApp.hasThemeChanged()) {
			CalcTapeApp.reloadThemeState();
			recreate();
		}
	}

	/**
	 * On regaining focus the main toolbar is updated to the keyboard state, which may have changed
	 * while another window had focus.
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && editor != null) {
			CalcTapeToolbar toolbarK1 = (CalcTapeToolbar) super.findViewById(R.id.toolbar);
			if (toolbarK1 != null) {
				KeyboardHelper.updateToolbarForKeyboard(toolbarK1, editor.getKeyboardState());
			}
		}
	}

	/**
	 * Prints the tape: the flag is committed synchronously first, so onCreate detects a kill
	 * during the print dialog. The calc library's HTML gets print colors and a header with file
	 * name, date and time, and is printed through a WebView. Any exception clears the flag and
	 * shows the error dialog.
	 */
	public void printDocument(View view) {
		try {
			preferences.edit().putBoolean("print_in_progress", true).commit();

			WebView webView = new WebView(this);

			webView.setWebViewClient(new PrintWebViewClient(this));

			CalcLibHolder holder = CalcLibHolder.instance;
			String whtml = ((CalcTapeLib) holder.calcLib).getHtmlText();
			// The print palette is active only for the color substitution; ThemeColors is reloaded
			// right after for the screen.
			ThemeColors.usePrintPalette();
			// Each placeholder gets a color from the hex string without its first two alpha
			// digits: 0xFF336699 becomes "ff336699", then "#336699". The percent hint uses the
			// comment color.
			whtml = whtml
					.replace("{{color-body}}", "#" + Integer.toHexString(ThemeColors.textColor).substring(2, 8))
					.replace("{{color-variable}}", "#" + Integer.toHexString(ThemeColors.variableColor).substring(2, 8))
					.replace("{{color-negative}}", "#" + Integer.toHexString(ThemeColors.negativeColor).substring(2, 8))
					.replace("{{color-comment}}", "#" + Integer.toHexString(ThemeColors.commentColor).substring(2, 8))
					.replace("{{color-percenthint}}", "#" + Integer.toHexString(ThemeColors.commentColor).substring(2, 8));

			Context printCtx = CalcTapeApp.currentActivity;
			ThemeColors.load(printCtx == null ? CalcTapeApp.getUiContext() : printCtx, CalcTapeApp.isDarkTheme());

			Date currentDate = new Date();
			DateFormat time;
			time = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			DateFormat date;
			date = DateFormat.getDateInstance(DateFormat.MEDIUM);

			// The page margins go into a @page rule; the header floats the file name right and the
			// medium date and time left, above a rule.
			whtml = "<html><head><style>@page { margin: 5% 5% 7% 10%; }</style></head><body>" +
					"<div>" +
					"<div style=\"float:right\">" + ((CalcTapeLib) holder.calcLib).getFileName() + "</div>" +
					"<div style=\"float:left\">" + date.format(currentDate) + " " + time.format
					(currentDate) + "</div>" +
					"</div><br><hr>" + whtml + "</body></html>";

			webView.loadDataWithBaseURL(null, whtml, "text/HTML", "UTF-8", null);
			PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
			// The job and the adapter take the file name from the shared calc library.
			PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(((CalcTapeLib) holder.calcLib).getFileName());
			printManager.print(getString(R.string.print_job_name) + " Document", printAdapter,
					new PrintAttributes.Builder().build());
		} catch (Exception e) {
			preferences.edit().putBoolean("print_in_progress", false).apply();
			e.getMessage();
			showErrorDialog();
		}
	}

	/**
	 * Returns an existing overlay unchanged; otherwise it adds a full-size view in 25 % black to
	 * the parent, whose touch listener mode 1 receives taps on the dimmed area.
	 */
	public final View getOrCreateOverlay(View existing, ViewGroup parent) {
		if (existing != null) return existing;
		View overlay = new View(parent.getContext());
		overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		overlay.setBackgroundColor(Color.parseColor("#40000000"));
		overlay.setOnTouchListener(new ViewTouchListener(this, (byte) 1));
		parent.addView(overlay);
		return overlay;
	}

	/**
	 * Posted so restoreFabPosition runs after the next layout, when the parent has its size;
	 * restoreFabPosition returns early while the size is zero.
	 */
	public final void scheduleFabPositionRestore() {
		if (fab != null) {
			fab.post(new ActionListener(this, (byte) 8));
		}
	}

	/**
	 * Counts the files in the documents folder that DocumentFileFilter mode 0 accepts; zero, or
	 * any error, gives "", otherwise the formatted message in a paragraph, for example three files
	 * give "<p>…3…</p>".
	 */
	public final String getPendingFilesNote(int messageResId) {
		int pending = 0;
		try {
			File[] calcFiles = AppStorage.getDocumentsDir()
					.listFiles(new DocumentFileFilter((byte) 0));
			if (calcFiles != null) pending = calcFiles.length;
		} catch (Exception e) { /* ignore */ }
		if (pending <= 0) return "";
		return "<p>" + String.format(getString(messageResId), Integer.valueOf(pending)) + "</p>";
	}

	/**
	 * Rounds density times dp, for example 14 dp at density 2.625 is 36.75 and becomes 37 px.
	 */
	public final int dpToPx(int dp) {
		return Math.round(getResources().getDisplayMetrics().density * dp);
	}

	/**
	 * Edit mode shows the edit toolbar instead of the main one, saves and remembers the document,
	 * disables printing and input, and dims the main area, toolbar area and side panel with
	 * overlays. Leaving edit mode removes the overlays and reopens the remembered document.
	 * panelsSwapped mirrors the mode and hides the FAB.
	 */
	public final void setEditMode(boolean show) {
		LinearLayout toolBar = (LinearLayout) super.findViewById(R.id.toolbar);
		LinearLayout middleBar = (LinearLayout) super.findViewById(R.id.toolbar_edit);
		toolBar.setVisibility(show ? View.GONE : View.VISIBLE);
		middleBar.setVisibility(show ? View.VISIBLE : View.GONE);
		// The deferred action on the edit bar runs after it has been laid out.
		if (show) {
			middleBar.post(new DeferredAction(this, middleBar, (byte) 2));
		}
		if (hintPopup != null && hintPopup.expanded)
			hintPopup.collapse();
		ViewGroup mainArea = (ViewGroup) super.findViewById(R.id.main_area);
		ViewGroup toolbarArea = (ViewGroup) super.findViewById(R.id.toolbar_area);
		ViewGroup sideArea = (ViewGroup) super.findViewById(R.id.drawer_panel);

		Editor ed = editor;
		// The path is taken after saving; lastDocumentPath is never cleared, so each later exit
		// from edit mode reopens that same document.
		if (show && ed != null) {
			ed.saveDocument();
			TapeFileRef dp = ed.getDocumentPath();
			if (dp != null) lastDocumentPath = dp.path;
		}

		ImageButton printBtn = (ImageButton) super.findViewById(R.id.print_button);
		if (printBtn != null) printBtn.setEnabled(!show);

		// applyInputFilters(false) sets the blocking filter, so the document cannot be typed into
		// while edit mode is on.
		applyInputFilters(!show);

		View existingToolbarOverlay = toolbarOverlay;
		// getOrCreateOverlay reuses overlays already present, so entering edit mode twice adds
		// none twice.
		if (show) {
			toolbarOverlay = getOrCreateOverlay(existingToolbarOverlay, toolbarArea);
			topOverlay = getOrCreateOverlay(topOverlay, mainArea);
			bottomOverlay = getOrCreateOverlay(bottomOverlay, sideArea);
		} else {
			if (existingToolbarOverlay != null) {
				toolbarArea.removeView(existingToolbarOverlay);
			}
			toolbarOverlay = null;
			if (topOverlay != null) {
				mainArea.removeView(topOverlay);
			}
			topOverlay = null;
			if (bottomOverlay != null) {
				sideArea.removeView(bottomOverlay);
			}
			bottomOverlay = null;
			if (ed != null && lastDocumentPath != null)
				ed.openDocument(new TapeFileRef(lastDocumentPath));
		}

		// updateFabVisibility reads panelsSwapped, so it is set before that call.
		panelsSwapped = show;
		if (ed != null)
			ed.updateKeyboardLines();
		updateFabVisibility();
	}

	/**
	 * Shows at most one start-up prompt, in this order: trial reminder, design invitation, trial
	 * offer, what's-new tip, then a tip and finally a rating request. It stops when the activity
	 * is finishing or the drawer is open in a layout without a sidebar. Any Throwable is ignored.
	 */
	public final void showStartupPromptsIfNeeded() {
		if (isFinishing()) return;
		if (!ViewUtils.hasSidebarLayout()) {
			DrawerLayout layout = drawerLayout;
			if (layout != null && layout.isDrawerOpen(Gravity.START)) {
				return;
			}
		}
		try {
			// at most one prompt per start, in this order
			if (!showEvalReminderIfNeeded() && !showModernDesignInviteIfNeeded() && !maybeShowTrialOffer()
					&& !showWhatsNewTip()) {
				TipManager tipManager;
				// The TipManager singleton is created lazily under the class lock, so concurrent
				// callers share one instance.
				synchronized (TipManager.class) {
					tipManager = TipManager.instance;
					if (tipManager == null) {
						tipManager = new TipManager(CalcTapeApp.getUiContext());
						TipManager.instance = tipManager;
					}
				}
				// The rating request is asked for only when no tip was shown.
				if (!tipManager.maybeShowTip(this, editor)) {
					ReviewPromptManager.getInstance().maybeRequestReview(this);
				}
			}
		} catch (Throwable e) { /* ignore */ }
	}

	/**
	 * Chooses the document to open. Intent data with a ".calc" name is copied into the documents
	 * folder, unless it is a file URI already inside it, and then reported in a dialog. Without
	 * data, licensed users get the last tape file, default "/ScratchPad.calc", and others the
	 * scratchpad. Afterwards the read-only mode, filters, FAB and undo buttons are updated and the
	 * periodic task is posted.
	 */
	public final void openIntentDocument() {
		Intent intent = getIntent();
		boolean readOnly = false;
		TapeFileRef docToOpen;
		// A SEND intent carries its document as a stream; it then takes the same path as VIEW data.
		if (intent != null && intent.getData() == null && Intent.ACTION_SEND.equals(intent.getAction())) {
			// The stream extra becomes the data and is removed, so a second call does not convert
			// it again.
			intent.setData(intent.getParcelableExtra(Intent.EXTRA_STREAM));
			intent.removeExtra(Intent.EXTRA_STREAM);
		}

		if (intent != null && getIntent().getData() != null) {
			Intent dataIntent = getIntent();
			Uri data = dataIntent.getData();
			String scheme = data.getScheme();
			// Without a valid license the scratchpad opens and the incoming data is dropped.
			if (!CalcTapeApp.checkLicense(Boolean.TRUE, -1)) {
				docToOpen = TapeFileRef.ofScratchPad();
			} else {
				docToOpen = TapeFileRef.ofScratchPad();
				// Only content and file URIs are imported; other schemes leave docToOpen at the
				// scratchpad.
				if ("content".equals(scheme) || "file".equals(scheme)) {
					String filename = ExportUtils.getDisplayName(this, data);

					if (filename != null && filename.toLowerCase().endsWith(".calc")) {
						try {
							ContentResolver contentResolver = getContentResolver();
							boolean writeToInternal = true;

							// A file URI already inside the documents folder is opened in place.
							// Everything else is copied into the documents folder first.
							if ("file".equals(scheme) &&
									dataIntent.getData().getEncodedPath().startsWith(AppStorage.getDocumentsDir().getAbsolutePath()))
								writeToInternal = false;

							// Copied documents get a sanitized name, while a document opened in
							// place keeps its name.
							String safeName = writeToInternal
									? ColorUtilsBase.sanitizeFileName(this, ExportUtils.stripCalcExtension(filename)) + ".calc"
									: filename;
							TapeFileRef internalFileName = new TapeFileRef("/".concat(safeName));

							if (writeToInternal) {
								try (InputStream is = contentResolver.openInputStream(data)) {
									if (is == null) throw new IOException("InputStream is null");
									String baseName = ExportUtils.stripCalcExtension(safeName);
									int idx = 0;
									// Collisions add a counter: "Budget.calc" taken tries "Budget
									// (1).calc", then "Budget (2).calc", until a name is free.
									while (editor.getFileSystemHelper().exists(internalFileName)) {
										internalFileName = new TapeFileRef(baseName + " (" + ++idx + ").calc");
									}
									ExportUtils.writeFileAtomically(internalFileName.toFile(),
											new TaskDispatcher(is, (byte) 8));
								}
							}

							docToOpen = internalFileName;
							String simpleName = stripDocumentPath(filename);
							String dstName = stripDocumentPath(docToOpen.path);
							// The dialog shows the renamed form when the shown names differ, for
							// example "Budget 1" imported as "Budget 1 (1)".
							String msg = !simpleName.equals(dstName)
									? String.format(getString(R.string.imported_renamed), simpleName, dstName)
									: String.format(getString(R.string.imported_as), dstName);
							MessageDialog mb = new MessageDialog(this);
							mb.setTitle(R.string.import_title);
							mb.setMessageText(msg);
							mb.setPositiveButton(android.R.string.ok, null);
							mb.timeoutSeconds = 5;
							mb.timeoutLabelId = 2131951675;
							mb.timeoutListener = null;
							mb.showConfirm();
						} catch (Exception e) {
							CommonUtils.logErrorWithThrowable("Cannot read external CalcTape file from email programm or file browser", e);
						}
					} else {
						// A missing name is shown as "" in the toast.
						ColorUtilsBase.showToast(R.color.toast_error, getString(R.string.not_a_calc_file, filename == null ? "" : filename));
					}
				}
			}
			// The data is cleared after use, so a later onResume does not import the same document
			// again.
			dataIntent.setData(null);
		} else if (CalcTapeApp.isLicensed()) {
			// The stored path is used as it is; there is no check that the file still exists.
			docToOpen = new TapeFileRef(preferences.getString(getString(R.string.pref_key_last_tape_file), "/ScratchPad.calc"));
		} else {
			docToOpen = TapeFileRef.ofScratchPad();
		}

		// without a license only the scratchpad is editable
		if (!CalcTapeApp.isLicensed() && !docToOpen.isScratchPad()) {
			// Unlicensed users can edit only the scratchpad; any other document opens read-only.
			readOnly = true;
		}
		editor.setReadOnlyMode(readOnly);
		editor.openDocument(docToOpen);
		// Filters follow the read-only state after the document is open, and the FAB and undo
		// buttons are updated to match.
		applyInputFilters(!readOnly);
		updateFabVisibility();
		updateUndoRedoButtons();

		if (hintPopup != null && editor.getCalcPad() != null)
			hintPopup.calcLib = editor.getCalcPad();

		// Posted 60 seconds after each open; onPause removes it again.
		uiHandler.postDelayed(periodicTask, 60000L);
	}

	/**
	 * Restores the FAB from stored fractions of the parent size, measured as its inset from the
	 * end edge and from the bottom. A negative stored value, including the default -1, means no
	 * position and resets the translation. An unmeasured parent makes it return without changes.
	 */
	public final void restoreFabPosition() {
		if (fab == null) return;
		View parent = (FrameLayout) fab.getParent();
		if (parent == null || parent.getWidth() == 0 || parent.getHeight() == 0) return;

		float relX = preferences.getFloat(getString(R.string.key_fab_pos_x), -1f);
		float relY = preferences.getFloat(getString(R.string.key_fab_pos_y), -1f);

		if (relX < 0 || relY < 0) {
			fab.setTranslationX(0f);
			fab.setTranslationY(0f);
			return;
		}

		// Convert relative position to absolute pixels (RTL-aware)
		float targetInsetX = relX * parent.getWidth();
		// The stored values are fractions: relY 0.2 in a 2000 px tall parent gives a 400 px inset
		// from the bottom.
		float targetY = relY * parent.getHeight();

		// In right-to-left layouts the end edge is on the left, so the natural inset is measured
		// from the left and the sign of the offset is reversed.
		boolean isRTL = fab.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		float naturalX = isRTL ? fab.getLeft() : parent.getWidth() - fab.getRight();
		float naturalY = parent.getHeight() - fab.getBottom();

		// Example, left to right: parent 1000×2000, FAB right 960 and bottom 1900, relX 0.1 and
		// relY 0.2 give insets 100 and 400 against natural 40 and 100, so the FAB moves by -60 and
		// -300.
		float offsetX = isRTL ? (targetInsetX - naturalX) : -(targetInsetX - naturalX);
		float offsetY = -(targetY - naturalY);

		// Clamp to parent bounds
		float minTx = parent != null ? -fab.getLeft() : offsetX;
		// The translations are clamped between -left and width - right, and likewise vertically,
		// so the FAB stays fully inside the parent.
		float maxTx = parent != null ? parent.getWidth() - fab.getRight() : offsetX;
		offsetX = Math.max(minTx, Math.min(maxTx, offsetX));

		float minTy = parent != null ? -fab.getTop() : offsetY;
		float maxTy = parent != null ? parent.getHeight() - fab.getBottom() : offsetY;
		offsetY = Math.max(minTy, Math.min(maxTy, offsetY));

		fab.setTranslationX(offsetX);
		fab.setTranslationY(offsetY);
	}
	/**
	 * Memory mode of the keyboard's memory keys.
	 */
	public boolean memoryEnabled = false;

	/**
	 * Closes what is open on the screen: the document drawer, else the templates panel.
	 *
	 * @return false when nothing was open
	 */
	public final boolean handleBack() {
		// The drawer comes first: when both the drawer and the panel are open, one back press
		// closes only the drawer.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
			return true;
		}
		if (hintPopup != null && hintPopup.expanded) {
			hintPopup.collapse();
			return true;
		}
		return false;
	}

	/**
	 * Lays the screen out again after the keyboard was resized, and puts the FAB back in place.
	 */
	public final void refreshLayout() {
		super.findViewById(android.R.id.content).requestLayout();
		scheduleFabPositionRestore();
	}

	/**
	 * Returns the activity itself; callers use it to reach title methods such as setSubtitleText.
	 */
	public final CalcTapeActivity getTitleBar() {
		return this;
	}

	public final void setSubtitleText(String text) {
		TextView subtitle = (TextView) super.findViewById(R.id.status_subtitle);
		// Layouts without a subtitle view ignore the text.
		if (subtitle != null) subtitle.setText(text);
	}
}
