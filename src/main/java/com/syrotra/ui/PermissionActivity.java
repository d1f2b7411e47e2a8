/*
 * Starts a write-storage permission check each time it is created, and hands the result of a
 * permission request to a listener that is used once and then dropped.
 */
package com.syrotra.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.syrotra.permission.PermissionListener;
import com.syrotra.permission.WritePermissionCheck;

public class PermissionActivity extends AppCompatActivity {

    private PermissionListener permissionListener;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        new WritePermissionCheck(this).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new WritePermissionCheck(this).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback's arguments are ignored: the write permission is read again directly, so
        // the outcome reflects the current grant whatever request triggered it.
        int granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (getPermissionListener() != null) {
            if (PackageManager.PERMISSION_GRANTED == granted) {
                getPermissionListener().onPermissionGranted();
                // The listener is cleared after either outcome, so each one is notified at most
                // once.
                setPermissionListener(null);
            } else {
                getPermissionListener().onPermissionDenied();
                setPermissionListener(null);
            }
        }
    }

    public PermissionListener getPermissionListener() {
        return permissionListener;
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }
}
