package unnamed;

import android.view.View;
import android.widget.AdapterView;

import de.welvelia.calctape.filemanager.FileManagerList;

/**
 * A tap on a drawer row saves the open document and opens the tapped one; a file that is gone
 * gets the file message instead.
 */
public final class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final FileManagerList list;

    public FileItemClickListener(FileManagerList list) {
        this.list = list;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TapeFileRef ref = list.adapter.getPathAt(position);
        if (!list.adapter.fileExists(ref)) {
            list.showFileMessage(ref);
            return;
        }
        list.editor.saveDocument();
        list.editor.openDocument(ref);
        if (list.onFileOpenedCallback != null) list.onFileOpenedCallback.run();
        if (!ViewUtils.hasSidebarLayout()) list.post(new ListRefreshRunnable(list, (byte) 2));
    }
}
