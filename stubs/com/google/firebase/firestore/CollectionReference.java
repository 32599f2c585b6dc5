// Stand-in for Cloud Firestore's CollectionReference: a collection of the in-memory store, queried as a whole.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String collection) {
        super(db, collection);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }
}
