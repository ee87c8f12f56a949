/*
 * Fixed-capacity stack of reusable objects. push and release add on top and pop takes from the
 * top; adds beyond capacity are dropped.
 */
package unnamed;

public class ObjectPool {
    public int size;
    public final Object[] items;

    public ObjectPool() {
        // The default capacity is 256 slots.
        this.items = new Object[256];
    }

    public ObjectPool(int size) {
        // Capacity must be at least one.
        if (size <= 0) {
            ThrowHelper.throwIllegalArgument("The max pool size must be > 0");
            throw null;
        }
        this.items = new Object[size];
    }

    public Object pop() {
        if (this.size > 0) {
            int freeIndex = this.size - 1;
            Object[] items = this.items;
            Object object = items[freeIndex];
            // getClass() makes pop fail with a NullPointerException if the top slot holds null.
            object.getClass();
            // Clearing the slot means the pool no longer references the object it hands out.
            items[freeIndex] = null;
            this.size--;
            return object;
        }
        return null;
    }

    public void push(Object object) {
        if (this.size < this.items.length) {
            this.items[this.size] = object;
            this.size++;
        }
    }

    public boolean release(Object object) {
        // An identity scan over the filled slots, so release costs time proportional to size.
        for (int i = 0; i < this.size; i++) {
            if (this.items[i] == object) {
                ThrowHelper.throwIllegalState("Already in the pool!");
                return false;
            }
        }
        if (this.size < this.items.length) {
            this.items[this.size] = object;
            this.size++;
            return true;
        }
        // When the pool is full, release returns false and keeps nothing.
        return false;
    }
}
