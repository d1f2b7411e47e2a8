/*
 * Static shortcuts that show or hide the adGarrido banner through a new AdBanner on each call.
 */
package com.syrotra.utils;

import android.app.Activity;

import com.zueiraswhatsapp.R;

public class MoneyMaker {

    public static void showBanner(Activity context){

        new AdBanner(context).show(R.id.adGarrido);

    }

    public static void hideBanner(Activity context) {
        new AdBanner(context).hide(R.id.adGarrido);
    }



}
