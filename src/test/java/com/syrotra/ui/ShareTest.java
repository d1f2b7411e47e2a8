/*
 * Checks sharing a News post from its card buttons and long-press menu, and reporting a post by
 * mail. setUp grants storage write permission, starts MainActivity on the News tab, and position()
 * and holder() pick a card of the wanted kind and scroll it into view. downloaded() is also used
 * by DownloadPlayerTest to prepare a post's downloaded file with metadata a decoder would report.
 * Shares are checked through the chooser intent the activity starts and through the server's share
 * hit counter.
 */
package com.syrotra.ui;

import static com.syrotra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.syrotra.App;
import com.syrotra.TestSupport;
import com.syrotra.adapter.PostViewHolders;
import com.syrotra.entity.Post;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Sharing a post from its card or its long-press menu, and reporting it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    MainActivity activity;
    BaseFragment news;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = MainScreenTest.start(null);
        news = MainScreenTest.tab(activity, 0);
    }

    /**
     * Returns the first post that is not a GIF and whose video flag matches the argument, so false
     * picks a still picture; fails the test if none is found.
     */
    int position(boolean video) {
        for (int i = 0; i < news.array.size(); i++)
            if (news.array.get(i).isVideo() == video && !news.array.get(i).isGIF()) return i;
        throw new AssertionError();
    }

    PostViewHolders holder(int position) {
        // The card may be off screen, so the list is scrolled before waiting for its view holder.
        news.getList().scrollToPosition(position);
        waitFor(() -> news.getList().findViewHolderForAdapterPosition(position) != null);
        return (PostViewHolders) news.getList().findViewHolderForAdapterPosition(position);
    }

    /** What a device's decoder would report for a downloaded file. */
    static void downloaded(Post post) throws Exception {
        File file = post.getDownloadedFile();
        // The parent folder is created first because the download folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes are enough for a non-empty file at the downloaded path.
            out.write(new byte[]{0, 0, 0, 24});
        }
        // Metadata is keyed by the file's Uri so lookups on that file report a video track.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // Maps the mp4 extension to video/mp4 so the share can find the file's MIME type.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    @Test
    public void pictureShareWritesShareJpgStartsTheChooserAndCountsTheShare() {
        int position = position(false);
        Post post = news.array.get(position);
        // The server's hit count is read first; one share must raise it by exactly one.
        int hits = TestSupport.server.hits(post.getId());
        holder(position).btShare.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // A plain share targets no package, so the chooser lists every app.
        assertNull(send.getPackage());
        // A picture share writes share.jpg into the download folder before sending it.
        assertTrue(new File(App.DOWNLOAD_PATH, "share.jpg").length() > 0);
        waitFor(() -> TestSupport.server.hits(post.getId()) == hits + 1);
    }

    @Test
    public void quickShareTargetsTheChosenPackageOrSaysNotFound() {
        // pref_shortcut "2" picks which app package the quick-share button targets.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_shortcut", "2").commit();
        PostViewHolders holder = holder(position(false));
        holder.btnWhatsapp.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());

        // checkActivities(true) makes starts fail when no activity resolves, which leads to the
        // "not found" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        holder.btnWhatsapp.performClick();
        assertEquals("The chosen app was not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoSharesOnlyOnceDownloaded() throws Exception {
        int position = position(true);
        Post post = news.array.get(position);
        PostViewHolders holder = holder(position);
        holder.btShare.performClick();
        // A video not yet downloaded only shows a toast and starts nothing.
        assertEquals("Download it before sharing", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        downloaded(post);
        holder.btShare.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The content Uri can be read back through the resolver and has the file's full length.
        assertEquals(post.getDownloadedFile().length(), activity.getContentResolver().openInputStream(stream).readAllBytes().length);
    }

    @Test
    public void deniedPermissionSharesNothing() {
        // With the permission denied, the share tap first requests it; a denied result shows a
        // toast, and the permission request is the only activity started.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        holder(position(false)).btShare.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressMenuSharesAndReports() {
        int position = position(false);
        Post post = news.array.get(position);
        int hits = TestSupport.server.hits(post.getId());
        PostViewHolders holder = holder(position);
        // A long press opens the popup menu; item 0 shares the picture and counts it.
        holder.row.performLongClick();
        clickMenu(0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        waitFor(() -> TestSupport.server.hits(post.getId()) == hits + 1);

        int gif = 0;
        while (!news.array.get(gif).isGIF()) gif++;
        for (int item = 0; item < 2; item++) {
            // The toast record is reset each time so each item must show the toast on its own.
            ShadowToast.reset();
            holder(gif).row.performLongClick();
            clickMenu(item);
            assertEquals("Download it before sharing", ShadowToast.getTextOfLatestToast());
        }

        holder.row.performLongClick();
        // Item 2 asks for a report; confirming the dialog starts a mail intent whose subject holds
        // the post id.
        clickMenu(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work posted by the dialog button runs before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(String.valueOf(post.getId())));
    }

    /** Taps an item of the popup menu that is showing, as a finger would. */
    static void clickMenu(int position) {
        ListView[] list = {null};
        // The popup is attached after the long press, so the helper waits until a list window
        // appears.
        waitFor(() -> (list[0] = popupList()) != null);
        list[0].performItemClick(null, position, list[0].getAdapter().getItemId(position));
    }

    static ListView popupList() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Scans windows from the last name back, finding the newest one first, and accepts a
        // ListView as the root's first child or one level below it.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
                View content = ((ViewGroup) root).getChildAt(0);
                if (content instanceof ListView) return (ListView) content;
                if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof ListView)
                    return (ListView) ((ViewGroup) content).getChildAt(0);
            }
        }
        return null;
    }
}
