/*
 * Callback contract for a file download: ready file, failure, or progress.
 */
package com.syrotra.network.events;

import java.io.File;

public abstract class OnDownloadListener
{
    public abstract void onReady(File file);
    public abstract void onFail();
    public abstract void onProgress(int progress);
}
