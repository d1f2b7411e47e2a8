/*
 * AsyncTask that downloads one page of posts from the set URL, parses it with Gson into a
 * Pagination and passes it to the listener's onReady, or calls onFail when fetching or parsing
 * fails.
 */
package com.syrotra.network;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.syrotra.network.events.OnRequestPagination;

public class GetPosts extends AsyncTask<Void, Void, Pagination> {

    private OnRequestPagination listener;
    private String url;

    @Override
    protected Pagination doInBackground(Void... voids) {
        String url = getUrl();

        String contents;

        try {
            contents = Connection.getFileContents(url);
        }catch(Exception e){
            return null;
        }

        Gson gson = new Gson();

        Pagination pagination;
        try {
            // A body that Gson reads as null also returns null and so leads to onFail.
            pagination = gson.fromJson(contents, Pagination.class);
        }catch(Exception e){
            return null;
        }

        return pagination;
    }

    /**
     * Runs on the main thread; a null from either failure point in doInBackground becomes onFail.
     */
    @Override
    protected void onPostExecute(Pagination pictures) {
        if(pictures == null){
            getListener().onFail();
        }else{
            getListener().onReady(pictures);
        }

        super.onPostExecute(pictures);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public OnRequestPagination getListener() {
        return listener;
    }

    public void setListener(OnRequestPagination listener) {
        this.listener = listener;
    }
}
