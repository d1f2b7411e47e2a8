/*
 * Reads and updates per-post favorite counters in Firebase Realtime Database, stored under
 * "favorite-count" with the post id as child key; references for "comments" and "comment-count"
 * are prepared alongside. Each method does a single-value read and acts only when Firebase calls
 * back, so results arrive asynchronously after the method has returned. incrementFavoriteCount
 * reads the current count and writes it plus one, or 1 when nothing is stored; favoriteCount
 * reports the stored value to an OnCountListener.
 */
package com.syrotra.database;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FirebaseComments {

    private DatabaseReference mCommentDatabase;
    private DatabaseReference mCommentCountDatabase;
    private DatabaseReference mFavoriteCountDatabase;

    public FirebaseComments(){
        mCommentDatabase = FirebaseDatabase.getInstance().getReference("comments");
        mCommentCountDatabase = FirebaseDatabase.getInstance().getReference("comment-count");
        mFavoriteCountDatabase = FirebaseDatabase.getInstance().getReference("favorite-count");
    }

    /**
     * Callback for favoriteCount: onReady receives the count, 0 when no value is stored, and
     * onError is called when the read is cancelled.
     */
    public abstract static class OnCountListener {
        public OnCountListener(){ }
        public abstract void onError();
        public abstract void onReady( int count );
    }

    public void incrementFavoriteCount( final int id ){
        mFavoriteCountDatabase.child(String.valueOf(id)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // The stored value is parsed from its string form and the incremented result
                    // written back: a stored 4 becomes "4", then 5 is written.
                    int count = Integer.valueOf( dataSnapshot.getValue().toString() );
                    mFavoriteCountDatabase.child( String.valueOf( id ) ).setValue( ++count );
                }
                else {
                    // A post with no counter yet starts at 1.
                    mFavoriteCountDatabase.child( String.valueOf( id ) ).setValue( 1 );
                }
            }

            // A cancelled read performs no write, so the counter stays unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * A null listener is allowed; the read still happens but its result is only logged.
     */
    public void favoriteCount( int id, OnCountListener listener ){
        mFavoriteCountDatabase.child( String.valueOf( id ) ).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("SUCCESS COUNT", dataSnapshot.toString() );
                int count = 0;
                if( dataSnapshot.getValue() != null ){
                    count = Integer.valueOf( dataSnapshot.getValue().toString() );
                }
                if( listener != null ){
                    listener.onReady( count );
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e("ERROR COUNT", error.toString() );
                if( listener != null ){
                    listener.onError();
                }
            }
        });
    }
}
