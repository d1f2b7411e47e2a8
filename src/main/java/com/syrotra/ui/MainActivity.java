/*
 * Runs the app's main screen: a five-tab pager of post lists, a navigation drawer with fixed
 * entries plus one entry per tag, and a toolbar button that switches between two view types. A tag
 * view is the same activity restarted with a "tag" extra. The static tag field holds that tag,
 * onCreate resets it from the extras, and the title, back button and drawer all read it. Started
 * with ACTION_PICK or ACTION_GET_CONTENT, the activity stores the caller's MIME type, and
 * setResult(File, String) hands a chosen file back. It also starts the ad-removal purchase and
 * hides the banner once that purchase is confirmed.
 */
package com.syrotra.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syrotra.App;
import com.syrotra.database.Database;
import com.syrotra.entity.Tag;
import com.syrotra.network.Connection;
import com.syrotra.network.ServerSide;
import com.syrotra.network.events.OnRequestJSON;
import com.syrotra.utils.AppRater;
import com.syrotra.utils.Files;
import com.syrotra.utils.MoneyMaker;
import com.zueiraswhatsapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    //private
    private Toolbar toolbar;
    /**
     * Assigned by startTabs, which onCreate calls before tabLayout.setupWithViewPager, because the
     * tab strip needs the pager and its adapter already in place.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NavigationView navigationView;

    /**
     * Static, so other classes reach the activity through getInstance; it holds whichever instance
     * ran onCreate last and is null before the first one.
     */
    public static MainActivity instance;
    /**
     * Static, so it outlives any single instance; null means the untagged start view. Each
     * onCreate clears it and then reloads it from the "tag" extra, so a relaunch without that
     * extra returns to the start view.
     */
    public static Tag tag;
    private RelativeLayout containerLoggedOff;

    public boolean ratingRequest = false;
    /**
     * Private preferences named after the package; only the "view_type" key is used here, and
     * readers fall back to view type 1 when this is null.
     */
    SharedPreferences settings;
    /**
     * Local tag cache, created once by createDatabase, which has to run before loadTagList reads
     * or writes it.
     */
    Database database;

    @Override
    public void onBackPressed() {
        // On the untagged view, picker mode clears its request type and closes without setting a
        // result; otherwise AppRater gets the press first, and the exit dialog appears only if it
        // returns false.
        if (!isTagged()) {
            if (App.isPicker()) {
                App.setRequestType(null);
                this.finish();
            } else if (!AppRater.onBackPressed(this))
                alertExitApp();
        } else {
            // From a tag view, back opens a fresh MainActivity without extras, whose onCreate
            // resets tag to null, and then the default handling finishes this one.
            startActivity(new Intent(this, MainActivity.class));
            super.onBackPressed();
        }
    }

    public boolean isTagged() {
        return tag != null;
    }

    /**
     * Two null tags match and one null tag never matches. Two tags match when their getTag strings
     * agree ignoring case, so "Memes" and "memes" are equal; getTag must not return null for a
     * non-null first tag.
     */
    public static boolean compareTags(Tag a, Tag b) {
        if (a == null && b == null) return true;
        if (a != null && b != null && a.getTag().equalsIgnoreCase(b.getTag())) return true;
        return false;
    }

    /**
     * Only loads the ad. It returns at once unless App.checkPickerAd allows an ad and ads were not
     * removed; a successful load stores the ad in interstitial, and a failed load changes nothing.
     */
    public void showAd() {
        if (!App.checkPickerAd() || App.isAdRemoved())
            return;
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_intersticial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitial = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                    }
                });

    }

    /**
     * Filled asynchronously by showAd's load callback and null until a load succeeds.
     */
    InterstitialAd interstitial;

    /**
     * Calls the default back handling directly, skipping the picker, rating and exit-dialog
     * branches of onBackPressed.
     */
    public void pressBackButton() {
        super.onBackPressed();
    }

    /**
     * The positive button finishes the activity; the negative one only dismisses the dialog.
     */
    private void alertExitApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.act_exit);
        builder.setMessage(R.string.act_exit_text);
        builder.setPositiveButton(R.string.act_exit_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.act_exit_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * The MIME type chooses the gallery call, so "video/mp4" goes to Files.addVideo and
     * "image/png" to Files.addImage. The returned Uri becomes the data of an ACTION_SEND result
     * sent with RESULT_OK. type must not be null.
     */
    public void setResult(File file, String type) {
        Log.e("Shared", "Shared: " + file.getAbsolutePath());
        Uri uri;
        if (type.startsWith("video/")) {
            uri = Files.addVideo(this, file);
        } else {
            uri = Files.addImage(this, file);
        }

        Log.e("URi", "Uri: " + uri.getPath());
        setResult(RESULT_OK, new Intent(Intent.ACTION_SEND, uri));
        // Clearing the request type ends picker mode before the activity closes.
        App.setRequestType(null);
        try {
            finish();
        } catch (Exception e) {
        }

    }

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // A result without an Intent is dropped before any request code is checked.
        if (i == null) return;
        // 1001 is the request code that removeAdsBuy passes to startIntentSenderForResult.
        if (requestCode == 1001) {
            String purchaseData = i.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jso = new JSONObject(purchaseData);
                    String sku = jso.getString("productId");

                    String purchaseState = jso.getString("purchaseState");

                    // In billing purchase data a purchaseState of 0 means purchased, and getString
                    // returns the numeric value as "0". Premium is applied only for that state and
                    // only for the App.inappid product.
                    if (purchaseState.equals("0")) {
                        if (sku.equals(App.inappid)) {
                            setPremium();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }


    /**
     * Asks the billing service for a purchase intent for App.inappid, using API version 3 and the
     * "inapp" item type, and does nothing if App.mService is not connected. Remote and launch
     * errors propagate to the caller, onNavigationItemSelected.
     */
    public void removeAdsBuy() throws IntentSender.SendIntentException, RemoteException {
        App.isOwner(App.inappid);
        if (App.mService == null) return;
        Bundle bundleObjects = App.mService.getBuyIntent(3, getPackageName(), App.inappid, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        PendingIntent intent = bundleObjects.getParcelable("BUY_INTENT");
        // When the reply has no BUY_INTENT, the drawer's remove-ads entry is hidden and nothing is
        // launched.
        if (intent == null) {
            navigationView.getMenu().findItem(R.id.btRemoveAds).setVisible(false);
        } else {
            // Launches the purchase flow with request code 1001, an empty fill-in intent and no
            // flags, so the outcome arrives in onActivityResult.
            this.startIntentSenderForResult(intent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_main_2);
        App.loadUser();

        // Installs a VM policy with no checks enabled, replacing whatever VM policy the process
        // had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        App.loadInterstitialAd(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // startTabs assigns viewPager, so it has to come before setupWithViewPager.
        startTabs();
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        instance = this;
        String action = getIntent().getAction();

        // A null action leaves the App request type as it was. PICK and GET_CONTENT store the
        // caller's MIME type, and any other action clears it.
        if (action == null) {

        } else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
            App.setRequestType(getIntent().getType());
        } else
            App.setRequestType(null);

        MoneyMaker.showBanner(this);
        // In picker mode an interstitial is requested and the picker is registered with App.
        if (App.isPicker()) {
            showAd();
            App.registerPicker();
        }
        // The database is created first because loadTagList reads and writes it. The header and
        // tag steps both need navigationView, which is set above.
        createDatabase();
        createDrawer();
        createDrawerHeader();
        loadTagList();
        if (App.isAdRemoved())
            setPremium();
        setTitle(R.string.label_start);
        // tag may still hold a previous instance's value, so it is cleared before the extras are
        // read.
        tag = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tag = (Tag) extras.get("tag");
            if (tag != null)
                setTitle(tag.getName());
        }

        // The rater is notified only on a fresh start of the untagged view, not when the activity
        // is recreated with saved state or opened on a tag.
        if (savedInstanceState == null && tag == null) {
            AppRater.app_launched(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Recomputes the title from the static tag and reapplies premium, so both match the
        // current state each time the activity returns to the foreground.
        super.onResume();
        if (settings == null)
            settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (tag != null) {
            setTitle(tag.getName());
        } else {
            setTitle(R.string.label_start);
        }
        if (App.isAdRemoved())
            setPremium();
        syncToggleState();
    }


    /**
     * Premium here only means hiding the banner. It is called from onCreate and onResume when ads
     * are removed, and after a confirmed purchase.
     */
    public void setPremium() {
        MoneyMaker.hideBanner(this);
    }

    public void createDatabase() {
        // Created lazily, so repeated calls reuse the same instance.
        if (database == null) {
            database = new Database(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Tags behind the drawer's tag entries. Each entry's item id is its tag id, which
     * onNavigationItemSelected looks up in this list.
     */
    private ArrayList<Tag> tags;

    public void loadTagList() {
        // Offline with a non-empty cache, the drawer is filled from the database and no request is
        // made. Online, or offline with an empty cache, the server is asked: success replaces the
        // cache, and failure falls back to it even if it is empty.
        boolean online = Connection.checkOnlineState(this);
        if (!online) {
            tags = database.getTagCollection();
            if (tags.size() > 0) {
                for (Tag tag : tags) {
                    navigationView.getMenu().add(R.id.groupTags, tag.getId(), 0, tag.getName());
                }
                return;
            }
        }
        ServerSide.getTags(new OnRequestJSON<Tag>() {
            @Override
            public void onReady(ArrayList<Tag> arrayList) {
                database.setTags(arrayList);
                tags = arrayList;
                doIt();
            }

            @Override
            public void onFail() {
                tags = database.getTagCollection();
                doIt();
            }

            // Both callbacks share this step, and a tag without a name gets no menu entry.
            public void doIt() {
                for (Tag tag : tags) {
                    if (tag.getName() == null)
                        continue;
                    navigationView.getMenu().add(R.id.groupTags, tag.getId(), 0, tag.getName());
                }
            }
        });
    }

    public void createDrawerHeader() {
        // Only the first header view is used; containerLoggedOff is looked up inside it.
        View headerView = navigationView.getHeaderView(0);
        containerLoggedOff = headerView.findViewById(R.id.containerLoggedOff);

    }

    public void startTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Existing views are removed from the pager before a new adapter is attached.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        setupViewPager(viewPager);
    }

    /**
     * Page order follows the addFragment calls rather than the label order above: News, Top, GIF,
     * Video, Random, so index 2 is the GIF tab.
     */
    private void setupViewPager(ViewPager viewPager) {

        String tabLabelNews = getString(R.string.tab_news);
        String tabLabelTop = getString(R.string.tab_top);
        String tabLabelRandom = getString(R.string.tab_randomic);
        String tabLabelVideo = getString(R.string.tab_video);
        String tabLabelGif = getString(R.string.tab_gif);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        NewsFragment newsFragment = new NewsFragment();
        TopFragment topFragment = new TopFragment();
        RandomicFragment randomicFragment = new RandomicFragment();
        VideoFragment videoFragment = new VideoFragment();
        GIFFragment gifFragment = new GIFFragment();

        adapter.addFragment(newsFragment, tabLabelNews);
        adapter.addFragment(topFragment, tabLabelTop);
        adapter.addFragment(gifFragment, tabLabelGif);
        adapter.addFragment(videoFragment, tabLabelVideo);
        adapter.addFragment(randomicFragment, tabLabelRandom);
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so position i
     * always maps to the i-th fragment and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions from 0 to getCount() - 1.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }


    }

    private Menu mOptionsMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before setViewType runs, because setViewIcon looks up the toggle item in this
        // menu; setViewType then rebroadcasts the saved type and sets the matching icon.
        mOptionsMenu = menu;
        boolean b = super.onCreateOptionsMenu(menu);
        setViewType(getViewType());
        return b;
    }

    public int getViewType() {
        // Returns 1 when there are no preferences or no saved value.
        if (settings == null)
            return 1;
        return settings.getInt("view_type", 1);
    }

    public void toggleView() {
        // 1 becomes 2, while 2 or any other stored value becomes 1.
        setViewType(getViewType() == 1 ? 2 : 1);
    }

    public void setViewType(int type) {
        {
            // Broadcasts the toggle action with the type in "view_type" for any registered
            // receiver, updates the icon, then saves with commit, which writes synchronously.
            // mOptionsMenu must already be set.
            Intent intent = new Intent();
            intent.setAction("com.zueiraswhatsapp.toogleview");
            intent.putExtra("view_type", type);
            sendBroadcast(intent);
            setViewIcon(type);
            if (settings != null)
                settings.edit().putInt("view_type", type).commit();
        }
    }

    public void setViewIcon(int type) {
        // 1 shows the list icon and 2 the grid icon; other values leave the icon unchanged.
        switch (type) {
            case 1:
                mOptionsMenu.findItem(R.id.action_view_toggle).setIcon(R.drawable.ic_list);
                break;
            case 2:
                mOptionsMenu.findItem(R.id.action_view_toggle).setIcon(R.drawable.ic_grid);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle is handled here, and the item is still passed on to the parent handler.
        if (item.getItemId() == R.id.action_view_toggle) {
            toggleView();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeDrawers() {
        if (mDrawerLayout != null) {
            // Any exception thrown while closing the drawers is ignored.
            try {
                mDrawerLayout.closeDrawers();
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDrawerClosed() {
        // Restores the title when the drawer closes: the tag name on a tag view, otherwise the
        // start label. While the drawer is open the title is the app name.
        if (tag == null) {
            setTitle(R.string.label_start);
        } else {
            setTitle(tag.getName());
        }
    }

    @Override
    public void onDrawerOpened() {
        setTitle(R.string.app_name);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Tag entries are matched by item id against tags. A match restarts MainActivity with that
        // tag as the "tag" extra and finishes this one; an id with no match does nothing, and the
        // click is still consumed.
        if (item.getGroupId() == R.id.groupTags) {
            for (Tag tag : tags) {
                if (tag.getId() == id) {
                    closeDrawers();
                    Intent i = new Intent(getBaseContext(), MainActivity.class);
                    i.putExtra("tag", tag);
                    startActivity(i);
                    finish();
                    break;
                }
            }
            return true;
        }
        switch (id) {
            // Home relaunches without extras, so onCreate clears the tag and shows the start view.
            case R.id.btHome: {
                closeDrawers();
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
            break;
            case R.id.btRate: {
                closeDrawers();
                try {
                    // The market URI opens the store listing for this package; if no app can
                    // handle it, a toast is shown instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.txt_whatsapp_not_faund), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.btShare: {
                closeDrawers();
                Intent i = new Intent(getBaseContext(), ShareActivity.class);
                startActivity(i);
            }
            break;
            case R.id.btPopular: {
                closeDrawers();
                Intent i = new Intent(getBaseContext(), PopularKeywordsActivity.class);
                startActivity(i);
            }
            break;
            case R.id.btRemoveAds: {
                // Errors from the purchase flow are dropped, and unlike the other entries this one
                // does not close the drawer first.
                try {
                    removeAdsBuy();
                } catch (IntentSender.SendIntentException e) {
                    ;
                } catch (RemoteException e) {
                    ;
                }
            }
            break;
            case R.id.btUpload: {
                closeDrawers();
                Intent i = new Intent(getBaseContext(), UploadActivity.class);
                startActivity(i);
            }
            break;
            case R.id.btFavorites: {
                closeDrawers();
                Intent i = new Intent(getBaseContext(), FavoritesActivity.class);
                startActivity(i);
            }
            break;
            case R.id.btSettings: {
                closeDrawers();
                Intent i = new Intent(getBaseContext(), SettingsActivity.class);
                startActivity(i);
            }
            break;
        }

        // Returning true marks the clicked entry as selected in the navigation view.
        return true;
    }


}
