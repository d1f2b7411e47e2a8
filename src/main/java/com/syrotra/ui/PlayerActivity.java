/*
 * Plays one post's video or GIF, which another screen passes in as a serializable extra, and
 * offers share buttons and an optional interstitial ad at the end. onCreate reads the post and the
 * showAd flag, starts the ad load, wires the views and starts playback once the player is
 * prepared. GIF posts loop and pause or resume on touch. Regular videos get a MediaController and,
 * when they finish, show any loaded ad and then close the screen. The position field is written by
 * pause() and gifPlayPause(), saved with the instance state, and read back by play() and seek().
 */
package com.syrotra.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.syrotra.App;
import com.syrotra.entity.Post;
import com.syrotra.utils.ButtonPlus;
import com.syrotra.utils.Files;
import com.syrotra.utils.Strings;
import com.zueiraswhatsapp.R;

import java.io.File;

public class PlayerActivity extends PermissionActivity implements View.OnClickListener, View.OnTouchListener {

    MyVideoView playerView;
    MediaController vidControl;
    RelativeLayout postInfo, blockUI, shareContainer;
    /**
     * Post read from the "video" extra; every listener below reads it, so it must be set before
     * any of them fires.
     */
    Post video;
    /**
     * Playback offset in milliseconds, recorded on pause and used to resume.
     */
    int position = 0;
    //variables for ads
    boolean showAd = false;
    /**
     * Stays null until a load succeeds, and is reset to null at the start of each load.
     */
    InterstitialAd interstitial;


    RelativeLayout btGIF;
    ProgressBar loadingBar;
    Handler handler;
    int lastOrientation = 0;
    private TextView txtFavorites;
    private TextView txtShares;
    private ButtonPlus btFavorite;
    ImageButton icShare, icShareWhatsapp;
    TextView txtTitle;

    /**
     * Posted with a delay by showShareContainer to hide the share bar; it is removed from the
     * handler when the bar is closed by hand first.
     */
    private Runnable hide = new Runnable() {
        @Override
        public void run() {
            shareContainer.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);


        if (video != null) return;
        // Without extras there is no post to play, so the screen closes at once.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            video = (Post) b.getSerializable("video");
        } else {
            finish();
            return;
        }

        // Must be read before loadAd, which returns early while showAd is false.
        showAd = b.getBoolean("showAd", false);
        loadAd(getString(R.string.admob_intersticial_video_fim));
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        playerView = (MyVideoView) findViewById(R.id.playerView);
        postInfo = (RelativeLayout) findViewById(R.id.postInfo);
        blockUI = (RelativeLayout) findViewById(R.id.blockUI);
        btGIF = (RelativeLayout) findViewById(R.id.btGIF);
        shareContainer = (RelativeLayout) findViewById(R.id.shareContainer);
        icShare = (ImageButton) findViewById(R.id.icShare);
        icShareWhatsapp = (ImageButton) findViewById(R.id.icShareWhatsapp);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        btFavorite = (ButtonPlus) findViewById(R.id.btFavorite);
        txtShares = (TextView) findViewById(R.id.txtShares);
        txtFavorites = (TextView) findViewById(R.id.txtFavorites);

        if (!Strings.isEmpty(video.getTitle()))
            txtTitle.setText(video.getTitle());

        // Playback reads the local copy only: the set path, else the downloaded file.
        playerView.setVideoPath(video.getPath());
        playerView.setKeepScreenOn(false);
        // GIF posts get no playback controls; touches pause and resume them instead.
        if (!video.isGIF()) {
            vidControl = new MediaController(this);
            vidControl.setAnchorView(playerView);
            playerView.setMediaController(vidControl);
        }
        // The loading spinner stays visible until the player is prepared, and playback starts only
        // then.
        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                loadingBar.setVisibility(View.GONE);
                if (video.isGIF())
                    mp.setLooping(true);
                playerView.start();
            }
        });
        // GIF posts are set to loop in onPrepared, so only regular videos end the screen, showing
        // the interstitial first if one has loaded.
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!video.isGIF()) {
                    showAd();
                    finish();
                }
            }
        });
        playerView.requestFocus();
        icShare.setOnClickListener(this);
        icShareWhatsapp.setOnClickListener(this);
        playerView.setOnTouchListener(this);
        btGIF.setOnTouchListener(this);

        App.registerVideoViewing();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save var position for keeping current position when coming back from another activity
        outState.putInt("position", position);
        // Whether playback was running decides, on restore, between resuming with play() and only
        // seeking with seek().
        outState.putBoolean("playing", playerView.isPlaying());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //Restores current position when coming back from another activity
        position = savedInstanceState.getInt("position");
        if (savedInstanceState.getBoolean("playing"))
            play();
        else
            seek();
    }

    public void showAd() {
        // Does nothing when ads are removed, showAd was false, or the load has not finished or has
        // failed, since interstitial is then null.
        if (interstitial != null)
            interstitial.show(this);
    }

    public void loadAd(String adId) {
        if (App.isAdRemoved() || !showAd) return;

        AdRequest adRequest = new AdRequest.Builder().build();
        // Cleared first so that a stale ad cannot be shown while the new load is pending.
        interstitial = null;
        InterstitialAd.load(this, adId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitial = ad;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the current offset in position so that it can be saved and restored.
        pause();
    }

    //pause and play methods
    public void pause() {
        if (playerView != null) {
            position = playerView.getCurrentPosition();
            playerView.pause();
        }
    }

    public void seek() {
        if (playerView != null) {
            // Steps back half a second, clamped at zero: position 2000 seeks to 1500, and position
            // 300 seeks to 0.
            int seek = (position - 500) <= 0 ? 0 : (position - 500);
            playerView.seekTo(seek);
        }
    }

    public void play() {
        if (playerView != null) {
            playerView.requestFocus();
            // Unlike seek(), this resumes at the exact stored offset without stepping back.
            playerView.seekTo(position);
            if (playerView != null && !playerView.isPlaying())
                playerView.start();
        }
    }
    //fim pause and play

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playerView:
                showShareContainer();
            case R.id.icShare:
                // Shares the downloaded file, not the path the player was given.
                share(video.getDownloadedFile());
                break;
            case R.id.icShareWhatsapp:
                whatsapp(video.getDownloadedFile());
                break;
        }
    }

    public void share(File video) {
        // Nothing is shared if the file is not on disk.
        if (!video.exists()) return;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Files.uri(this, video));
        // Lets the receiving app read the content Uri it is handed.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_share));
        shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.txt_share));
        startActivity(Intent.createChooser(shareIntent, "Send"));
    }

    public void whatsapp(File video) {
        if (!video.exists()) return;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // Restricts the send to the one package named here instead of offering every app that
        // accepts video.
        shareIntent.setPackage("com.whatsapp");

        shareIntent.putExtra(Intent.EXTRA_STREAM, Files.uri(this, video));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_share));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_share));
        shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.txt_share));
        // If starting the chooser throws ActivityNotFoundException, a long toast is shown instead
        // of crashing.
        try {
            startActivity(Intent.createChooser(shareIntent, "Send"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.txt_whatsapp_not_faund), Toast.LENGTH_LONG).show();
        }
    }


    public void showShareContainer() {
        // Toggles the bar: opening it schedules hide after 4 * 1000 = 4000 ms, and closing it
        // cancels that pending hide so it cannot fire later.
        if (shareContainer.getVisibility() == View.GONE) {
            shareContainer.setVisibility(View.VISIBLE);
            handler = new Handler();
            handler.postDelayed(hide, 4 * 1000);
        } else {
            if (handler != null)
                handler.removeCallbacks(hide);
            shareContainer.setVisibility(View.GONE);
        }
    }

    public void gifPlayPause() {

        // Pausing records the offset and shows the btGIF overlay; resuming hides the overlay and
        // continues from where the player stopped.
        if (playerView.isPlaying()) {
            position = playerView.getCurrentPosition();
            playerView.pause();
            btGIF.setVisibility(View.VISIBLE);
        } else {
            playerView.start();
            btGIF.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.btGIF:
            case R.id.playerView:
                showShareContainer();
                if (video.isGIF())
                    gifPlayPause();
                break;
        }
        // Returning false leaves the event unconsumed, so the views still get their normal touch
        // handling.
        return false;
    }
}
