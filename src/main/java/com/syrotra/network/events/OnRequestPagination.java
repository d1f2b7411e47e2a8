/*
 * Callback contract for a request that yields a Pagination or fails.
 */
package com.syrotra.network.events;

import com.syrotra.network.Pagination;

public abstract class OnRequestPagination
{
    public abstract void onReady(Pagination pagination);
    public abstract void onFail();
}
