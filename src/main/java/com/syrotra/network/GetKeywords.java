/*
 * AsyncTask that fetches a JSON array of keywords and hands it to an OnRequestJSON listener:
 * onReady gets the list, and onFail runs whenever any step returns null. In search mode the query
 * is checked and appended to the URL; otherwise the URL is fetched as set.
 */
package com.syrotra.network;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.syrotra.entity.Keyword;
import com.syrotra.network.events.OnRequestJSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

public class GetKeywords extends AsyncTask<Void, Void, ArrayList<Keyword>> {

        private OnRequestJSON<Keyword> listener;
        private String url;
        private String query;
        private boolean search = false;

        @Override
        protected ArrayList<Keyword> doInBackground(Void... voids) {
            // A null query, or one shorter than 2 characters after trimming, fails without any
            // network request: " a" gives onFail.
            if(isSearch()){
                if(getQuery() == null || getQuery().trim().length() < 2){
                    return null;
                }
            }

            String url;
            try {
                url = getUrl();
            } catch (UnsupportedEncodingException e) {
                return null;
            }

            String contents;

            try {
                contents = Connection.getFileContents(url);
            }catch(Exception e){
                return null;
            }

            Gson gson = new Gson();

            ArrayList<Keyword> keywords;

            try {
                // Any parse error, or a body that cannot be wrapped into a list, returns null and
                // so leads to onFail.
                Keyword[] tmp = gson.fromJson(contents, Keyword[].class);

                keywords = new ArrayList<>(Arrays.asList(tmp));
            }catch(Exception e){
                return null;
            }

            return keywords;
        }

        @Override
        protected void onPostExecute(ArrayList<Keyword> keywords) {
            if(keywords == null){
                getListener().onFail();
            }else{
                getListener().onReady(keywords);
            }

            super.onPostExecute(keywords);
        }

        public String getUrl() throws UnsupportedEncodingException {
            if(isSearch()){
                // The url is expected to hold a query string already; the query is UTF-8 encoded,
                // so "red car" is sent as red+car.
                return url + "&query=" + URLEncoder.encode(getQuery(), "UTF-8");
            }else{
                return url;
            }
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public OnRequestJSON<Keyword> getListener() {
            return listener;
        }

        public void setListener(OnRequestJSON<Keyword> listener) {
            this.listener = listener;
        }

        public String getQuery() {
            return query;
        }

        /**
         * Returns this so calls can be chained.
         */
        public GetKeywords setQuery(String query) {
            this.query = query;
            return this;
        }

        public boolean isSearch() {
            return search;
        }

        public void setSearch(boolean search) {
            this.search = search;
        }
    }
