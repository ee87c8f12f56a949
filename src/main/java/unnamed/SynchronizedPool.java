/*
 * Wraps ObjectPool's pop and release in one shared lock object, so these calls run one at a time
 * across threads.
 */
package unnamed;

public final class SynchronizedPool extends ObjectPool {
    public final Object lock = new Object();

    public SynchronizedPool(int size) {
        super(size);
    }

    @Override
    public final Object pop() {
        synchronized (this.lock) {
            return super.pop();
        }
    }

    @Override
    public final boolean release(Object object) {
        synchronized (this.lock) {
            return super.release(object);
        }
    }
}
