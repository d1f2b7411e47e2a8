/* Stand-in for the Firebase Realtime Database, which is not served here (see README): the in-memory tree never cancels a read. */
package com.google.firebase.database;

public class DatabaseError {
}
