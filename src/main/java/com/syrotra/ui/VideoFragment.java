/*
 * Lists videos page by page, 20 per page, from the latest overall or under the main tag when one
 * is set, and fills the empty-result text with a video-specific message.
 */
package com.syrotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotra.network.ServerSide;
import com.zueiraswhatsapp.R;

public class VideoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRequestType(4);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadServerSide() {
        if (getMainTag() == null)
            ServerSide.getLatestVideos(listener, getPage(), 20);
        else
            ServerSide.getLatestVideosOnTag(listener, getMainTag().getTag(), getPage(), 20);
    }

    @Override
    public void onItensNotFound() {
        // Returns early when the view or the activity is gone, which skips the base handling as
        // well.
        if (txtNotFound == null) return;

        if (getActivity() == null) return;

        txtNotFound.setText(getActivity().getString(R.string.notice_no_video_itens));
        super.onItensNotFound();
    }
}
