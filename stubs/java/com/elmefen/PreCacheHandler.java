// Stand-in for the ad library's precache (ads are not rebuilt here): there is nothing to fetch, so a
// precache completes at once, on the main thread's next turn.
package com.elmefen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PreCacheHandler {

    public interface OnPreCacheCompletedListener {
        void OnPreCacheCompleted();
    }

    private OnPreCacheCompletedListener listener;

    public PreCacheHandler(Context context) {
    }

    public void deleteAllRelatedFile() {
    }

    public void setSIDs(String sids) {
    }

    public void initPrecache() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.OnPreCacheCompleted();
                }
            }
        });
    }

    public void setOnPreCacheCompletedListener(OnPreCacheCompletedListener listener) {
        this.listener = listener;
    }
}
