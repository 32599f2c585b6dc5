// Stand-in for Cloud Firestore's MetadataChanges (asked for by firebase-ui's FirestoreArray); the in-memory
// store has no metadata-only changes.
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE
}
