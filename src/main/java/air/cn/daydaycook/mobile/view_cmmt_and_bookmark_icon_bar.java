/*
 * Builds a horizontal row of grey count labels, choosing each label's wording from the language
 * the DayDayCook application holds. "en" gives English, "sc" the first Chinese label, and any
 * other code the last label. The comments count is added only when non-null, so a subclass can
 * pass null to get a two-item row.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of counts: views, bookmarks and comments, each with its label in the app's language.
 * The server sends counts as numbers ("12.0"), shown as whole numbers.
 */
public class view_cmmt_and_bookmark_icon_bar extends LinearLayout {

    public view_cmmt_and_bookmark_icon_bar(Context context, String views, String bookmarks, String comments) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The context's application must be DayDayCook with a non-null language, or the cast or
        // equals throws.
        String language = ((DayDayCook) context.getApplicationContext()).get_global_language();
        addCount(views, language.equals("en") ? "views" : language.equals("sc") ? "浏览" : "瀏覽");
        addCount(bookmarks, language.equals("en") ? "bookmarks" : "收藏");
        if (comments != null) {
            addCount(comments, language.equals("en") ? "comments" : language.equals("sc") ? "评论" : "評論");
        }
    }

    private void addCount(String count, String label) {
        TextView text = new TextView(getContext());
        text.setText(whole(count) + " " + label);
        text.setPadding(0, 0, 20, 0);
        text.setTextColor(0xFF757575);
        addView(text);
    }

    /**
     * Rounds the parsed number, so "12.0" gives "12" and "12.5" gives "13". Text that isn't a
     * number comes back unchanged, and null becomes "0", since parseDouble throws for both.
     */
    static String whole(String count) {
        try {
            return String.valueOf(Math.round(Double.parseDouble(count)));
        } catch (RuntimeException e) {
            return count == null ? "0" : count;
        }
    }

    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(typeface);
        }
    }

    public void setTextSize(float size) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(size);
        }
    }
}
