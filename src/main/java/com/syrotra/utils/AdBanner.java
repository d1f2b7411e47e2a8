/*
 * Looks up an AdView in the given activity by resource id and either loads a banner ad into it or
 * hides it, depending on App.isAdRemoved().
 */
package com.syrotra.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syrotra.App;

public class AdBanner
{
    AdView view;
    Activity context;

    public AdBanner(Activity context){
        this.context=context;
    }



    /**
     * The view field is fetched again on every call, so show and hide can target different ids;
     * when ads are removed no AdRequest is built or loaded.
     */
    public void show(int resourceId){
        view=(AdView)context.findViewById(resourceId);
        view.setVisibility(View.VISIBLE);
        //if ads were removed
        if (App.isAdRemoved())
        {
            //hide banner
            view.setVisibility(View.GONE);
            return;
        }else{
            //show banners
            view.setVisibility(View.VISIBLE);
        }
        AdRequest adRequest = new AdRequest.Builder().build();


        view.loadAd(adRequest);



    }



    public void hide(int resourceId){
        view=(AdView)context.findViewById(resourceId);
        view.setVisibility(View.GONE);
    }


}
