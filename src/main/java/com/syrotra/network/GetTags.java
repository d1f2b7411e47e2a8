/*
 * AsyncTask that fetches a JSON array of tags from the set URL, wraps it in an ArrayList and
 * passes it to onReady, or calls onFail when the fetch, the parse or the wrapping throws.
 */
package com.syrotra.network;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.syrotra.entity.Tag;
import com.syrotra.network.events.OnRequestJSON;

import java.util.ArrayList;
import java.util.Arrays;

public class GetTags extends AsyncTask<Void, Void, ArrayList<Tag>> {

    private OnRequestJSON<Tag> listener;
    private String url;

    @Override
    protected ArrayList<Tag> doInBackground(Void... voids) {
        String url = getUrl();

        String contents;

        try {
            contents = Connection.getFileContents(url);
        }catch(Exception e){
            return null;
        }

        Gson gson = new Gson();

        ArrayList<Tag> tags;
        try {
            Tag[] tmp = gson.fromJson(contents, Tag[].class);

            // The Arrays.asList view is copied into an ArrayList so the list can grow; a null
            // array makes this throw, which also returns null.
            tags = new ArrayList<>(Arrays.asList(tmp));
        }catch(Exception e){
            return null;
        }

        return tags;
    }

    @Override
    protected void onPostExecute(ArrayList<Tag> tags) {
        // Runs on the main thread.
        if(tags == null){
            getListener().onFail();
        }else{
            getListener().onReady(tags);
        }

        super.onPostExecute(tags);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public OnRequestJSON<Tag> getListener() {
        return listener;
    }

    public void setListener(OnRequestJSON<Tag> listener) {
        this.listener = listener;
    }
}
