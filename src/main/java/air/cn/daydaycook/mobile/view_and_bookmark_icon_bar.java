package air.cn.daydaycook.mobile;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The views and bookmarks counts of a list item, laid out across the item's width.
 */
public class view_and_bookmark_icon_bar extends view_cmmt_and_bookmark_icon_bar {

    public view_and_bookmark_icon_bar(Context context, String views, String bookmarks) {
        super(context, views, bookmarks, null);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(10, 5, 10, 5);
    }
}
