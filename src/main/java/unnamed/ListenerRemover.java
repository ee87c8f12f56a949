/*
 * Completion listener that unregisters itself from the finishing event's listener list and counts
 * down its group's pending items. When the count reaches zero, it runs the group's end callbacks
 * in list order and clears the active flag.
 */
package unnamed;

import java.util.ArrayList;

public final class ListenerRemover implements CompletionListener {
    public final PendingGroup owner;

    public ListenerRemover(PendingGroup f) {
        owner = f;
    }

    @Override
    public final void onCompleted(ListenerOwner event) {
        ArrayList listeners = event.listeners;
        int indexOf;
        if ((indexOf = listeners.indexOf(this)) >= 0) {
            // Nulling the slot rather than removing it keeps the list size and the other
            // listeners' positions unchanged.
            listeners.set(indexOf, null);
        }
        PendingGroup owner = this.owner;
        // last pending item finished: run the end callbacks
        if (--owner.pendingCount == 0) {
            ArrayList callbacks = owner.endCallbacks;
            // The size is read once, so callbacks added during this loop are not run in this pass.
            int size = callbacks.size();
            int idx = 0;
            while (idx < size) {
                Object callback = callbacks.get(idx);
                idx++;
                ((EndCallback) callback).run();
            }
            owner.active = false;
        }
    }
}
