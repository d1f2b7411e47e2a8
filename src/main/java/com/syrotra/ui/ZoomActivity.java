/*
 * onCreate reads the post list and the paging state from the intent extras, removes ads from the
 * list and shows the posts in a ViewPager. Every page change calls loadNextPage, which fetches the
 * next server page and appends it once the last page is reached. The fields page, requestType, tag
 * and keyword describe the list the caller came from. loading and ended keep requests from
 * overlapping or going on past the end. doShare and onBackPressed act on the fragment of the
 * current page.
 */
package com.syrotra.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.syrotra.App;
import com.syrotra.adapter.ZoomPagerAdapter;
import com.syrotra.entity.Post;
import com.syrotra.network.Pagination;
import com.syrotra.network.ServerSide;
import com.syrotra.network.events.OnRequestPagination;
import com.syrotra.permission.PermissionListener;
import com.syrotra.permission.WritePermissionCheck;
import com.syrotra.utils.Share;
import com.zueiraswhatsapp.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Pages through a post list full screen, starting at the tapped post. At the last page it asks the
 * server for the next page of the list it came from (requestType, tag or keyword) and appends it.
 */
public class ZoomActivity extends PermissionActivity {

    ViewPager pager;
    ZoomPagerAdapter adapter;
    private int page;
    private int requestType;
    private String tag;
    private String keyword;
    /**
     * Set from the start of a request until onReady or onFail, so only one fetch runs at a time.
     */
    private boolean loading = false;
    /**
     * Copied from the server's last flag; once it is true, no more pages are requested.
     */
    private boolean ended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);

        Bundle b = getIntent().getExtras();
        // Without extras there is no list to show, so the activity closes before it touches any
        // views.
        if (b == null) {
            finish();
            return;
        }
        // The list goes through BaseFragment.removeAdsFromArray before the adapter sees it, as
        // does every page appended later.
        ArrayList<Post> list = BaseFragment.removeAdsFromArray((ArrayList<Post>) b.getSerializable("list"));
        // Defaults to 1 when the caller sent none; it is sent as the page of the next request and
        // grows by one after each success.
        page = b.getInt("page", 1);
        requestType = b.getInt("requestType", 0);
        tag = b.getString("tag");
        keyword = b.getString("keyword");

        pager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ZoomPagerAdapter(getSupportFragmentManager(), list);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadNextPage(position);
            }
        });
        int current = b.getInt("current", 0);
        pager.setCurrentItem(current);
        // The starting position is checked directly too, so opening on the last post can start a
        // fetch. If onPageSelected also fires for it, loading is already set and that second check
        // returns at once.
        loadNextPage(current);
    }

    /**
     * Only from the last page, one request at a time, until the server says last.
     */
    public void loadNextPage(int position) {
        // Example: with 20 posts only position 19 gets past this check; moving to position 18 does
        // nothing.
        if (position < adapter.getCount() - 1 || loading || ended) return;
        loading = true;
        ServerSide.getPosts(requestType, new OnRequestPagination() {
            @Override
            public void onReady(Pagination pagination) {
                loading = false;
                // Records whether this was the server's last page before the posts are appended.
                ended = pagination.isLast();
                // page moves on only after a success; onFail leaves it alone, so the next visit to
                // the last page asks for the same page again.
                page++;
                adapter.append(BaseFragment.removeAdsFromArray(pagination.getCollection()));
            }

            @Override
            public void onFail() {
                loading = false;
            }
        }, tag, keyword, page, 20);
    }

    public ZoomFragment getCurrentFragment() {
        return adapter.getFragment(pager.getCurrentItem());
    }

    /**
     * Shares the current page's post: its picture, or the downloaded file of a video or GIF.
     */
    public void doShare() {
        ZoomFragment fragment = getCurrentFragment();
        // With no fragment for the current item, sharing is skipped.
        if (fragment == null) return;
        final Post post = fragment.getPost();
        final Share share = new Share(this);
        // Videos and GIFs are shared as their downloaded file, so one not yet downloaded gets a
        // toast and is not shared.
        if (post.isVideo() || post.isGIF()) {
            if (!post.isDownloaded()) {
                Toast.makeText(this, R.string.media_need_download, Toast.LENGTH_LONG).show();
                return;
            }
            share.share(post.getDownloadedFile());
        } else {
            final Bitmap bitmap = fragment.getBitmap();
            // A picture that has not loaded has no bitmap, so nothing is shared.
            if (bitmap == null) return;
            // The bitmap share waits for write permission. The listener runs later, so doShare can
            // return before the share happens.
            WritePermissionCheck check = new WritePermissionCheck(this);
            check.setListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    try {
                        share.share(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(ZoomActivity.this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
            });
            check.execute();
        }
        // Reached after a video file was handed to Share or a permission check was started, even
        // if that permission is then denied.
        App.bitShare(post.getId());
    }

    @Override
    public void onBackPressed() {
        ZoomFragment fragment = getCurrentFragment();
        // The fragment gets the back press first; the activity handles it only when there is no
        // fragment or the fragment returns false.
        if (fragment == null || !fragment.onBackPressed())
            super.onBackPressed();
    }
}
