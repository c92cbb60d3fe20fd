/*
 * Builds a search bar that stacks a centered label over a SearchView inside a RelativeLayout.
 * Tapping the label expands the search field and hides the label, and closing the field shows the
 * label again and hides the soft keyboard. An empty submitted query is rejected with a localized
 * toast. Any other query is passed, together with the type given at construction, to the
 * OnQueryTextSubmit listener if one is set. onMeasure keeps the label as tall as the bar.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

public class searchBar extends RelativeLayout implements SearchView.OnQueryTextListener {

    private String type;
    private Context context;
    private SearchView searchView;
    private TextView textView;
    private OnQueryTextSubmit onQueryTextSubmit;
    private DayDayCook ddc;

    /**
     * Sets the same text as the search hint and as the overlay label, so both read alike whether
     * or not the field is expanded.
     */
    public void setDisplayText(String text) {
        searchView.setQueryHint(text);
        textView.setText(text);
    }

    /**
     * The context must be an Activity, since dismissKeyboard casts it to one; the type string is
     * stored and passed back unchanged with every submitted query.
     */
    public searchBar(final Context context, String type) {
        super(context);
        this.context = context;
        this.type = type;
        win_size_getter wsg = new win_size_getter(context);
        ddc = (DayDayCook)context.getApplicationContext();
        // params for searchView
        RelativeLayout.LayoutParams searchView_LayoutParams = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        searchView_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // search view
        searchView = new SearchView(context) {
            @Override
            public void setIconified(boolean iconify) {
                super.setIconified(iconify);
            }
        };

        searchView.setClickable(false);
        searchView.setLayoutParams(searchView_LayoutParams);
        searchView.setSubmitButtonEnabled(true);
        searchView.setBackgroundResource(R.drawable.thick_border);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                textView.setVisibility(View.VISIBLE);
                dismissKeyboard();
                // Returning false keeps SearchView's default close handling after the label has
                // been restored.
                return false;
            }
        });
        // Looks up the SearchView's internal text field by its framework resource name, then
        // centers its text and uses the small device-default style.
        AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById
                (searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text.setGravity(Gravity.CENTER);
        search_text.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
        addView(searchView);

        // params for textView
        RelativeLayout.LayoutParams textView_LayoutParams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams
                .MATCH_PARENT), (ViewGroup.LayoutParams.WRAP_CONTENT));
        textView_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // text view
        textView = new TextView(context);
        // Horizontal padding is one fifth of the screen width on each side, for example 216 px per
        // side on a 1080 px wide screen, which leaves the middle three fifths for the text.
        textView.setPadding(wsg.get_screen_width() / 5, 0, wsg.get_screen_width() / 5, 0);
        textView.setTextColor(Color.LTGRAY);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setLayoutParams(textView_LayoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field, then removes the label from layout so it no longer
                // covers the field; the close listener makes it visible again.
                searchView.setIconified(false);
                v.setVisibility(View.GONE);
            }
        });
        addView(textView);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Null or empty input shows a toast using the same language rule as the labels ("en"
        // English, "sc" one Chinese text, anything else the other), and the listener is not
        // called.
        if (query == null || query.equals("")) {
            Toast.makeText(context, ( (ddc.get_global_language()).equals("en")) ? "Please enter the keyword in Search field !" :
                ( (ddc.get_global_language()).equals("sc") ? "请在搜索栏中输入关键字！" : "請在搜索欄中輸入關鍵字！"), Toast.LENGTH_LONG).show();
        } else {
            dismissKeyboard();
            if (onQueryTextSubmit != null) {
                onQueryTextSubmit.queryTextSubmit(query, type);
            }
        }
        // Returns false in both cases, leaving the default submit handling to SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public void setOnQueryTextSubmit(OnQueryTextSubmit onQueryTextSubmit) {
        this.onQueryTextSubmit = onQueryTextSubmit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the bar is measured, the label's height is set to the bar's measured height so the
        // label covers the whole bar and catches taps anywhere on it; requestLayout applies the
        // change in a later layout pass.
        RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) textView
                .getLayoutParams();
        temp.height = getMeasuredHeight();
        textView.requestLayout();
    }

    private void dismissKeyboard() {
        //hide keyboard
        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view in the activity has focus, because that
        // view's window token is needed.
        View view = ((Activity) context).getCurrentFocus();
        if (view != null)
        {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public interface OnQueryTextSubmit {
        void queryTextSubmit(String query, String type);
    }

}
