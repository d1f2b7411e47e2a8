/*
 * Shows a paged list of posts matching a keyword passed in the launching intent, fetched from the
 * server twenty per request. onCreate reads the keyword and calls start, which checks connectivity
 * and either calls load or restores a saved list; load sends a request and advances the page
 * counter, and the listener's onReady builds the adapter for the first page and appends later
 * pages. The shared loading and ended flags gate further loads from scrolling and pull-to-refresh.
 * The list, page and ended flag are saved when the activity is recreated.
 */
package com.syrotra.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrotra.adapter.PostListAdapter;
import com.syrotra.entity.Post;
import com.syrotra.network.Connection;
import com.syrotra.network.Pagination;
import com.syrotra.network.ServerSide;
import com.syrotra.network.events.OnRequestPagination;
import com.syrotra.utils.MoneyMaker;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

/**
 * Pull-to-refresh reaches restart through onRefresh.
 */
public class KeywordActivity extends PermissionActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    StatefulRecyclerView listPosts;
    PostListAdapter adapter;
    RelativeLayout loader;
    TextView txtAux;
    public SwipeRefreshLayout swipeRefreshLayout;
    TextView txtLoading;
    public RelativeLayout noInternet;
    Toast noInternetToast;
    /**
     * Number of the next page to request: load sends the current value and then increments it, and
     * onFail decrements it again.
     */
    private int page = 1;
    /**
     * Posts of the first response; null means no adapter has been built yet, so the next onReady
     * creates one instead of appending.
     */
    public ArrayList<Post> array;
    /**
     * True from the moment a request is sent until onReady or onFail, so neither scrolling nor
     * refresh can start a second request meanwhile.
     */
    boolean loading = false;
    private boolean paused = false;
    SharedPreferences settings;

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private String keyword;
    /**
     * Copied from the server's last-page flag; while true load does nothing, until restart clears
     * it.
     */
    private boolean ended;

    @Override
    public void onPause(){
        super.onPause();

        setPaused(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        setPaused(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_keyword);

        settings = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);

        MoneyMaker.showBanner(this);

        listPosts = (StatefulRecyclerView) findViewById(R.id.listPosts);

        loader = (RelativeLayout) findViewById(R.id.listLoading);

        txtAux = (TextView) findViewById(R.id.txtAux);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayour);
        swipeRefreshLayout.setOnRefreshListener(this);

        txtLoading = (TextView) findViewById(R.id.txtLoading);

        noInternet = (RelativeLayout) findViewById(R.id.noInternet);

        noInternetToast = Toast.makeText(this, R.string.notice_no_internet_connection, Toast.LENGTH_SHORT);

        getList().setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Loads the next page once the end of the list becomes visible
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = staggeredGridLayoutManager.getChildCount();

                totalItemCount = staggeredGridLayoutManager.getItemCount();

                int[] firstVisibleItemPositions = staggeredGridLayoutManager
                        .findFirstVisibleItemPositions(null);

                // Only the first span's position is used, so in a two-column grid the trigger
                // follows that column.
                if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {

                    pastVisibleItems = firstVisibleItemPositions[0];

                }

                // Example: 6 children on screen, first visible position 14 and 20 items give 6 +
                // 14 = 20 >= 20, so the next page is requested.
                if ((!loading)
                        && ((visibleItemCount + pastVisibleItems) >= totalItemCount)) {

                    load();

                }

            }

        });

        // Without extras or a keyword there is nothing to search, so the activity closes.
        Bundle b = getIntent().getExtras();
        if (b==null) {
            finish();
            return;
        }


        String keyword = b.getString("keyword");

        if (keyword==null) {
            finish();
        } else {

            setTitle("Busca: "+keyword);

            setKeyword(keyword);

            setTitle(keyword);

            // On a new instance paused is still false, so the condition short-circuits and start
            // runs.
            if (isPaused()&&adapter.getItemCount()!=0) {

                setAdapter();

            } else {

                start(savedInstanceState);

            }

        }

    }

    public void startSwipeRefreshLayout() {

        // Lowers the spinner to 24dp, converted to pixels for the screen density, and shows it
        // until a response or failure stops it.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        swipeRefreshLayout.setRefreshing(true);

    }

    /**
     * Ignored while a request is in flight; clearing array makes the next onReady build a new
     * adapter instead of appending to the old list.
     */
    public void restart() {

        if (isLoading()) return;

        array = null;

        setEnded(false);

        setPage(1);

        load();

    }

    public boolean testConnection() {

        return Connection.checkOnlineState(this);

    }

    public void showInternetMissNotice() {

        setLoading(false);

        try {
            // When nothing has been shown yet the full-screen notice replaces the empty list;
            // otherwise a toast leaves loaded posts visible.
            if (getPage()==1 && (adapter==null || adapter.getItemCount()==0)) {
                noInternet.setVisibility(View.VISIBLE);
            } else {
                noInternetToast.show();
            }
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception err) {

        }

    }

    public void hideInternetMissNotice() {

        noInternet.setVisibility(View.GONE);
        noInternetToast.cancel();

    }

    @Override
    public void onClick(View v) {

    }

    public void start(Bundle savedInstanceState) {

        startSwipeRefreshLayout();

        if(testConnection()==false) {

            showInternetMissNotice();

        } else {

            hideInternetMissNotice();

            txtLoading.setVisibility(View.VISIBLE);

            // Without a saved list (recreated before the first response) the first page is fetched.
            if(savedInstanceState==null || savedInstanceState.getSerializable("List")==null){

                load();

            } else {

                loadFromState(savedInstanceState);

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // array may be null here, and start then treats the bundle as holding no list and fetches
        // page 1 again.
        outState.putSerializable("List", array);
        outState.putInt("page", getPage());
        outState.putBoolean("ended", isEnded());

    }

    public void load() {

        // A request already in flight or a finished result set leaves page and flags untouched.
        if (isLoading()) {
            return;
        }

        if (isEnded()) {
            return;
        }

        if(testConnection() == true) {

            hideInternetMissNotice();

            if (getPage() == 1) {
                txtLoading.setVisibility(View.VISIBLE);
            }

            setLoading(true);
            startLoading();

            loadServerSide();

            // loadServerSide has already read the current page, so this only prepares the next
            // one: sending page 1 leaves page at 2.
            setPage(getPage()+1);

        } else {
            showInternetMissNotice();
        }

    }

    public void loadFromState(Bundle savedInstanceState) {


        setLoading(true);

        // The restored page is the next one to fetch, as saved, defaulting to 1.
        array = ((ArrayList<Post>) savedInstanceState.getSerializable("List"));
        setPage(savedInstanceState.getInt("page", 1));
        setEnded(savedInstanceState.getBoolean("ended"));

        setAdapter();

        stopLoading();

        setLoading(false);

    }

    /**
     * The adapter keeps its own copy of the page, updated here whenever the counter changes.
     */
    public void setPage(int page) {
        if (this.adapter!=null) {
            this.adapter.setPage(page);
        }
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void loadServerSide() {
        // Requests 20 posts for the current page; the result arrives in listener.
        ServerSide.getPostsWithKeyword(listener, getKeyword(), getPage(), 20);
    }

    public OnRequestPagination listener = new OnRequestPagination() {
        @Override
        public void onReady(Pagination pagination) {

            setEnded(pagination.isLast());

            setLoading(false);

            stopLoading();

            swipeRefreshLayout.setRefreshing(false);

            txtLoading.setVisibility(View.GONE);

            // Search-not-found is shown only when the response is empty and no adapter exists yet;
            // an empty later page appends nothing.
            if (pagination.getCollection().size()==0&&(listPosts==null||adapter==null)) {

                if (txtAux!=null) {
                    txtAux.setVisibility(View.VISIBLE);
                    txtAux.setText(R.string.notice_search_not_found);
                }

            } else {
                if (array==null) {
                    array = pagination.getCollection();
                    setAdapter();
                } else if (adapter!=null){
                    adapter.append(pagination.getCollection());
                }
            }
        }

        @Override
        public void onFail() {

            // A failure before any list was built is reported with the same not-found text.
            if (adapter==null) {
                if (txtAux != null) {
                    txtAux.setVisibility(View.VISIBLE);
                    txtAux.setText(R.string.notice_search_not_found);
                }
            }

            // The failed page is asked for again by the next load.
            setPage(getPage()-1);
            setLoading(false);
            stopLoading();

            if (swipeRefreshLayout!=null){
                swipeRefreshLayout.setRefreshing(false);
            }

        }

    };

    public void startLoading() {
        loader.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        Log.e("GONE", "GONIIII");
        loader.setVisibility(View.GONE);
        txtLoading.setVisibility(View.GONE);
    }

    public RecyclerView getList() {
        return listPosts;
    }

    public void setAdapter() {

        setLoading(false);

        getList().setVisibility(View.VISIBLE);

        swipeRefreshLayout.setRefreshing(false);

        txtLoading.setVisibility(View.GONE);

        if(testConnection()==false) {

            showInternetMissNotice();

            return;

        }

        // runOnUiThread makes the adapter setup run on the UI thread whichever thread calls
        // setAdapter.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter = new PostListAdapter(KeywordActivity.this, R.layout.post_row, array);
                adapter.setKeyword(keyword);
                adapter.setRequestType(1);
                getList().setAdapter(adapter);
                // Installing the layout manager here also supplies the manager that the scroll
                // listener reads.
                setViewType(getViewType());
            }

        });
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    @Override
    public void onRefresh() {
        restart();
    }

    public int getViewType() {
        // Missing preference defaults to 1, the two-column grid.
        return settings.getInt("view_type", 1);
    }

    public void setViewType(int type) {

        if (listPosts==null) return;

        // Type 1 gives two vertical columns; any other value gives a single column.
        if (type!=1) {

            staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        } else {

            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        }

        getList().setLayoutManager(staggeredGridLayoutManager);

    }


}
