/*
 * Binds a list of posts to a RecyclerView laid out as a staggered grid, choosing between post rows
 * and ad rows by each post's native-ad flag. onBindViewHolder fills a post row from the Post, the
 * local favorites database and an asynchronous favorite count, then sets visibility for GIF, video
 * and plain image posts and for the picker mode read from App. append adds loaded pages, while
 * page, request type, tag and keyword are only kept for callers and are not read during binding.
 */
package com.syrotra.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;
import com.syrotra.App;
import com.syrotra.database.Database;
import com.syrotra.database.FirebaseComments;
import com.syrotra.entity.Post;
import com.syrotra.utils.Strings;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private Database database;
    private ArrayList<Post> list;
    private int requestType;
    private String tag, keyword;
    private int page;

    public Database getDatabase() {
        return (database);
    }

    public Context getContext() {
        return (context);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return (page);
    }


    /**
     * Each adapter opens its own Database on the given context; items may be null, and append then
     * adopts the first batch.
     */
    public PostListAdapter(Context c, int res, ArrayList<Post> items) {
        this.context = c;
        this.database = new Database(c);
        this.list = items;
    }


    public Post getItem(int position) {
        return list.get(position);
    }

    public ArrayList<Post> getList() {
        return list;
    }

    /**
     * A null list adopts items as the list itself; otherwise items are added to the end. In both
     * cases the whole data set is redrawn.
     */
    public void append(ArrayList<Post> items) {
        if (list == null) list = items;
        else list.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which gives 1 for a post and 0 for a native ad.
        // Rows are inflated without a parent, so their layout params can be missing until
        // onBindViewHolder supplies them.
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_row, null);
            return new PostViewHolders(layoutView, getContext(), this);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_row, null);
            return new AdViewHolders(layoutView, getContext(), this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isNativeAd()) {
            return 0;
        } else {
            return 1;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewH, int i) {
        final Post post = getItem(i);

        if (!post.isNativeAd()) {
            // Assumes the RecyclerView uses a StaggeredGridLayoutManager; params of any other type
            // would fail this cast.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) viewH.itemView.getLayoutParams();
            if (params == null) {
                params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                viewH.itemView.setLayoutParams(params);
            }

            // Keeps a post to a single column; ad rows skip this block.
            params.setFullSpan(false);
        }

        // Ad rows use AdViewHolders and have no post fields to bind
        if (!(viewH instanceof PostViewHolders)) {
            return;
        }

        final PostViewHolders post_holder = (PostViewHolders) viewH;


        // Recording the post on the holder first lets the asynchronous favorite callbacks below
        // check whether the holder still shows this post.
        post_holder.setPost(post);


        // icGIF is set only here, while timerVideo is set again by the type branches further down.
        if (post.isGIF()) {
            Log.e("GIF", "SIM");
            post_holder.icGIF.setVisibility(View.VISIBLE);
            post_holder.timerVideo.setVisibility(View.GONE);
        } else {
            Log.e("GIF", "NAO");
            post_holder.icGIF.setVisibility(View.GONE);
            post_holder.timerVideo.setVisibility(View.VISIBLE);
        }

        String hits = Strings.coolNumberFormat(post.getHits());
        post_holder.txtShares.setText(Html.fromHtml(hits));
        // The tag holds the same formatted count, and the click listener below swaps the text and
        // the tag on each click.
        post_holder.txtShares.setTag(Html.fromHtml(hits));
        post_holder.txtShares.setClickable(true);


        FirebaseComments firebaseComments = new FirebaseComments();
        firebaseComments.favoriteCount(post.getId(), new FirebaseComments.OnCountListener() {
            @Override
            public void onReady(int value) {
                // A recycled holder now bound to another post ignores this late result; counts of
                // zero or below show "0".
                if (post_holder.getPost() != post) return;
                String count = "0";
                if (value > 0) count = String.valueOf(value);
                post_holder.txtFavorites.setText(count);
            }

            @Override
            public void onError() {
                if (post_holder.getPost() != post) return;
                post_holder.txtFavorites.setText("0");
            }
        });

        post_holder.txtShares.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                CharSequence tag = (CharSequence) view.getTag();
                tv.setTag(tv.getText());
                tv.setText(tag);
            }
        });

        // A zero hit count hides the count view.
        if (post.getHits() == 0) {
            post_holder.txtShares.setVisibility(View.GONE);
        } else {
            post_holder.txtShares.setVisibility(View.VISIBLE);
        }

        post_holder.postImage.setVisibility(View.VISIBLE);


        // Picasso shows the holder drawable until the image arrives.
        Picasso.with(context).load(post.getPictureURL()).placeholder(R.drawable.holder).into(post_holder.postImage);
        post_holder.row.setTag(post);
        post_holder.txtTags.setText(post.getTags());


        boolean isFavorite = false;
        // Any exception from the lookup counts as not favorite.
        try {
            isFavorite = database.isFavorite(post.getId());
        } catch (Exception e) {
        }
        if (isFavorite) {
            post_holder.btFavorite.setText(getContext().getResources().getString(R.string.fa_heart));
            post_holder.btFavorite.setTextColor(ContextCompat.getColor(context, R.color.favorite_color));
            // The boolean tag mirrors the heart shown, filled or outline.
            post_holder.btFavorite.setTag(true);
        } else {
            post_holder.btFavorite.setText(getContext().getResources().getString(R.string.fa_heart_o));
            post_holder.btFavorite.setTextColor(ContextCompat.getColor(context, R.color.medium_gray));
            post_holder.btFavorite.setTag(false);
        }

        // Ad posts hide the toolbar and share button; picker mode below hides the toolbar whatever
        // this sets.
        if (post.isAd()) {
            post_holder.toolbar.setVisibility(View.GONE);
            post_holder.btnWhatsapp.setVisibility(View.GONE);
        } else {
            post_holder.toolbar.setVisibility(View.VISIBLE);
            post_holder.btnWhatsapp.setVisibility(View.VISIBLE);
        }

        //Gifs, videos and the rest
        if (post.isVideo()) {


            // Holders are recycled, so the title height is reset on both paths: 0 collapses it for
            // an empty title, and WRAP_CONTENT restores it otherwise.
            if (Strings.isEmpty(post.getTitle())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) post_holder.txtTitle.getLayoutParams();
                params.height = 0;
                post_holder.txtTitle.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) post_holder.txtTitle.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                post_holder.txtTitle.setLayoutParams(params);

                post_holder.txtTitle.setText(post.getTitle());
            }

            post_holder.timerVideo.setVisibility(View.VISIBLE);
            post_holder.txtDuration.setText(post.getStringDuration());

            if (!post.isDownloaded()) {
                post_holder.downloadContainer.setVisibility(View.VISIBLE);
                post_holder.downloadLabel.setVisibility(View.VISIBLE);
                // The stored file size is multiplied by 1024 before formatting, e.g. 300 becomes
                // 307200.
                post_holder.txtSize.setText(Strings.convertToStringRepresentation(post.getFilesize() * 1024));
            } else {
                post_holder.downloadContainer.setVisibility(View.GONE);
                post_holder.downloadProgress.setVisibility(View.GONE);
            }
        } else if (post.isGIF()) {
            post_holder.timerVideo.setVisibility(View.GONE);
            post_holder.downloadContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) post_holder.txtTitle.getLayoutParams();
            params.height = 0;
            post_holder.txtTitle.setLayoutParams(params);

            // A GIF that is not yet downloaded shows the download container again, but without its
            // label.
            if (!post.isDownloaded()) {
                post_holder.downloadContainer.setVisibility(View.VISIBLE);
                post_holder.downloadLabel.setVisibility(View.GONE);

            } else {
                post_holder.downloadContainer.setVisibility(View.GONE);
                post_holder.downloadProgress.setVisibility(View.GONE);
            }

        } else {
            post_holder.timerVideo.setVisibility(View.GONE);
            post_holder.downloadContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) post_holder.txtTitle.getLayoutParams();
            params.height = 0;
            post_holder.txtTitle.setLayoutParams(params);
        }

        // Picker mode swaps in the share icon and a select label and hides the toolbar; otherwise
        // the icon follows the shortcut setting through App.
        if (App.isPicker()) {
            post_holder.icWhatsapp.setText(getContext().getResources().getString(R.string.fa_share));
            post_holder.txtPostStatus.setText(R.string.label_select);
            post_holder.toolbar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) post_holder.btnWhatsapp.getLayoutParams();
            params.setMargins(0, 0, 0, 3);
        } else {
            post_holder.icWhatsapp.setText(App.getInstance().getShorcutIcon());
        }


        // The image tag holds the adapter position at bind time.
        post_holder.postImage.setTag(Integer.valueOf(i));
        post_holder.row.setTag(post);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (list == null) return (0);
        return (list.size());
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


}
