// Stand-in for Cloud Firestore's Transaction (see FirebaseFirestore.runTransaction): reads the
// in-memory store as it is and holds its writes until the transaction's function has returned.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    final List<Runnable> writes = new ArrayList<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference document) {
        return document.get().getResult();
    }

    public Transaction set(DocumentReference document, Map<String, Object> data) {
        writes.add(() -> document.set(data));
        return this;
    }

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }
}
