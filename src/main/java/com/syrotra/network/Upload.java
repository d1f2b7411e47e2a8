/*
 * Sends one image file to the server's upload.php endpoint as a multipart POST on an AsyncTask
 * worker thread, and reports the outcome to an OnUploadListener. Callers set source, keywords,
 * listener and optionally a thumbnail, then call execute(). doInBackground posts the request
 * through uploadFile, and onPostExecute turns the resulting boolean into onReady or onFail. The
 * field totalSize is shared between two places: uploadFile stores the body length in it, and the
 * progress callback divides transferred bytes by it.
 */
package com.syrotra.network;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syrotra.App;
import com.syrotra.network.events.OnUploadListener;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Upload extends AsyncTask<Void, Void, Boolean>
{
    private OnUploadListener listener;
    private String keywords;
    private String source;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    private Bitmap thumbnail;
    /**
     * Byte length of the whole multipart body. It stays zero until uploadFile measures it just
     * before posting, and the progress callback uses it to scale transferred bytes.
     */
    long totalSize = 0;

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return uploadFile();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Only a true result reaches onReady, so onReady always receives true. A non-200 status, a
        // body other than "1", or a caught exception all end in onFail. The listener must be set
        // before execute().
        if (result)
            getListener().onReady(result);
        else
            getListener().onFail();
        super.onPostExecute(result);
    }

    /**
     * This overload stands apart from AsyncTask's progress channel, whose Progress type is Void,
     * so onProgress runs on whichever thread calls this method.
     */
    public void publishProgress (int progress)
    {
        getListener().onProgress(progress);
    }

    @SuppressWarnings("deprecation")
    private boolean uploadFile()
    {
        boolean success = false;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(App.getBaseURL("upload.php"));

        try
        {
            MultipartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener()
            {
                @Override
                public void transferred(long num)
                {
                    // Converts bytes sent into a percentage. For example, 512 of 2048 bytes gives
                    // 0.25 * 100 = 25. The float cast keeps the long division from truncating to
                    // 0.
                    publishProgress((int) ((num / (float) totalSize) * 100));
                }
            });

            File sourceFile = new File(getSource());
            entity.addPart("image", new FileBody(sourceFile));

            if (getThumbnail() != null)
            {
                Bitmap thumbnail = getThumbnail();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The thumbnail is re-encoded as JPEG at quality 70 and sent as the "thumbnail"
                // part. Without a thumbnail, that part is left out.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] data = baos.toByteArray();
                entity.addPart("thumbnail", new ByteArrayBody(data, "thumbnail.jpg"));
            }

            ContentType type = ContentType.TEXT_PLAIN;
            entity.addPart("keywords", new StringBody(getKeywords(), type));
            // Language code of the device locale in upper case, so "en" becomes "EN".
            entity.addPart("lang", new StringBody(Locale.getDefault().getLanguage().toUpperCase(),type));

            // Measured after every part is added, so the percentage covers the full body, and
            // before execute starts sending.
            totalSize = entity.getContentLength();

            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity r_entity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            // Success needs both HTTP 200 and a response body of exactly "1". Anything else leaves
            // success false.
            if (statusCode == 200) {
                String result = EntityUtils.toString(r_entity);
                if (result.equals("1")) success = true;
            }
        }
        catch (ClientProtocolException e)
        {
            // Protocol and I/O errors are swallowed here and show up only as a false result.
            e.toString();
        }
        catch (IOException e)
        {
            e.toString();
        }

        return success;
    }

    public OnUploadListener getListener() {
        return listener;
    }

    public void setListener(OnUploadListener listener) {
        this.listener = listener;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
