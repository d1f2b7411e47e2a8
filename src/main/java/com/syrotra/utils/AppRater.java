/*
 * Decides when to ask the user to rate the app and shows the rating dialogs, keeping launch_count,
 * date_first_launch, rated and dontshowagain in the private "rate_app" preferences. app_launched
 * counts launches and, from the second one on, shows showRateDialog on each launch until the user
 * rates or declines. It also fills the static APP_TITLE and APP_PACKAGE_NAME that both dialogs
 * read, so it must run before onBackPressed or showRateDialog. onBackPressed offers the same
 * choice when leaving and then calls MainActivity.pressBackButton.
 */
package com.syrotra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.syrotra.ui.MainActivity;
import com.zueiraswhatsapp.R;

public class AppRater {
    /**
     * Set by app_launched; used for the {app_name} placeholder in the dialog text and for the
     * store link.
     */
    private static String APP_TITLE ;// App Name
    private static String APP_PACKAGE_NAME ;// Package Name

    /**
     * Zero days, so only the launch count gates the prompt.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 2;//Min number of launches


    public static boolean app_launched(Context mContext) {
       return app_launched(mContext,false);
    }

    /**
     * Returns true only when the dialog was shown. Once "dontshowagain" or "rated" is set, launches
     * are no longer counted.
     */
    public static boolean app_launched(Context mContext,boolean ignoreGoogle) {
        APP_TITLE=mContext.getResources().getString(R.string.app_name);
        APP_PACKAGE_NAME=mContext.getPackageName();
        boolean shown = false;

        SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

        // Returning here leaves the counter untouched, so a user who rated or declined is never
        // prompted from this method again.
        if (prefs.getBoolean("dontshowagain", false) || prefs.getBoolean("rated", false)) {
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
        // A stored 0 means "not yet recorded"; the first counted launch stores the current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
        }


        // Wait for at least the number of launches and the number of days used
        // until prompt
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch
                    + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // The dialog keeps this editor; its buttons write their flags and commit later,
                // after the commit below has already saved the launch count.
                showRateDialog(mContext, editor);
                shown = true;
            }
        }

        editor.commit();
        return shown;
    }

    /**
     * mContext must be a MainActivity or the cast throws. Returns true while the dialog is shown,
     * and after rating, when it calls pressBackButton itself.
     */
    public static boolean onBackPressed(final Activity mContext)
    {




        final MainActivity mainActivity=(MainActivity)mContext;
        final SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();



        // Returning false lets the caller carry out its normal back handling.
        if (prefs.getBoolean("dontshowagain", false)) {
            return false;
        }

        // rated alone is set only by this method's own positive button; rating from showRateDialog
        // also sets dontshowagain, so the check above returns first.
        if (prefs.getBoolean("rated", false)) {

           mainActivity.pressBackButton();
            return true;
        }


        // Not cancelable, so leaving needs a button, and both buttons call pressBackButton; the
        // "no" button saves nothing, so the dialog appears again on the next back press.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.rate_txt).replace("{app_name}",APP_TITLE))
                .setTitle(mContext.getResources().getString(R.string.rate_title))
                .setIcon(mContext.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.rate_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //Set rate variable to true
                        editor.putBoolean("rated",true);
                        editor.commit();

                        //Opens the google play market page for the app
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, mContext.getString(R.string.txt_whatsapp_not_faund), Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();

                        //Go back
                        mainActivity.pressBackButton();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.rate_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        //Go back
                        mainActivity.pressBackButton();




                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    /**
     * The rate button sets both rated and dontshowagain, the neutral button changes nothing so the
     * next launch prompts again, and the negative button sets dontshowagain; every button
     * dismisses the dialog.
     */
    public static void showRateDialog(Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.rate_txt).replace("{app_name}",APP_TITLE))
                .setTitle(mContext.getResources().getString(R.string.rate_title))
                .setIcon(mContext.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.rate_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        editor.putBoolean("rated",true);
                        editor.commit();

                        editor.putBoolean("dontshowagain", true);
                        editor.commit();

                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, mContext.getString(R.string.txt_whatsapp_not_faund), Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(mContext.getResources().getString(R.string.rate_late), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.rate_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
