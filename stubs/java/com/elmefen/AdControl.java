// Stand-in for the ad library's banner (ads are not rebuilt here): an empty view that never shows an ad.
package com.elmefen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdControl extends View {

    public interface OnPMAdListener {
        void onFeedCompleted();

        void onFailedToLoad(Exception exception);

        void onBrowserClosed();

        void onAdLoadCompleted();
    }

    private OnPMAdListener listener;

    public AdControl(Context context) {
        super(context);
    }

    public AdControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever loaded, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    public void setOnPMAdListener(OnPMAdListener listener) {
        this.listener = listener;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** No ad is served for any placement: the listener hears so. */
    public void setSID(final String sid) {
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onFailedToLoad(new Exception("no ad for " + sid));
                }
            }
        });
    }
}
