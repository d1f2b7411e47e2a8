/*
 * Has no layout of its own. onCreate builds a plain-text ACTION_SEND with the app name as subject
 * and the store link as text, opens the chooser and finishes straight away, so the activity never
 * stays on screen.
 */
package com.syrotra.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syrotra.App;
import com.zueiraswhatsapp.R;

/**
 * Shares the app's store link through the system chooser, then closes.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, App.getAppStoreLink());
        startActivity(Intent.createChooser(intent, getString(R.string.menu_share)));
        finish();
    }
}
