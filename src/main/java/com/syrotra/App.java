/*
 * Application class that holds process-wide static state: the current user, the bound billing
 * service, a preloaded interstitial ad and picker mode, plus helpers that build server URLs and
 * keep counters in default shared preferences. The constructor stores the single instance, and
 * onCreate must run before the preference-based helpers, since it assigns preferences,
 * PACKAGE_NAME and the static context they read. onCreate also registers the login receiver,
 * initializes the push and ad SDKs, subscribes to messaging topics and binds the billing service,
 * whose connection later fills mService for the ownership checks that gate ads.
 */
package com.syrotra;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;
import com.syrotra.database.Database;
import com.syrotra.entity.User;
import com.syrotra.network.BitShare;
import com.syrotra.network.events.AdCustomListener;
import com.syrotra.receiver.LoginReceiver;
import com.zueiraswhatsapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends MultiDexApplication {


    /**
     * Default of the Downloads directory plus a "Syrotra" subfolder; onCreate replaces it with the
     * Downloads directory itself, so after startup the subfolder is not part of the path.
     */
    public static String DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment
            .DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "Syrotra";
    public static int NATIVE_AD_POSITION = 4;

    public static boolean IS_PICKER = false;
    public static String PICKER_REQUEST_TYPE = null;
    public static String REQUEST_TYPE = null;

    public static boolean isPicker() {
        return IS_PICKER;
    }

    public static void setRequestType(String type) {
        REQUEST_TYPE = type;
        if (type == null) {
            PICKER_REQUEST_TYPE = null;
            IS_PICKER = false;
        } else {
            IS_PICKER = true;
            if (type.equals("video/*")) {
                PICKER_REQUEST_TYPE = "2";
            } else if (type.equals("image/*")) {
                PICKER_REQUEST_TYPE = "1";
            } else {
                PICKER_REQUEST_TYPE = null;
            }
        }
    }

    /**
     * Reads the flag stored under "database_" plus the id, e.g. "database_7" for resId 7, which
     * stays false until registerDatabaseUpdate marks that id; both need preferences, which
     * onCreate sets.
     */
    public static boolean checkDatabaseState(int resId) {
        return instance.preferences.getBoolean("database_" + resId, false);
    }

    public static void registerDatabaseUpdate(int resId) {
        SharedPreferences.Editor editor = instance.preferences.edit();
        editor.putBoolean("database_" + resId, true);
        editor.commit();
    }

    /**
     * True when the stored count leaves remainder 1 when divided by 3: counts 1, 4 and 7 give
     * true, while 0, 2 and 3 give false. registerPicker advances the count.
     */
    public static boolean checkPickerAd() {
        int count = instance.preferences.getInt("picker_view_count", 0);
        return (count % 3) == 1;
    }

    public static void registerPicker() {
        SharedPreferences.Editor editor = instance.preferences.edit();
        editor.putInt("picker_view_count", instance.preferences.getInt("picker_view_count", 0) + 1);
        editor.commit();
    }

    public static void registerVideoViewing() {
        SharedPreferences.Editor editor = instance.preferences.edit();
        editor.putInt("video_view_count", instance.preferences.getInt("video_view_count", 0) + 1);
        editor.commit();
    }

    public static String PACKAGE_NAME;

    public static int getVersionCode() {
        int v = 0;
        try {
            v = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
    }

    public static String getAppStoreLink() {
        return "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME + "&hl=" + Locale.getDefault().getLanguage();
    }

    /**
     * Prefixes the path with the base_url resource and appends version and upper-case language,
     * choosing "?" or "&" by whether a query already exists: with version 12 in English, "list"
     * becomes base + "list?version=12&lang=EN" and "list?p=2" becomes base +
     * "list?p=2&version=12&lang=EN".
     */
    public static String getBaseURL(String url) {
        url = instance.getResources().getString(R.string.base_url) + url;
        if (url.indexOf("?") == -1) {
            url += "?version=";
        } else {
            url += "&version=";
        }
        url += getVersionCode();
        url += "&lang=" + Locale.getDefault().getLanguage().toUpperCase();
        Log.e("LOAD URL", url);
        return url;
    }

    /**
     * Unlike getBaseURL, this always inserts "?" after the api_url resource, so url must be a bare
     * query such as "a=top", giving api + "?a=top&lang=EN&version=12", with language before
     * version.
     */
    public static String getApiURL(String url) {
        String BASE_DYNAMIC = instance.getResources().getString(R.string.api_url);
        url = BASE_DYNAMIC + "?" + url;
        url += "&lang=" + Locale.getDefault().getLanguage().toUpperCase();
        url += "&version=" + getVersionCode();
        return url;
    }

    public static User user;
    /**
     * Filled asynchronously by mServiceConn after bindService in onCreate and cleared on
     * disconnect; while it is null, isOwner reports nothing owned.
     */
    public static IInAppBillingService mService;
    public static InterstitialAd interstitial;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private static Context context;
    public static String inappid = "remove_ads";
    private static App instance;
    public LoginReceiver loginReceiver;

    public App() {
        instance = this;
    }

    public static void setUser(User u) {
        Log.e("LOGIN", "SET: " + u.getName());
        user = u;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DOWNLOAD_PATH = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DOWNLOADS) + "").getAbsolutePath();
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, new IntentFilter(LoginReceiver.ACTION_LOGIN));
        // An empty VmPolicy has no detections enabled, so it replaces any VM policy in force,
        // including the framework's file-URI exposure check, with one that reports nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        context = this;

        //ONESIGNAL
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        //ONESIGNAL

        //ADMOB
        MobileAds.initialize(getApplicationContext());
        PACKAGE_NAME = getApplicationContext().getPackageName();
        //ADMOB

        //INAPP
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous: mService stays null until mServiceConn.onServiceConnected runs,
        // so ownership checks made before then return false and ads are not treated as removed.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        //INAPP

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_app));
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.app_name));
        // The extra topics are subscribed only while "first_run" is still true; the flag is
        // cleared in the next block, after this read, so both blocks see true on the first launch.
        if (preferences.getBoolean("first_run", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_news));
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_update));
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_good_morning));
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_good_night));
        }

        if (preferences.getBoolean("first_run", true)) {
            editor = preferences.edit();
            editor.putBoolean("first_run", false);
            editor.commit();
        }


    }

    /**
     * Reads the stored user on a new thread so the database query stays off the caller's thread. A
     * null result fails the instanceof test and leaves user untouched, and setUser and the
     * broadcast run on that worker thread.
     */
    public static void loadUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Database database = new Database(instance);
                User u = database.getUser();
                if (u instanceof User) {
                    App.setUser(u);
                    LoginReceiver.sendLoginBroadcast(u);
                }
            }
        }).start();
    }

    public static void loadInterstitialAd(Activity activity) {

        if (isAdRemoved()) return;

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from resources through the application context; only success is
        // handled, so a failed load leaves interstitial unchanged.
        InterstitialAd.load(activity, context.getString(R.string.admob_intersticial_video_inicio), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd _interstitial) {
                        super.onAdLoaded(_interstitial);
                        interstitial = _interstitial;
                    }
                }
        );

    }

    /**
     * Shows the interstitial that loadInterstitialAd loaded and calls onAdClosed once it is
     * dismissed. With none loaded, or ads removed, onAdFailedToLoad runs at once.
     */
    public static void showInterstitialAd(final AdCustomListener listener, final Activity activity) {
        if (isAdRemoved() || interstitial == null || activity == null) {
            listener.onAdFailedToLoad(0);
            return;
        }
        // Taking the ad and clearing the field before showing means a second call before dismissal
        // finds null and reports failure instead of showing the same ad again.
        InterstitialAd ad = interstitial;
        interstitial = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdClosed(false);
                loadInterstitialAd(activity);
            }
        });
        ad.show(activity);
    }

    /**
     * A url starting with "http", which also covers "https", is returned unchanged; anything else,
     * e.g. "img/1.jpg", goes through getBaseURL and gains the base prefix plus the version and
     * language parameters.
     */
    public final static String getAbsoluteLink(String url) {
        if (url.indexOf("http") == 0) return url;
        else return App.getBaseURL(url);
    }

    public static boolean isAdRemoved() {
        return isOwner(inappid);
    }

    /**
     * Asks the bound billing service (API version 3, type "inapp") for owned purchases on every
     * call and returns true only if an entry whose product id equals productID, ignoring case, has
     * purchaseState "0". A missing service, a null bundle, a RemoteException, a missing item list
     * or unparseable purchase JSON all give false.
     */
    public static boolean isOwner(String productID) {

        if (mService == null) return false;


        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, PACKAGE_NAME, "inapp", null);
            if (ownedItems == null) {
                return false;
            }
        } catch (RemoteException e) {
            return false;
        }

        // The two lists are matched by index: product ids come from the list read under
        // "INAPP_PURCHASE_ITEM_LIST", and the purchase JSON at the same index comes from the
        // "INAPP_PURCHASE_DATA_LIST" list.
        ArrayList<String> ownedSkus =
                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> purchaseDataList =
                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

        if (purchaseDataList == null) {
            return false;
        }

        for (int i = 0; i < purchaseDataList.size(); ++i) {
            String key = purchaseDataList.get(i);

            if (key.equalsIgnoreCase(productID)) {
                String purchaseData = ownedSkus.get(i);
                JSONObject object;
                String state;
                try {
                    object = new JSONObject(purchaseData);
                    state = object.getString("purchaseState");
                } catch (JSONException e) {
                    return false;
                }
                if (state.equals("0")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    public static App getInstance() {
        return instance;
    }

    public static void bitShare(int id) {
        BitShare bitShare = new BitShare();
        bitShare.setId(id);
        bitShare.execute();
    }

    public void registerKeywordUpdate() {
        editor = preferences.edit();
        editor.putLong("last_keyword_update", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Outdated when no time was ever stored (0) or more than 60000 ms have passed: stored at t, a
     * check at t+61000 gives true and one at t+30000 gives false. A clock moved backwards makes
     * the difference negative and reports fresh.
     */
    public boolean isKeywordOutdated() {
        long lastUpdate = preferences.getLong("last_keyword_update", 0);
        long now = System.currentTimeMillis();
        if (lastUpdate == 0) {
            return true;
        } else if ((now - lastUpdate) > 60000) {
            return true;
        }

        return false;
    }


    /**
     * Maps the "pref_shortcut" setting, a numeric string defaulting to "1", to a package name: 2
     * to 5 pick the other packages, and 1 or any other number keeps the first. A non-numeric value
     * makes parseInt throw NumberFormatException. getShorcutIcon reads the same key and numbering,
     * so the two switches must stay in step.
     */
    public String getShorcutPackage() {
        String packageName = "com.whatsapp";
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        switch (Integer.parseInt(pref.getString("pref_shortcut", "1"))) {
            case 2:
                packageName = "com.facebook.katana";
                break;
            case 3:
                packageName = "com.instagram.android";
                break;
            case 4:
                packageName = "com.twitter.android";
                break;
            case 5:
                packageName = "org.telegram.messenger";
                break;
        }


        return packageName;
    }

    public String getShorcutIcon() {
        int icon = R.string.fa_whatsapp;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        switch (Integer.parseInt(pref.getString("pref_shortcut", "1"))) {
            case 2:
                icon = R.string.fa_facebook;
                break;
            case 3:
                icon = R.string.fa_instagram;
                break;
            case 4:
                icon = R.string.fa_twitter;
                break;
            case 5:
                icon = R.string.fa_telegram;
                break;
        }

        return getResources().getString(icon);
    }

}
