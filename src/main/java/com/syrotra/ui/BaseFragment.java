/*
 * A paged, pull-to-refresh list of posts that subclasses fill by implementing loadServerSide and
 * passing results back through listener. A load starts from onResume, a scroll near the end or a
 * swipe refresh, and each load goes through load(), which checks the loading, ended and
 * connectivity state before asking the subclass for the current page. onReady either builds a
 * fresh adapter for the first page or appends later pages, then advances page and records whether
 * the server said this was the last page. The loading flag is shared by every entry point so that
 * only one request is in flight at a time. A broadcast receiver, registered while resumed,
 * switches between one- and two-column layouts.
 */
package com.syrotra.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrotra.adapter.PostListAdapter;
import com.syrotra.entity.Post;
import com.syrotra.entity.Tag;
import com.syrotra.network.Connection;
import com.syrotra.network.Pagination;
import com.syrotra.network.events.OnRequestPagination;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public View rootView;
    /**
     * Passed to each new adapter in setAdapter; subclasses set it before the view is built.
     */
    protected int requestType = 1;

    PostListAdapter adapter;
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public ArrayList<Post> array;
    StatefulRecyclerView listPosts;
    RelativeLayout loader;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Next page to request, starting at 1; kept in sync with the adapter through setPage.
     */
    private int page = 1;
    public RelativeLayout noInternet;
    Toast noInternetToast;
    public Tag tag;

    boolean loading = false;
    private boolean paused = false;
    /**
     * Set from the server's last-page flag; while true, load() only refreshes the found/not-found
     * notice.
     */
    private boolean ended = false;

    SharedPreferences settings;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private int topIndex = 0;
    Parcelable listState;

    TextView txtLoading;
    TextView txtNotFound;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * View type 1 gives a two-column staggered grid and any other value gives one column. When a
     * layout manager is already attached, the list state is saved before the swap and restored
     * after, so the scroll position survives a layout change.
     */
    public void setViewType( int type ){
        if(listPosts == null){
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

        refreshList();

        if (getList().getLayoutManager() != null) {
            listState = getList().onSaveInstanceState();
            listPosts.setLayoutManager(staggeredGridLayoutManager);
            getList().onRestoreInstanceState(listState);
        } else {
            listPosts.setLayoutManager(staggeredGridLayoutManager);
        }
    }

    public void refreshList(){
        if( adapter != null ) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with registerReceiver in onResume, so layout-toggle broadcasts are only handled
        // while the fragment is visible.
        unregisterReceiver();
        listState = getList().onSaveInstanceState();
    }

    /**
     * Reacts only to the toggle action; a missing view_type extra reads as 0, which selects the
     * one-column layout.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent.getAction().equals("com.zueiraswhatsapp.toogleview") ) {
                int type = intent.getIntExtra("view_type", 0);
                setViewType(type);
            }
        }
    };

    public void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zueiraswhatsapp.toogleview");

        try{
            getActivity().registerReceiver(receiver, filter);
        }catch(Exception e){
        }
    }

    public void unregisterReceiver(){
        getActivity().unregisterReceiver( receiver );
    }

    @Override
    public void onResume() {
        super.onResume();

        registerReceiver();

        // Checked before tag is updated below, so isNewTag compares the previously shown tag with
        // the current one from MainActivity.
        if( array == null || array.size() == 0 || isNewTag() ){
            startSwipeRefreshLayout();
            start();
        }

        tag = getMainTag();

        setViewType( getViewType() );

        refreshList();

        // Restores the scroll position saved in onPause or onSaveInstanceState after the layout
        // manager has been reapplied.
        if(listState != null)
            getList().onRestoreInstanceState(listState);

        setPaused(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveListState();
    }

    public void saveListState(){
        if( getList() != null )
            listState = getList().onSaveInstanceState();
    }

    public Tag getMainTag(){
        return MainActivity.tag;
    }

    public int getViewType(){
        return settings.getInt("view_type", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The instance is retained, so when rootView and listPosts already exist the old view is
        // returned and the loaded posts and scroll state are kept.
        setRetainInstance(true);

        if (rootView != null && listPosts != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // The same package-named private preferences that FavoritesActivity reads, so both screens
        // share the view_type setting.
        settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        listPosts = (StatefulRecyclerView) rootView.findViewById(R.id.listPosts);
        listPosts.setHasFixedSize(true);
        loader = (RelativeLayout) rootView.findViewById(R.id.listLoading);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayour);
        swipeRefreshLayout.setOnRefreshListener(this);
        txtLoading = (TextView) rootView.findViewById( R.id.txtLoading );
        txtNotFound = (TextView) rootView.findViewById(R.id.txtNotFound);
        noInternet = (RelativeLayout) rootView.findViewById(R.id.noInternet);
        noInternetToast = Toast.makeText(getActivity(), R.string.notice_no_internet_connection, Toast.LENGTH_SHORT);

        if( getViewType() != 1 ){
            setViewType(2);
        }else{
            setViewType(1);
        }

        // Uses the first column's first visible position. With 20 items, 6 children on screen and
        // position 14 first visible, 6 + 14 >= 20 triggers the next page, unless a request is
        // already running.
        getList().setOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = staggeredGridLayoutManager.getChildCount();
                totalItemCount = staggeredGridLayoutManager.getItemCount();
                int[] firstVisibleItems = null;
                firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItems = firstVisibleItems[0];
                }

                if(  (visibleItemCount+pastVisibleItems)>=totalItemCount && !loading ) {
                    load();
                }

            }
        });

        return rootView;
    }

    public boolean isNewTag(){
        return !MainActivity.compareTags( tag, getMainTag() );
    }
    public boolean testConnection(){
        return Connection.checkOnlineState( getActivity() );
    }

    /**
     * On page 1 with nothing shown, the full-screen notice replaces the list; once posts are
     * visible only a toast is shown, so the existing list stays usable.
     */
    public void showInternetMissNotice(){
        setLoading(false);
        if( getPage() == 1 && (adapter == null || (adapter.getItemCount() == 0))  ) {
            noInternet.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        getList().setVisibility( View.VISIBLE );
        noInternetToast.show();
        swipeRefreshLayout.setRefreshing(false);
    }

    public void hideInternetMissNotice(){
        noInternet.setVisibility(View.GONE);
        noInternetToast.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    /**
     * Clears all paging state: a new empty array and adapter, page 1, ended cleared. The list is
     * emptied and the layout manager is rebuilt for the current view type.
     */
    public void reset(){
        onItensFound();
        setEnded(false);
        array = new ArrayList<>();
        adapter = new PostListAdapter( getActivity(),  R.layout.post_row, array );

        refreshList();

        setPage(1);

        getList().removeAllViewsInLayout();
        getList().removeAllViews();
        getList().setAdapter(adapter);

        setViewType( getViewType() );
    }

    public void restart(){
        Log.e("RESTART", "RESTART");

        // A restart during a request is ignored, so a response cannot arrive after its adapter has
        // been replaced.
        if( isLoading() ) {
            return;
        }

        reset();

        load();
    }

    public void startSwipeRefreshLayout(){
        // Offsets the refresh spinner to 24dp, converted to pixels for the current screen density.
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setRefreshing( true );
        swipeRefreshLayout.setEnabled(true);
    }

    public boolean isEmpty(){
        // True when nothing is displayed: no adapter, an adapter with no items, or no backing
        // array.
        return adapter == null || adapter.getItemCount() == 0 || array == null;
    }

    public void start(){

        if( !testConnection() ) {
            showInternetMissNotice();
            return;
        }

        hideInternetMissNotice();

        Log.e("Load", "Load");

        load();
    }

    /**
     * Callback for loadServerSide. An empty adapter means this response is the first page, so the
     * array is replaced and a new adapter is built; otherwise the items are appended. For example,
     * a first response of 20 posts that is not last leaves ended false and moves page from 1 to 2.
     */
    public OnRequestPagination listener = new OnRequestPagination() {
        @Override
        public void onReady(Pagination _server_array) {

            if( adapter == null || adapter.getItemCount() == 0 ){
                array = _server_array.getCollection();
                setAdapter();
                if( array.size() == 0 ) {
                    Log.e("1FOUND","1FOUND " + array.size() );
                    onItensNotFound();
                }else{
                    Log.e("4FOUND", "4FOUND " + array.size());
                    onItensFound();
                }
            }else {
                if( adapter != null ) {
                    adapter.append(_server_array.getCollection());
                }
                Log.e("2FOUND","2FOUND " +_server_array.getCollection().size());
            }

            setEnded( _server_array.isLast() );
            setLoading( false );
            stopLoading("Ready");
            // Advanced only on success; onFail leaves page unchanged so the same page is requested
            // again.
            setPage( getPage() + 1 );

        }

        @Override
        public void onFail() {
            setLoading( false );
            stopLoading("Fail");
        }
    };

    public void load(){
        if( isLoading() ) {
            return;
        }

        // Once the last page has arrived no request is made; the notice is refreshed based on
        // whether anything was shown.
        if( isEnded() ) {
            if( isEmpty() ){
                onItensNotFound();
            }else{
                onItensFound();
            }
            setLoading( false );
            stopLoading("Ended");
            return;
        }

        if( !testConnection() ) {
            showInternetMissNotice();
            return;
        }
        hideInternetMissNotice();
        if( isEmpty() ) {
            txtLoading.setVisibility(View.VISIBLE);
        }
        // Set before the request starts, so scroll events that arrive while waiting do not start a
        // second request.
        setLoading( true );
        startLoading();

        loadServerSide();
    }

    /**
     * Builds a new list without native-ad entries, keeping order; a null input returns null.
     */
    public static ArrayList<Post> removeAdsFromArray( ArrayList<Post> posts){
        if(posts == null ) return null;
        ArrayList<Post> result = new ArrayList<>();
        for (int i = 0; i < posts.size(); i++) {
            Post p = posts.get(i);
            if (!p.isNativeAd()) {
                result.add(posts.get(i));
            }
        }
        return result;
    }
    public abstract void loadServerSide();

    /**
     * Keeps the adapter's page in step with the fragment's page when an adapter exists.
     */
    public void setPage( int p ){
        if(adapter != null) {
            adapter.setPage(p);
        }
        page = p;
    }

    public int getPage(){
        return page;
    }

    public void startLoading(){
        Log.e("Loading", "True");
        loader.setVisibility(View.VISIBLE);
        if( isEmpty() ){
            txtLoading.setVisibility( View.VISIBLE );
        }
    }

    public void stopLoading(String msgType){
        loader.setVisibility(View.GONE);
        txtLoading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing( true );
        setEnded( false );
        restart();
    }

    public StatefulRecyclerView getList(){
        return listPosts;
    }

    /**
     * Runs the adapter swap on the UI thread. The new adapter wraps the current array and receives
     * the request type, the main tag's value or null, and the page. Because onReady calls this
     * before advancing page, page is still 1 for the first response, which enables
     * swipe-to-refresh.
     */
    public void setAdapter() {
        setLoading( false );
        if(getActivity() == null )
            return;

        if(getList() == null)
            return;

        getList().setVisibility( View.VISIBLE );

        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing( false );
                if(getList() == null){
                    return;
                }

                if( array == null ){
                    onItensNotFound();
                    return;
                }

                adapter = new PostListAdapter( getActivity(),  R.layout.post_row, array );
                adapter.setRequestType( getRequestType() );

                if(getMainTag() == null){
                    adapter.setTag( null );
                }else {
                    adapter.setTag(getMainTag().getTag());
                }

                adapter.setPage( page );

                if( adapter == null ) {
                    return;
                }

                getList().setAdapter( adapter );

                if( topIndex > 0 || page == 1) {
                    swipeRefreshLayout.setEnabled(true);
                }else{
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

    }

    public void onItensNotFound(){
        if(txtNotFound!=null)
            txtNotFound.setVisibility( View.VISIBLE );
    }

    public void onItensFound(){
        if(txtNotFound!=null)
            txtNotFound.setVisibility( View.GONE );
    }

    public void setPaused(boolean paused){
        this.paused = paused;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
