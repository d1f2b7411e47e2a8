/* Stand-in for the Firebase Realtime Database, which is not served here (see README): a small in-memory tree of values keyed by path. */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
