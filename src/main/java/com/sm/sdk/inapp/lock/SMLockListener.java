/*
 * Four lock-state callbacks; SMLock declares its own abstract ones instead.
 */
package com.sm.sdk.inapp.lock;

public interface SMLockListener {
    public void onLock ();

    public void onUnLock ();

    public void onOpenApp ();

    public void onLoadFail ();
}
