package unnamed;

/**
 * A choice parked until the licence check allows it (kind 3): run() hands the position on.
 */
public final class PendingSelection implements Runnable {
    public final ChoiceCallback callback;
    public final int position;
    public final byte kind;

    public PendingSelection(ChoiceCallback callback, int position, byte kind) {
        this.callback = callback;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onChoice(position);
    }
}
