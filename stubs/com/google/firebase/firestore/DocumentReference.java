// Stand-in for Cloud Firestore's DocumentReference: one document of the in-memory store (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    /**
     * Each task returned below is already complete, and set and delete change the store before
     * they return; Firestore's tasks complete later, once the cache or server has answered.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, db.read(collection, id)));
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Map<String, Object> data) {
        db.write(collection, id, (Map<String, Object>) FirebaseFirestore.toPlain(data));
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        db.write(collection, id, null);
        return Tasks.forResult(null);
    }

    /** Delivers the document now and after every change of it, on the main thread. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        boolean[] removed = {false};
        Object[] last = {this};  // anything that no stored value equals
        ListenerRegistration registration = db.watch(() -> {
            Map<String, Object> data = db.read(collection, id);
            if (Objects.equals(data, last[0])) return;
            last[0] = data;
            DocumentSnapshot snapshot = new DocumentSnapshot(id, data);
            FirebaseFirestore.post(() -> {
                if (!removed[0]) listener.onEvent(snapshot, null);
            });
        });
        return () -> {
            removed[0] = true;
            registration.remove();
        };
    }
}
