/*
 * Shows the full detail page for one recipe, gallery, tip or video item: onAttach reads the item
 * id and type from the arguments, calls get_content to fetch the item, and copies the returned
 * data map into fields. onCreateView then builds the screen from those fields: a header image or
 * video cover, title, counters, an attribute table, an author bar, a star rating, the ingredient,
 * direction and tip blocks, and a comment block. The fields must be filled before onCreateView
 * runs, so the onAttach-then-onCreateView order of the fragment lifecycle is what holds the class
 * together. The item type string decides which request parameters are sent, which sections appear
 * and which colours and drawables are used, unless a frame colour was passed in.
 */
package air.cn.daydaycook.mobile;

import air.cn.daydaycook.mobile.hybrid.ImageCover;
import air.cn.daydaycook.mobile.hybrid.VideoActivity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fragment that also receives callbacks from APIRequest_Manager and from the comment_block it
 * creates; update_screen is a no-op, and scroll_to_comment_block is what the comment block uses to
 * move this page.
 */
public class individual_recipe extends Fragment implements APIRequest_Manager.Communicator, comment_block.Communicator {
    
    /**
     * Host callback set by setCommunicator; if still null, onAttach takes the activity when it
     * implements Communicator.
     */
    private Communicator communicator;
    
    /**
     * Colour values accepted by newInstanceWithSpecifiedColor; a matching frameColor picks the
     * table title colour, the step number colour, the full-star drawable and the comment button
     * style in place of the type-based choices.
     */
    public static final int IndividualRecipeColorYellow = -342954;
    public static final int IndividualRecipeColorPink = -1477269;
    public static final int IndividualRecipeColorBrown = -8753565;
    public static final int IndividualRecipeColorGreen = -5525206;
    public static final int IndividualRecipeColorBlue = -10580336;
    /**
     * Argument key for the optional frame colour; when it is absent, onCreateView reads the
     * default -1.
     */
    private static final String IndividualRecipeColorTag = "IndividualRecipeColorTag";
    /**
     * -1 means no colour override, so styling falls back to branches on this_recipe_type.
     */
    private int frameColor = -1;
    
    private static final String IndividualRecipeIdTag = "IndividualRecipeIdTag";
    private static final String IndividualRecipeTypeTag = "IndividualRecipeTypeTag";
    /**
     * Item type such as recipe_details, video_details or myBookmarkGalleryDetail; it drives the
     * request target, the parsing path and which views are built.
     */
    private String this_recipe_type;
    public String getThis_recipe_type() {
        return this_recipe_type;
    }
    
    private String this_recipe_id;
    public String getThis_recipe_id() {
        return this_recipe_id;
    }
    
    /**
     * Inflated layout; it is wrapped in the custom ScrollView and is also the root that
     * build_block and setUserInfo search with findViewById.
     */
    private View view;
    private DayDayCook ddc;
    private win_size_getter wsg;
    /**
     * Outer scroll container returned from onCreateView and scrolled by scroll_to_comment_block.
     */
    private ScrollView recipe_individual_recipe_content_view;
    private RelativeLayout recipe_ind_photo;
    
    //data variable
    private String title;
    private String brief;
    private String rating;
    private String status;
    private String technique;
    private String taste;
    private String difficulty;
    private String time_required;
    private String user;
    private String imageURL;
    private String created_datetime;
    private String updated_datetime;
    private String path;
    
    /**
     * Counters kept as text, for example "12.0"; an empty server value becomes "0.0" in both
     * parsers.
     */
    private String comment_num;
    private String view_times;
    private String bookmark_num;
    
    /**
     * Filled only by dispatch_video_info from the first item of each block; video_path becomes the
     * source passed to VideoActivity for video types.
     */
    private String video_type;
    private String video_title;
    private String video_content;
    private String video_path;
    
    /**
     * Raw block maps from the response, keyed by item; each value is a map with a type key that
     * build_block turns into views. Only data_dispatching fills them.
     */
    private Map<String, Object> ingredient;
    private Map<String, Object> direction;
    private Map<String, Object> tip;
    private Map<String, Object> video;
    
    /**
     * Bookmark flag as text, passed to the host in the action bar update.
     */
    private String bookmarked;
    private String avatar;
    
    /**
     * Stores id and type both in fields and in the argument bundle; onAttach reads the bundle
     * back, so the values are still there when the framework recreates the fragment through its
     * empty constructor.
     */
    public static individual_recipe newInstance(String recipe_id, String recipe_type) {
        individual_recipe ir = new individual_recipe();
        ir.this_recipe_id = recipe_id;
        ir.this_recipe_type = recipe_type;
        ir.setArguments(recipeArguments(recipe_id, recipe_type));
        return ir;
    }
    
    /**
     * Same as newInstance, but also records a frame colour, and only when it equals one of the
     * five IndividualRecipeColor constants. For example, IndividualRecipeColorBlue is stored, so
     * onCreateView uses video_star_full and the video comment button. Any other int is dropped and
     * the type-based styling applies.
     */
    @SuppressWarnings("unused")
    public static individual_recipe newInstanceWithSpecifiedColor(String recipe_id, String recipe_type, int Color) {
        individual_recipe ir = new individual_recipe();
        ir.this_recipe_id = recipe_id;
        ir.this_recipe_type = recipe_type;
        Bundle bundle = recipeArguments(recipe_id, recipe_type);
        if(Color == IndividualRecipeColorYellow || Color == IndividualRecipeColorPink || Color == IndividualRecipeColorBrown || Color == IndividualRecipeColorGreen || Color == IndividualRecipeColorBlue) {
            bundle.putInt(IndividualRecipeColorTag, Color);
        }
        ir.setArguments(bundle);
        return ir;
    }
    
    /**
     * Builds the same arguments as the two-argument newInstance.
     */
    public static individual_recipe newInstance(YouTubeFailureRecoveryActivity YTcontext, String itemID, String recipe_type){
        individual_recipe ir = new individual_recipe();
        ir.this_recipe_id = itemID;
        ir.this_recipe_type = recipe_type;
        ir.setArguments(recipeArguments(itemID, recipe_type));
        return ir;
    }
    
    /**
     * Shared argument bundle holding the id and type under the two tag keys that onAttach checks.
     */
    private static Bundle recipeArguments(String recipe_id, String recipe_type) {
        Bundle bundle = new Bundle();
        bundle.putString(IndividualRecipeIdTag, recipe_id);
        bundle.putString(IndividualRecipeTypeTag, recipe_type);
        return bundle;
    }
    
    /**
     * Loads the content here rather than in onCreateView, so every data field is set before any
     * view is built; the host's action bar is then told the title, image and bookmark state.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ddc = (DayDayCook) activity.getApplicationContext();
        wsg = new win_size_getter(activity);
        // The type key is used as the marker that arguments were set; when it is present, the
        // bundle overrides the fields.
        if(getArguments() != null && getArguments().containsKey(IndividualRecipeTypeTag)) {
            this_recipe_id = getArguments().getString(IndividualRecipeIdTag);
            this_recipe_type = getArguments().getString(IndividualRecipeTypeTag);
        }
        // get_content reads this_recipe_type, so it must run after the arguments are restored
        // above.
        get_content();
        if(communicator == null && activity instanceof Communicator) {
            communicator = (Communicator) activity;
        }
        communicator.individual_recipe_actionbar_update(bookmarked, this_recipe_id, this_recipe_type, imageURL, null, title, brief, null);
        // Video types also send a section update tagged "video", followed by a second action bar
        // update with the same values.
        if(this_recipe_type.equals("video_details") || this_recipe_type.equals("myBookmarkVideoDetail")) {
            communicator.update_to_section_detail(title, bookmarked, "video", this_recipe_id);
            communicator.individual_recipe_actionbar_update(bookmarked, this_recipe_id, this_recipe_type, imageURL, null, title, brief, null);
        }
    }
    
    /**
     * Builds the page from the fields that onAttach filled. The steps run in order: the content
     * blocks, then the header image or cover, title, counters, attribute table, author bar,
     * rating, and finally the comment block at the bottom.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the optional colour here; the rest of this method and common_block depend on it.
        if(getArguments()!=null){
            frameColor = getArguments().getInt(IndividualRecipeColorTag, -1);
        }
        
        // One TypedValue is reused to read several scale dimens in turn; each getValue call
        // overwrites it before its float is used.
        final TypedValue tempValue = new TypedValue();
                
        view = inflater.inflate(R.layout.individual_recipe, null);
        // Caps vertical overscroll at a third of the screen width, for example 360 px on a 1080 px
        // wide screen; every other overscroll argument is passed through unchanged.
        recipe_individual_recipe_content_view = new ScrollView(getActivity()){
            @Override
            protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, wsg.get_screen_width()/3, isTouchEvent);
            }
        };
        // Touching the scroll area clears focus from a focused view whose class is exactly
        // EditText. Returning false lets the ScrollView still handle the touch and scroll.
        recipe_individual_recipe_content_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = recipe_individual_recipe_content_view.findFocus();
                if (view != null && view.getClass().equals(EditText.class)){
                    view.clearFocus();
                }
                return false;
            }
        });
        // The inflated layout becomes the only child of the scroll view, which is what gets
        // returned.
        recipe_individual_recipe_content_view.addView(view);
        TextView tips_tag = (TextView) view.findViewById(R.id.tips_tag);
        TextView direction_tag = (TextView) view.findViewById(R.id.direction_tag);
        TextView ingredient_tag = (TextView) view.findViewById(R.id.ingredient_tag);
        tips_tag.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));
        direction_tag.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));
        ingredient_tag.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));
        // Section labels by language code: "en" gets English, "sc" gets one Chinese set, and any
        // other code gets the other Chinese set.
        if(ddc.get_global_language().equals("en")) {
            tips_tag.setText("Tips");
            direction_tag.setText("Directions");
            ingredient_tag.setText("Ingredient");
        } 
        else if(ddc.get_global_language().equals("sc")) {
            tips_tag.setText("提示");
            direction_tag.setText("步骤");
            ingredient_tag.setText("材料");
        } else {
            tips_tag.setText("提示");
            direction_tag.setText("步驟");
            ingredient_tag.setText("材料");
        }
        
        // Each present block reveals its section title and fills its container; a null block
        // leaves that section hidden.
        if(ingredient != null) {
            build_block(ingredient, "ingredients");
        }
        if(direction != null) {
            build_block(direction, "direction");
        }
        if(tip != null) {
            build_block(tip, "tip");
        }
        // When the response had no blocks at all but a non-empty brief, the brief is shown,
        // HTML-decoded, under the Tips section instead.
        if(ingredient == null && direction == null && tip == null && brief != null && brief.length()>0) {
            LinearLayout recipe_individual_recipe_tips_title = (LinearLayout) view.findViewById(R.id.recipe_individual_recipe_tips_title);
            recipe_individual_recipe_tips_title.setVisibility(View.VISIBLE);
            LinearLayout content_block = (LinearLayout) view.findViewById(R.id.recipe_individual_recipe_tips);
            String paragraph = String.valueOf(android.text.Html.fromHtml(String.valueOf(brief)));
            TextView tv = new TextView(getActivity());
            tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
            tv.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
            tv.setPadding(20, 20, 20, 20);
            tv.setText(paragraph);
            content_block.addView(tv);
        }
        
        recipe_ind_photo = (RelativeLayout) view.findViewById(R.id.recipe_ind_photo);
        RelativeLayout recipe_ind_upper_box = (RelativeLayout) view.findViewById(R.id.recipe_ind_upper_box);
        final ImageView recipe_individual_recipe_main_photo = (ImageView) view.findViewById(R.id.recipe_individual_recipe_main_photo);
        
        // Header choice: any type containing "video" uses an ImageCover that opens VideoActivity
        // with video_path. Otherwise, a "video" block in the data gives a cover with the first
        // path found there. Otherwise the plain photo is loaded.
        if(this_recipe_type.toLowerCase().contains("video")) {//using ImageCover class
            ImageCover imageCover = new ImageCover(getActivity(), imageURL, wsg.get_screen_width()){
                @Override
                public void SetOnClickBehavior(final ImageCover view) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VideoActivity.class);
                    intent.putExtra("VideoActivitySourceCode", video_path);
                    getActivity().startActivityForResult(intent, 0);
                }
            };
            // Without a source path, the cover is shown but tapping it does nothing.
            if(video_path == null || video_path.isEmpty()) {
                imageCover.disableClickable();
            }
            recipe_ind_upper_box.addView(imageCover);
        } else if(video != null) { //logic for display video
            String video_path = "";
            for(Map.Entry<String, Object> entry : video.entrySet()) {
                Map<String, String> eachVideoInfo = (Map<String, String>) entry.getValue();
                video_path = eachVideoInfo.get("path");
                if(video_path != null) {
                    break;
                }
            }
            // A final copy is needed because the anonymous ImageCover captures it.
            final String f_video_path = video_path;
            ImageCover imageCover = new ImageCover(getActivity(), imageURL, wsg.get_screen_width()){
                @Override
                public void SetOnClickBehavior(final ImageCover view) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VideoActivity.class);
                    intent.putExtra("VideoActivitySourceCode", f_video_path);
                    getActivity().startActivityForResult(intent, 0);
                }
            };
            if(video_path == null || video_path.isEmpty()) {
                imageCover.disableClickable();
            }
            recipe_ind_upper_box.addView(imageCover);
        } else { //not video
            ImageLoader.getInstance().loadImage(imageURL, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if(loadedImage != null) {
                        double ratio = (double) wsg.get_screen_width() / (double) loadedImage.getWidth();
                        RelativeLayout.LayoutParams recipe_individual_recipe_main_photo_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) Math.floor(loadedImage.getHeight() * ratio));
                        recipe_individual_recipe_main_photo_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        recipe_individual_recipe_main_photo.setLayoutParams(recipe_individual_recipe_main_photo_LayoutParams);
                        recipe_individual_recipe_main_photo.setImageBitmap(loadedImage);
                        recipe_individual_recipe_main_photo.setVisibility(View.VISIBLE);

                        // The surrounding photo box is made 30 px taller than the scaled image,
                        // 830 px in the example above.
                        RelativeLayout.LayoutParams recipe_ind_photo_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) Math.floor(loadedImage.getHeight() * ratio) + 30);
                        recipe_ind_photo_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        recipe_ind_photo.setLayoutParams(recipe_ind_photo_LayoutParams);
                    } else {
                        recipe_individual_recipe_main_photo.setVisibility(View.GONE);
                    }
                }
            });
        }
        
        LinearLayout recipe_ind_mid_box = (LinearLayout) view.findViewById(R.id.recipe_ind_mid_box);
        // The title size is the app-wide font size times a scale read from dimens, so changing
        // either resizes the title.
        getResources().getValue(R.dimen.individual_recipe_main_title_scale, tempValue, true);
        TextView recipe_individual_recipe_title = (TextView) view.findViewById(R.id.recipe_individual_recipe_title);
        recipe_individual_recipe_title.setText(title);
        recipe_individual_recipe_title.setTextSize(ddc.getFontSize()*tempValue.getFloat());
        recipe_individual_recipe_title.setTypeface(ddc.getTypeface(getResources().getString(R.string.individual_recipe_main_title_fontStyle)));
        
        getResources().getValue(R.dimen.individual_recipe_number_title_scale, tempValue, true);
        // The view, bookmark and comment counter bar is skipped for premium_tips_details, the same
        // type for which data_dispatching does not read the counters.
        if(!this_recipe_type.equals("premium_tips_details")) {
            RelativeLayout num_container = new RelativeLayout(getActivity());
            LinearLayout.LayoutParams num_container_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            num_container.setLayoutParams(num_container_LayoutParams);
            
            view_cmmt_and_bookmark_icon_bar vcb_icon_bar = new view_cmmt_and_bookmark_icon_bar(getActivity(), view_times, bookmark_num, comment_num);
            RelativeLayout.LayoutParams vcb_icon_bar_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            vcb_icon_bar.setTypeface(ddc.getTypeface(getResources().getString(R.string.individual_recipe_number_title_fontStyle)));
            vcb_icon_bar.setTextSize(ddc.getFontSize()*tempValue.getFloat());
            vcb_icon_bar_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            vcb_icon_bar.setLayoutParams(vcb_icon_bar_LayoutParams);
            num_container.addView(vcb_icon_bar);
            num_container.setPadding(10, 10, 10, 10);
            recipe_ind_mid_box.addView(num_container);
        }
        // The attribute table (difficulty, taste, technique, time) appears only for types that
        // contain neither "gallery" nor "video" and are not premium_tips_details. Titles and
        // values are paired by position, so both lists keep the same order.
        if(!this_recipe_type.toLowerCase().contains("gallery") && !this_recipe_type.equals("premium_tips_details") && !this_recipe_type.toLowerCase().contains("video")) {
            final ArrayList<String> mtitle = new ArrayList<String>();
            if(ddc.get_global_language().equals("en")){
                mtitle.add("Difficulty");
                mtitle.add("Taste");
                mtitle.add("Technique");
                mtitle.add("Time Required");
            } else if (ddc.get_global_language().equals("sc")){
                mtitle.add("难度");
                mtitle.add("味道");
                mtitle.add("技巧");
                mtitle.add("所需时间");
            } else{
                mtitle.add("難度");
                mtitle.add("味道");
                mtitle.add("技巧");
                mtitle.add("所需時間");
            }

            final ArrayList<String> mcontent = new ArrayList<String>();
            mcontent.add(difficulty);
            mcontent.add(taste);
            mcontent.add(technique);
            mcontent.add(time_required);

            mTable___indRecipe_2row table = new mTable___indRecipe_2row(getActivity(), mtitle, mcontent);
            
            getResources().getValue(R.dimen.individual_recipe_subtitle_title_scale, tempValue, true);
            table.setTitleTypeface(ddc.getTypeface(getString(R.string.individual_recipe_subtitle_title_fontStyle)));
            table.setTitleSize(ddc.getFontSize()*tempValue.getFloat());
            // With no frame colour, the title colour comes from the type. Recipe, gallery and
            // member types use the same value as IndividualRecipeColorGreen, and any unlisted type
            // leaves the table's own default.
            if(frameColor == -1) {
                if(this_recipe_type.equals("premium_tips_details") || this_recipe_type.equals("premium_recipe_details")) {
                    table.setTitleColor(-411338);
                } else if(this_recipe_type.equals("recipe_details") || this_recipe_type.equals("gallery_details") || this_recipe_type.equals("member_recipe_details")) {
                    table.setTitleColor(-5525206);
                } else if(this_recipe_type.equals("myRecipe")) {
                    table.setTitleColor(-5664390);
                } else if(this_recipe_type.equals("myBookmarkRecipeDetail") || this_recipe_type.equals("myBookmarkGalleryDetail")) {
                    table.setTitleColor(-10398906);
                }
            } else {
                table.setTitleColor(frameColor);
            }
            
            table.setPadding(10, 10, 10, 10);
            getResources().getValue(R.dimen.individual_recipe_subtitle_text_scale, tempValue, true);
            table.setTextTypeface(ddc.getTypeface(getString(R.string.individual_recipe_subtitle_title_fontStyle)));
            table.setTextSize(ddc.getFontSize()*tempValue.getFloat());
            recipe_ind_mid_box.addView(table);
        }
        
        // The author bar appears for member, premium and own recipes and for any type containing
        // "gallery". The avatar is only filled for some of these types, for example not for
        // myBookmarkGalleryDetail.
        setUserInfo((this_recipe_type.equals("member_recipe_details") || this_recipe_type.equals("premium_recipe_details") || this_recipe_type.equals("myRecipe") || (this_recipe_type.toLowerCase().contains("gallery"))), avatar, user);
        final int star_none = R.drawable.recipe_star_none;
        final int star_full;
        // Full-star drawable: chosen by type when there is no frame colour, otherwise by colour.
        // Pink and unlisted types get recipe_star_none, so every star looks empty.
        if(frameColor == -1) {
            if(this_recipe_type.equals("member_recipe_details") || this_recipe_type.equals("recipe_details") || this_recipe_type.equals("gallery_details")) {
                star_full = R.drawable.recipe_star_full;
            } else if(this_recipe_type.equals("premium_recipe_details")) {
                star_full = R.drawable.premium_star_full;
            } else if(this_recipe_type.equals("video_details")) {
                star_full = R.drawable.video_star_full;
            } else {
                if (this_recipe_type.toLowerCase().contains("bookmark") || this_recipe_type.equals("myRecipe")) {
                    star_full = R.drawable.account_star_full;
                } else {
                    star_full = R.drawable.recipe_star_none;
                }
            }
        } else {
            if(frameColor == IndividualRecipeColorGreen) {
                star_full = R.drawable.recipe_star_full;
            } else if(frameColor == IndividualRecipeColorYellow) {
                star_full = R.drawable.premium_star_full;
            } else if(frameColor == IndividualRecipeColorBlue) {
                star_full = R.drawable.video_star_full;
            } else if(frameColor == IndividualRecipeColorBrown) {
                star_full = R.drawable.account_star_full;
            } else {
                star_full = R.drawable.recipe_star_none;
            }
        }
        LinearLayout ratingBar = ((LinearLayout) view.findViewById(R.id.ratingBar));
        // The rating text is floored to whole stars, for example "3.7" gives 3. Non-numeric or
        // null text throws inside the try, and the rating stays 0.
        int starRating = 0;
        try {
            starRating = (int) Math.floor(Double.valueOf(rating));
        } catch (Exception e) {
            Log.e("starRating conversion", e.toString());
        }
        // Five stars, each sized at a fifteenth of the screen width, for example 72 px on a 1080
        // px screen.
        ratingBar.addView(
                new rating_bar(
                        getActivity(), 
                        (wsg.get_screen_width()/15),
                        5,
                        starRating,
                        star_full,
                        star_none
                        )
                );
        LinearLayout.LayoutParams ratingBar_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingBar_LayoutParams.gravity = Gravity.CENTER;
        ratingBar_LayoutParams.setMargins(20, 20, 20, 20);
        ratingBar.setLayoutParams(ratingBar_LayoutParams);
        
        LinearLayout recipe_container = (LinearLayout) view.findViewById(R.id.recipe_container);
        // Bottom padding of two thirds of the screen height (1280 px on a 1920 px screen) leaves
        // room below the comment block, so a scroll target near the end can still be brought near
        // the top.
        recipe_container.setPadding(0, 0, 0, wsg.get_screen_height() * 2 / 3);
        // The comment block reports back through this fragment's scroll_to_comment_block.
        comment_block cb = new comment_block(getActivity(), this_recipe_id, this_recipe_type);
        cb.setCommunicator(this);
        // A frame colour picks the comment button style. Pink, the only accepted colour without a
        // style here, hides the comment block entirely.
        if(frameColor != -1) {
            if(frameColor == IndividualRecipeColorYellow) {
                cb.setButtonStyle(R.drawable.comment_button_layout_premium);
            } else if(frameColor == IndividualRecipeColorGreen) {
                cb.setButtonStyle(R.drawable.comment_button_layout_recipe);
            } else if(frameColor == IndividualRecipeColorBlue) {
                cb.setButtonStyle(R.drawable.comment_button_layout_video);
            } else if(frameColor == IndividualRecipeColorBrown) {
                cb.setButtonStyle(R.drawable.comment_button_layout_account);
            } else {
                cb.setVisibility(View.GONE);
            }
        }
        recipe_container.addView(cb);
        
        return recipe_individual_recipe_content_view;
    }

    /**
     * Builds a GET request from the type and id plus the stored user, language, OS and version
     * values, then parses the returned "data" map. If anything throws, response stays an empty
     * map, "data" is null, and the parsers below log and leave the fields null.
     */
    private void get_content() {
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        try{
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(this);
            // Parameter name for the id: premium_recipe_id for premium recipes; item_id for
            // premium tips and any video type; gallery_id for gallery types; recipe_id for
            // everything else.
            String target_id = "";
            if(this_recipe_type.equals("premium_recipe_details")) {
                target_id = "&premium_recipe_id=";
            } else if (this_recipe_type.equals("premium_tips_details") || this_recipe_type.toLowerCase().contains("video")) {
                target_id = "&item_id=";
            } else if (this_recipe_type.toLowerCase().contains("gallery")) {
                target_id = "&gallery_id=";
            } else {
                target_id = "&recipe_id=";
            }
            // Bookmark and "my" types are sent as their base target. For example,
            // myBookmarkGalleryDetail with id 42 sends target=gallery_details&gallery_id=42, and
            // myRecipe becomes member_recipe_details. The user name and password are URL-encoded
            // as UTF-8.
            String request = "http://cn1.recipes-app.example/api/v/.json?" + "target=".concat(this_recipe_type.equals("myBookmarkRecipeDetail")?"recipe_details":(this_recipe_type.equals("myBookmarkGalleryDetail") || this_recipe_type.equals("myGallery"))?"gallery_details":this_recipe_type.equals("myBookmarkVideoDetail")?"video_details":this_recipe_type.equals("myRecipe")?"member_recipe_details":this_recipe_type) +
                    target_id.concat(this_recipe_id) +
                    "&u=".concat(URLEncoder.encode(ddc.get_userName(), "UTF-8")) + "&userID=".concat(ddc.get_userID()) +
                    "&pw=".concat(URLEncoder.encode(ddc.get_password(), "UTF-8")) + "&password=".concat(URLEncoder.encode(ddc.get_password(), "UTF-8")) +
                    "&os=".concat(ddc.get_app_os()) + "&language=".concat(ddc.get_global_language()) + "&loading=true" + "&app_version=".concat(ddc.get_app_version());
            // get() is called on the value returned by execute, so the parsing below works on the
            // returned map within this call.
            response = apiRequest_manager.execute("GET", request).get();
        } catch (Exception e) {
            Log.e("Recipe get content", e.toString());
        }
        // Video types use the parser that reads the video block fields; all other types use
        // data_dispatching.
        if(this_recipe_type.toLowerCase().contains("video")) {
            this.dispatch_video_info((Map<String, Object>) response.get("data"));
        } else {
            this.data_dispatching((Map<String, Object>) response.get("data"));
        }
        debug();
    }

    /**
     * Walks every key of the video item. Scalar keys become strings, the first element of the path
     * list becomes imageURL, and the block map fills the four video fields. A null map or a wrong
     * cast throws, is logged, and stops the parse at that point.
     */
    private void dispatch_video_info(Map<String, Object> data) {
        try{
            for(Map.Entry<String, Object> each_data : data.entrySet()) {
                if(each_data.getKey().equals("title")) {
                    title = String.valueOf(each_data.getValue());
                }
                if(each_data.getKey().equals("brief")) {
                    brief = String.valueOf(each_data.getValue());
                }
                if(each_data.getKey().equals("rating")) {
                    rating = String.valueOf(each_data.getValue());
                }
                if(each_data.getKey().equals("status")) {
                    status = String.valueOf(each_data.getValue());
                }
                if(each_data.getKey().equals("user")) {
                    user = String.valueOf(each_data.getValue());
                }
                if(each_data.getKey().equals("created_datetime")) {
                    created_datetime = String.valueOf(each_data.getValue());
                }
                if(each_data.getKey().equals("updated_datetime")) {
                    updated_datetime = String.valueOf(each_data.getValue());
                }
                // path is expected to be a list; only its first element is used as the cover
                // image.
                if(each_data.getKey().equals("path")) {
                    imageURL = String.valueOf(((ArrayList<Object>)each_data.getValue()).get(0));
                }
                if(each_data.getKey().equals("bookmarked")) {
                    bookmarked = String.valueOf(each_data.getValue());
                }
                // block is a map of blocks, each a map of items, each a map of string fields. When
                // several blocks carry the same keys, the last one visited wins.
                if(each_data.getKey().equals("block")) {
                    Map<String, Map<String, Map<String, String>>> block = (Map<String, Map<String, Map<String, String>>>) each_data.getValue();
                    for(Map.Entry<String, Map<String, Map<String, String>>> entry : block.entrySet()) {
                        // only the first item of each block is read
                        Iterator<Map.Entry<String, Map<String, String>>> iterator = entry.getValue().entrySet().iterator();
                        if(iterator.hasNext()) {
                            Map.Entry<String, Map<String, String>> entry1 = iterator.next();
                            for(Map.Entry<String, String> entry2 : entry1.getValue().entrySet()) {
                                if(entry2.getKey().equals("type")){
                                    video_type = String.valueOf(entry2.getValue());
                                }
                                if(entry2.getKey().equals("title")){
                                    video_title = String.valueOf(entry2.getValue());
                                }
                                if(entry2.getKey().equals("content")){
                                    video_content = String.valueOf(entry2.getValue());
                                }
                                if(entry2.getKey().equals("path")){
                                    video_path = String.valueOf(entry2.getValue());
                                }
                            }
                        }
                    }
                }
                // The three counters are recomputed from the whole map on every loop pass, so each
                // key must be present or the parse stops here. A Double is kept as is (12.0 gives
                // "12.0"), an empty string becomes "0.0", and anything else is converted with
                // String.valueOf.
                comment_num = String.valueOf(data.get("comment_num").getClass().equals(Double.class) ? data.get("comment_num") : (data.get("comment_num").equals("") ? "0.0" : data.get("comment_num")));
                view_times = String.valueOf(data.get("view_times").getClass().equals(Double.class) ? data.get("view_times") : (data.get("view_times").equals("") ? "0.0" : data.get("view_times")));
                bookmark_num = String.valueOf(data.get("bookmark_num").getClass().equals(Double.class) ? data.get("bookmark_num") : (data.get("bookmark_num").equals("") ? "0.0" : data.get("bookmark_num")));
            }
            
        } catch(Exception e) {
            Log.e("Indiviual video data", e.toString());
        }
        debug();
    }
    
    /**
     * Copies the non-video response into fields, using "" for missing text keys, then pulls the
     * content blocks out of "block". Fields set after a failing step stay at their previous
     * values, because the whole method shares one try.
     */
    private void data_dispatching(Map<String, Object> data) {
        try{
            title = data.containsKey("title") ? String.valueOf(data.get("title")):"";
            brief = data.containsKey("brief") ? String.valueOf(data.get("brief")):"";
            // A missing, null or Boolean rating becomes "0"; any other value is kept as its
            // string, for example 4.0 gives "4.0".
            rating = String.valueOf(data.containsKey("rating") && data.get("rating") != null && !data.get("rating").getClass().equals(Boolean.class) ? data.get("rating") : 0);
            status = data.containsKey("status") ? String.valueOf(data.get("status")):"";
            technique = data.containsKey("technique") ? String.valueOf(data.get("technique")):"";
            taste = data.containsKey("taste") ? String.valueOf(data.get("taste")):"";
            difficulty = data.containsKey("difficulty") ? String.valueOf(data.get("difficulty")):"";
            time_required = data.containsKey("time_required") ? String.valueOf(data.get("time_required")):"";
            user = data.containsKey("user") ? String.valueOf(data.get("user")):"";
            created_datetime = data.containsKey("created_datetime") ? String.valueOf(data.get("created_datetime")):"";
            updated_datetime = data.containsKey("updated_datetime") ? String.valueOf(data.get("updated_datetime")):"";
            
            // For every type except premium_tips_details, the three counter keys must be present;
            // a missing one throws here, and the avatar, bookmark, image and block steps below are
            // skipped.
            if(!this_recipe_type.equals("premium_tips_details")) {
                comment_num = String.valueOf(data.get("comment_num").getClass().equals(Double.class) ? data.get("comment_num") : (data.get("comment_num").equals("") ? "0.0" : data.get("comment_num")));
                view_times = String.valueOf(data.get("view_times").getClass().equals(Double.class) ? data.get("view_times") : (data.get("view_times").equals("") ? "0.0" : data.get("view_times")));
                bookmark_num = String.valueOf(data.get("bookmark_num").getClass().equals(Double.class) ? data.get("bookmark_num") : (data.get("bookmark_num").equals("") ? "0.0" : data.get("bookmark_num")));
            }
            
            // The avatar is read only for these five types; for all others it stays null, and
            // setUserInfo gets null as the image path.
            if((this_recipe_type.equals("member_recipe_details") || this_recipe_type.equals("premium_recipe_details") || this_recipe_type.equals("myRecipe") || this_recipe_type.equals("myGallery") || this_recipe_type.equals("gallery_details"))) {
                avatar = String.valueOf(data.get("avatar"));
            }
            
            bookmarked = String.valueOf(data.get("bookmarked"));
            ArrayList<String> paths = (ArrayList<String>)data.get("path");
            // A missing or empty path list leaves imageURL null.
            imageURL = (paths != null && !paths.isEmpty()) ? paths.get(0) : null;
            Object test = data.get("block");
            // Blocks are read only when block is a Gson LinkedTreeMap; any other value leaves all
            // four block maps as they were.
            if(test != null && test instanceof LinkedTreeMap) {
                // The "ingredients" key is tried first and "ingredient" is the fallback. Tips are
                // read from the "tips" key.
                ingredient = ((Map<String, Object>) ((Map<String, Object>) test).get("ingredients"));
                if(ingredient == null) {
                    ingredient = ((Map<String, Object>) ((Map<String, Object>) test).get("ingredient"));
                }
                direction = ((Map<String, Object>) ((Map<String, Object>) test).get("direction"));
                tip = ((Map<String, Object>) ((Map<String, Object>) test).get("tips"));
                video = ((Map<String, Object>)((Map<String, Object>) test).get("video"));
            }
            if(this_recipe_id != String.valueOf(data.get("recipe_id"))) {}
        } catch (Exception e) {
            Log.e("Individual recipe data2", e.toString());
        }
    }

    private FrameLayout ddc_ind_recipe_effect_frame;
    /**
     * Shows or hides the author bar and the effect frame over the photo. When shown, the avatar
     * and name are laid out from the screen width, and the image loads asynchronously.
     */
    private void setUserInfo(Boolean shouldAppear, String image_path, String name) {
        if(shouldAppear){
            view.findViewById(R.id.recipe_individual_user_Bar).setVisibility(View.VISIBLE);
            
            // The avatar side is a quarter of the screen width, for example 270 px at 1080 px, and
            // it also sets the effect frame height below.
            int imageSize = (int) Math.floor(wsg.get_screen_width()*1.0/4.0);
            CircularImageView user_image = (CircularImageView) view.findViewById(R.id.user_image);
            LinearLayout.LayoutParams image_layout = new LinearLayout.LayoutParams(imageSize,
                    imageSize);
            image_layout.gravity = Gravity.CENTER;
            image_layout.setMargins(20, 0, 0, 0);
            user_image.setLayoutParams(image_layout);
            user_image.setBorderWidth(1);
            user_image.setBorderColor(0xFFFFFFFF);
            user_image.addShadow();
    
            ImageLoader.getInstance().displayImage(image_path, user_image, ddc.get_avatar_display(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
            
            ddc_ind_recipe_effect_frame = (FrameLayout) view.findViewById(R.id.ddc_ind_recipe_effect_frame);
            // The effect frame is twice the avatar size (540 px in the example) and is aligned to
            // the bottom of the main photo.
            RelativeLayout.LayoutParams ddc_ind_recipe_effect_frame_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageSize*2);
            ddc_ind_recipe_effect_frame_layout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.recipe_individual_recipe_main_photo);
            ddc_ind_recipe_effect_frame.setLayoutParams(ddc_ind_recipe_effect_frame_layout);
            
            TextView user_name = (TextView) view.findViewById(R.id.user_name);
            user_name.setText(name);
            user_name.setTextSize(ddc.getFontSize() + 9);
            user_name.setPadding(10, 40, 0, 0);
            user_name.setTextColor(-5131855);
            user_name.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
        } else {
            view.findViewById(R.id.recipe_individual_user_Bar).setVisibility(View.GONE);
            view.findViewById(R.id.ddc_ind_recipe_effect_frame).setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills one section container from a block map, in the map's iteration order. Paragraph
     * entries become HTML-decoded text. Image entries become numbered rows from common_block, with
     * a two_image entry giving one row per item in its list. Every entry must carry a "type" key.
     */
    private void build_block(Map<String, Object> data, String type) {
        //prepare the layout
        int target_id = R.id.recipe_individual_recipe_ingredients;
        // An unrecognised type reveals no title and falls back to the ingredients container.
        if(type.equals("ingredients")) {
            LinearLayout temp = (LinearLayout) view.findViewById(R.id.recipe_individual_recipe_ingredients_title);
            temp.setVisibility(View.VISIBLE);
            target_id = R.id.recipe_individual_recipe_ingredients;
        } else if(type.equals("direction")) {
            LinearLayout temp = (LinearLayout) view.findViewById(R.id.recipe_individual_recipe_directions_title);
            temp.setVisibility(View.VISIBLE);
            target_id = R.id.recipe_individual_recipe_directions;
        } else if(type.equals("tip")) {
            LinearLayout temp = (LinearLayout) view.findViewById(R.id.recipe_individual_recipe_tips_title);
            temp.setVisibility(View.VISIBLE);
            target_id = R.id.recipe_individual_recipe_tips;
        }
        
        //dealing with each block
        int direction_photo_counter = 0;
        // The counter is local, so numbering restarts at 1 in each section. Only image rows count:
        // for a paragraph, a two_image with 2 items and a large_image, the rows are numbered 1, 2
        // and 3.
        LinearLayout content_block = (LinearLayout) view.findViewById(target_id);
        LinearLayout.LayoutParams content_block_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content_block_LayoutParams.setMargins(0, 5, 0, 5);
        // A missing container skips the whole block silently.
        if(content_block != null) {
            for(Map.Entry<String, Object> inner : data.entrySet()) {
                Map<String, Object> content = (Map<String, Object>) inner.getValue();
                if(content.get("type").equals("paragraph")) {
                    String paragraph = String.valueOf(android.text.Html.fromHtml(String.valueOf(content.get("content"))));
                    TextView tv = new TextView(getActivity());
                    tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
                    tv.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
                    tv.setPadding(20, 20, 20, 20);
                    tv.setText(paragraph);
                    content_block.addView(tv);
                }
                // large_image and image_left are built the same way, from the entry's own path and
                // title.
                if(content.get("type").equals("two_image") || content.get("type").equals("large_image") || content.get("type").equals("image_left")) {
                    if(content.get("type").equals("two_image")) {
                        ArrayList<Map<String, String>> temp_two_image = (ArrayList<Map<String, String>>) content.get("item");
                        for(Map<String, String> subcontent : temp_two_image) {
                            direction_photo_counter++;
                            content_block.addView(common_block(direction_photo_counter, String.valueOf(subcontent.get("path")), String.valueOf(subcontent.get("title")), type, 30));
                        }
                    } else {
                        direction_photo_counter++;
                        content_block.addView(common_block(direction_photo_counter, String.valueOf(content.get("path")), String.valueOf(content.get("title")), type, 30));
                    }
                }
            }
        }
    }
    
    /**
     * One row with a step number beside an image stacked over its caption. The number uses
     * frameColor when one is set.
     */
    private View common_block(int index, String image_URL, String content_text, String type, int outer_block_sides_margin) {
        LinearLayout outer_block = new LinearLayout(getActivity());
        LinearLayout.LayoutParams outer_block_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outer_block.setLayoutParams(outer_block_LayoutParams);
        // Weights share a sum of 10. Directions give the number 1 and the content 9, a 10%/90%
        // split. Other sections give the number 0 with zero width, so the number takes no space
        // and the content fills the row.
        outer_block.setWeightSum(10f);
        outer_block.setOrientation(LinearLayout.HORIZONTAL);

        TextView number_block =  new TextView(getActivity());
        LinearLayout.LayoutParams number_block_LayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        number_block.setLayoutParams(number_block_LayoutParams);
        number_block.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
        number_block.setText(String.valueOf(index));
        number_block.setTypeface(ddc.getTypeface("RobotoSlab-Bold"));
        if(frameColor == -1) {
            number_block.setTextColor(-4341399);
        } else {
            number_block.setTextColor(frameColor);
        }

        TextView title_block =  new TextView(getActivity());
        LinearLayout.LayoutParams title_block_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title_block.setLayoutParams(title_block_LayoutParams);
        title_block.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        title_block.setText(content_text);
        title_block.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));

        LinearLayout temp_mixed_block = new LinearLayout(getActivity());
        LinearLayout.LayoutParams temp_mixed_block_LayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        temp_mixed_block.setLayoutParams(temp_mixed_block_LayoutParams);
        temp_mixed_block.setOrientation(LinearLayout.VERTICAL);

        ImageView temp_Image = new ImageView(getActivity());
        LinearLayout.LayoutParams temp_Image_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        temp_Image.setLayoutParams(temp_Image_LayoutParams);
        temp_Image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.getInstance().displayImage(image_URL, temp_Image, ddc.get_image_display(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
        temp_Image.setPadding(20, 20, 20, 20);
        if(type.equals("direction")) {
            temp_mixed_block_LayoutParams.weight = 9f;
            number_block_LayoutParams.weight = 1f;
        } else {
            temp_mixed_block_LayoutParams.weight = 10f;
            number_block_LayoutParams.weight = 0f;
        }
        temp_mixed_block.addView(temp_Image);
        temp_mixed_block.addView(title_block);
        outer_block.setPadding(20, 20, 20, 20);
        outer_block.addView(number_block);
        outer_block.addView(temp_mixed_block);
        return outer_block;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void update_screen() {
    }
    
    /**
     * Callbacks the host activity implements: the action bar update with the item's title, image
     * and bookmark state, and the section detail update used for video types.
     */
    public interface Communicator {
        public void individual_recipe_actionbar_update(String bookmarked, String recipe_id, String recipe_type, String image_url, String extra_first, String title, String brief, String extra_second);
        public void update_to_section_detail(String title, String bookmarked, String type, String recipe_id);
    }
    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Scrolls smoothly so the target sits a tenth of the screen height below the top, for example
     * 192 px on a 1920 px screen.
     */
    @Override
    public void scroll_to_comment_block(View v, int scroll_to_Y, Boolean ifFocus) {
        recipe_individual_recipe_content_view.smoothScrollTo(0, scroll_to_Y-wsg.get_screen_height()/10);
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Logs the parsed fields at warning level after each parse. A failure while logging is caught,
     * so it cannot interrupt loading.
     */
    private void debug() {
        try {
            Log.w("title", String.valueOf(title));
            Log.w("brief", String.valueOf(brief));
            Log.w("rating", String.valueOf(rating));
            Log.w("status", String.valueOf(status));
            Log.w("ingredient", String.valueOf(ingredient));
            Log.w("direction", String.valueOf(direction));
            Log.w("tip", String.valueOf(tip));
            Log.w("created_datetime", String.valueOf(created_datetime));
            Log.w("updated_datetime", String.valueOf(updated_datetime));
            Log.w("path", String.valueOf(path));
            Log.w("comment_num", String.valueOf(comment_num));
            Log.w("view_times", String.valueOf(view_times));
            Log.w("bookmark_num", String.valueOf(bookmark_num));
            Log.w("bookmarked", String.valueOf(bookmarked));
    
            //only visible when requesting videos
            Log.w("block_type", String.valueOf(video_type));
            Log.w("block_title", String.valueOf(video_title));
            Log.w("block_content", String.valueOf(video_content));
            Log.w("block_path", String.valueOf(video_path));
        } catch (Exception e) {
            Log.e("Debug ..", e.toString());
        }
    }
    
    /**
     * Video player view that onPause stops and onResume restarts, each before calling super, when
     * it is set.
     */
    private video_play_view vpv = null;
    @Override
    public void onPause(){
        if(vpv != null){
            vpv.stop_video();
        }
        super.onPause();
    }
    @Override
    public void onResume(){
        if(vpv != null){
            vpv.resume_video();
        }
        super.onResume();
    }
    /**
     * Case-insensitive check for "youku" in the path; a null path throws.
     */
    private boolean isYoukuPath(String path){
        return path.toLowerCase().contains("youku");
    }
    
}
