/* Stand-in for the Firebase Realtime Database, which is not served here (see README): a small in-memory tree of values keyed by path. */
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    final Map<String, Object> values = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
