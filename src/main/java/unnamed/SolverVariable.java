/*
 * Solver variable holding a value, a rank and a group, plus a duplicate-free SolverRow listener
 * list that grows by doubling. Assigning a value or removing a row notifies each listener and then
 * empties the list. reset restores defaults for reuse, and variables order by rank.
 */
package unnamed;

import java.util.Arrays;

public final class SolverVariable implements Comparable {
    public float value;
    public boolean active;
    public int rank = -1;
    public boolean updated = false;
    public int groupId = -1;
    public int flags = 0;
    public final float[] values = new float[9];
    public final float[] backup = new float[9];
    public SolverRow[] listeners = new SolverRow[16];
    public int listenerCount = 0;
    public int tickCount = 0;
    public int type;

    public SolverVariable(int type) {
        this.type = type;
    }

    /**
     * A linear scan makes re-adding a known row a no-op; when full the array doubles, e.g. a 17th
     * distinct row grows 16 slots to 32.
     */
    public final void addListener(SolverRow row) {
        int i = 0;
        int count;
        SolverRow[] rows;
        for (; ; ) {
            count = this.listenerCount;
            rows = this.listeners;
            if (i >= count) {
                break;
            }
            if (rows[i] != row) {
                i++;
            } else {
                return;
            }
        }
        if (count >= rows.length) {
            rows = Arrays.copyOf(rows, rows.length * 2);
            this.listeners = rows;
        }
        int next = this.listenerCount;
        rows[next] = row;
        this.listenerCount = (next + 1);
    }

    /**
     * Finds the first match and shifts later entries left by one to keep order; an absent row
     * leaves the list as it was.
     */
    public final void removeListener(SolverRow row) {
        int count = this.listenerCount;
        int index = 0;
        for (; ; ) {
            if (index < count) {
                if (this.listeners[index] != row) {
                    index++;
                    continue;
                }
                break;
            }
            index = -1;
            break;
        }
        if (index != -1) {
            int last = count - 1;
            while (index < last) {
                SolverRow[] rows = this.listeners;
                int next = index + 1;
                rows[index] = rows[next];
                index = next;
            }
            this.listenerCount -= 1;
        }
    }

    /**
     * Sets type to 5 and nulls the used listener slots before zeroing the count; backup is zeroed
     * while values is left as it is.
     */
    public final void reset() {
        this.type = 5;
        this.flags = 0;
        this.rank = -1;
        this.groupId = -1;
        this.value = 0.0F;
        this.updated = false;
        int i = this.listenerCount;
        for (int j = 0; j < i; j++) {
            this.listeners[j] = null;
        }
        this.listenerCount = 0;
        this.tickCount = 0;
        this.active = false;
        Arrays.fill(this.backup, 0.0F);
    }

    @Override
    public final int compareTo(Object other) {
        // Orders by ascending rank, e.g. rank 2 against rank 5 gives -3.
        return this.rank - ((SolverVariable) other).rank;
    }

    /**
     * Stores the value and clears the group, then calls updateFromVariable on each listener
     * counted before the loop; the count is then zeroed, dropping any added meanwhile.
     */
    public final void update(Solver solver, float value) {
        this.value = value;
        this.updated = true;
        int i = this.listenerCount;
        this.groupId = -1;
        for (int j = 0; j < i; j++) {
            this.listeners[j].updateFromVariable(solver, this, false);
        }
        this.listenerCount = 0;
    }

    /**
     * Same pattern as update, but calls updateFromRow with the given row before dropping all
     * listeners.
     */
    public final void remove(Solver solver, SolverRow row) {
        int i = this.listenerCount;
        for (int j = 0; j < i; j++) {
            this.listeners[j].updateFromRow(solver, row, false);
        }
        this.listenerCount = 0;
    }

    public final String toString() {
        return "" + this.rank;
    }
}
