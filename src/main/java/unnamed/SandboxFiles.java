package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Staging of a restore. Each file (or whole directory) is first written to a staged copy beside
 * its target, so moving it into place never crosses file systems; finish() moves the staged
 * copies in and keeps what they replace. Closing a sandbox that was not committed puts the
 * replaced files back; staged and kept copies are removed in any case.
 */
public final class SandboxFiles implements Closeable {
    /** Targets handed out by toSandboxFile, in order. */
    public final ArrayList<File> targets = new ArrayList<>();
    /** Targets already moved into place by finish(). */
    public final ArrayList<File> placed = new ArrayList<>();
    public boolean committed = false;

    /**
     * @param filesDir the app's files folder (the restore's targets may also lie elsewhere)
     */
    public SandboxFiles(File filesDir) {
    }

    public File toSandboxFile(File target) {
        if (!targets.contains(target)) {
            targets.add(target);
            DragCallback.forceDelete(staged(target));
        }
        return staged(target);
    }

    public static File staged(File target) {
        return new File(target.getParentFile(), "." + target.getName() + ".restore");
    }

    public static File previous(File target) {
        return new File(target.getParentFile(), "." + target.getName() + ".previous");
    }

    public void finish() throws IOException {
        for (File target : targets) {
            File staged = staged(target);
            if (!staged.exists()) continue;
            File previous = previous(target);
            DragCallback.forceDelete(previous);
            if (target.exists() && !target.renameTo(previous))
                throw new IOException("Cannot move aside " + target);
            placed.add(target);
            if (!staged.renameTo(target))
                throw new IOException("Cannot move restored " + target);
        }
    }

    @Override
    public void close() {
        if (!committed) {
            for (int i = placed.size() - 1; i >= 0; i--) {
                File target = placed.get(i);
                DragCallback.forceDelete(target);
                if (previous(target).exists() && !previous(target).renameTo(target))
                    CommonUtils.logError("Backup: cannot put back " + target);
            }
        }
        for (File target : targets) {
            DragCallback.forceDelete(staged(target));
            DragCallback.forceDelete(previous(target));
        }
    }
}
