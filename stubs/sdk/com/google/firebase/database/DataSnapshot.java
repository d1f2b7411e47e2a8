/* Stand-in for the Firebase Realtime Database, which is not served here (see README): a small in-memory tree of values keyed by path. */
package com.google.firebase.database;

public class DataSnapshot {

    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + path.substring(path.lastIndexOf('/') + 1) + ", value = " + value + " }";
    }
}
