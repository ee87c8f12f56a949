/*
 * Value object for one edit to a list of items: a kind code, a start position, a count and an
 * optional payload. Equality compares kind, start, count and payload, and treats single-step moves
 * as symmetric. toString prints kind codes 1, 2, 4 and 8 as add, rm, up and mv, and any other code
 * as ??.
 */
package unnamed;

/**
 * Holds a single adapter edit: its kind, start, count and payload.
 */
public final class ItemEdit {
    public byte kind;
    public int checkStart;
    public int count;
    public Object checkEnd;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ItemEdit)) {
            return false;
        }
        ItemEdit op = (ItemEdit) other;
        if (kind != op.kind)
            return false;
        // For kind 8, a move from 3 to 4 equals a move from 4 to 3. The swap applies only when the
        // positions differ by exactly one; a move from 3 to 5 must match field by field.
        if (kind == 8) {
            // a move of one position equals the reversed move
            if (Math.abs(checkStart - count) == 1 && count == op.checkStart && checkStart == op.count) {
                return true;
            }
        }
        if (checkStart != op.checkStart)
            return false;
        if (count != op.count)
            return false;
        // A null payload matches only a null payload.
        if (checkEnd != null) {
            return checkEnd.equals(op.checkEnd);
        }
        return op.checkEnd == null;
    }

    public int hashCode() {
        // The payload is left out of the hash, so edits that differ only in payload share a hash
        // value.
        int result = kind;
        result = 31 * result + checkStart;
        result = 31 * result + count;
        return result;
    }

    public String toString() {
        byte cmd = kind;
        String cmdName;
        if (cmd != 1) {
            if (cmd != 2) {
                if (cmd != 4) {
                    if (cmd != 8) {
                        cmdName = "??";
                    } else {
                        cmdName = "mv";
                    }
                } else {
                    cmdName = "up";
                }
            } else {
                cmdName = "rm";
            }
        } else {
            cmdName = "add";
        }
        // The identity-hash prefix tells apart distinct instances that carry the same values in
        // log output.
        return Integer.toHexString(System.identityHashCode((Object) this)) + "[" + cmdName + ",s:" + checkStart
                + "c:" + count + ",p:" + checkEnd + "]";
    }
}
