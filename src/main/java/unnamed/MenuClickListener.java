/*
 * Runs the action for a tapped popup-menu entry on the list item at position extra. Both variants
 * first map the clicked view id to an action and return at once on an unknown id, leaving the
 * popup open; otherwise they dismiss the popup. Variant 0 gates file actions on
 * CalcTapeApp.checkLicense, then either starts a CREATE_DOCUMENT request on the activity or acts
 * through the FileManagerList and its editor, asking in a MessageDialog before delete, rename and
 * export. Variant 1 builds rename or delete dialogs for a keyboard layout, and the listeners
 * attached to those dialogs make the change.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;


import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.activities.settings.KeyboardLayoutListView;
import de.welvelia.calctape.filemanager.FileManagerList;
import de.welvelia.calctape.jni.CalcTapeKeyboardLayout;

import java.io.File;

/**
 * Click handler whose behaviour depends on variant: 0 handles the file popup menu, 1 the keyboard
 * layout popup menu. The meaning of first
 * and second changes with it.
 */
public final class MenuClickListener implements View.OnClickListener {

  public final byte variant;
  public final Object first;
  public final Object second;
  /**
   * List position of the item the popup was opened for; it is passed to the adapter lookups and on
   * to the confirm listeners.
   */
  public final int extra;

  public MenuClickListener(Object first, Object second, int extra, byte variant) {
    this.variant = variant;
    this.first = first;
    this.second = second;
    this.extra = extra;
  }

  @Override
  public final void onClick(View view) {
    byte variant = this.variant;
    int position = this.extra;
    Object second = this.second;
    Object first = this.first;
    // A variant other than 0 or 1 matches no case, so the click does nothing.
    switch (variant) {

      case 0: {
        PopupWindow popupWindow = (PopupWindow) first;
        CalcTapeActivity calcTapeActivity = (CalcTapeActivity) second;
        int id = view.getId();
        // map the clicked popup entry to a file action
        int action = id == R.id.menu_load ? R.id.item_file_menu_open :
            id == R.id.menu_rename ? R.id.item_file_menu_rename :
                id == R.id.menu_delete ? R.id.item_file_menu_delete :
                    id == R.id.menu_export ? R.id.item_file_menu_share :
                        id == R.id.menu_import ? R.id.item_file_menu_import : 0;
        if (action == 0) {
          return;
        }
        popupWindow.dismiss();
        // The import action needs the pro license and the others the basic one; when checkLicense
        // returns false the click ends with the popup already dismissed.
        if (action == R.id.item_file_menu_import) {
          if (CalcTapeApp.checkLicense(true, R.string.lic_functionality_pro)) {
            TapeFileRef tapeFileRef = calcTapeActivity.fileList.adapter.getPathAt(position);
            calcTapeActivity.editor.saveDocument();
            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("application/vnd.calctape.calc");
            // Suggested name is the title plus .calc, so a file titled "Budget" is proposed as
            // "Budget.calc".
            intent.putExtra("android.intent.extra.TITLE", tapeFileRef.getTitle() + ".calc");
            // The picker returns only a destination, so the source file is kept on the activity
            // for when the result with request code 4 comes back.
            calcTapeActivity.pendingExportFile = tapeFileRef;
            calcTapeActivity.startActivityForResult(intent, 4);
            return;
          }
        } else {
          int fileAction = action;
          FileManagerList fileManagerList = calcTapeActivity.fileList;
          if (CalcTapeApp.checkLicense(true, R.string.lic_functionality_basic)) {
            TapeFileRef tapeFileRef = fileManagerList.adapter.getPathAt(position);
            // Each of these four actions checks fileExists first and, for a missing file, only
            // calls showFileMessage.
            if (fileAction == R.id.item_file_menu_open) {
              if (!fileManagerList.adapter.fileExists(tapeFileRef)) {
                fileManagerList.showFileMessage(tapeFileRef);
              } else {
                // The current document is saved so its edits are written before openDocument loads
                // the chosen file.
                fileManagerList.editor.saveDocument();
                fileManagerList.editor.openDocument(tapeFileRef);
                if (fileManagerList.onFileOpenedCallback != null) {
                  fileManagerList.onFileOpenedCallback.run();
                }
                if (!ViewUtils.hasSidebarLayout()) {
                  // Posting defers the ListRefreshRunnable until after this click handler has
                  // returned and the open has finished.
                  fileManagerList.post(new ListRefreshRunnable(fileManagerList, (byte) 2));
                }
              }
            } else if (fileAction == R.id.item_file_menu_delete) {
              if (!fileManagerList.adapter.fileExists(tapeFileRef)) {
                fileManagerList.showFileMessage(tapeFileRef);
              } else {
                MessageDialog builder = new MessageDialog(fileManagerList.getContext());
                builder.setTitle(R.string.confirm_delete_title);
                Object[] args = new Object[]{tapeFileRef.getTitle()};
                builder.setMessageText(fileManagerList.getContext().getString(R.string.confirm_delete_text, args));
                // Only the positive button's DeleteConfirmListener deletes, and it also gets the
                // position; the negative button has no listener.
                builder.setPositiveButton(17039370, new DeleteConfirmListener(fileManagerList, tapeFileRef, position));
                builder.setNegativeButton(17039360, null);
                builder.showNotice();
              }
            } else if (fileAction == R.id.item_file_menu_rename) {
              if (!fileManagerList.adapter.fileExists(tapeFileRef)) {
                fileManagerList.showFileMessage(tapeFileRef);
              } else {
                MessageDialog builder = new MessageDialog(fileManagerList.getContext());
                fileManagerList.editor.prepareDialog(builder);
                builder.setTitle(R.string.dlg_rename_file_title);
                builder.setMessageHtml(R.string.template_enter_file_name);
                EditText editText = new EditText(fileManagerList.getContext());
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editText.setImeOptions(1073741824);
                editText.setText((CharSequence) tapeFileRef.getTitle());
                editText.setSelection(editText.length());
                // Both NameInputFilter instances apply to every edit, variant 1 first and then 0,
                // in the order of the array.
                editText.setFilters(new InputFilter[]{new NameInputFilter((byte) 1), new NameInputFilter((byte) 0)});
                builder.setCustomView(editText);
                builder.setPositiveButton(17039370, null);
                builder.setNegativeButton(17039360, null);
                builder.showConfirm();
                // The button is fetched only after showConfirm has shown the dialog; its own click
                // listener then replaces the empty positive handler, so RenameClickListener
                // variant 0 handles the rename.
                builder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RenameClickListener(fileManagerList, editText, tapeFileRef, builder, (byte) 0));
              }
            } else if (fileAction == R.id.item_file_menu_share) {
              if (!fileManagerList.adapter.fileExists(tapeFileRef)) {
                fileManagerList.showFileMessage(tapeFileRef);
              } else {
                // The proposed export name starts from the title passed through stripCopySuffix.
                String baseName = ExportUtils.stripCopySuffix(tapeFileRef.getTitle());
                String scratchPadName = TapeFileRef.ofScratchPad().getTitle();
                String fileName = baseName;
                // find a name that is neither the scratch pad nor an existing file
                try {
                  int counter = 1;
                  // Keeps the first name that is not the scratch pad's title and has no .calc file
                  // in AppStorage.getDocumentsDir(). Example: base "Tape" with "Tape.calc" and
                  // "Tape (1).calc" present yields "Tape (2)".
                  for (File file = AppStorage.getDocumentsDir(); fileName.equals((Object) scratchPadName) || new File(file, fileName + ".calc").exists(); fileName = baseName + " (" + counter + ")", ++counter) {}
                } catch (Exception exception) { }
                MessageDialog builder = new MessageDialog(fileManagerList.getContext());
                fileManagerList.editor.prepareDialog(builder);
                builder.setTitle(R.string.dlg_export_to_title);
                builder.setMessageHtml(R.string.template_enter_file_name);
                EditText editText = new EditText(fileManagerList.getContext());
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editText.setImeOptions(1073741824);
                editText.setText((CharSequence) fileName);
                editText.setSelection(editText.length());
                editText.setFilters(new InputFilter[]{new NameInputFilter((byte) 1), new NameInputFilter((byte) 0)});
                builder.setCustomView(editText);
                builder.setPositiveButton(17039370, null);
                builder.setNegativeButton(17039360, null);
                builder.showConfirm();
                // Same setup as rename, but RenameClickListener runs as variant 1 here, with the
                // original file and the edited name field.
                builder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RenameClickListener(fileManagerList, editText, tapeFileRef, builder, (byte) 1));
              }
            }
          }
        }

        return;
      }

      case 1: {
        PopupWindow popupWindow = (PopupWindow) first;
        TaskDispatcher taskDispatcher = (TaskDispatcher) second;
        int id = view.getId();
        // Only rename maps to 1 and delete to 2; any other id returns before the popup is
        // dismissed.
        int action = id == R.id.menu_rename ? 1 :
            id == R.id.menu_delete ? 2 :
                0;
        if (action == 0) {
          return;
        }
        popupWindow.dismiss();
        // The dispatcher's target is the KeyboardLayoutListView, used both as Context for the
        // dialogs and for the list adapter lookup.
        KeyboardLayoutListView keyboardLayoutListView = (KeyboardLayoutListView) taskDispatcher.target;
        int initialPosition = KeyboardLayoutListView.initialPosition;
        CalcTapeKeyboardLayout calcTapeKeyboardLayout = (CalcTapeKeyboardLayout) keyboardLayoutListView.listView.getAdapter().getItem(position);
        if (action == 1) {
          String caption = calcTapeKeyboardLayout.getCaption();
          // Strips one leading tag for editing: "[USR] Numbers" becomes "Numbers", "[SYS] Basic"
          // becomes "Basic", and a null caption becomes an empty string.
          caption = caption == null ? "" : (caption.startsWith("[USR] ") ? caption.substring(6) : (caption.startsWith("[SYS] ") ? caption.substring(6) : caption));
          EditText editText = new EditText(keyboardLayoutListView);
          MessageDialog materialAlertBuilder = new MessageDialog(keyboardLayoutListView);
          materialAlertBuilder.setTitle(R.string.dlg_rename_keyboard_title);
          materialAlertBuilder.setMessageText("");
          editText.setText((CharSequence) caption);
          editText.setImeOptions(1073741824);
          materialAlertBuilder.setCustomView(editText);
          materialAlertBuilder.setPositiveButton(17039370, new RenameConfirmListener(keyboardLayoutListView, calcTapeKeyboardLayout, editText));
          materialAlertBuilder.setNegativeButton(17039360, null);
          // The watcher is added after setText, so filling in the current caption does not trigger
          // it; it also receives the dialog builder.
          editText.addTextChangedListener(new NameTextWatcher(keyboardLayoutListView, materialAlertBuilder));
          materialAlertBuilder.showConfirm();
        } else if (action == 2) {
          // Unlike rename, the delete prompt shows the raw caption with its tag prefix included.
          Object[] args = new Object[]{calcTapeKeyboardLayout.getCaption()};
          MessageDialog materialAlertBuilder = new MessageDialog(keyboardLayoutListView);
          materialAlertBuilder.setTitle(R.string.confirm_delete_title);
          materialAlertBuilder.setMessageText(keyboardLayoutListView.getString(R.string.confirm_delete_text, args));
          // DeleteConfirmAction receives the list position; the negative button has no listener.
          materialAlertBuilder.setPositiveButton(17039370, new DeleteConfirmAction(keyboardLayoutListView, position));
          materialAlertBuilder.setNegativeButton(17039360, null);
          materialAlertBuilder.showNotice();
        }
        return;
      }
    }
  }
}
