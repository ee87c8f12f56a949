/*
 * Immutable holder of a pending task, an int result code and a task resolution.
 */
package unnamed;

public final class ResultHolder {
    public final int code;
    public final PendingTask value;
    public final TaskResolution resolution;

    public ResultHolder(PendingTask task, int res, TaskResolution resoutn) {
        code = res;
        resolution = resoutn;
        value = task;
    }
}
