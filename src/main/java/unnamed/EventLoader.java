package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * kind chooses the branch in execute(). The types of first and second depend on which of the three
 * entry points is used.
 */
public final class EventLoader implements DatabaseFunction, GuardedSection {
    public final byte kind;
    public final Object first;
    public final Object second;

    public EventLoader(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public void onProductDetailsLoaded(BillingResponse result, UnknownFields response) {
        AppStorage appStorage = (AppStorage) this.first;
        BaseFragment baseFragment = ((PurchaseListener) this.second).fragment;
        List list = (List) response.detailsList;
        // Both failure and an empty list end in the same logging path, so get(0) below never sees
        // an empty list. The UI action is then posted with null details.
        if (result.responseCode != 0 || list.isEmpty()) {
            CommonUtils.logInfoBilling("Failed to load product details: " + result.debugMessage);
            for (UnfetchedItem item : (List<UnfetchedItem>) response.unfetchedList) {
                CommonUtils.logInfoBilling("Unfetched product " + item.productId + " (status " + item.statusCode + ")");
            }
            Activity activity = baseFragment.getHostActivity();
            // With no host activity, nothing is posted on either path.
            if (activity != null) {
                activity.runOnUiThread(new DeferredAction(baseFragment, null, (byte) 11));
                return;
            }
            return;
        }
        appStorage.payload = (mc0) list.get(0);
        CommonUtils.logInfoBilling("Product details loaded: " + ((mc0) appStorage.payload).f);
        mc0 productDetails = (mc0) appStorage.payload;
        Activity activity = baseFragment.getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(new DeferredAction(baseFragment, productDetails, (byte) 11));
        }
    }

    @Override
    public Object apply(Object obj) {
        EventStore store = (EventStore) this.first;
        EventContext context = (EventContext) this.second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        StoreConfig config = store.config;
        // Events of the context's own priority are loaded first. The other priorities only fill
        // whatever room is left in the batch.
        ArrayList events = store.loadEvents(database, context, config.loadBatchSize);
        // Fill the remaining batch with events of the other priorities.
        for (EventPriority priority : EventPriority.values()) {
            if (priority != context.priority) {
                // E.g. batch size 100 with 70 loaded asks the next priority for 30. Once the batch
                // is full, the loop stops.
                int remaining = config.loadBatchSize - events.size();
                if (remaining <= 0) {
                    break;
                }
                AppStorage builder = EventContext.builder();
                builder.setBackendName(context.backend);
                if (priority != null) {
                    builder.priority = priority;
                    builder.payload = context.extras;
                    events.addAll(store.loadEvents(database, builder.build(), remaining));
                } else {
                    ThrowHelper.throwNullPointer("Null priority");
                    return null;
                }
            }
        }
        HashMap hashMap = new HashMap();
        // Builds one clause for all loaded ids, e.g. "event_id IN (3,7,9)", so all metadata comes
        // from a single query.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int index = 0; index < events.size(); index++) {
            sb.append(((StoredEvent) events.get(index)).id);
            if (index < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor query = database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                // Keys are boxed Long from getLong. The lookup below also boxes a long, so the key
                // type has to stay Long for matches to work.
                Set set = (Set) hashMap.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(eventId, set);
                }
                set.add(new MetadataEntry(query.getString(1), query.getString(2)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            query.close();
        }
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            StoredEvent storedEvent = (StoredEvent) listIterator.next();
            long eventId = storedEvent.id;
            if (hashMap.containsKey(eventId)) {
                EventDataBuilder eventBuilder = storedEvent.event.toBuilder();
                for (MetadataEntry entry : (Set<MetadataEntry>) hashMap.get(eventId)) {
                    eventBuilder.addMetadata(entry.name, entry.value);
                }
                // Each event is replaced in place, so the list order is kept. Events without
                // metadata are left untouched.
                listIterator.set(new StoredEvent(eventId, storedEvent.context, eventBuilder.build()));
            }
        }
        return events;
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 2:
                Iterable<Long> iterable = (Iterable) this.second;
                EventStore store = (EventStore) ((UploadRunner) this.first).eventStore;
                // An empty id list returns before any statement is compiled.
                if (!iterable.iterator().hasNext()) {
                    return null;
                }
                store.getDatabase().compileStatement("DELETE FROM events WHERE _id in ".concat(EventStore.toIdList(iterable))).execute();
                return null;
            default:
                // Each map entry is a name-to-count pair, recorded as dropped with
                // DropReason.INVALID_PAYLOD.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    ((EventStore) ((UploadRunner) this.first).metricsStore).recordDropped(((Integer) entry.getValue()).intValue(), DropReason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }
}
