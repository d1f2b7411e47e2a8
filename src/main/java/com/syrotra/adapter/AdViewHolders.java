/*
 * Holds an ad row for PostListAdapter, keeping its root view as a CardView along with the context
 * passed in.
 */
package com.syrotra.adapter;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Classe filha do RecyclerView.ViewHolder, para adaptar o a listagem de anúncios (ad_row)
 */

public class AdViewHolders extends RecyclerView.ViewHolder {
    public CardView adContainer;
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public AdViewHolders(View itemView, Context context, PostListAdapter postListAdapter) {
        super(itemView);
        setContext(context);
        // The inflated root must itself be a CardView, or this cast throws ClassCastException.
        adContainer = (CardView) itemView;
    }
}
