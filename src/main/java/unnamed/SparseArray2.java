/*
 * Map from int keys to objects, kept in two parallel arrays. hostview holds the keys sorted
 * ascending, childview holds the values, and only the first childCount slots are live. put uses a
 * binary search over the live keys. It overwrites an existing key, reuses a DELETED slot at the
 * insertion point, or else grows both arrays and shifts later entries up one place.
 */
package unnamed;

import java.util.Arrays;

public final class SparseArray2 implements Cloneable {
   public int[] hostview;
   public Object[] childview;
   public int childCount;

   /**
    * Example: 40 bytes takes the first candidate of at least 40, which is 64 - 12 = 52, so the
    * capacity is 13.
    */
   public SparseArray2() {
      // Round the byte size up to the next (1 << n) - 12 step
      int bytes = 40;
      for (int shift = 4; shift < 32; ++shift) {
         int candidate = (1 << shift) - 12;
         if (40 <= candidate) {
            bytes = candidate;
            break;
         }
      }
      int capacity = bytes / 4;
      this.hostview = new int[capacity];
      this.childview = new Object[capacity];
   }

   public final void put(int index, Object value) {
      int[] hostView = this.hostview;
      // A negative result is treated as the bitwise complement of the insertion point.
      int slot = CommonUtils.binarySearchInts(this.childCount, index, hostView);
      if (slot >= 0) {
         this.childview[slot] = value;
      } else {
         slot = ~slot;
         // A DELETED value inside the live range is reused in place: no shift and no change to
         // childCount.
         if (slot >= this.childCount || this.childview[slot] != AnimatorUtils.DELETED) {
            if (this.childCount >= this.hostview.length) {
               // Growth example: childCount 13 needs 56 bytes, the first candidate is 128 - 12 =
               // 116, and the new capacity is 29.
               int bytes = (this.childCount + 1) * 4;
               for (int shift = 4; shift < 32; ++shift) {
                  int candidate = (1 << shift) - 12;
                  if (bytes <= candidate) {
                     bytes = candidate;
                     break;
                  }
               }
               int capacity = bytes / 4;
               this.hostview = Arrays.copyOf(this.hostview, capacity);
               this.childview = Arrays.copyOf(this.childview, capacity);
            }

            // Moves the entries from slot onwards up one place to open a gap, keeping the keys
            // sorted.
            if (this.childCount - slot != 0) {
               ArrayHelpers.copyInts(slot + 1, slot, this.childCount, this.hostview, this.hostview);
               ArrayHelpers.copyObjects(slot + 1, slot, this.childCount, this.childview, this.childview);
            }

            this.hostview[slot] = index;
            this.childview[slot] = value;
            ++this.childCount;
         } else {
            this.hostview[slot] = index;
            this.childview[slot] = value;
         }
      }
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      // Both arrays are copied, so later puts on either map leave the other alone. The value
      // objects themselves are shared.
      SparseArray2 copy = (SparseArray2)super.clone();
      copy.hostview = (int[])this.hostview.clone();
      copy.childview = (Object[])this.childview.clone();
      return copy;
   }

   @Override
   public final String toString() {
      if (this.childCount <= 0) {
         return "{}";
      } else {
         StringBuilder builder = new StringBuilder(this.childCount * 28);
         builder.append('{');

         for(int i = 0; i < this.childCount; ++i) {
            if (i > 0) {
               builder.append(", ");
            }

            int key = this.hostview[i];
            builder.append(key);
            builder.append('=');
            Object obj = this.childview[i];
            // A map that holds itself prints a marker, so toString doesn't recurse forever.
            if (obj != this) {
               builder.append(obj);
            } else {
               builder.append("(this Map)");
            }
         }

         builder.append('}');
         return builder.toString();
      }
   }
}
