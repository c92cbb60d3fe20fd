/*
 * Reads the display metrics of the context's resources once, in the constructor, and both getters
 * return pixel sizes from that object.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Reads the screen's size in pixels.
 */
public class win_size_getter {

    private final DisplayMetrics metrics;

    public win_size_getter(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int get_screen_width() {
        return metrics.widthPixels;
    }

    public int get_screen_height() {
        return metrics.heightPixels;
    }
}
