/*
 * Lets the user pick one image or video from the device, tag it with keywords from a suggestion
 * list, and send it to the server. The picker result sets tempPath, which drives the preview, the
 * tap on the preview (pick again when nothing is chosen or for images, play for videos) and the
 * upload. upload checks the file, shows the loading overlay and hands the path, the keywords and,
 * for videos, a frame to Upload; its listener then switches to the success overlay or back to the
 * form. tempPath, the success state and the chosen keywords are saved across recreation and
 * restored in that order.
 */
package com.syrotra.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;

import com.tokenautocomplete.FilteredArrayAdapter;
import com.syrotra.database.Database;
import com.syrotra.entity.Keyword;
import com.syrotra.entity.Post;
import com.syrotra.network.Upload;
import com.syrotra.network.events.OnUploadListener;
import com.syrotra.utils.MoneyMaker;
import com.zueiraswhatsapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The overlay views work as a pair: overlay is the backdrop, and loading and success are panels
 * shown on it. Hiding overlay alone leaves each panel's own visibility as it was.
 */
@SuppressLint("NewApi")
public class UploadActivity extends AppCompatActivity implements View.OnClickListener{
    Button btSendMore;
    ImageView imageViewer;
    RelativeLayout overlay;
    RelativeLayout loading;
    RelativeLayout btChoosePicture, btSend;
    RelativeLayout success;
    RelativeLayout txtVideoView;
    TextView txtSelectView;
    TextView textProgress;
    Database database;
    KeywordCompletionView completionView;
    ArrayList<Keyword> collection;
    ArrayAdapter<Keyword> keywordAutoCompletionAdapter;
    ProgressBar progress;
    /**
     * Path of the chosen file on the device, or null when nothing is chosen; every preview, play
     * and upload step reads it.
     */
    String tempPath;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequence("filePath", tempPath);
        // The success flag is read from the panel's visibility, so recreating the activity after a
        // finished upload brings the panel back.
        outState.putBoolean("success", success.getVisibility() == View.VISIBLE);

        // getObjects is copied into an ArrayList because putSerializable needs a Serializable
        // value; each Keyword must also be serializable when the bundle is written.
        List<Keyword> all = completionView.getObjects();
        ArrayList<Keyword> toSave = new ArrayList<>();
        for (Keyword k : all) {
            toSave.add(k);
        }
        outState.putSerializable("keywords", toSave);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The path is restored before showImage, which reads it; a saved null leaves the preview
        // empty.
        tempPath = (String) savedInstanceState.getCharSequence("filePath");
        showImage();
        // Keywords are restored only when the success panel was not up, since a finished upload
        // had already cleared them through reset.
        if (savedInstanceState.getBoolean("success")) {
            showSuccessOverlay();
        } else {
            ArrayList<Keyword> keywords = (ArrayList<Keyword>) savedInstanceState.getSerializable("keywords");
            for (Keyword k : keywords) {
                completionView.addObject(k);
            }
        }
    }

    /**
     * Shows the file at tempPath in the viewer, decoded at full size, or a video's frame under the
     * video label. Does nothing when the path is null or the file no longer exists.
     */
    public void showImage() {
        if (tempPath != null) {
            File file = new File(tempPath);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (!isImage(tempPath)) {
                    bitmap = videoFrame(tempPath);
                    txtVideoView.setVisibility(View.VISIBLE);
                }
                imageViewer.setImageBitmap(bitmap);
                txtSelectView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        MoneyMaker.showBanner(this);
        database = new Database(this);
        // The keyword list is read once here; keywords added to the database later reach the
        // adapter only when the activity is created again.
        collection = database.getKeywordCollection();
        Keyword[] keywords = collection.toArray(new Keyword[collection.size()]);
        keywordAutoCompletionAdapter = new FilteredArrayAdapter<Keyword>(this, android.R.layout.simple_list_item_1, keywords) {
            @Override
            protected boolean keepObject(Keyword obj, String mask) {
                // Case-insensitive prefix match: mask "Ca" keeps "cats" and "Cat" but not "scat".
                mask = mask.toLowerCase();
                return obj.getKeyword().toLowerCase().startsWith(mask);
            }
        };
        completionView = (KeywordCompletionView)findViewById(R.id.searchView);
        completionView.setAdapter(keywordAutoCompletionAdapter);

        success = (RelativeLayout) findViewById(R.id.success);
        overlay = (RelativeLayout) findViewById(R.id.overlay);
        loading = (RelativeLayout) findViewById(R.id.loading);
        btChoosePicture = (RelativeLayout) findViewById(R.id.btChoosePicture);
        btSend = (RelativeLayout) findViewById(R.id.btSend);
        imageViewer = (ImageView) findViewById(R.id.imageViewer);
        progress = (ProgressBar) findViewById(R.id.progress);
        textProgress = (TextView) findViewById(R.id.textProgress);
        txtSelectView = (TextView) findViewById(R.id.txtSelectView);
        btSendMore = (Button) findViewById(R.id.btSendMore);
        txtVideoView = (RelativeLayout) findViewById(R.id.txtVideoView);

        // The four views share this activity as listener; onClick tells them apart by id.
        btChoosePicture.setOnClickListener(this);
        btSend.setOnClickListener(this);
        imageViewer.setOnClickListener(this);
        btSendMore.setOnClickListener(this);

        completionView.performBestGuess(false);
        completionView.allowCollapse(true);
        completionView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * Returns the form to its empty state: backdrop and loading panel hidden, no path, no preview,
     * no video label and no keyword tokens.
     */
    public void reset() {
        hideLoadingOverlay();
        hideOverlay();

        tempPath = null;
        imageViewer.setImageBitmap(null);
        txtSelectView.setVisibility(View.VISIBLE);
        txtVideoView.setVisibility(View.GONE);

        completionView.clear();
    }

    public String getKeywords() {
        return completionView.getString();
    }

    /**
     * Hides only the backdrop; loading and success keep their own visibility and show again the
     * next time the backdrop is shown.
     */
    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    public void showSuccessOverlay() {
        overlay.setVisibility(View.VISIBLE);
        success.setVisibility(View.VISIBLE);
    }

    public void hideSuccessOverlay() {
        overlay.setVisibility(View.GONE);
        success.setVisibility(View.GONE);
    }

    public void showLoadingOverlay() {
        overlay.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoadingOverlay() {
        overlay.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    /**
     * No selection or an image opens the picker again; a video opens PlayerActivity with a Post
     * carrying only its path.
     */
    public void onMediaClick() {
        if (tempPath == null || isImage(tempPath)) {
            startPicker();
        } else {
            Post video = new Post();
            video.setPath(tempPath);
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("video", video);
            startActivity(intent);
        }
    }

    @SuppressLint("NewApi")
    public void startPicker() {
        // Request code 100 is matched in onActivityResult and 0 in onRequestPermissionsResult. On
        // API 23 and up without read permission, the picker opens only after the grant.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE ) ==  PackageManager.PERMISSION_GRANTED )
            {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*,video/*");
                startActivityForResult(intent, 100);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        } else {
            //below android api 23
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*,video/*");
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 0: {
                // Checks the permission again instead of reading grantResults. On a grant the
                // picker opens; on a denial nothing happens, and the next tap runs the check
                // again.
                if (ContextCompat.checkSelfPermission( this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startPicker();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Focus leaves the keyword field before any action runs.
        completionView.clearFocus();

        switch (view.getId()) {
            case R.id.imageViewer:
                onMediaClick();
                break;
            case R.id.btChoosePicture:
                startPicker();
                break;
            case R.id.btSend:
                upload();
                break;
            case R.id.btSendMore:
                hideSuccessOverlay();
                break;
        }
    }

    @SuppressLint("NewApi")
    public void upload() {
        // No selection, or a file gone since picking, ends the upload silently with no overlay
        // shown.
        if (tempPath == null) return;

        File file = new File(tempPath);
        if (!file.exists()) return;
        // Sizes are compared in whole KiB after integer division: 10,486,783 bytes gives 10240 and
        // passes, while 10,486,784 gives 10241 and shows the size notice.
        if (file.length() / 1024 > 1024*10 /*10 MB*/) {
            Toast.makeText(this, getString(R.string.notice_file_size), Toast.LENGTH_LONG).show();
            return;
        }

        // The loading overlay goes up before the upload starts and stays up until onReady or
        // onFail hides it.
        showLoadingOverlay();
        OnUploadListener listener = new OnUploadListener() {
            // reset() hides the whole overlay, so showSuccessOverlay must come last to make it
            // visible again. A failure keeps the file and keywords for another try.
            @Override
            public void onReady(Boolean result) {
                reset();
                hideLoadingOverlay();
                showSuccessOverlay();
            }

            @Override
            public void onFail() {
                hideLoadingOverlay();
                Toast.makeText(UploadActivity.this, getString(R.string.notice_upload_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(final int percent) {
                // Progress updates go through runOnUiThread so the bar and text are changed on the
                // main thread whichever thread reports them; percent 42 shows as "42%".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(percent);
                        textProgress.setText(percent + "%");
                    }
                });
            }
        };

        setBlocked(true);
        Upload up = new Upload();
        up.setKeywords(getKeywords());
        up.setSource(tempPath);
        up.setListener(listener);

        // Only videos carry a thumbnail.
        if (!isImage(tempPath)) {
            up.setThumbnail(videoFrame(tempPath));
        }
        up.execute();
    }

    /**
     * A frame of the video at filePath, decoded once and the retriever released. A time of -1 asks
     * for any frame the retriever considers representative.
     */
    public static Bitmap videoFrame(String filePath) {
        MediaMetadataRetriever mmrRetriever = new MediaMetadataRetriever();
        mmrRetriever.setDataSource(filePath);
        Bitmap frame = mmrRetriever.getFrameAtTime(-1);
        // A failing release is ignored so the frame already read is still returned.
        try { mmrRetriever.release(); } catch (Exception e) { }
        return frame;
    }

    /**
     * Reads only the file's bounds (inJustDecodeBounds), so no pixels are allocated; BitmapFactory
     * leaves outWidth and outHeight at -1 when it cannot decode the header. A missing file returns
     * false.
     */
    public static boolean isImage(String filePath) {
        File file = new File(filePath);

        if (!file.exists()) return false;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        return (options.outWidth != -1 && options.outHeight != -1); //true for image, false for not image
    }

    private boolean blocked = false;

    /**
     * Asks the content provider for the DATA column of the picked item and returns the first row's
     * value. loadInBackground runs the query on the calling thread here, and a null cursor gives a
     * null path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = null;
        String[] proj = { MediaStore.MediaColumns.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Other request codes and cancelled picks are ignored, so the current selection stays.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = intent.getData();
            String realPath = getRealPathFromURI(selectedImage);
            Log.e("Path", realPath + "");
            // No path from the provider: the current selection stays.
            if (realPath == null) return;
            tempPath = realPath;

            // Both labels are hidden first so a video label from an earlier pick does not stay
            // over a new image.
            txtSelectView.setVisibility(View.GONE);
            txtVideoView.setVisibility(View.GONE);
            Bitmap bitmap = null;
            // An image that fails to decode returns before the preview changes.
            if (isImage(realPath)) {
                bitmap = BitmapFactory.decodeFile(realPath);
                if (bitmap == null) return;
            } else {
                bitmap = videoFrame(realPath);
                txtVideoView.setVisibility(View.VISIBLE);
            }
            imageViewer.setImageBitmap(bitmap);
        }
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
