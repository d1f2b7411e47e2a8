/*
 * Feeds a pager with one ZoomFragment per Post, creating every fragment up front in a list kept
 * index-aligned with the post list, so pager position i shows the fragment built from list.get(i).
 * append grows both lists together and then notifies the pager so its count and pages refresh.
 */
package com.syrotra.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syrotra.entity.Post;
import com.syrotra.ui.ZoomFragment;

import java.util.ArrayList;
import java.util.List;

public class ZoomPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Post> list;
    private List<ZoomFragment> pages;

    public ZoomPagerAdapter(FragmentManager fm, ArrayList<Post> list) {
        super( fm );
        setList( list );
        // Must run after setList, because initPages reads list to build exactly one fragment for
        // each post already present.
        initPages();
    }

    public void setList( ArrayList<Post> list ) {
        this.list = list;
    }

    public void append( ArrayList<Post> list ) {
        int size = this.list.size();
        if ( this.list == null ){
            this.list = list;
        }
        else {
            this.list.addAll( list );
        }

        // New fragments start at the old size: 5 existing posts plus 3 appended builds fragments
        // for indexes 5, 6 and 7, matching where addAll placed them.
        for( int i = 0 ; i < list.size() ; i++ ) {
            addPage( size + i );
        }
        notifyDataSetChanged();
    }

    private void initPages() {
        this.pages = new ArrayList<>();
        for( int i = 0 ; i < list.size() ; i++ ) {
            addPage( i );
        }
    }

    public void addPage( int index ) {
        // Adding a new fragment
        ZoomFragment page = ZoomFragment.newInstance( list.get( index ) );
        this.pages.add( page );
    }

    /**
     * An out-of-range position returns null here instead of throwing, whereas getItem lets the
     * exception escape.
     */
    public ZoomFragment getFragment( int position ) {
        try {
            return pages.get( position );
        }
        catch( Exception e ){
            return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get( position );
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
