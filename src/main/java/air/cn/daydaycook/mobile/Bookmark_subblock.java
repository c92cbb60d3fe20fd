/*
 * Displays one section of a user's bookmarks: a grey title bar with a right arrow, then a table of
 * up to six items of one type, three per row. The constructor builds the title bar and an empty
 * TableLayout and hides the whole view. It becomes visible only when add_Child places the first
 * item. Half a second after the view is attached, a posted Runnable calls getContent, which
 * requests the bookmarks for the type and fills four parallel lists. The Runnable then creates an
 * image-over-text block per title and passes each to add_Child. update_screen, the
 * APIRequest_Manager callback, forwards to the handler set through
 * setOnDataLoadingFinishedHandler.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class Bookmark_subblock extends LinearLayout implements APIRequest_Manager.Communicator {
    private Context context;
    private DayDayCook ddc;
    private win_size_getter wsg;
    private String type;

    /**
     * Created in onAttachedToWindow; a Handler made there is tied to the thread that runs attach
     * callbacks, the UI thread.
     */
    private Handler dataLoadingDelayHandler;

    private OnDataLoadingFinishedHandler onDataLoadingFinishedHandler;

    public interface OnDataLoadingFinishedHandler {
        public void OnDataLoadingFinished();
    }

    /**
     * Filled by getContent from the response. The display loop reads title and path at the same
     * index, so the entries line up only when every returned item carries both keys.
     */
    private ArrayList<String> item = new ArrayList<>();
    private ArrayList<String> item_id = new ArrayList<>();
    private ArrayList<String> title = new ArrayList<>();
    private ArrayList<String> path = new ArrayList<>();

    private TableLayout container;
    /**
     * Rows in creation order; add_Child always fills the last one.
     */
    private ArrayList<TableRow> tableRows_counter = new ArrayList<>();

    public Bookmark_subblock(Context context, String title, String in_type) {
        super(context);
        this.context = context;
        this.type = in_type;
        ddc = (DayDayCook) context.getApplicationContext();
        wsg = new win_size_getter(context);

        LinearLayout.LayoutParams this_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(this_LayoutParams);

        this.setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until add_Child receives its first item, so a type with no bookmarks never
        // appears.
        this.setVisibility(GONE);
        //create the title bar of this sub block
        LinearLayout titlebar_container = new LinearLayout(context);
        LinearLayout.LayoutParams titlebar_container_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titlebar_container.setPadding(20, 20, 20, 20);
        titlebar_container.setLayoutParams(titlebar_container_LayoutParams);
        // A weight sum of 10 is split 9 to the title text and 1 to the arrow; both children use
        // zero width so the split is by weight alone.
        titlebar_container.setWeightSum(10);
        titlebar_container.setOrientation(LinearLayout.HORIZONTAL);
        titlebar_container.setBackgroundColor(0xFFECECEC);

        //create the text title for the list
        TextView title_text_box = new TextView(context);
        LinearLayout.LayoutParams title_text_box_LayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        title_text_box_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
        title_text_box_LayoutParams.weight = 9;
        title_text_box.setLayoutParams(title_text_box_LayoutParams);
        title_text_box.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
        title_text_box.setText(title);
        title_text_box.setGravity(Gravity.CENTER_VERTICAL);
        title_text_box.setTextColor(0xFF9F9FA1);
        title_text_box.addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Only growth is handled. For example, if the text goes from 40 to 80 pixels high,
                // the bar is set to 80 + 20 + 20 = 120 pixels, its vertical padding included. A
                // shrinking title leaves the bar at its earlier height.
                int actual_text_view_height = bottom - top;
                int old_text_view_height = oldBottom - oldTop;
                int text_view_height_offset = actual_text_view_height - old_text_view_height;

                // grow the title bar when the title text gets taller
                if (text_view_height_offset > 0 && titlebar_container != null) {
                    LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) titlebar_container.getLayoutParams();
                    ll.height = Math.abs(actual_text_view_height + titlebar_container.getPaddingTop() + titlebar_container.getPaddingBottom());
                    titlebar_container.setLayoutParams(ll);
                    titlebar_container.requestLayout();
                }
            }
        });
        // A missing or unreadable font file is only logged and the title keeps the default
        // typeface.
        try {
            Typeface ProximaNova = Typeface.createFromAsset(context.getAssets(),
                    "fonts/ProximaNova-Extrabold_0.otf");
            title_text_box.setTypeface(ProximaNova);
        } catch (Exception e) {
            Log.e("Bookmark_subblock Typeface", e.toString());
        }

        //create a layout which will display the arrow
        RelativeLayout arrow_container = new RelativeLayout(context);
        LinearLayout.LayoutParams arrow_container_LayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        arrow_container_LayoutParams.weight = 1;
        arrow_container.setLayoutParams(arrow_container_LayoutParams);

        // The arrow fills its weighted cell and is centred in it, with FIT_CENTER keeping its
        // proportions.
        RelativeLayout.LayoutParams arrow_LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        arrow_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // create the ImageView to display the arrow
        ImageView arrow = new ImageView(context);
        arrow.setLayoutParams(arrow_LayoutParams);
        arrow.setImageResource(R.drawable.arrow_right);
        arrow.setAdjustViewBounds(true);
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        arrow_container.addView(arrow);

        titlebar_container.addView(title_text_box);
        titlebar_container.addView(arrow_container);

        container = new TableLayout(context);
        LinearLayout.LayoutParams container_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container_LayoutParams.gravity = Gravity.LEFT;
        container.setLayoutParams(container_LayoutParams);
        container.setGravity(Gravity.CENTER);
        container.setPadding(20, 20, 20, 20);

        //add those individual components into the list
        this.addView(titlebar_container);
        this.addView(container);

    }

    public static Bookmark_subblock newInstance(Context context, String title, String in_type) {
        Bookmark_subblock bookmark_sublock = new Bookmark_subblock(context, title, in_type);
        return bookmark_sublock;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


        dataLoadingDelayHandler = new Handler();
        // The 500 ms delay means content is requested half a second after attachment; the load and
        // the view building both run in this one Runnable.
        dataLoadingDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getContent();

                // show at most the first six bookmarks
                for (int index = 0; index < title.size(); index++) {
                    String each_title = title.get(index);

                    // Indices 0 to 5 are drawn, so at most six blocks, two full rows of three.
                    if (index > 5) {
                        break;
                    }
                    Subblock_image_top_text_bottom display_block
                            = new Subblock_image_top_text_bottom(context, path.get(index), each_title);
                    // Each block is one third of the screen width so that three fit in a row; on a
                    // 1080-pixel screen each is 360 pixels wide.
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(wsg.get_screen_width() / 3, LayoutParams.WRAP_CONTENT);
                    display_block.setLayoutParams(lp);
                    display_block.setPadding(2, 2, 2, 2);

                    add_Child(display_block);
                }
            }
        }, 500);


    }


    private void getContent() {

        try {
            // The concat chain binds to the "target=bookmark" literal before the base address is
            // prepended with +, which yields the same full string. Only the user name is escaped
            // here, with Uri.encode.
            String api_str = "http://api.example/api/v/.json?" + "target=bookmark"
                    .concat("&u=").concat(Uri.encode(ddc.get_userName()))
                    .concat("&pw=").concat(ddc.get_password())
                    .concat("&type=").concat(type)
                    .concat("&os=").concat(ddc.get_app_os())
                    .concat("&language=").concat(ddc.get_global_language())
                    .concat("&loading=true")
                    .concat("&app_version=").concat(ddc.get_app_version());

            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(Bookmark_subblock.this);

            Map<String, Object> destination
                    = apiRequest_manager.execute("GET", api_str).get();

            // The response is expected as a map whose "data" map holds an "items" list of string
            // maps. A null response or a different shape throws, and the catch only logs, so no
            // new entries are added.
            Map<String, Object> data = (Map<String, Object>) destination.get("data");
            ArrayList<Map<String, String>> items
                    = (ArrayList<Map<String, String>>) data.get("items");

            for (Map<String, String> each_data : items) {

                // Each item map is scanned for the four known keys; other keys are ignored, and a
                // null value is stored as the text "null" by String.valueOf.
                for (Map.Entry<String, String> detail : each_data.entrySet()) {
                    if (detail.getKey().equals("item"))
                        item.add(String.valueOf(detail.getValue()));
                    if (detail.getKey().equals("item_id"))
                        item_id.add(String.valueOf(detail.getValue()));
                    if (detail.getKey().equals("title"))
                        title.add(String.valueOf(detail.getValue()));
                    if (detail.getKey().equals("path"))
                        path.add(String.valueOf(detail.getValue()));
                }

            }
        } catch (Exception e) {
            Log.w("account_myDDC_My_Bookmarks", e.toString());
        }
    }

    /**
     * Requires setOnDataLoadingFinishedHandler to have been called before APIRequest_Manager
     * invokes this callback.
     */
    @Override
    public void update_screen() {
        onDataLoadingFinishedHandler.OnDataLoadingFinished();
    }

    public void add_Child(View child) {

        // The first child reveals the section that the constructor hid.
        if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
        }

        // three blocks per table row
        TableRow currentRow = null;
        // A new row starts when none exist or when the last one already holds three children. For
        // four children: the first creates row 1, the second and third join it, and the fourth
        // finds three children and creates row 2.
        int last_row_index = tableRows_counter.size();

        if (last_row_index == 0) {
            currentRow = add_Row();
        } else {
            currentRow = tableRows_counter.get(last_row_index - 1);

            if (currentRow.getChildCount() >= 3) {
                currentRow = add_Row();
            }
        }

        currentRow.addView(child);
    }

    private TableRow add_Row() {
        TableRow row = new TableRow(context);
        TableLayout.LayoutParams row_LayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(row_LayoutParams);

        // The row goes both into the table and into tableRows_counter so that the two stay in step
        // and add_Child can find the current row.
        container.addView(row);
        tableRows_counter.add(row);

        return row;
    }

    public void setOnDataLoadingFinishedHandler(OnDataLoadingFinishedHandler onDataLoadingFinishedHandler) {
        this.onDataLoadingFinishedHandler = onDataLoadingFinishedHandler;
    }
}
