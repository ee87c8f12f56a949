package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Staging area of a restore. Files (or whole directories) are first written to a sandbox copy of
 * their target path; finish() moves them into place, keeping what they replace. Closing an
 * uncommitted sandbox puts the replaced files back; the sandbox is removed in any case.
 */
public final class SandboxFiles implements Closeable {
    public final File sandboxDir;
    public final File previousDir;
    /** Targets handed out by toSandboxFile, in order. */
    public final ArrayList<File> targets = new ArrayList<>();
    /** Targets already moved into place by finish(). */
    public final ArrayList<File> placed = new ArrayList<>();
    public boolean committed = false;

    public SandboxFiles(File filesDir) {
        this.sandboxDir = new File(filesDir, ".restore-sandbox");
        this.previousDir = new File(filesDir, ".restore-previous");
        deleteTree(sandboxDir);
        deleteTree(previousDir);
    }

    public File toSandboxFile(File target) {
        targets.add(target);
        return new File(sandboxDir, target.getAbsolutePath());
    }

    public void finish() throws IOException {
        for (File target : targets) {
            File staged = new File(sandboxDir, target.getAbsolutePath());
            if (!staged.exists() || placed.contains(target)) continue;
            File previous = new File(previousDir, target.getAbsolutePath());
            previous.getParentFile().mkdirs();
            if (target.exists() && !target.renameTo(previous))
                throw new IOException("Cannot move aside " + target);
            target.getParentFile().mkdirs();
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
                File previous = new File(previousDir, target.getAbsolutePath());
                deleteTree(target);
                if (previous.exists() && !previous.renameTo(target))
                    CommonUtils.logError("Backup: cannot put back " + target);
            }
        }
        deleteTree(sandboxDir);
        deleteTree(previousDir);
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }
}
