/*
 * Static helpers with no shared state. getFileContents reads a whole GET response into memory and
 * decodes it as UTF-8. checkOnlineState asks ConnectivityManager whether an active network is
 * connected.
 */
package com.syrotra.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP reads and the connectivity check used before every request.
 */
public class Connection {

    /**
     * Returns the body of a GET as UTF-8 text. Any status other than 200 throws.
     */
    public static String getFileContents(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request; a 404, for example, throws with the status and
            // the url in the message instead of returning the error body.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            InputStream is = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is copied in 4096-byte chunks until read returns -1, so it is held whole
            // before it is decoded.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } finally {
            // disconnect is in finally, so the connection is released both after a normal read and
            // when the status check throws.
            c.disconnect();
        }
    }

    public static boolean checkOnlineState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
