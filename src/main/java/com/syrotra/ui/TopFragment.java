/*
 * Lists hot posts, requesting 20 per page from the server and restricting them to the main tag
 * when one is set.
 */
package com.syrotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotra.network.ServerSide;

public class TopFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Request type 2 is set before delegating to the base view creation.
        setRequestType(2);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    //loading data into list
    @Override
    public void loadServerSide() {
        // A null main tag selects the unfiltered request; otherwise the tag's name is passed
        // along.
        if(getMainTag() == null)
            ServerSide.getHotPosts(listener, getPage(), 20);
        else
            //get hots from specific tag
            ServerSide.getHotPostsOnTag(listener, getMainTag().getTag(), getPage(), 20);
    }
}
