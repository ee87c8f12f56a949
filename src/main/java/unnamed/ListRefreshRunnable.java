package unnamed;

import de.welvelia.calctape.filemanager.FileManagerList;

/**
 * Refreshes the drawer's file list after the current UI pass: 0 redraws the rows and scrolls to
 * the selected one, 1 marks the open document, 2 closes the drawer after a file was opened.
 */
public final class ListRefreshRunnable implements Runnable {
    public final FileManagerList list;
    public final byte kind;

    public ListRefreshRunnable(FileManagerList list, byte kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                list.invalidateViews();
                list.setSelection(list.adapter.selectedIndex);
                break;
            case 1:
                if (list.editor != null) list.setSelected(list.editor.getDocumentPath());
                break;
            default:
                if (list.drawerLayout != null) list.drawerLayout.closeDrawers();
                break;
        }
    }
}
