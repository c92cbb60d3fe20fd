package air.cn.daydaycook.mobile;

import android.content.Context;
import android.widget.TextView;

/**
 * A Decorative_title_bar (title between two runs of colons) whose colons take a given colour.
 */
public class Decorative_text_box extends Decorative_title_bar {

    public Decorative_text_box(Context c, String title) {
        super(c, title);
    }

    /** Colours the colon boxes either side of the title: the bar's first and last child. */
    public void set_decorative_color(int color) {
        ((TextView) getChildAt(0)).setTextColor(color);
        ((TextView) getChildAt(getChildCount() - 1)).setTextColor(color);
    }
}
