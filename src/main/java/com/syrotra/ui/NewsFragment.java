/*
 * Provides the latest-posts tab: it sets request type 1 before the base fragment builds its view,
 * and it loads pages of 20 newest posts, either across all tags or only within the main tag.
 */
package com.syrotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotra.network.ServerSide;

public class NewsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRequestType(1);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadServerSide() {
        if (getMainTag() == null)
            ServerSide.getLatestPosts(listener, getPage(), 20);
        else
            ServerSide.getLatestPostsOnTag(listener, getMainTag().getTag(), getPage(), 20);
    }
}
