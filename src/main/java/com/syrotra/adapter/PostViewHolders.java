/*
 * Binds one post card in a recycler list and handles every tap on it through a single onClick
 * switch keyed by the clicked view's id. Each handler reads the current Post from the card's tag,
 * so the adapter must store that tag before any click arrives. Still images are shared or zoomed
 * straight from the displayed bitmap. Video and GIF posts must be on the device first: tapping an
 * undownloaded one starts a Download that swaps the progress and label views and sets the
 * downloading flag, which blocks sharing and opening until the download succeeds or fails. Most
 * actions wait for a WritePermissionCheck callback, and viewing actions also wait for an
 * interstitial ad callback before launching ZoomActivity or PlayerActivity.
 */
package com.syrotra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.syrotra.App;
import com.syrotra.database.Database;
import com.syrotra.entity.Post;
import com.syrotra.network.Download;
import com.syrotra.network.events.AdCustomListener;
import com.syrotra.network.events.OnDownloadListener;
import com.syrotra.permission.PermissionListener;
import com.syrotra.permission.WritePermissionCheck;
import com.syrotra.ui.MainActivity;
import com.syrotra.ui.OnMoreClickListener;
import com.syrotra.ui.PermissionActivity;
import com.syrotra.ui.PlayerActivity;
import com.syrotra.ui.ZoomActivity;
import com.syrotra.utils.ButtonPlus;
import com.syrotra.utils.Share;
import com.syrotra.utils.TextViewPlus;
import com.zueiraswhatsapp.R;

import java.io.File;
import java.io.IOException;

/**
 * The constructor wires every child view, and this holder is the click listener for the share,
 * WhatsApp, favorite, stop and image views.
 */
public class PostViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Source of the database and of the list, page, request type, tag and keyword passed to
     * ZoomActivity.
     */
    public PostListAdapter adapter;
    public CardView row;
    public ImageView postImage;
    public RelativeLayout icGIF;
    public RelativeLayout btnWhatsapp;
    public RelativeLayout toolbar;
    public RelativeLayout downloadContainer;
    public RelativeLayout downloadProgress;
    public RelativeLayout downloadLabel;
    public RelativeLayout timerVideo;
    public ProgressBar progress;
    public ButtonPlus btFavorite;
    public ButtonPlus btStopDownload;
    public ButtonPlus btShare;
    public TextView txtShares;
    public TextView txtFavorites;
    public TextView txtTags;
    public TextView txtSize;
    public TextView txtPostStatus;
    public TextView txtDuration;
    public TextView txtTitle;
    public TextViewPlus icWhatsapp;
    public RelativeLayout postIt;
    /**
     * The in-flight Download for this card. It stays assigned after it finishes, so stopDownload
     * also checks the downloading flag before using it.
     */
    Download download;
    public Share share;
    /**
     * Set only through setPost. onClick never reads it and uses the row's tag instead.
     */
    private Post post;
    /**
     * True from the moment a permitted download starts until onReady, onFail or stopDownload
     * clears it. While it is true, share and image taps on videos and GIFs return early.
     */
    private boolean downloading;
    /**
     * Cast to PermissionActivity for every permission check and to Activity in setResult, so it
     * must be an activity of that kind.
     */
    private Context context;


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Context is stored before Share is built further down, because Share receives getContext().
     * Reordering these lines would hand Share a null context.
     */
    public PostViewHolders(View itemView, Context context, PostListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        setDownloading(false);
        setContext(context);
        row = itemView.findViewById(R.id.cardview);
        // Long presses on both the card and the image go to the same OnMoreClickListener type,
        // each with its own instance bound to this holder.
        row.setOnLongClickListener(new OnMoreClickListener(this));

        postImage = itemView.findViewById(R.id.postImage);
        postImage.setOnLongClickListener(new OnMoreClickListener(this));
        postIt = itemView.findViewById(R.id.postIt);
        icGIF = itemView.findViewById(R.id.icGIF);
        btnWhatsapp = itemView.findViewById(R.id.btnWhatsapp);
        toolbar = itemView.findViewById(R.id.toolbar);
        downloadContainer = itemView.findViewById(R.id.downloadContainer);
        downloadProgress = itemView.findViewById(R.id.downloadProgress);
        downloadLabel = itemView.findViewById(R.id.downloadLabel);
        timerVideo = itemView.findViewById(R.id.timerVideo);
        progress = itemView.findViewById(R.id.progress);
        btFavorite = itemView.findViewById(R.id.btFavorite);
        btStopDownload = itemView.findViewById(R.id.btStopDownload);
        btShare = itemView.findViewById(R.id.btShare);
        txtShares = itemView.findViewById(R.id.txtShares);
        txtFavorites = itemView.findViewById(R.id.txtFavorites);
        txtTags = itemView.findViewById(R.id.txtTags);
        txtSize = itemView.findViewById(R.id.txtSize);
        txtPostStatus = itemView.findViewById(R.id.txtPostStatus);
        txtDuration = itemView.findViewById(R.id.txtDuration);
        txtTitle = itemView.findViewById(R.id.txtTitle);
        icWhatsapp = itemView.findViewById(R.id.icWhatsapp);
        btnWhatsapp.setOnClickListener(this);
        btShare.setOnClickListener(this);
        btFavorite.setOnClickListener(this);
        // Makes the image take taps so that postImage clicks reach the onClick switch.
        postImage.setClickable(true);
        postImage.setOnClickListener(this);
        btStopDownload.setOnClickListener(this);
        share = new Share(getContext());
        // In picker mode, Share's result listener forwards the produced file and MIME type to
        // setResult, which returns them through MainActivity and closes this activity.
        if (App.isPicker()) {
            share.setResultListener(share.new onResultListener() {
                @Override
                public void onResult(File file, String mimeType) {
                    setResult(file, mimeType);
                }
            });
        }
    }

    /**
     * Delegates to the adapter, so favorites are written to the same database the list uses.
     */
    public Database getDatabase() {
        return adapter.getDatabase();
    }


    public boolean isDownloading() {
        return downloading;
    }


    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }


    /**
     * Acts only when the flag is true and a download exists. Then it calls both stop and
     * cancel(true), clears the flag and shows the label again. If the flag is true but download is
     * null, nothing changes and the flag stays set.
     */
    public void stopDownload() {
        if (isDownloading()) {
            if (download != null) {
                download.stop();
                download.cancel(true);
                setDownloading(false);
                downloadProgress.setVisibility(View.GONE);
                downloadLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Fetched once per click and captured by every callback below, including callbacks that
        // run later.
        final EasyTracker easyTracker = EasyTracker.getInstance(getContext());
        switch (view.getId()) {
            case R.id.btStopDownload:
                stopDownload();
                break;
            case R.id.btShare:
            case R.id.btnWhatsapp:
                // Ignores share taps while this card is downloading.
                if (isDownloading()) return;
                // The post bound to this card. A missing tag would make the isVideo call below
                // fail.
                final Post sharedPost = (Post) row.getTag();
                if (!sharedPost.isVideo() && !sharedPost.isGIF()) {
                    // The bitmap is taken at click time from the image view. The cast needs the
                    // view to hold a BitmapDrawable at that moment.
                    final Bitmap bmp = ((BitmapDrawable) postImage.getDrawable()).getBitmap();
                    if (view.getId() == R.id.btnWhatsapp) {
                        // The event label is the post id turned into a string by concatenation
                        // with an empty string.
                        easyTracker.send(MapBuilder.createEvent("ui_action", "whatsapp_share", "" + sharedPost.getId(), null).build());
                        // Nothing is shared until execute reports the result. Sharing happens only
                        // in onPermissionGranted, and a denial shows a toast.
                        WritePermissionCheck check = new WritePermissionCheck((PermissionActivity) getContext());

                        check.setListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    share.whatsapp(bmp);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    easyTracker.send(MapBuilder.createException(new StandardExceptionParser(getContext(), null).getDescription(Thread.currentThread().getName(), e), false).build());
                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                            }
                        });
                        check.execute();

                    } else {
                        easyTracker.send(MapBuilder.createEvent("ui_action", "default_share", "" + sharedPost.getId(), null).build());
                        WritePermissionCheck check = new WritePermissionCheck((PermissionActivity) getContext());
                        check.setListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    share.share(bmp);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    easyTracker.send(MapBuilder.createException(new StandardExceptionParser(getContext(), null).getDescription(Thread.currentThread().getName(), e), false).build());

                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                            }
                        });
                        check.execute();

                    }

                } else {
                    // Videos and GIFs are shared from their downloaded file with no permission
                    // check. Undownloaded ones only get a toast asking for a download.
                    if (!sharedPost.isDownloaded()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.media_need_download), Toast.LENGTH_LONG).show();
                    } else {

                        if (view.getId() == R.id.btnWhatsapp) {
                            easyTracker.send(MapBuilder.createEvent("ui_action", "whatsapp_share", "" + sharedPost.getId(), null).build());
                            share.whatsapp(sharedPost.getDownloadedFile());
                        } else {
                            easyTracker.send(MapBuilder.createEvent("ui_action", "default_share", "" + sharedPost.getId(), null).build());
                            share.share(sharedPost.getDownloadedFile());
                        }
                    }
                }
                // Runs after every branch above, including the toast branch and the still-image
                // branches whose permission callbacks may not have fired yet.
                App.bitShare(sharedPost.getId());
                break;
            case R.id.postImage:
                final Post post = (Post) row.getTag();
                // The image view's tag must hold the item's index as an Integer. It is unboxed
                // here and sent to ZoomActivity as "current".
                final int current = (int) view.getTag();
                // Ad posts skip all media handling. They open their ad URL with ACTION_VIEW and
                // log the URL as the event label.
                if (!post.isAd()) {
                    if (!post.isVideo() && !post.isGIF()) {
                        ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
                        // A still image needs the permission first, then an interstitial.
                        // ZoomActivity opens only from onAdFailedToLoad or onAdClosed.
                        WritePermissionCheck check = new WritePermissionCheck((PermissionActivity) getContext());
                        check.setListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                App.showInterstitialAd(new AdCustomListener() {

                                    @Override
                                    public void onAdLeftApplication() {
                                        super.onAdLeftApplication();
                                        // Leaving the app through the ad only logs an event and
                                        // does not open the zoom screen.
                                        easyTracker.send(MapBuilder.createEvent("ad_action", "intersticial_inicio", "inicio", null
                                                ).build());
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        // Both ad outcomes build the same intent, so the zoom
                                        // screen gets the adapter's current list, page, request
                                        // type, tag and keyword plus this item's index.
                                        Intent zoom = new Intent(getContext(), ZoomActivity.class);
                                        zoom.putExtra("list", adapter.getList());
                                        zoom.putExtra("page", adapter.getPage());
                                        zoom.putExtra("current", current);
                                        zoom.putExtra("requestType", adapter.getRequestType());
                                        zoom.putExtra("tag", adapter.getTag());
                                        zoom.putExtra("keyword", adapter.getKeyword());

                                        getContext().startActivity(zoom);
                                    }

                                    @Override
                                    public void onAdClosed(boolean earlyClose) {
                                        Log.d("AD", "CLOSED");
                                        Intent zoom = new Intent(getContext(), ZoomActivity.class);
                                        zoom.putExtra("list", adapter.getList());
                                        zoom.putExtra("page", adapter.getPage());
                                        zoom.putExtra("current", current);
                                        zoom.putExtra("requestType", adapter.getRequestType());
                                        zoom.putExtra("tag", adapter.getTag());
                                        zoom.putExtra("keyword", adapter.getKeyword());

                                        getContext().startActivity(zoom);
                                    }
                                }, MainActivity.getInstance());
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                            }
                        });
                        check.execute();

                    } else {
                        // Opening or downloading a video or GIF is ignored while a download is in
                        // progress.
                        if (isDownloading()) return;

                        if (post.isDownloaded()) {
                            WritePermissionCheck check = new WritePermissionCheck((PermissionActivity) getContext());
                            check.setListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    App.showInterstitialAd(new AdCustomListener() {

                                        @Override
                                        public void onAdLeftApplication() {
                                            super.onAdLeftApplication();
                                            easyTracker.send(MapBuilder.createEvent("ad_action", "intersticial_inicio", "inicio", null
                                                    ).build());
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int i) {
                                            super.onAdFailedToLoad(i);
                                            // After a failed ad load the player always gets showAd
                                            // true.
                                            Intent start = new Intent(getContext(), PlayerActivity.class);
                                            start.putExtra("video", post);
                                            start.putExtra("showAd", true);
                                            getContext().startActivity(start);
                                        }

                                        @Override
                                        public void onAdClosed(boolean earlyClose) {
                                            Log.e("PLAYER", "INTENT");
                                            Intent start = new Intent(getContext(), PlayerActivity.class);
                                            start.putExtra("video", post);
                                            // After the ad closes, showAd is the inverse of
                                            // earlyClose. An early close passes false, and a
                                            // normal close passes true.
                                            start.putExtra("showAd", !earlyClose);
                                            getContext().startActivity(start);
                                        }
                                    }, MainActivity.getInstance());
                                }

                                @Override
                                public void onPermissionDenied() {
                                    Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                                }
                            });
                            check.execute();

                        } else {


                            WritePermissionCheck check = new WritePermissionCheck((PermissionActivity) getContext());
                            check.setListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    // The flag is set before the download starts, so repeated taps
                                    // during the download return early at the checks above.
                                    setDownloading(true);
                                    // The post is read again from the row tag when permission is
                                    // granted, which shadows the outer post. If the card was
                                    // rebound in the meantime, the newly bound post is the one
                                    // downloaded.
                                    Post post = (Post) row.getTag();
                                    downloadLabel.setVisibility(View.GONE);
                                    downloadProgress.setVisibility(View.VISIBLE);
                                    // Resets the bar so a retried download does not start from the
                                    // previous run's value.
                                    progress.setProgress(0);
                                    download = new Download();
                                    download.setPost(post);
                                    // The video URL is used for both videos and GIFs, since both
                                    // reach this branch.
                                    download.setUrl(post.getVideo());
                                    download.setListener(new OnDownloadListener() {
                                        @Override
                                        public void onReady(File f) {
                                            Log.d("r", "ready");
                                            setDownloading(false);
                                            downloadProgress.setVisibility(View.GONE);
                                            // On success both the progress and the label are
                                            // hidden and the flag is cleared, so the next tap goes
                                            // through the isDownloaded check again.
                                            downloadLabel.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onProgress(int prog) {
                                            Log.d("p", prog + "");
                                            // Each update forces the progress view visible and
                                            // passes the value straight to the ProgressBar. With
                                            // the bar's default maximum of 100, a value of 50
                                            // fills half of it.
                                            downloadProgress.setVisibility(View.VISIBLE);
                                            downloadLabel.setVisibility(View.GONE);
                                            progress.setProgress(prog);

                                        }

                                        @Override
                                        public void onFail() {
                                            Log.d("d", "FAIL");
                                            downloadProgress.setVisibility(View.GONE);
                                            downloadLabel.setVisibility(View.VISIBLE);
                                            setDownloading(false);
                                            // On failure the label is restored and the flag
                                            // cleared so the user can tap again, and
                                            // download.delete() is called on the failed download.
                                            download.delete();
                                        }
                                    });
                                    download.execute();

                                }

                                @Override
                                public void onPermissionDenied() {
                                    Toast.makeText(getContext(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                                }
                            });
                            check.execute();

                        }
                    }
                } else {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.getAdUrl())));
                    easyTracker.send(MapBuilder.createEvent("ui_action", "ad_click", post.getAdUrl(), null
                            ).build());

                }
                break;

            case R.id.btFavorite:

                final Post favoritePost = (Post) row.getTag();
                // The button's tag holds the current favorite state as a Boolean: true means the
                // post is a favorite now, so this tap removes it.
                boolean isFavorite = (boolean) view.getTag();
                ButtonPlus btFavorited = ((ButtonPlus) view);

                // The card image is looked up two parents above the button, so the layout must
                // keep postImage inside that grandparent.
                ImageView cardImage = ((View) view.getParent().getParent()).findViewById(R.id.postImage);
                if (isFavorite) {
                    // Removing a favorite updates the database, resets the button text and color,
                    // flips the tag to false and calls deleteFromDevice on the post, all with no
                    // permission check.
                    getDatabase().removeFavorite(favoritePost.getFavorite());
                    btFavorited.setText(getContext().getResources().getString(R.string.favorite_insert_label));
                    btFavorited.setTextColor(ContextCompat.getColor(context, R.color.colorGreen_boxoncool_material));
                    view.setTag(false);
                    favoritePost.deleteFromDevice();

                } else {
                    // Adding a favorite writes to the database and updates the button right away.
                    // The file is saved to the device only after the permission check grants
                    // access.
                    getDatabase().addFavorite(favoritePost.getFavorite());
                    btFavorited.setText(getContext().getResources().getString(R.string.favorite_delete_label));
                    btFavorited.setTextColor(ContextCompat.getColor(context, R.color.colorAccent_boxoncool_material));
                    view.setTag(true);
                    // The bitmap is captured on the click's thread before the worker thread
                    // starts. The same BitmapDrawable cast rule applies as for sharing.
                    final Bitmap bmp = ((BitmapDrawable) cardImage.getDrawable()).getBitmap();

                    new Thread() {
                        @Override
                        public void run() {

                            WritePermissionCheck check = new WritePermissionCheck((PermissionActivity) getContext());

                            check.setListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    try {
                                        favoritePost.saveOnDevice(bmp);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        easyTracker.send(MapBuilder.createException(new StandardExceptionParser(getContext(), null).getDescription(Thread.currentThread().getName(), e), false).build());
                                    }
                                }

                                // Unlike the other handlers, a denial here shows no toast. The
                                // favorite stays in the database with no saved file.
                                @Override
                                public void onPermissionDenied() {

                                }
                            });
                            check.execute();

                        }
                    }.start();
                }
                break;
        }


    }

    /**
     * Hands the file and MIME type to the MainActivity instance, then finishes this holder's
     * context as an Activity. Any exception from finish is caught and discarded.
     */
    public void setResult(File file, String mimeType) {
        MainActivity.getInstance().setResult(file, mimeType);
        Activity activity = (Activity) getContext();
        try {
            activity.finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns whatever setPost stored. onClick relies on the row's tag instead of this value.
     */
    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
