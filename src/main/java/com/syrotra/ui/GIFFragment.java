/*
 * Paged list of GIF posts: it fetches 20 per page, either the latest overall or those under the
 * main tag, and shows a GIF-specific empty message.
 */
package com.syrotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotra.network.ServerSide;
import com.zueiraswhatsapp.R;

public class GIFFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base view is built so every adapter created later receives request type
        // 5.
        setRequestType( 5 );
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadServerSide(){
        if( getMainTag() == null ){
            ServerSide.getLatestGIFs( listener,  getPage(), 20 );
        }else {
            ServerSide.getLatestGIFsOnTag(listener, getMainTag().getTag(),  getPage(), 20);
        }
    }

    @Override
    public void onItensNotFound(){
        if(txtNotFound == null){
            return;
        }

        // Needs the activity to resolve the string resource, so without one the notice is left
        // unchanged.
        if(getActivity() == null){
            return;
        }

        txtNotFound.setText(getActivity().getString(R.string.notice_no_gif_itens));
        super.onItensNotFound();
    }
}
