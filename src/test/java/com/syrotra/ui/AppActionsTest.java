/*
 * Robolectric tests of app-level actions, with the shared server started in setUp: notification
 * and shortcut settings, picker mode from ACTION_PICK or ACTION_GET_CONTENT, the remove-ads
 * purchase result, the rate and exit dialogs, and the drawer's share, rate and home entries. Write
 * storage permission is granted up front, so shares do not stop at a permission request. tearDown
 * clears the static picker type so a picker test cannot affect the tests after it.
 */
package com.syrotra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syrotra.App;
import com.syrotra.TestSupport;
import com.syrotra.adapter.PostViewHolders;
import com.syrotra.entity.Post;
import com.zueiraswhatsapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, the picker for other apps, remove ads, rate and exit, drawer share/rate/home. */
@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    @Before
    public void setUp() throws Exception {
        // server() starts the shared server once; later calls reuse the running one.
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The picker type set through App.setRequestType is static and outlives the activity, so
        // it is reset after each test.
        App.setRequestType(null);
    }

    @Test
    public void settingsSwitchTopicsAndChooseTheShortcut() {
        // setup() runs the activity through create, start and resume, so the preference fragment
        // is attached to android.R.id.content before the test looks it up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference news = (SwitchPreference) fragment.findPreference(settings.getString(R.string.pref_notification_news));
        SwitchPreference night = (SwitchPreference) fragment.findPreference(settings.getString(R.string.pref_notification_good_night));
        // Turning the switches off must unsubscribe the news and good_night topics at once, and
        // turning news back on must subscribe it again.
        news.setChecked(false);
        night.setChecked(false);
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("good_night"));
        news.setChecked(true);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));

        ((ListPreference) fragment.findPreference("pref_shortcut")).setValue("5");
        // Shortcut value "5" must select Telegram, both as the package to share to and as the
        // label shown.
        assertEquals("org.telegram.messenger", App.getInstance().getShorcutPackage());
        assertEquals("Telegram", App.getInstance().getShorcutIcon());
    }

    @Test
    public void defaultTopicsAreSubscribedOnTheFirstRunOnly() {
        // good_morning is already subscribed when the test starts. After it is unsubscribed,
        // running onCreate again must not bring it back, while the app topic stays subscribed.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("good_morning"));
        FirebaseMessaging.getInstance().unsubscribeFromTopic("good_morning");
        App.getInstance().onCreate();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("good_morning"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("app"));
    }

    @Test
    public void pickerListsOnlyItsKindAndHandsTheChosenOneBack() throws Exception {
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        MainActivity picker = MainScreenTest.start(pick);
        BaseFragment news = MainScreenTest.tab(picker, 0);
        for (Post post : news.array) assertTrue(!post.isVideo() && !post.isGIF());
        // In picker mode the card's status reads Select and the WhatsApp button's label reads
        // Share.
        PostViewHolders holder = (PostViewHolders) news.getList().findViewHolderForAdapterPosition(0);
        assertEquals("Select", holder.txtPostStatus.getText().toString());
        assertEquals("Share", holder.icWhatsapp.getText().toString());

        // Tapping that button must return RESULT_OK with a content Uri, finish the activity and
        // end picker mode.
        holder.btnWhatsapp.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("content", result.getData().getScheme());
        assertTrue(picker.isFinishing());
        assertFalse(App.isPicker());

        // A video pick needs the post downloaded first. The Uri handed back must then start with
        // MediaStore's external video collection Uri.
        MainActivity videoPicker = MainScreenTest.start(new Intent(Intent.ACTION_PICK).setType("video/*"));
        BaseFragment videos = MainScreenTest.tab(videoPicker, 0);
        ShareTest.downloaded(videos.array.get(0));
        ((PostViewHolders) videos.getList().findViewHolderForAdapterPosition(0)).btnWhatsapp.performClick();
        assertTrue(shadowOf(videoPicker).getResultIntent().getData().toString()
                .startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void pickerBackClearsItAndEveryThirdStartTriesAnAd() {
        MainActivity picker = MainScreenTest.start(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"));
        assertEquals("2", App.PICKER_REQUEST_TYPE);
        picker.onBackPressed();
        assertFalse(App.isPicker());
        assertTrue(picker.isFinishing());

        // the first start was counted: the ad is tried at the 2nd, 5th, 8th... start
        boolean[] expected = {true, false, false, true};
        for (boolean tries : expected) {
            // checkPickerAd is asked before registerPicker counts the start, which is the order
            // the expected array assumes.
            assertEquals(tries, App.checkPickerAd());
            App.registerPicker();
        }
    }

    @Test
    public void removeAdsAnswersUnpaidAndOnlyARemoveAdsPurchaseHidesTheBanner() {
        // The Remove Ads drawer entry is tapped with no purchase on record, so ads stay and the
        // banner stays visible.
        MainActivity main = MainScreenTest.start(null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.btRemoveAds, 0);
        assertFalse(App.isAdRemoved());
        View banner = main.findViewById(R.id.adGarrido);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Request code 1001 carries the purchase as INAPP_PURCHASE_DATA JSON. A different product,
        // or remove_ads with purchaseState 1, leaves the banner shown; only remove_ads with
        // purchaseState 0 hides it.
        main.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"other\",\"purchaseState\":\"0\"}"));
        main.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\",\"purchaseState\":\"1\"}"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\",\"purchaseState\":\"0\"}"));
        assertEquals(View.GONE, banner.getVisibility());
    }

    static AlertDialog latestDialog() {
        // Pending main-looper tasks run first, so a dialog posted rather than shown at once is
        // found; with no dialog the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateDialogFromTheSecondLaunchUntilRated() {
        MainScreenTest.start(null);
        // The first launch shows no rating dialog, and the second shows one that mentions PostApp.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainScreenTest.start(null);
        AlertDialog rate = latestDialog();
        assertTrue(shadowOf(rate).getMessage().toString().contains("PostApp"));
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowAlertDialog.reset();
        MainActivity third = MainScreenTest.start(null);
        rate = latestDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.zueiraswhatsapp", shadowOf(third).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        MainActivity fourth = MainScreenTest.start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once the app is rated, back brings up the exit question, and its positive button
        // finishes the activity.
        fourth.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals("Do you want to leave the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fourth.isFinishing());
    }

    @Test
    public void backAsksForARatingUntilRated() {
        MainActivity main = MainScreenTest.start(null);
        // Back on an app not yet rated asks for a rating first. The negative button closes the
        // dialog without rating, so the next back asks again and its positive button opens the
        // store page.
        main.onBackPressed();
        AlertDialog rate = latestDialog();
        assertEquals("Rate the app", shadowOf(rate).getTitle().toString());
        assertTrue(shadowOf(rate).getMessage().toString().contains("PostApp"));
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        main.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.zueiraswhatsapp", shadowOf(main).getNextStartedActivity().getDataString());

        ShadowAlertDialog.reset();
        MainActivity next = MainScreenTest.start(null);
        // After rating from the back dialog, a new start shows no dialog, and back finishes with
        // no dialog at all.
        assertNull(latestDialog());
        next.onBackPressed();
        assertNull(latestDialog());
        assertTrue(next.isFinishing());
    }

    @Test
    public void rateWithoutAnAppStoreSaysSo() {
        MainActivity main = MainScreenTest.start(null);
        // checkActivities(true) makes starting an activity with no handler fail, as on a device
        // with no store app. Both the back-dialog and the drawer rate paths must then show the
        // not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The chosen app was not found", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.btRate, 0);
        assertEquals("The chosen app was not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerSharesTheAppRatesAndGoesHome() {
        MainActivity main = MainScreenTest.start(null);
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.btShare, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        // The drawer starts ShareActivity. Building it from that intent lets the test read the
        // chooser it starts, whose EXTRA_INTENT is the ACTION_SEND carrying the store link.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Intent send = shadowOf(shareActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(App.getAppStoreLink(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.zueiraswhatsapp"));
        assertTrue(shareActivity.isFinishing());

        menu.performIdentifierAction(R.id.btRate, 0);
        assertEquals("market://details?id=com.zueiraswhatsapp", shadowOf(main).getNextStartedActivity().getDataString());

        // Home starts MainActivity again with no tag extra and finishes the current one.
        menu.performIdentifierAction(R.id.btHome, 0);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getSerializableExtra("tag"));
        assertTrue(main.isFinishing());
    }
}
