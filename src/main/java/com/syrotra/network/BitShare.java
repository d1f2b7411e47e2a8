/*
 * Background task that sends one GET to bit.php carrying the id, which must be set before execute,
 * and discards the response. The id is joined with ? or & depending on whether the base URL
 * already has a query, and the result reaches no listener.
 */
package com.syrotra.network;

import android.os.AsyncTask;
import android.util.Log;

import com.syrotra.App;

public class BitShare extends AsyncTask<Void, Void, Boolean>{

    private int id;

    @Override
    protected Boolean doInBackground(Void... voids) {
        String url = App.getBaseURL("bit.php");

        if(url.indexOf("?") == -1)
            url += "?id=" + getId();
        else
            url += "&id=" + getId();

        Log.e("URL", url);

        try {
            Connection.getFileContents(url);
        }catch(Exception e){
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
