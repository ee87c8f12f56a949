/*
 * Holds a thread-safe set of listeners together with a volatile reference to the current activity.
 */
package unnamed;

import androidx.activity.ComponentActivity;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ActivityListenerRegistry {
    public final CopyOnWriteArraySet listeners;
    public volatile ComponentActivity activity;

    public ActivityListenerRegistry() {
        this.listeners = new CopyOnWriteArraySet();
    }
}
