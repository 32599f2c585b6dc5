// Stand-in for Cloud Firestore's DocumentSnapshot: a private copy of one document's fields at one moment.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;

    @SuppressWarnings("unchecked")
    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = (Map<String, Object>) FirebaseFirestore.toPlain(data);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.toPlain(data);
    }

    /**
     * Takes the field name as one literal key; Firestore also reads dotted paths such as a.b.
     */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public <T> T get(String field, Class<T> type) {
        return FirebaseFirestore.toObject(get(field), type);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    /**
     * Gson maps the fields here; Firestore maps through getters, setters and annotations.
     */
    public <T> T toObject(Class<T> type) {
        return FirebaseFirestore.toObject(data, type);
    }
}
