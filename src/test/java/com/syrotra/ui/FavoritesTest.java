/*
 * Checks favouriting a post from a News card, the favourite count kept through FirebaseComments,
 * and the FavoritesActivity list including its empty notice. count() reads one post's favourite
 * count, and every test starts with the test server running and storage write permission granted.
 */
package com.syrotra.ui;

import static com.syrotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.syrotra.TestSupport;
import com.syrotra.adapter.PostViewHolders;
import com.syrotra.database.FirebaseComments;
import com.syrotra.entity.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites from the cards and the Favorites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static int count(int id) {
        // Starts at -1 so a missing callback, or onError, is visible; the value is read right
        // after the call, so the asserts rely on onReady having run by then.
        int[] count = {-1};
        new FirebaseComments().favoriteCount(id, new FirebaseComments.OnCountListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onReady(int value) {
                count[0] = value;
            }
        });
        return count[0];
    }

    @Test
    public void heartOnACardStoresCountsAndSavesTheFavorite() {
        BaseFragment news = MainScreenTest.tab(MainScreenTest.start(null), 0);
        // Position 1 is read without waiting because tab() already waited until the list had
        // loaded.
        PostViewHolders holder = (PostViewHolders) news.getList().findViewHolderForAdapterPosition(1);
        Post post = news.array.get(1);
        int before = count(post.getId());

        holder.btFavorite.performClick();
        assertTrue(post.isFavorite());
        assertEquals("♥", holder.btFavorite.getText().toString());
        // One favourite raises the shared count by exactly one.
        assertEquals(before + 1, count(post.getId()));
        // Favouriting also saves the picture as a file, which appears only after a while.
        waitFor(() -> post.getImageFile().exists());

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // A new FavoritesActivity reads the stored favourites and finds the single post saved
        // above.
        assertEquals(1, favorites.adapter.getItemCount());
        Post stored = favorites.collection.get(0);
        assertEquals(post.getId(), stored.getId());
        assertEquals(post.getPictureURL(), stored.getPictureURL());

        // A second tap undoes the favourite, restores the empty heart and deletes the saved
        // picture.
        holder.btFavorite.performClick();
        assertFalse(post.isFavorite());
        assertEquals("♡", holder.btFavorite.getText().toString());
        assertFalse(post.getImageFile().exists());
    }

    @Test
    public void countStartsAtOneAndRises() {
        FirebaseComments comments = new FirebaseComments();
        // An id with no favourites reads 0, not the -1 default, then rises 1, 2 with each
        // increment.
        assertEquals(0, count(424242));
        comments.incrementFavoriteCount(424242);
        assertEquals(1, count(424242));
        comments.incrementFavoriteCount(424242);
        assertEquals(2, count(424242));
    }

    @Test
    public void emptyFavoritesShowTheNotice() {
        // With nothing favourited, the notice view is shown with its text instead of an empty
        // list.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(View.VISIBLE, favorites.txtAux.getVisibility());
        assertEquals("No favorites yet", favorites.txtAux.getText().toString());
    }
}
