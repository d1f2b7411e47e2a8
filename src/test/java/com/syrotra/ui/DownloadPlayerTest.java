/*
 * Drives the Video tab's cards and PlayerActivity under Robolectric. setUp grants storage write
 * permission, starts MainActivity and selects tab 3, and holder() waits until the list has bound a
 * view holder at a given position. One test taps a card to download its clip, compares the saved
 * bytes with the matching file under stubs/server/data/files, then taps again after
 * ShareTest.downloaded has prepared the file, which opens the player. The other tests cover
 * stopping or failing a download, the player's touch, share and completion handling, and the
 * interstitial step when no ad is available.
 */
package com.syrotra.ui;

import static com.syrotra.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.syrotra.App;
import com.syrotra.TestSupport;
import com.syrotra.adapter.PostViewHolders;
import com.syrotra.entity.Post;
import com.syrotra.network.events.AdCustomListener;
import com.zueiraswhatsapp.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** Download a video or GIF, play it, and the interstitial step that never blocks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPlayerTest {

    /**
     * JUnit builds a new test instance per test method, so setUp fills these again before every
     * test.
     */
    MainActivity activity;
    BaseFragment videos;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Granted before any tap so downloads write to storage at once instead of stopping at a
        // runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = MainScreenTest.start(null);
        // Index 3 is the "Video" tab, following the label order News, Top, GIF, Video, Random
        // checked in MainScreenTest.
        videos = MainScreenTest.tab(activity, 3);
    }

    PostViewHolders holder(int position) {
        // findViewHolderForAdapterPosition gives null until layout has bound that position, so the
        // test waits before casting.
        waitFor(() -> videos.getList().findViewHolderForAdapterPosition(position) != null);
        return (PostViewHolders) videos.getList().findViewHolderForAdapterPosition(position);
    }

    @Test
    public void tapDownloadsThenOpensThePlayerThroughTheInterstitialStep() throws Exception {
        PostViewHolders holder = holder(0);
        Post post = videos.array.get(0);
        assertEquals(View.VISIBLE, holder.downloadContainer.getVisibility());
        // The first tap on a card that is not yet downloaded starts the download and shows the
        // progress view.
        holder.postImage.performClick();
        assertTrue(holder.isDownloading());
        assertEquals(View.VISIBLE, holder.downloadProgress.getVisibility());
        // A second tap while the download runs does not cancel it: the test still expects the
        // complete file and 100% progress afterwards.
        holder.postImage.performClick();
        waitFor(() -> !holder.isDownloading());
        // The saved file is named after the post id, so a post with id 7 lands at
        // App.DOWNLOAD_PATH/7.mp4.
        File file = new File(App.DOWNLOAD_PATH, post.getId() + ".mp4");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/" + post.getId() + ".mp4").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(100, holder.progress.getProgress());
        assertEquals(View.GONE, holder.downloadLabel.getVisibility());

        // Writes the downloaded file and its decoder metadata so the next tap is treated as
        // opening a finished video.
        ShareTest.downloaded(post);
        holder.postImage.performClick();
        // getNextStartedActivity removes the intent it returns, so each check reads the next
        // launch in order.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(post.getId(), ((Post) player.getSerializableExtra("video")).getId());
        // Opening from a card asks the player to show the interstitial ad.
        assertTrue(player.getBooleanExtra("showAd", false));
    }

    @Test
    public void stopAndFailureOfferTheLabelAgain() {
        PostViewHolders holder = holder(0);
        holder.postImage.performClick();
        // The stop button cancels the running download and brings back the label in place of the
        // progress view.
        holder.btStopDownload.performClick();
        assertFalse(holder.isDownloading());
        assertEquals(View.VISIBLE, holder.downloadLabel.getVisibility());
        assertEquals(View.GONE, holder.downloadProgress.getVisibility());

        Post shown = videos.array.get(0);
        // The flags are flipped and the holder rebound by hand: a GIF post hides the download
        // label, a video post shows it.
        shown.bit_video = 0;
        shown.bit_gif = 1;
        videos.getList().getAdapter().onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.downloadLabel.getVisibility());
        shown.bit_video = 1;
        shown.bit_gif = 0;
        videos.getList().getAdapter().onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.downloadLabel.getVisibility());

        Post post = videos.array.get(1);
        // The second post's link is pointed at a file that does not exist, so its download fails;
        // afterwards the label is offered again and no file is left behind.
        post.setVideo(App.getAbsoluteLink("files/missing.mp4"));
        PostViewHolders failing = holder(1);
        failing.postImage.performClick();
        waitFor(() -> !failing.isDownloading());
        assertEquals(View.VISIBLE, failing.downloadLabel.getVisibility());
        assertFalse(post.getVideoFile().exists());
    }

    /**
     * Builds the player with the same extras a card tap sends, without going through the list.
     */
    static PlayerActivity player(Post post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("video", post).putExtra("showAd", true);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    static MotionEvent touch() {
        // Obtains an ACTION_DOWN at x 1, y 1 with down and event times 0 and no meta state.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
    }

    @Test
    public void playerPlaysLoopsGifsPausesOnTouchSharesAndClosesAtTheEnd() throws Exception {
        Post gif = videos.array.get(0);
        gif.bit_video = 0;
        gif.bit_gif = 1;
        PlayerActivity player = player(gif);
        // ShadowVideoView records the path and listeners the activity set, since Robolectric plays
        // no media.
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.playerView));
        assertEquals(gif.getVideoFile().getAbsolutePath(), video.getVideoPath());
        MediaPlayer mp = new MediaPlayer();
        // The prepared callback is fired by hand; for a GIF post it turns on looping and starts
        // playback.
        video.getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isLooping());
        assertTrue(player.playerView.isPlaying());

        player.onTouch(player.playerView, touch());
        assertFalse(player.playerView.isPlaying());
        assertEquals(View.VISIBLE, player.btGIF.getVisibility());
        assertEquals(View.VISIBLE, player.shareContainer.getVisibility());
        // Advancing the main looper by 4 seconds runs the delayed hide of the share bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, player.shareContainer.getVisibility());
        // A touch on the GIF button itself hides the button again.
        player.onTouch(player.btGIF, touch());
        assertEquals(View.GONE, player.btGIF.getVisibility());

        ShareTest.downloaded(gif);
        player.icShareWhatsapp.performClick();
        // The player wraps its send intent in a chooser, so the targeted intent is read from
        // EXTRA_INTENT; the stream is a content Uri.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        Post clip = videos.array.get(1);
        PlayerActivity videoPlayer = player(clip);
        ShadowVideoView clipView = shadowOf((android.widget.VideoView) videoPlayer.findViewById(R.id.playerView));
        clipView.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Completion of a non-GIF clip finishes the player.
        clipView.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(videoPlayer.isFinishing());

        // Started without a post extra, the player finishes right after setup.
        assertTrue(Robolectric.buildActivity(PlayerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void interstitialStepGoesStraightOnWithoutAnAd() {
        // A one-element array lets the anonymous listener record the callback.
        boolean[] failed = {false};
        App.loadInterstitialAd(activity);
        App.showInterstitialAd(new AdCustomListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failed[0] = true;
            }
        }, activity);
        // The failure callback must run before showInterstitialAd returns, since the flag is
        // checked with no wait.
        assertTrue(failed[0]);
        // The adGarrido view stays visible after the failed interstitial step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adGarrido).getVisibility());
    }
}
