// Stand-in for Cloud Firestore's FirebaseFirestoreException: the error type handed to snapshot listeners
// (the in-memory store never fails, so nothing creates one).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
