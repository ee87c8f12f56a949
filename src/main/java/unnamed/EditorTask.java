package unnamed;

import de.welvelia.calctape.editor.Editor;

/**
 * Runs one of two updates on the Editor, chosen by {@code kind}.
 */
public final class EditorTask implements Runnable {

  public final byte kind; // call selector

  public final Editor editor;

  public EditorTask(Editor editor, byte kind) {
    this.kind = kind;
    this.editor = editor;
  }

  @Override
  public final void run() {
    // Kind 0 updates decorations, and every other value updates error markers.
    switch (kind) {
      case 0: {
        editor.refreshDecorations();
        break;
      }
      default: {
        int DEFAULT_FLAGS = Editor.DEFAULT_FLAGS;
        editor.updateErrorMarkers();
        break;
      }
    }
  }
}
