/*
 * Callback contract for a request that yields a typed list or fails.
 */
package com.syrotra.network.events;

import java.util.ArrayList;

public abstract class OnRequestJSON<T>
{
    public abstract void onReady(ArrayList<T> list);
    public abstract void onFail();
}
