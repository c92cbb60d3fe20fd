/*
 * An ImageView that shows and toggles the user's bookmark on one item. init maps a free-form item
 * type onto one of a fixed set of API item names, stores the id and the current state, then calls
 * bookmark_button_state_set. That method picks the icon and installs a touch listener that adds or
 * removes the bookmark on release. addBookmarked and delBookmark send a GET request through
 * APIRequest_Manager and read the response map from get(). On a COMPLETE status they flip
 * isBookmarked and re-run the state setup, which swaps in the opposite listener. update_screen,
 * the APIRequest_Manager callback, re-applies the stored state.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Bookmark_button extends ImageView implements APIRequest_Manager.Communicator {
    private Context context;
    private String type;
    private String id;
    /**
     * Kept as a string: only the exact value "true" counts as bookmarked, any other non-null value
     * as not bookmarked, and null disables the button.
     */
    private String isBookmarked;
    private DayDayCook ddc;


    public Bookmark_button(Context pageContext) {
        super(pageContext);
        this.context = pageContext;
        ddc = ((DayDayCook) pageContext.getApplicationContext());
        this.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.setAdjustViewBounds(true);
    }

    /**
     * Callback from APIRequest_Manager; it redraws from the stored state rather than from any
     * response data.
     */
    @Override
    public void update_screen() {
        bookmark_button_state_set(isBookmarked);
    }

    /**
     * @param isBookMarked: the state of book_marked status
     * @param itemType:     the item type of the id
     * @param itemId:       the id of the item
     */
    public void init(final String isBookMarked, final String itemType, final String itemId) {
        // The checks are ordered because later names are substrings of earlier matches.
        // "Premium_Recipe" lowercases to text containing both words and becomes premium_recipe.
        // "member_recipe" must be tested before plain "recipe". Any type containing "tip" becomes
        // premium_cooking_tips, and an unmatched type becomes the empty string.
        if (itemType.toLowerCase().contains("recipe") && itemType.toLowerCase().contains("premium")) {
            this.type = "premium_recipe";
        } else if (itemType.toLowerCase().contains("member_recipe")) {
            this.type = "member_recipe";
        } else if (itemType.toLowerCase().contains("recipe")) {
            this.type = "recipe";
        } else if (itemType.toLowerCase().contains("video")) {
            this.type = "video";
        } else if(itemType.toLowerCase().contains("gallery")){
            this.type = "gallery";
        }else if(itemType.toLowerCase().contains("tip")){
            this.type = "premium_cooking_tips";
        }else{
            this.type="";
        }
        this.id = itemId;
        this.isBookmarked = isBookMarked;
        this.setVisibility(VISIBLE);
        bookmark_button_state_set(isBookMarked);
    }

    /**
     * set up the bookmark button state
     */
    private void bookmark_button_state_set(final String isBookMarked) {
        // The icon and toggle are only active for a logged-in user with a known state; otherwise
        // the dark icon is shown.
        if (ddc.isLoginSuccess() && isBookMarked != null) {
            if (isBookMarked.equals("true")) {
                this.setImageResource(R.drawable.bookmark_icon_red);
            } else {
                this.setImageResource(R.drawable.bookmark_icon);
            }

            // Each call replaces the previous touch listener, and which one is installed depends
            // on the state at the time of the call. After a successful toggle, the recursive call
            // from addBookmarked or delBookmark therefore installs the opposite action.
            if (isBookMarked.equals("true")) {
                this.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean result = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The dark icon is pressed feedback; returning true on ACTION_DOWN
                                // is what lets this listener receive the matching ACTION_UP.
                                setImageResource(R.drawable.bookmark_icon_dark);
                                result = true;
                                break;
                            case MotionEvent.ACTION_UP:
                                delBookmark();
                                // delBookmark has already updated isBookmarked on success, so this
                                // shows the new state's icon; on failure it restores the icon for
                                // the unchanged state, replacing the pressed dark one.
                                setImageResource("true".equals(isBookmarked) ? R.drawable.bookmark_icon_red : R.drawable.bookmark_icon);
                                result = true;
                                break;
                            default:
                                break;
                        }
                        return result;
                    }
                });
            } else {
                this.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean result = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                setImageResource(R.drawable.bookmark_icon_dark);
                                result = true;
                                break;
                            case MotionEvent.ACTION_UP:
                                addBookmarked();
                                setImageResource("true".equals(isBookmarked) ? R.drawable.bookmark_icon_red : R.drawable.bookmark_icon);
                                result = true;
                                break;
                            default:
                                break;
                        }
                        return result;
                    }
                });
            }
        } else {
            this.setImageResource(R.drawable.bookmark_icon_dark);
            this.setClickable(false);
        }
    }

    /**
     * call API to delete Bookmark
     */
    private void delBookmark() {
        // Starts as an empty map so that a request which throws falls through to the
        // empty-response branch and its toast.
        Map<String, Object> respond = new LinkedHashMap<>();
        try {
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(Bookmark_button.this);
            // URLEncoder.encode declares a checked encoding exception, and a null type or id makes
            // concat throw; both land in the catch below.
            String api_str = "http://api.example/api/v/.json?"
                    .concat("target=").concat("delBookmark")
                    .concat("&u=").concat(URLEncoder.encode(ddc.get_userName(), "UTF-8"))
                    .concat("&pw=").concat(URLEncoder.encode(ddc.get_password(), "UTF-8"))
                    .concat("&item=").concat(type)
                    .concat("&item_id=").concat(id)
                    .concat("&os=").concat(ddc.get_app_os())
                    .concat("&language=").concat(ddc.get_global_language())
                    .concat("&loading=true")
                    .concat("&app_version=").concat(ddc.get_app_version());
            respond = apiRequest_manager.execute("GET", api_str).get();
        } catch (Exception e) {
            // Failures are only logged; respond stays empty, so the user sees the connection
            // toast.
            Log.w("Bookmark", e.toString());
        }

        if (respond != null && !respond.isEmpty()) {
            // Success requires a "data" map in the response whose "status" string is exactly
            // "COMPLETE".
            if (((String) ((Map<String, Object>) respond.get("data")).get("status")).equals("COMPLETE")) {
                // Rebuilding with "false" swaps the touch listener to the add action and sets the
                // plain icon.
                isBookmarked = "false";
                bookmark_button_state_set(isBookmarked);
            } else {
                Toast.makeText(context, "Server connection fail", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Server connection fail", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * call api to mark bookmark
     */
    private void addBookmarked() {
        // Mirrors delBookmark with the addBookmark target and the new state "true"; the toast
        // suffix tells an empty response (1) apart from a non-COMPLETE status (2).
        Map<String, Object> respond = new LinkedHashMap<>();
        try {
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(Bookmark_button.this);
            String api_str = "http://api.example/api/v/.json?"
                    .concat("target=").concat("addBookmark")
                    .concat("&u=").concat(URLEncoder.encode(ddc.get_userName(), "UTF-8"))
                    .concat("&pw=").concat(URLEncoder.encode(ddc.get_password(), "UTF-8"))
                    .concat("&item=").concat(type)
                    .concat("&item_id=").concat(id)
                    .concat("&os=").concat(ddc.get_app_os())
                    .concat("&language=").concat(ddc.get_global_language())
                    .concat("&loading=true")
                    .concat("&app_version=").concat(ddc.get_app_version());
            respond = apiRequest_manager.execute("GET", api_str).get();
        } catch (Exception e) {
            Log.w("Bookmark", e.toString());
        }

        if (respond != null && !respond.isEmpty()) {
            if (((String) ((Map<String, Object>) respond.get("data")).get("status")).equals("COMPLETE")) {
                // Rebuilding with "true" installs the delete listener and the red icon.
                isBookmarked = "true";
                bookmark_button_state_set(isBookmarked);
            } else {
                Toast.makeText(context, "Server connection fail 2", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Server connection fail 1", Toast.LENGTH_LONG).show();
        }
    }
}
