/*
 * Callback contract for an upload: result, progress percentage, or failure.
 */
package com.syrotra.network.events;

public abstract class OnUploadListener
{
    public abstract void onReady(Boolean success);
    public abstract void onProgress(int progress);
    public abstract void onFail();
}
