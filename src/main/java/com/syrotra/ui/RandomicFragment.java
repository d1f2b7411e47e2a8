/*
 * Lists random posts, requesting 20 per page from the server and limiting them to the main tag
 * when one is set.
 */
package com.syrotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotra.network.ServerSide;

public class RandomicFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Request type 3 is set before delegating to the base view creation.
        setRequestType(3);
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    //loading data into list
    @Override
    public void loadServerSide() {
        // Without a main tag the request covers all posts; otherwise the tag's name narrows it.
        if(getMainTag() == null)
            ServerSide.getRandomicPosts(listener, getPage(), 20);
        else
            //get random posts from specific tag
            ServerSide.getRandomicPostsOnTag(listener, getMainTag().getTag(), getPage(), 20);
    }
}
