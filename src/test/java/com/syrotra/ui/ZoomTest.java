/*
 * Robolectric tests of ZoomActivity, the pager that shows posts one per page. The zoom is opened
 * either by tapping a picture on the main screen or by an intent carrying a post list, with extras
 * such as current, page, requestType and keyword. The tests check paging to the end loading more
 * posts, sharing through a chooser, video download and in-place playback, the favourite heart, and
 * TouchImageView pinch zoom. setUp starts the test server and grants storage writing, and the
 * tests reuse the MainScreenTest and SearchTest helpers to reach their starting screens.
 */
package com.syrotra.ui;

import static com.syrotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.syrotra.App;
import com.syrotra.TestSupport;
import com.syrotra.adapter.PostViewHolders;
import com.syrotra.entity.Post;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zoom pager. */
@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static ZoomActivity zoom(Intent intent) {
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
    }

    @Test
    public void tapOnAPictureOpensTheZoomAtItAndPagesOnToTheLast() {
        MainActivity main = MainScreenTest.start(null);
        BaseFragment news = MainScreenTest.tab(main, 0);
        int position = 1;
        while (news.array.get(position).isVideo() || news.array.get(position).isGIF()) position++;
        PostViewHolders holder = (PostViewHolders) news.getList().findViewHolderForAdapterPosition(position);
        holder.postImage.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ZoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getIntExtra("current", -1));
        // The test pins the extras the main list passes: the tapped position as "current", with
        // "page" 2 and "requestType" 1.
        assertEquals(2, intent.getIntExtra("page", -1));
        assertEquals(1, intent.getIntExtra("requestType", -1));

        ZoomActivity zoom = zoom(intent);
        assertEquals(position, zoom.pager.getCurrentItem());
        assertEquals(news.array.get(position).getId(), zoom.getCurrentFragment().getPost().getId());
        // The first page holds 20 posts. Moving to the last one, 19, loads more, and the count
        // reaches 36, so 16 are added.
        assertEquals(20, zoom.adapter.getCount());
        int gif = 0;
        while (!news.array.get(gif).isGIF()) gif++;
        zoom.pager.setCurrentItem(gif);
        // Page fragments get their views only after the pager settles, so the view is polled
        // before its buttons are read.
        waitFor(() -> zoom.getCurrentFragment().getView() != null);
        assertEquals(View.GONE, zoom.getCurrentFragment().btGIF.getVisibility());
        zoom.pager.setCurrentItem(19);
        waitFor(() -> zoom.adapter.getCount() == 36);
        zoom.pager.setCurrentItem(35);
        waitFor(() -> zoom.getCurrentFragment().getView() != null);
        assertEquals(36, zoom.adapter.getCount());

        zoom.doShare();
        // The share goes through a chooser, which carries the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(zoom).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());

        zoom.onBackPressed();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void keywordListLoadsItsNextPageAndNoPictureSharesNothing() {
        KeywordActivity results = SearchTest.keyword("about");
        waitFor(() -> results.adapter != null && !results.isLoading());
        // "current" 19 is the last of the first 20 results, so opening there should fetch the
        // keyword's next page up to 36.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class)
                .putExtra("list", new ArrayList<>(results.array)).putExtra("page", 2).putExtra("current", 19)
                .putExtra("requestType", 1).putExtra("keyword", "about");
        ZoomActivity zoom = zoom(intent);
        waitFor(() -> zoom.adapter.getCount() == 36);

        ZoomFragment fragment = zoom.getCurrentFragment();
        // With the drawable cleared there is no picture to share, so doShare must start no
        // activity.
        fragment.imageView.setImageDrawable(null);
        zoom.doShare();
        assertNull(shadowOf(zoom).getNextStartedActivity());
    }

    @Test
    public void videoPageDownloadsAndPlaysInPlaceAndTheHeartToggles() {
        MainActivity main = MainScreenTest.start(null);
        BaseFragment videos = MainScreenTest.tab(main, 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class)
                .putExtra("list", new ArrayList<>(videos.array)).putExtra("page", 2).putExtra("current", 0)
                .putExtra("requestType", 4);
        ZoomActivity zoom = zoom(intent);
        ZoomFragment page = zoom.getCurrentFragment();
        Post post = page.getPost();
        assertEquals(View.VISIBLE, page.downloadLabel.getVisibility());
        String video = post.getVideo();
        // The link is pointed at a file the server lacks, so the download fails. The label then
        // shows again, nothing is downloading, and no file is left behind.
        post.setVideo(App.getAbsoluteLink("files/missing.mp4"));
        page.imageView.performClick();
        waitFor(() -> page.downloadLabel.getVisibility() == View.VISIBLE);
        assertTrue(!page.isDownloading() && !post.getVideoFile().exists());
        post.setVideo(video);
        page.imageView.performClick();
        // A second tap while the download runs must keep the same download object rather than
        // start another.
        Object running = page.download;
        page.imageView.performClick();
        assertTrue(running == page.download);
        // The player view is created only once the download ends, so it is polled for both
        // non-null and visible.
        waitFor(() -> page.playerView != null && page.playerView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.imageView.getVisibility());
        assertTrue(post.getVideoFile().exists());

        View heart = page.getView().findViewById(R.id.btFavorite);
        heart.performClick();
        assertTrue(post.isFavorite());
        assertEquals("♥", ((android.widget.TextView) heart).getText().toString());
        heart.performClick();
        assertTrue(!post.isFavorite());
    }

    @Test
    public void pinchZoomsTheImage() {
        TouchImageView image = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        image.setImageBitmap(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        image.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, 150));
        // The pointer index 1 is shifted into the action, so this is the second finger going down.
        image.onTouchEvent(event(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        // The spread grows from 200 by 60 per move, to 260, 320, 380, 440 and 500, so the fingers
        // end 2.5 times as far apart as they began. The test only asks for a scale above 1.5.
        for (int i = 1; i <= 5; i++) image.onTouchEvent(event(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, 200 + 60 * i));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] > 1.5f);
    }

    /** Pointers placed symmetrically around (200, 200), spread apart by the given distance. */
    static MotionEvent event(long time, int action, int pointers, int spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits spread/2 left of 200 and pointer 1 sits spread/2 right. A spread of
            // 200 gives x = 100 and 300, and the lone first finger with spread 150 lands at 125.
            coords[i].x = 200 + (i == 0 ? -spread : spread) / 2f;
            coords[i].y = 200;
        }
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, and device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
