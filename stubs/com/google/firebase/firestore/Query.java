// Stand-in for Cloud Firestore's Query: equality / in filters and orderBy over one collection of the in-memory
// store (see FirebaseFirestore). As in Firestore, orderBy leaves out documents without the field, ties are
// ordered by document id, and numbers compare by value (1 equals 1L).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore db;
    final String collection;
    private final List<String> orderBy;
    private final List<String> filterFields;
    private final List<List<?>> filterValues;

    Query(FirebaseFirestore db, String collection) {
        this(db, collection, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    private Query(FirebaseFirestore db, String collection, List<String> orderBy, List<String> filterFields,
                  List<List<?>> filterValues) {
        this.db = db;
        this.collection = collection;
        this.orderBy = orderBy;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
    }

    /**
     * No index is needed here; Firestore fails a query that filters on one field and orders by
     * another unless a composite index exists.
     */
    public Query orderBy(String field) {
        Query q = copy();
        q.orderBy.add(field);
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return whereIn(field, Collections.singletonList(value));
    }

    /**
     * Any list is accepted here; Firestore throws for an empty list and caps how many values an in
     * filter may hold.
     */
    public Query whereIn(String field, List<?> values) {
        Query q = copy();
        q.filterFields.add(field);
        q.filterValues.add(new ArrayList<>(values));
        return q;
    }

    /**
     * The task is already complete when returned; Firestore's get() answers later, from the cache
     * or the server.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = results();
        return Tasks.forResult(new QuerySnapshot(docs, changes(new ArrayList<>(), docs)));
    }

    /** Delivers the result now and after every change of it, on the main thread. */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
                                                    EventListener<QuerySnapshot> listener) {
        boolean[] removed = {false};
        List<List<QueryDocumentSnapshot>> last = new ArrayList<>();
        ListenerRegistration registration = db.watch(() -> {
            List<QueryDocumentSnapshot> before = last.isEmpty() ? null : last.get(0);
            List<QueryDocumentSnapshot> now = results();
            List<DocumentChange> changes = changes(before == null ? new ArrayList<>() : before, now);
            if (before != null && changes.isEmpty()) return;
            last.clear();
            last.add(now);
            QuerySnapshot snapshot = new QuerySnapshot(now, changes);
            FirebaseFirestore.post(() -> {
                if (!removed[0]) listener.onEvent(snapshot, null);
            });
        });
        return () -> {
            removed[0] = true;
            registration.remove();
        };
    }

    private Query copy() {
        return new Query(db, collection, new ArrayList<>(orderBy), new ArrayList<>(filterFields),
                new ArrayList<>(filterValues));
    }

    private List<QueryDocumentSnapshot> results() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        synchronized (db) {
            Map<String, Map<String, Object>> all = db.collections.get(collection);
            if (all != null) {
                for (Map.Entry<String, Map<String, Object>> e : all.entrySet()) {
                    if (matches(e.getValue())) docs.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
                }
            }
        }
        docs.sort(order());
        return docs;
    }

    private boolean matches(Map<String, Object> data) {
        for (String field : orderBy) {
            if (!data.containsKey(field)) return false;
        }
        for (int i = 0; i < filterFields.size(); i++) {
            String field = filterFields.get(i);
            if (!data.containsKey(field)) return false;
            boolean any = false;
            for (Object value : filterValues.get(i)) any |= compare(data.get(field), value) == 0;
            if (!any) return false;
        }
        return true;
    }

    private Comparator<DocumentSnapshot> order() {
        return (a, b) -> {
            for (String field : orderBy) {
                int c = compare(a.get(field), b.get(field));
                if (c != 0) return c;
            }
            return a.getId().compareTo(b.getId());
        };
    }

    /** Null, booleans, numbers, strings, then anything else (equal only if equals()). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        // Firestore also orders arrays, maps and other types among themselves; here such values
        // only compare as equal or unequal.
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return Objects.equals(a, b) ? 0 : 1;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /**
     * The steps from before to now: removals, then additions and modifications in the new order, each index
     * counted on the list as the steps before it left it (the list stays sorted, so it ends equal to now).
     */
    private List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> now) {
        List<DocumentChange> changes = new ArrayList<>();
        List<QueryDocumentSnapshot> list = new ArrayList<>(before);
        for (QueryDocumentSnapshot doc : before) {
            if (indexOf(now, doc.getId()) < 0) {
                int old = indexOf(list, doc.getId());
                list.remove(old);
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, doc, old, -1));
            }
        }
        for (QueryDocumentSnapshot doc : now) {
            int old = indexOf(list, doc.getId());
            if (old >= 0 && Objects.equals(list.get(old).data, doc.data)) continue;
            if (old >= 0) list.remove(old);
            int index = -Collections.binarySearch(list, doc, order()) - 1;
            list.add(index, doc);
            changes.add(new DocumentChange(old < 0 ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED,
                    doc, old, index));
        }
        return changes;
    }

    private static int indexOf(List<QueryDocumentSnapshot> docs, String id) {
        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i).getId().equals(id)) return i;
        }
        return -1;
    }
}
