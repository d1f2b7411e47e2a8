/*
 * Callback contract reporting whether a permission was granted or denied.
 */
package com.syrotra.permission;

public abstract class PermissionListener
{
    public abstract void onPermissionGranted ();
    public abstract void onPermissionDenied ();
}
