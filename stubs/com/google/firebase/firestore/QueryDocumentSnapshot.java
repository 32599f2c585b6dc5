// Stand-in for Cloud Firestore's QueryDocumentSnapshot: a DocumentSnapshot of a document in a query's result.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
