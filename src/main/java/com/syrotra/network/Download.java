/*
 * AsyncTask that streams a URL into the download folder under the post's local file name and
 * reports through OnDownloadListener. Callers set the url, post and listener before execute.
 * onProgress fires on the worker thread for each chunk, then onReady with the file or onFail runs
 * on the main thread. stop sets a flag that the copy loop checks, and delete removes the output
 * file afterwards.
 */
package com.syrotra.network;

import android.os.AsyncTask;
import android.util.Log;

import com.syrotra.App;
import com.syrotra.entity.Post;
import com.syrotra.network.events.OnDownloadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download extends AsyncTask<Void, Void, File> {

    private OnDownloadListener listener;
    private String url;
    private File file;
    private File outputFile;
    private Post post;

    private boolean stopped;

    public void stop(){
        this.stopped = true;
    }

    public boolean isStopped(){
        return this.stopped;
    }

    /**
     * Does nothing until doInBackground has chosen the output file.
     */
    public void delete(){
        if(outputFile == null)
            return;
        try{
            outputFile.delete();
        }catch(Exception e){
        }
    }

    @Override
    protected File doInBackground(Void... voids) {

        String url = getUrl();

        Log.e("URL", url);

        URL realURL = null;
        HttpURLConnection c;
        int total = 0;
        // Cleared first so that delete does nothing if the run fails before a target is chosen.
        outputFile = null;

        try {
            realURL = new URL(url);
            c = (HttpURLConnection) realURL.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            // The referer header is set to the requested URL itself.
            c.setRequestProperty("referer", url);
            c.connect();

            // This is -1 when the server sends no length, which keeps progress at 0 below.
            total = c.getContentLength();

            Log.e("PATH", App.DOWNLOAD_PATH);

            File testFile = new File(App.DOWNLOAD_PATH);

            // logs an error when the folder already exists or could not be created
            boolean result = testFile.exists() ? false : testFile.mkdirs();

            // Both branches create the same folder and differ only in the log line; mkdirs on an
            // existing folder returns false without error.
            if(result == false){
                Log.e("ERROR", "CABULOSO");
                file = new File(App.DOWNLOAD_PATH);
                file.mkdirs();
            }else{
                file = new File(App.DOWNLOAD_PATH);
                file.mkdirs();
            }

            // The name comes from the post, not from the URL: a video post with id 42 is written
            // to 42.mp4.
            outputFile = new File(file, post.getDownloadedFile().getName());

            Log.e("NAME", post.getDownloadedFile().getName());

            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = null;
            // HttpURLConnection throws FileNotFoundException for error statuses such as 404, and
            // that ends the run with null and so with onFail.
            try{
                is = c.getInputStream();
            }catch(FileNotFoundException fe){
                fos.close();
                return null;
            }catch(Exception e){
                throw e;
            }

            byte[] buffer = new byte[1024];
            int count = 0;
            long downloaded = 0;
            while ((count = is.read(buffer)) != -1) {

                // After a stop the partial file is deleted and null is returned, so the listener
                // gets onFail, not onReady.
                if(isStopped()){
                    try{
                        outputFile.delete();
                    }catch(Exception e){}
                    break;
                }

                downloaded += count;
                // Percent of the content length. For example, 512 of 2048 bytes gives 25. Without
                // a content length it stays 0.
                long per = total > 0 ? (downloaded * 100 / total) : 0;
                // Called on the worker thread, so the listener must not touch views directly.
                getListener().onProgress((int) per);
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();

            return isStopped() ? null : outputFile;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }

        // Any exception above is printed and lands here, so the listener gets onFail.
        return null;
    }

    @Override
    protected void onPostExecute(File file) {

        // Runs on the main thread after doInBackground returns.
        if(file == null){
            getListener().onFail();
        }else{
            getListener().onReady(file);
        }

        super.onPostExecute(file);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public OnDownloadListener getListener() {
        return listener;
    }

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
