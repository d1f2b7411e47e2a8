/*
 * Shows a list of keywords taken from the local database, unless the app reports them outdated, in
 * which case it fetches them from the server first. A fresh server result replaces the list on
 * screen, is written to the database on a background thread and marks the keywords as updated. If
 * the request fails, the list already read from the database is shown. Every path ends in load(),
 * which binds the current collection to the list and hides the loading overlay.
 */
package com.syrotra.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.syrotra.App;
import com.syrotra.adapter.KeywordsAdapter;
import com.syrotra.database.Database;
import com.syrotra.entity.Keyword;
import com.syrotra.network.ServerSide;
import com.syrotra.network.events.OnRequestJSON;
import com.syrotra.utils.MoneyMaker;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

public class PopularKeywordsActivity extends AppCompatActivity {

    ListView listKeywords;
    KeywordsAdapter adapter;
    RelativeLayout listLoading;
    ArrayList<Keyword> collection;
    Database database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_keywords);

        MoneyMaker.showBanner(this);

        database = new Database(this);

        collection = database.getKeywordCollection();
        // Looked up before any call to load(), which hides it.
        listLoading = (RelativeLayout)findViewById(R.id.listLoading);

        if(App.getInstance().isKeywordOutdated()){
            //get from server
            ServerSide.getHotsKeywords(new OnRequestJSON<Keyword>() {
                @Override
                public void onReady(final ArrayList<Keyword> result) {
                    collection = result;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The database write runs on its own thread, so the list is shown
                            // without waiting for it.
                            database.addKeywords(result);
                        }
                    }).start();
                    App.getInstance().registerKeywordUpdate();
                    load();
                }

                @Override
                public void onFail() {
                   // Falls back to the collection already read from the database.
                   load();
                }
            });
        }else{
            load();
        }
    }

    public void load(){
        // Binds whatever collection holds at call time, so it must be assigned before load() runs.
        adapter  = new KeywordsAdapter(this, R.layout.keyword_row, collection);
        listKeywords = (ListView)findViewById(R.id.listKeywords);
        listKeywords.setAdapter(adapter);
        listLoading.setVisibility(View.GONE);
    }
}
