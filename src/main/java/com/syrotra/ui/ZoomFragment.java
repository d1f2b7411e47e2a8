/*
 * Shows one post full screen: its picture through Picasso, favourite and share buttons, and for
 * videos a size label that downloads the file and then plays it in place. The Post comes from the
 * arguments set by newInstance and is read in onCreateView; before that, setUserVisibleHint does
 * nothing. startPlayer assigns playerView and must run before createMediaController, which anchors
 * the controller to it; both run after a finished download and whenever a downloaded video becomes
 * visible, while leaving the page pauses playback and removes the controller. The downloading flag
 * and the download field tie startDownload, stopDownload and the download callbacks together.
 */
package com.syrotra.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.syrotra.database.Database;
import com.syrotra.entity.Post;
import com.syrotra.network.Download;
import com.syrotra.network.events.OnDownloadListener;
import com.syrotra.permission.PermissionListener;
import com.syrotra.permission.WritePermissionCheck;
import com.syrotra.utils.ButtonPlus;
import com.syrotra.utils.Strings;
import com.zueiraswhatsapp.R;

import java.io.File;
import java.io.IOException;

public class ZoomFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    Post post;
    View rootView;
    TouchImageView imageView;
    ProgressBar progress;
    RelativeLayout blockUI;
    RelativeLayout btGIF;
    RelativeLayout icGIF;
    RelativeLayout downloadContainer;
    RelativeLayout downloadProgress;
    RelativeLayout downloadLabel;
    RelativeLayout timerVideo;
    RelativeLayout postInfo;
    TextView txtSize;
    TextView txtDuration;
    TextView txtFavorites;
    TextView txtShares;
    ImageButton btStopDownload;
    private ButtonPlus btFavorite;
    MyVideoView playerView;
    MediaController vidControl;
    Download download;
    /**
     * True from a granted download start until it finishes, fails or is stopped.
     */
    private boolean downloading;
    /**
     * Kept from onCreateView for building the media controller later.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_zoom, container, false);
        // Needs the "post" argument that newInstance stores.
        post = (Post) getArguments().getSerializable("post");

        imageView = (TouchImageView) rootView.findViewById(R.id.touchImageView);
        blockUI = (RelativeLayout) rootView.findViewById(R.id.blockUI);
        btGIF = (RelativeLayout) rootView.findViewById(R.id.btGIF);
        icGIF = (RelativeLayout) rootView.findViewById(R.id.icGIF);
        downloadContainer = (RelativeLayout) rootView.findViewById(R.id.downloadContainer);
        downloadProgress = (RelativeLayout) rootView.findViewById(R.id.downloadProgress);
        downloadLabel = (RelativeLayout) rootView.findViewById(R.id.downloadLabel);
        timerVideo = (RelativeLayout) rootView.findViewById(R.id.timerVideo);
        postInfo = (RelativeLayout) rootView.findViewById(R.id.postInfo);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        txtSize = (TextView) rootView.findViewById(R.id.txtSize);
        txtDuration = (TextView) rootView.findViewById(R.id.txtDuration);
        btStopDownload = (ImageButton) rootView.findViewById(R.id.btStopDownload);
        txtFavorites = (TextView) rootView.findViewById(R.id.txtFavorites);
        txtShares = (TextView) rootView.findViewById(R.id.txtShares);
        btFavorite = (ButtonPlus) rootView.findViewById(R.id.btFavorite);
        // The heart glyph reflects the favourite state read at creation.
        btFavorite.setText(post.isFavorite() ? R.string.fa_heart : R.string.fa_heart_o);
        btFavorite.setOnClickListener(this);
        rootView.findViewById(R.id.btShare).setOnClickListener(this);

        // An exception thrown while starting the load is ignored so the rest of the view is still
        // built.
        try {
            Picasso.with(getActivity()).load(post.getPictureURL()).placeholder(R.drawable.holder).into(imageView);
        } catch (Exception e) {}

        btGIF.setOnTouchListener(this);

        // GIFs show their badge and no timer; everything else shows the timer and hides both GIF
        // views.
        if (post.isGIF()) {
            timerVideo.setVisibility(View.GONE);
            icGIF.setVisibility(View.VISIBLE);
        } else {
            timerVideo.setVisibility(View.VISIBLE);
            btGIF.setVisibility(View.GONE);
            icGIF.setVisibility(View.GONE);
        }

        if (post.isVideo()) {
            downloadContainer.setVisibility(View.VISIBLE);
            txtDuration.setText(post.getStringDuration());

            // A downloaded video needs no download box or duration row. Otherwise the size is
            // multiplied by 1024 before formatting, so a getFilesize() of 500 is passed as
            // 512,000.
            if (post.isDownloaded()) {
                downloadContainer.setVisibility(View.GONE);
                ((View)txtDuration.getParent()).setVisibility(View.GONE);
            } else {
                downloadLabel.setVisibility(View.VISIBLE);
                txtSize.setText(Strings.convertToStringRepresentation(post.getFilesize() * 1024));
            }
            // Only videos get click listeners for the picture, the stop button and the download
            // box.
            imageView.setOnClickListener(this);
            btStopDownload.setOnClickListener(this);
            downloadContainer.setOnClickListener(this);
        } else {
            downloadContainer.setVisibility(View.GONE);
            ((View)txtDuration.getParent()).setVisibility(View.GONE);
        }

        mContext = getContext();

        return rootView;
    }

    public Post getPost() {
        return post;
    }

    /**
     * Swaps the picture for the player on the local file at post.getPath(). When preparation ends,
     * GIFs loop and start at once; other videos start only when playIt is true, and otherwise are
     * moved to 100 ms and paused.
     */
    public void startPlayer(View view, final Boolean playIt) {
        downloadContainer.setVisibility(View.GONE);
        playerView = (MyVideoView) view.findViewById(R.id.playerView);
        playerView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        ((RelativeLayout)txtDuration.getParent()).setVisibility(View.GONE);

        playerView.setVideoURI(Uri.fromFile(new File(post.getPath())));
        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    // vidControl is null for GIFs and may not be created yet when preparation
                    // ends; the try lets the call pass either way.
                    vidControl.show();
                } catch (Exception ex) {}

                if (post.isGIF()) {
                    mp.setLooping(true);
                    playerView.start();
                    btGIF.setVisibility(View.GONE);
                } else {
                    mp.setLooping(false);
                    if (playIt) playerView.start();
                    else {
                        try {
                            playerView.seekTo(100);
                        } catch (Exception e) {}
                        playerView.pause();
                    }
                }
            }
        });

        playerView.setOnTouchListener(this);
    }

    /**
     * Needs playerView from startPlayer; called before it, this fails at requestFocus. GIFs get no
     * controller and only take focus.
     */
    public void createMediaController() {
        if (!post.isGIF()) {
            vidControl = new MediaController(mContext);
            vidControl.setAnchorView(playerView);
            playerView.setMediaController(vidControl);
            try {
                vidControl.show();
            } catch (Exception ex) {
            }
        }
        playerView.requestFocus();
    }

    /**
     * Hides and detaches the controller and clears the field; any exception is ignored so leaving
     * a page never throws here.
     */
    public void destroyMediaController() {
        try {
            if (vidControl != null)
                vidControl.hide();
            vidControl = null;
            if (playerView != null)
                playerView.setMediaController(null);
        } catch (Exception e) {}
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // post is null until onCreateView, so earlier calls are ignored. Only downloaded videos
        // react: showing the page rebuilds the player paused near its start, and hiding it pauses
        // playback, with the try covering a player never built.
        if (post != null && post.isVideo() && post.isDownloaded()) {
            if (isVisibleToUser) {
                startPlayer(rootView, false);
                createMediaController();
            } else {
                try { playerView.pause(); } catch (Exception ex) {}
                destroyMediaController();
            }
        }
    }

    public static ZoomFragment newInstance(Post post) {
        ZoomFragment f = new ZoomFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("post", post);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Null while no drawable is set; otherwise the image view's drawable must be a BitmapDrawable.
     */
    public Bitmap getBitmap() {
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        if (drawable == null) return null;
        return drawable.getBitmap();
    }

    public ZoomActivity getZoomActivity() {
        return (ZoomActivity) getActivity();
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // The touchImageView, downloadContainer and btStopDownload ids only arrive for videos, the
        // only posts whose views got these listeners.
        switch (view.getId()) {
            case R.id.btFavorite:
                addToFavorites();
                break;
            case R.id.btShare:
                getZoomActivity().doShare();
                break;
            case R.id.btStopDownload:
                stopDownload();
                break;
            case R.id.downloadLabel:
            case R.id.downloadContainer:
            case R.id.touchImageView:
                startDownload();
                break;
        }
    }

    /**
     * Toggles the favourite. Removing also deletes the post's copy on the device. Adding saves the
     * picture now in the image view on a new thread once write permission is granted, and a denial
     * saves nothing. The heart text, colour and tag show the new state.
     */
    public void addToFavorites() {
        Database database = new Database(getContext());
        if (getPost().isFavorite()) {
            database.removeFavorite(post.getFavorite());
            btFavorite.setText(getContext().getResources().getString(R.string.fa_heart_o));
            btFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.medium_gray));
            btFavorite.setTag(false);
            getPost().deleteFromDevice();
        } else {
            database.addFavorite(post.getFavorite());
            btFavorite.setText(getContext().getResources().getString(R.string.fa_heart));
            btFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.favorite_color));
            btFavorite.setTag(true);
            // The bitmap is taken here, before the thread starts, so the picture saved is the one
            // shown at the tap.
            final Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            new Thread() {
                @Override
                public void run() {
                    WritePermissionCheck wpc = new WritePermissionCheck((PermissionActivity) getContext());
                    wpc.setListener(new PermissionListener() {

                        @Override
                        public void onPermissionGranted() {
                            try {
                                post.saveOnDevice(bmp);
                            } catch (IOException e) {
                                // A write failure is only logged; the favourite stays added.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    });
                    wpc.execute();
                }
            }.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void stopDownload() {
        // Does nothing unless a download is running; afterwards the size label is back, so the
        // next tap starts a fresh download.
        if (isDownloading() && download != null) {
            download.stop();
            download.cancel(true);

            setDownloading(false);
            downloadProgress.setVisibility(View.GONE);
            downloadLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The download begins only after write permission is granted. A denial shows a notice. Taps
     * while a download runs are ignored.
     */
    public void startDownload() {
        if (isDownloading()) return;
        WritePermissionCheck wpc = new WritePermissionCheck((PermissionActivity) getActivity());
        wpc.setListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Progress restarts from zero for each attempt.
                downloadLabel.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.VISIBLE);
                progress.setProgress(0);

                setDownloading(true);
                download = new Download();
                download.setPost(post);
                download.setUrl(post.getVideo());
                download.setListener(new OnDownloadListener() {
                    @Override
                    public void onReady(File file) {
                        // A finished download goes straight to playback with controls.
                        setDownloading(false);
                        downloadProgress.setVisibility(View.GONE);
                        downloadLabel.setVisibility(View.GONE);
                        startPlayer(rootView, true);
                        createMediaController();
                    }

                    @Override
                    public void onProgress(int progr) {
                        progress.setProgress(progr);
                    }

                    @Override
                    public void onFail() {
                        // Failure brings back the size label so a tap can retry, and delete runs
                        // on this download before any new one is made.
                        setDownloading(false);
                        downloadProgress.setVisibility(View.GONE);
                        downloadLabel.setVisibility(View.VISIBLE);
                        download.delete();
                    }
                });
                download.execute();
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(getActivity(), R.string.notice_permission, Toast.LENGTH_LONG).show();
            }
        });
        wpc.execute();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * btGIF is shown while the GIF is paused and hidden while it plays.
     */
    public void gifPlayPause() {
        if (playerView.isPlaying()) {
            playerView.pause();
            btGIF.setVisibility(View.VISIBLE);
        } else {
            playerView.start();
            btGIF.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.playerView:
            case R.id.btGIF:
                if (post.isGIF()) gifPlayPause();
                break;
        }
        // Returning false leaves the touch unconsumed, so the view's own handling still runs; only
        // GIFs toggle playback here.
        return false;
    }
}
