/*
 * Works out whether the app may write to external storage and reports the answer through an
 * optional PermissionListener. execute() grants at once in two cases: on releases older than
 * Android M, or when the permission is already held. Otherwise it installs a forwarding listener
 * on the PermissionActivity and asks the user. The listener can be set before or after execute(),
 * since each callback reads it at the moment of delivery.
 */
package com.syrotra.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrotra.ui.PermissionActivity;

public class WritePermissionCheck
{
    private PermissionActivity context;
    private PermissionListener listener = null;

    public WritePermissionCheck(PermissionActivity context)
    {
        setContext(context);
    }

    public PermissionListener getListener() {
        return listener;
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public PermissionActivity getContext() {
        return context;
    }

    public void setContext(PermissionActivity context) {
        this.context = context;
    }

    public void execute()
    {
        int sdk = android.os.Build.VERSION.SDK_INT;
        Log.e("VERSION", sdk + "");

        // Runtime permission prompts start at API 23. Older releases grant the permissions
        // declared in the manifest at install time.
        if (sdk < Build.VERSION_CODES.M)
        {
            if (getListener() != null)
                getListener().onPermissionGranted();
        }
        else
        {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                if (getListener() != null)
                    getListener().onPermissionGranted();
            }

            else
            {
                // Registered before the request is made, so the activity already holds it when the
                // user answers. If no listener is set, the answer is dropped.
                getContext().setPermissionListener(new PermissionListener()
                {
                    @Override
                    public void onPermissionGranted()
                    {
                        if (getListener() != null)
                            getListener().onPermissionGranted();
                    }

                    @Override
                    public void onPermissionDenied()
                    {
                        if (getListener() != null)
                            getListener().onPermissionDenied();
                    }
                });
                // The request uses code 0 and asks for this one permission only.
                ActivityCompat.requestPermissions(
                        getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0
                );
            }
        }
    }
}
