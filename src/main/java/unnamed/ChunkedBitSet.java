/*
 * Bit index i sits in chunk i/64 at bit i%64, and each operation recurses down the chain, taking
 * 64 off the index per hop. getBit, setBit, insertBit and removeBit create missing chunks through
 * ensureNext, while clearBit and clearAll stop at the last chunk. insertBit and removeBit shift
 * the whole tail by one position, carrying bits across chunk boundaries.
 */
package unnamed;

// Bit set stored as 64-bit chunks, each chunk linking to the next one.
public final class ChunkedBitSet {
    public ChunkedBitSet next;
    public long bits = 0L;

    public final void clearBit(int index) {
        if (index >= 64) {
            ChunkedBitSet nextChunk = this.next;
            if (nextChunk != null) {
                nextChunk.clearBit(index - 64);
            }
            return;
        }
        this.bits &= ~(1L << index);
    }

    public final void clearAll() {
        this.bits = 0L;
        ChunkedBitSet nextChunk = this.next;
        if (nextChunk != null) {
            nextChunk.clearAll();
        }
    }

    /**
     * Counts set bits strictly below index, e.g. bits 0b1011 with index 3 masks with 0b111 and
     * gives 2; whole chunks before the target chunk add their full count.
     */
    public final int countBitsBelow(int index) {
        if (this.next == null) {
            if (index >= 64) {
                return Long.bitCount(this.bits);
            }
            long value = this.bits;
            long mask = 1L << index;
            return Long.bitCount(value & mask - 1L);
        }
        if (index < 64) {
            long value = this.bits;
            long mask = 1L << index;
            return Long.bitCount(value & mask - 1L);
        }
        long value = this.bits;
        return this.next.countBitsBelow(index - 64) + Long.bitCount(value);
    }

    public final void ensureNext() {
        if (this.next == null) {
            this.next = new ChunkedBitSet();
        }
    }

    public final boolean getBit(int index) {
        if (index >= 64) {
            this.ensureNext();
            return this.next.getBit(index - 64);
        }
        return (this.bits & (1L << index)) != 0L;
    }

    /**
     * Example: bits 0b101 with true inserted at 1 keeps the low part 0b1, shifts 0b100 up to
     * 0b1000, and setting bit 1 gives 0b1011.
     */
    public final void insertBit(int index, boolean value) {
        if (index >= 64) {
            this.ensureNext();
            this.next.insertBit(index - 64, value);
            return;
        }
        long current = this.bits;
        boolean lastBitSet = (Long.MIN_VALUE & current) != 0L;
        long mask = 1L << index;
        this.bits = current & (mask - 1L) | (current & ~(mask - 1L)) << 1;
        if (value) {
            this.setBit(index);
        } else {
            this.clearBit(index);
        }
        // carry the bit shifted out of this chunk into the next one
        if (lastBitSet || this.next != null) {
            // An existing next chunk is shifted even when the carry is zero, so later chunks keep
            // their positions.
            this.ensureNext();
            this.next.insertBit(0, lastBitSet);
        }
    }

    public final void setBit(int index) {
        if (index >= 64) {
            this.ensureNext();
            this.next.setBit(index - 64);
            return;
        }
        this.bits |= 1L << index;
    }

    public final boolean removeBit(int index) {
        if (index >= 64) {
            this.ensureNext();
            return this.next.removeBit(index - 64);
        }
        long mask = 1L << index;
        boolean wasSet = (this.bits & mask) != 0L;
        long cleared = this.bits &= mask ^ 0xFFFFFFFFFFFFFFFFL;
        // The cleared bit rotates into bit 63 as a zero, e.g. bits 0b1101 with index 2 removed
        // keeps 0b01, moves 0b1000 down to 0b100, and gives 0b101.
        this.bits = cleared & (mask -= 1L) | Long.rotateRight((mask ^ 0xFFFFFFFFFFFFFFFFL) & cleared, 1);
        ChunkedBitSet nextChunk = this.next;
        if (nextChunk != null) {
            // pull the first bit of the next chunk into the top of this one
            if (nextChunk.getBit(0)) {
                this.setBit(63);
            }
            this.next.removeBit(0);
        }
        return wasSet;
    }

    @Override
    public final String toString() {
        // Chunks print with the highest first, joined by "xx", and each chunk drops its leading
        // zeros.
        if (this.next == null) {
            return Long.toBinaryString(this.bits);
        }
        return this.next.toString() + "xx" + Long.toBinaryString(this.bits);
    }
}
