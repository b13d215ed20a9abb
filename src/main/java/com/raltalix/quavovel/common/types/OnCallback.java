/*
 * Runs a result on the Android main thread: post wraps the object, success flag and exception in a
 * Runnable that calls dispatch, which does nothing unless a subclass overrides it.
 */
package com.raltalix.quavovel.common.types;

import android.os.Handler;
import android.os.Looper;

public class OnCallback {
    public void dispatch(Object object, boolean success, Exception e) {
        //not implemented
    }

    public final void post(final Object obj, final boolean success, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch(obj, success, e);
            }
        });
    }
}
