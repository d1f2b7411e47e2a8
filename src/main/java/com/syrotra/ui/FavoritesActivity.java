/*
 * Shows the posts saved as favorites in the local database, using the same post adapter and the
 * shared view_type preference as the paged lists. The list is built once in onCreate. When there
 * are no favorites only the not-found notice is shown and the list is never set up, which the null
 * check in setViewType relies on. Pull-to-refresh is turned off because the list does not reload.
 */
package com.syrotra.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrotra.adapter.PostListAdapter;
import com.syrotra.database.Database;
import com.syrotra.entity.Post;
import com.syrotra.utils.MoneyMaker;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

public class FavoritesActivity extends PermissionActivity {

    Database database;
    PostListAdapter adapter;
    StatefulRecyclerView listPosts;
    ArrayList<Post> collection;
    TextView txtAux;
    SharedPreferences settings;
    SwipeRefreshLayout swipeRefreshLayout;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        MoneyMaker.showBanner(this);

        settings = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        database = new Database(this);
        // Read once; favorites changed elsewhere appear only when the activity is created again.
        collection = database.getFavoritePostCollection();

        txtAux = (TextView) findViewById(R.id.txtAux);
        txtAux.setText(R.string.notice_favorite_not_found);

        if (collection == null || collection.size() == 0) {
            txtAux.setVisibility(View.VISIBLE);
            return;
        }

        listPosts = (StatefulRecyclerView) findViewById(R.id.listPosts);
        adapter = new PostListAdapter(this, R.layout.post_row, collection);
        listPosts.setAdapter(adapter);

        setViewType(getViewType());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayour);
        swipeRefreshLayout.setEnabled(false);
    }

    public int getViewType(){
        return settings.getInt("view_type", 1);
    }

    /**
     * Same mapping as the paged lists: type 1 gives two columns, any other value gives one column.
     */
    public void setViewType( int type ){

        if( listPosts == null ){
            return;
        }

        if( type != 1 ) {
            final int columns = 1;

            staggeredGridLayoutManager = new StaggeredGridLayoutManager(columns,
                    StaggeredGridLayoutManager.VERTICAL);
        } else {
            final int columns = 2;

            staggeredGridLayoutManager = new StaggeredGridLayoutManager(columns,
                    StaggeredGridLayoutManager.VERTICAL);
        }
        listPosts.setLayoutManager(staggeredGridLayoutManager);
    }
}
