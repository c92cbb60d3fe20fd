/*
 * Builds a two-row TableLayout whose columns stretch to fill its width. The constructor makes one
 * centred, padded TextView per title for the first row and one per matching content for the
 * second. Each public setter restyles only one row by passing a single non-default value to the
 * shared style helper, which leaves the other properties as they are.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A two-row table: the titles across the first row, each one's content below it in the second.
 */
public class mTable___indRecipe_2row extends TableLayout {

    private final TableRow titleRow;
    private final TableRow textRow;

    public mTable___indRecipe_2row(Context context, ArrayList<String> titles, ArrayList<String> contents) {
        super(context);
        setStretchAllColumns(true);
        titleRow = new TableRow(context);
        textRow = new TableRow(context);
        for (int i = 0; i < titles.size(); i++) {
            titleRow.addView(cell(titles.get(i)));
            // Titles set the column count: missing contents become empty cells and extra contents
            // are dropped. For example, three titles with two contents give an empty third cell.
            textRow.addView(cell(i < contents.size() ? contents.get(i) : ""));
        }
        addView(titleRow);
        addView(textRow);
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(5, 5, 5, 5);
        return cell;
    }

    /**
     * A null typeface, a size of zero or below, or a null color each mean leave that property
     * alone. The cast to TextView holds because the rows are private and only ever get views from
     * cell.
     */
    private static void style(TableRow row, Typeface typeface, float size, Integer color) {
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView cell = (TextView) row.getChildAt(i);
            if (typeface != null) {
                cell.setTypeface(typeface);
            }
            if (size > 0) {
                cell.setTextSize(size);
            }
            if (color != null) {
                cell.setTextColor(color);
            }
        }
    }

    public void setTitleTypeface(Typeface typeface) {
        style(titleRow, typeface, 0, null);
    }

    public void setTitleSize(float size) {
        style(titleRow, null, size, null);
    }

    public void setTitleColor(int color) {
        style(titleRow, null, 0, color);
    }

    public void setTextTypeface(Typeface typeface) {
        style(textRow, typeface, 0, null);
    }

    public void setTextSize(float size) {
        style(textRow, null, size, null);
    }
}
