/*
 * Hosts the app's preference screen and keeps push-notification topic subscriptions in step with
 * its switches. The nested fragment loads the preferences and registers the hosting activity as
 * the listener on their shared preferences. A change to any of the four notification keys
 * subscribes to or unsubscribes from the matching Firebase Cloud Messaging topic, depending on the
 * new boolean value; other keys are only logged.
 */
package com.syrotra.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zueiraswhatsapp.R;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.action_settings);

            // The fragment fills the whole content area, so the activity sets no layout of its
            // own.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

            // The cast requires the fragment to be hosted by SettingsActivity; any other host
            // would throw ClassCastException.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener((SettingsActivity) getActivity());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Log.e("PREFERENCE", key);

        // Keys are matched case-insensitively against string resources, and an unset boolean reads
        // as true, so an absent preference counts as subscribed; the same pattern repeats for each
        // topic below.
        if(key.equalsIgnoreCase(getString(R.string.pref_notification_good_morning))) {
            if(sharedPreferences.getBoolean(key, true)){
                Log.e("SUBSCRIBE","MORNING");
                FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_good_morning));
            }else{
                Log.e("UNSUBSCRIBE","MORNING");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.fcm_topic_good_morning));
            }
        }else if(key.equalsIgnoreCase(getString(R.string.pref_notification_good_night))) {
            if (sharedPreferences.getBoolean(key, true)) {
                FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_good_night));
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.fcm_topic_good_night));
            }
        }else if(key.equalsIgnoreCase(getString(R.string.pref_notification_update))) {
            if (sharedPreferences.getBoolean(key, true)) {
                FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_update));
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.fcm_topic_update));
            }
        }else if(key.equalsIgnoreCase(getString(R.string.pref_notification_news))) {
            if (sharedPreferences.getBoolean(key, true)) {
                FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic_news));
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.fcm_topic_news));
            }
        }
    }
}
