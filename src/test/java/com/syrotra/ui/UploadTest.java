/*
 * Robolectric tests that drive UploadActivity through a whole upload: the user picks a file from a
 * fake gallery, adds keywords, and sends it to the local test server, and the tests check the
 * screen, the posted JSON and the toasts. setUp starts the server, grants storage reading,
 * registers Gallery under the authority "gallery" and seeds the keyword database before it builds
 * the activity. tearDown stops the server. pick() plays the picker round trip: it appends a path
 * to Gallery.paths and returns a content Uri whose last segment is that path's index, which
 * Gallery.query turns back into the path.
 */
package com.syrotra.ui;

import static com.syrotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.JsonObject;
import com.syrotra.TestSupport;
import com.syrotra.database.Database;
import com.syrotra.entity.Keyword;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Upload a picture or video with keywords. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The device's gallery: answers the DATA column of the item a Uri names. */
    public static class Gallery extends ContentProvider {
        /**
         * The list is static and never cleared, so indexes keep rising across the tests of one
         * run. Entries may be null, in which case the DATA column answers null.
         */
        static final ArrayList<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        /**
         * The gallery is only read, so the other provider operations do nothing and answer null or
         * 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    ActivityController<UploadActivity> controller;
    UploadActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // The permission is granted before the activity is built, so it is already held when
        // setup() runs onCreate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Keyword stored = new Keyword("coffee");
        // "coffee" is the only seeded keyword that starts with "co", which is why the first test
        // expects exactly one suggestion for that prefix.
        new Database(RuntimeEnvironment.getApplication()).addKeywords(new ArrayList<>(Arrays.asList(stored, new Keyword("cat"))));
        controller = Robolectric.buildActivity(UploadActivity.class).setup();
        // recreate() swaps this instance, so tests that recreate must read controller.get() again.
        activity = controller.get();
    }

    /** Uploads add posts: the next test gets the server as its data file has it. */
    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Picks a file in the gallery, as the user would after tapping "choose". */
    void pick(File file) {
        activity.btChoosePicture.performClick();
        // This takes the intent the activity launched for a result, and the same intent is handed
        // back to receiveResult.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The path has to be in the list before the result is delivered, so that the index in the
        // Uri exists. A null file stores a null path, which models a picked item that has no file.
        Gallery.paths.add(file == null ? null : file.getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/media/" + (Gallery.paths.size() - 1))));
    }

    static File picture() throws Exception {
        File file = File.createTempFile("pick", ".png");
        // REPLACE_EXISTING is needed because createTempFile has already created the empty target
        // file.
        Files.copy(Paths.get("stubs/server/data/files/red.png"), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    @Test
    public void pickedPictureWithKeywordsIsSentAndKeptByTheServer() throws Exception {
        File file = picture();
        pick(file);
        assertEquals(file.getAbsolutePath(), activity.tempPath);
        assertEquals(View.GONE, activity.txtSelectView.getVisibility());
        // The cast requires the preview to be set as a bitmap drawable.
        assertEquals(160, ((android.graphics.drawable.BitmapDrawable) activity.imageViewer.getDrawable()).getBitmap().getWidth());

        activity.keywordAutoCompletionAdapter.getFilter().filter("co");
        // The filter runs asynchronously, so the count is polled until the single match arrives.
        waitFor(() -> activity.keywordAutoCompletionAdapter.getCount() == 1);
        assertEquals("coffee", activity.keywordAutoCompletionAdapter.getItem(0).toString());
        activity.completionView.addObject(new Keyword("coffee"));
        // "praça" is not in the database, so this token checks that a new keyword with a non-ASCII
        // letter is accepted and reaches the server intact.
        activity.completionView.addObject(new Keyword("pra\u00e7a"));
        // The main looper is idled so the token view's queued updates land before getKeywords
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("coffee, pra\u00e7a", activity.getKeywords());

        activity.btSend.performClick();
        waitFor(() -> activity.success.getVisibility() == View.VISIBLE);
        // Sending is asynchronous, so the progress text is read only once the success view shows.
        assertEquals("100%", activity.textProgress.getText().toString());
        JsonObject post = TestSupport.server.lastPost();
        assertEquals("coffee, pra\u00e7a", post.get("tags").getAsString());
        // 0 marks a picture here, and the video test expects 1.
        assertEquals(0, post.get("bit_video").getAsInt());
        // After a successful send the form resets: no picked path, and the "select" prompt is
        // shown again.
        assertNull(activity.tempPath);
        assertEquals(View.VISIBLE, activity.txtSelectView.getVisibility());

        activity.btSendMore.performClick();
        assertEquals(View.GONE, activity.overlay.getVisibility());
    }

    @Test
    public void pickedVideoShowsAFrameSendsAThumbnailAndPlaysOnTap() throws Exception {
        File video = File.createTempFile("pick", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The frame is registered for this file's path at time -1, so the activity's frame request
        // for the video gets this 32x24 bitmap, which the width check of 32 confirms.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), -1,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        pick(video);
        assertEquals(View.VISIBLE, activity.txtVideoView.getVisibility());
        assertEquals(32, ((android.graphics.drawable.BitmapDrawable) activity.imageViewer.getDrawable()).getBitmap().getWidth());

        activity.imageViewer.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        // The player intent is used to build a real PlayerActivity, and its video view's path must
        // be the picked file.
        PlayerActivity preview = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        assertEquals(video.getAbsolutePath(), shadowOf(preview.playerView).getVideoPath());

        activity.btSend.performClick();
        waitFor(() -> activity.success.getVisibility() == View.VISIBLE);
        assertEquals(1, TestSupport.server.lastPost().get("bit_video").getAsInt());
    }

    @Test
    public void failedUploadKeepsTheFormAndSaysSo() throws Exception {
        File file = picture();
        pick(file);
        // The second pick returns an item with a null path, and the next assertion shows that such
        // a pick does not replace the file already chosen.
        pick(null);
        assertEquals(file.getAbsolutePath(), activity.tempPath);
        // The server is stopped before sending so that the request fails.
        TestSupport.stopServer();
        activity.btSend.performClick();
        // The loading view going back to GONE marks the end of the failed attempt.
        waitFor(() -> activity.loading.getVisibility() == View.GONE);
        assertEquals("Sending failed, try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.success.getVisibility());
        assertEquals(file.getAbsolutePath(), activity.tempPath);
    }

    @Test
    public void nothingPickedOrOverTenMegabytesSendsNothing() throws Exception {
        // With nothing picked, send never shows the progress overlay.
        activity.btSend.performClick();
        assertEquals(View.GONE, activity.overlay.getVisibility());

        File big = File.createTempFile("big", ".png");
        Files.copy(Paths.get("stubs/server/data/files/red.png"), big.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        pick(big);
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // This is 10241 × 1024 = 10,486,784 bytes, one KiB over 10 × 1024 × 1024 = 10,485,760.
            // The file is grown after it is picked, so the size check must happen at send time.
            raf.setLength(10241L * 1024);
        }
        activity.btSend.performClick();
        assertEquals("The file is over 10 MB", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.overlay.getVisibility());
    }

    @Test
    public void pickedFileAndKeywordsSurviveRecreation() throws Exception {
        File file = picture();
        pick(file);
        activity.completionView.addObject(new Keyword("cat"));
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new one, so the state must pass through
        // the saved instance state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        UploadActivity recreated = controller.get();
        assertEquals(file.getAbsolutePath(), recreated.tempPath);
        assertEquals(View.GONE, recreated.txtSelectView.getVisibility());
        assertEquals("cat", ((Keyword) recreated.completionView.getObjects().get(0)).getKeyword());
        // Only the one token survives, with no duplicate added during restore.
        assertEquals(1, recreated.completionView.getObjects().size());
    }
}
