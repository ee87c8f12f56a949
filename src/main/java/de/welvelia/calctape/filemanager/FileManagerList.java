package de.welvelia.calctape.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.editor.Editor;

import unnamed.AppPrefs;
import unnamed.ButtonClickListener;
import unnamed.FileItemClickListener;
import unnamed.FileModel;
import unnamed.ListRefreshRunnable;
import unnamed.LocalFileListAdapter;
import unnamed.MessageDialog;
import unnamed.TapeFileRef;
import unnamed.ThemedContext;
import unnamed.ViewUtils;

/**
 * List of local tape files in the file manager drawer. setup must run before setSelected or
 * getModel, because the adapter is only created there.
 */
public class FileManagerList extends ListView {

    public static final int DEFAULT_INDEX;
    public final SharedPreferences preferences;
    public DrawerLayout drawerLayout;
    public Editor editor;
    public LinearLayout footerView;
    public Runnable onFileOpenedCallback;
    public LocalFileListAdapter adapter = null;

    static {
        DEFAULT_INDEX = 0;
    }

    public FileManagerList(Context context, AttributeSet attrs) {
        // The list is built on a themed wrapper of the context, while preferences are read through
        // the original context.
        super(new ThemedContext(context, CalcTapeApp.getThemeResId(false)), attrs);
        preferences = AppPrefs.getDefaultSharedPreferences(context);
    }

    public final void showFileMessage(TapeFileRef tapeFileRef) {
        // The last-tape preference is pointed at the scratchpad before the error dialog is shown,
        // so it no longer names the file that failed.
        preferences.edit().putString(getContext().getString(R.string.pref_key_last_tape_file), "/ScratchPad.calc").apply();
        MessageDialog errorMsgDialog = new MessageDialog(this.getContext());
        errorMsgDialog.setTitle(R.string.file_error);
        final Object[] formatArgs = new Object[] { tapeFileRef.getTitle() };
        String fileErrorMessage = this.getContext().getString(R.string.file_error_message, formatArgs);
        errorMsgDialog.setMessageText(fileErrorMessage);
        errorMsgDialog.setPositiveButton(android.R.string.ok, new ButtonClickListener(this, (byte) 1));
        errorMsgDialog.showAlert();
    }

    public FileModel getModel() {
        return adapter;
    }

    public void setOnFileOpenedCallback(Runnable runnable) {
        this.onFileOpenedCallback = runnable;
    }

    /**
     * Specify the selected file. Refreshes this view and updates the selection accordingly.
     * @param file The file to set
     */
    public void setSelected(TapeFileRef file) {
        adapter.setSelected(file);
        // The refresh is posted to run after the current UI pass instead of running inside this
        // call.
        post(new ListRefreshRunnable(this, (byte) 0));
    }

    /**
     * Shows the files.
     * @param editor The editor view
     */
    public void setup(Editor editor) {
        // Needs the view to be attached to a root containing these ids. The FileManagerView must
        // be a DrawerLayout, or the cast fails.
        View view = getRootView().findViewById(R.id.FileManagerView);
        this.drawerLayout = (DrawerLayout) view;
        this.editor = editor;
        this.footerView = getRootView().findViewById(R.id.FileManagerButtons);

        if (ViewUtils.hasSidebarLayout()) {
            View scrollView = getRootView().findViewById(R.id.File_Manager_Group);
            if (scrollView != null) {
                // 8dp converted to pixels, for example density 2.0 gives 16 px of top padding.
                final int extraPadding = (int)(getResources().getDisplayMetrics().density * 8);
                scrollView.setPadding(scrollView.getPaddingLeft(), extraPadding, scrollView.getPaddingRight(), scrollView.getPaddingBottom());
            }

            int screenHeight = this.getResources().getConfiguration().screenHeightDp;
            // On short tablet screens, below 500dp, the buttons move into the list as a
            // non-selectable footer and scroll with it. They are detached first because a view can
            // have only one parent. -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            if (this.footerView != null && screenHeight < 500) {
                ViewGroup footerParent = (ViewGroup)this.footerView.getParent();
                footerParent.removeView(this.footerView);
                AbsListView.LayoutParams footerLayoutParams = new AbsListView.LayoutParams(-1, -2);
                this.footerView.setLayoutParams(footerLayoutParams);
                this.addFooterView(this.footerView, null, false);
                ViewGroup.LayoutParams listLayoutParams = this.getLayoutParams();
                ((RelativeLayout.LayoutParams)listLayoutParams).removeRule(RelativeLayout.ABOVE);
                this.setLayoutParams(listLayoutParams);
            }
        }

        // The adapter is created and loaded here, before the click listener is attached.
        this.adapter = new LocalFileListAdapter(this.getContext());
        this.setAdapter(adapter);
        adapter.reload();

        this.setOnItemClickListener(new FileItemClickListener(this));
    }
}
