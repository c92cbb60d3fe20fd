/*
 * Builds one gallery card in code: a photo with a row of three buttons under it, and a translucent
 * bar with the uploader's picture, name, title and time laid over the top of the photo. The
 * constructor creates the user bar, then a vertical block of photo and button bar, and adds the
 * block before the bar so the bar is drawn above the photo. Both images load through Universal
 * Image Loader with the application's display options; once the photo arrives its height is reset
 * to fit the screen width. Callers hook in through Set_image_onClick_behavier for photo taps and
 * setShareClickedListener for the share button, while the review and like buttons get no listener
 * here.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class Gallery_block extends RelativeLayout {
    private Context context;
    private User_info_bar user_info_bar;
    private LinearLayout main_block;
    private ImageView gallery_photo;
    private Bottom_button_bar buttons_bar;
    private PopupWindow popupWindow;
    /**
     * Read at click time, so it may be set or replaced after construction; while it is null, share
     * clicks do nothing.
     */
    private ShareClickedListener shareClickedListener;

    public Gallery_block(Context input_context, String user_image_path, String user_name, String user_title, String user_time, String photo_path, String bookmark_times) {
        super(input_context);
        context = input_context;

        DayDayCook ddc = (DayDayCook)context.getApplicationContext();
        //Stage 1 -- Create user info bar top
        user_info_bar = new User_info_bar(context, user_image_path, user_name, user_title, user_time);
        //Stage 2 -- Create main body
        main_block = new LinearLayout(context);
        RelativeLayout.LayoutParams main_block_LayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Both the block and the user bar align to the parent's top, so they overlap and the bar
        // covers the upper part of the photo.
        main_block_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        main_block.setLayoutParams(main_block_LayoutParams);
        main_block.setOrientation(LinearLayout.VERTICAL);
        // Photo and buttons share this vertical space by weight, 11 for the photo and 2 for the
        // button bar.
        main_block.setWeightSum(12);
        //Stage 2-1 -- add gallery image to block
        gallery_photo = new ImageView(context);
        LinearLayout.LayoutParams gallery_photo_LayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
        );
        // Zero height with weight is the size used until the bitmap arrives.
        gallery_photo_LayoutParams.weight = 11f;
        gallery_photo.setLayoutParams(gallery_photo_LayoutParams);

        ImageLoader.getInstance().displayImage(photo_path, gallery_photo, ddc.get_image_display(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // When loading yields no bitmap, the photo keeps its weight-based size.
                        if (loadedImage != null) {
                            // Scale the photo height to the screen width, keeping its aspect ratio
                            win_size_getter wsg = new win_size_getter(context);
                            // Example: on a 1080 px wide screen a 540 by 400 bitmap gives ratio
                            // 2.0 and a height of floor(400 * 2.0) = 800 px.
                            double ratio = wsg.get_screen_width()*1.0 / loadedImage.getWidth();
                            LinearLayout.LayoutParams gallery_photo_LayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    (int) Math.floor(loadedImage.getHeight() * ratio)
                            );
                            gallery_photo_LayoutParams.weight = 11f;
                            gallery_photo.setLayoutParams(gallery_photo_LayoutParams);
                        }
                    }
                });

        //Stage 2-2 -- add buttons bar to block, which contains three buttons.

        buttons_bar = new Bottom_button_bar(context, bookmark_times);
        LinearLayout.LayoutParams buttons_bar_LayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
        );
        buttons_bar_LayoutParams.weight = 2f;
        buttons_bar.setLayoutParams(buttons_bar_LayoutParams);

        buttons_bar.set_Share_Button_OnClickBehavier(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the card be used before or without a share listener.
                if (shareClickedListener != null) {
                    shareClickedListener.onShareButtonClicked();
                }
            }
        });

        main_block.addView(gallery_photo);
        main_block.addView(buttons_bar);

        //Stage 3 -- Combine
        ViewGroup.LayoutParams this_Param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        this.setLayoutParams(this_Param);
        // Added before user_info_bar so the user bar draws on top of the photo.
        this.addView(main_block);
        this.addView(user_info_bar);
    }

    /**
     * Replaces any listener set earlier on the photo.
     */
    public void Set_image_onClick_behavier(OnClickListener onClickListener) {
        gallery_photo.setOnClickListener(onClickListener);
    }

    public void setShareClickedListener(ShareClickedListener shareClickedListener) {
        this.shareClickedListener = shareClickedListener;
    }

    public interface ShareClickedListener {
        void onShareButtonClicked();
    }

    /**
     * Row of share, review and like buttons sharing the width equally.
     */
    class Bottom_button_bar extends LinearLayout{
        private Button_with_image_left_text_right share_button, review_button, like_button;

        private Context context;
        private win_size_getter wsg;

        public Bottom_button_bar(Context input_context, String bookmark_time){
            super(input_context);
            context = input_context;
            wsg = new win_size_getter(context);
            //Stage 1 -- Set main Layout Parameter
            int bottom_button_bar_height = wsg.get_screen_width()/10;
            // Height is a tenth of the screen width, e.g. 108 px on a 1080 px screen; the same
            // parameters object serves all three buttons, each with weight 1.
            LayoutParams common_LayoutParams = new LayoutParams(
                    0, (int)bottom_button_bar_height);
            common_LayoutParams.weight = 1;

            //Stage 2 -- Initialize Children

            //Stage2 -- 1  Button_1
            share_button = new Button_with_image_left_text_right(context,
                    getResources().getDrawable(R.drawable.gallery_share_icon), "Share");
            share_button.setLayoutParams(common_LayoutParams);

            //Stage2 -- 2  Button_2
            review_button = new Button_with_image_left_text_right(context,
                    getResources().getDrawable(R.drawable.gallery_comment_icon), "Review");
            review_button.setLayoutParams(common_LayoutParams);

            //Stage2 -- 3  Button_3
            like_button = new Button_with_image_left_text_right(context,
                    getResources().getDrawable(R.drawable.gallery_save_icon), bookmark_time.split("\\.")[0]);
            // The like label above keeps only the text before the first dot of bookmark_time, so
            // "12.0" shows as "12", a value with no dot shows whole, and null throws.
            like_button.setLayoutParams(common_LayoutParams);
            //Stage 3 -- Adding children
            this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ));
            this.addView(share_button);
            this.addView(review_button);
            this.addView(like_button);

            // Weight sum 3 against the three weight-1 buttons gives each a third of the row.
            this.setWeightSum(3.0f);
            this.setOrientation(LinearLayout.HORIZONTAL);

            this.setBackgroundColor(Color.WHITE);
        }

        /**
         * Gallery_block wires only this setter, to forward clicks to its ShareClickedListener.
         */
        public void set_Share_Button_OnClickBehavier(OnClickListener onClickBehavier){
            if(share_button != null)
                share_button.setOnClickListener(onClickBehavier);
        }
        public void set_Review_Button_OnClickBehavier(OnClickListener onClickBehavier){
            if(review_button != null)
                review_button.setOnClickListener(onClickBehavier);
        }
        public void set_Like_Button_OnClickBehavier(OnClickListener onClickBehavier){
            if(like_button != null)
                like_button.setOnClickListener(onClickBehavier);
        }

    }
    /**
     * Bordered button with an icon and a label centred together inside it.
     */
    class Button_with_image_left_text_right extends RelativeLayout{

        public Button_with_image_left_text_right(Context context, Drawable image, String name){
            super(context);
            DayDayCook ddc = (DayDayCook)context.getApplicationContext();
            this.setBackgroundResource(R.drawable.gallery_button_1px_bolder);

            // One integer resource gives the same padding on all four sides.
            this.setPadding(context.getResources().getInteger(R.integer.recipe_gallery_button_margin),
                    context.getResources().getInteger(R.integer.recipe_gallery_button_margin),
                    context.getResources().getInteger(R.integer.recipe_gallery_button_margin),
                    context.getResources().getInteger(R.integer.recipe_gallery_button_margin));
            //inner Layout
            LinearLayout container = new LinearLayout(context);
            LayoutParams container_LayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.setLayoutParams(container_LayoutParams);
            container.setOrientation(LinearLayout.HORIZONTAL);
            // The icon takes 3 and the label 5 of the 8 weight units across the centred container.
            container.setWeightSum(8);

            ImageView button_image = new ImageView(context);
            LinearLayout.LayoutParams button_image_LayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            button_image_LayoutParams.weight = 3;
            button_image_LayoutParams.gravity = Gravity.END;
            button_image.setLayoutParams(button_image_LayoutParams);
            button_image.setImageDrawable(image);

            TextView button_name = new TextView(context);
            LinearLayout.LayoutParams button_name_LayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            button_name_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
            button_name_LayoutParams.weight = 5;
            button_name.setLayoutParams(button_name_LayoutParams);
            button_name.setText(name);
            button_name.setGravity(Gravity.CENTER);
            // The font name comes from a string resource and is resolved by the application
            // object.
            button_name.setTypeface(ddc.getTypeface(context.getResources().getString(R.string.recipe_gallery_button_fontStyle)));
            container.addView(button_image);
            container.addView(button_name);
            this.addView(container);
        }
    }

    /**
     * Top bar of the card: avatar, title with uploader name, and upload time.
     */
    private class User_info_bar extends LinearLayout {
        private CircularImageView user_image;
        private TextView user_name;
        private TextView upload_time;
        private TextView user_title;
        private LinearLayout text_bar;
        private Context context;
        private DayDayCook ddc;
        private win_size_getter wsg;

        public User_info_bar(Context input_context, String image_path, String name, String title, String time) {
            super(input_context);
            context = input_context;
            wsg = new win_size_getter(context);
            ddc = (DayDayCook)context.getApplicationContext();

            //Stage 1 -- Set USER IMAGE

            RelativeLayout image_container = new RelativeLayout(context);
            LayoutParams image_container_LayoutParams = new LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT
            );
            // Across the bar's weight sum of 7 the avatar column takes 1, the text column 5 and
            // the time 1.
            image_container_LayoutParams.weight = 1f;
            image_container.setLayoutParams(image_container_LayoutParams);
            user_image = new CircularImageView(context);
            RelativeLayout.LayoutParams user_image_LayoutParams = new RelativeLayout.LayoutParams(
                    context.getResources().getInteger(R.integer.recipe_gallery_user_image_size),
                    context.getResources().getInteger(R.integer.recipe_gallery_user_image_size)
            );
            user_image_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            user_image.setLayoutParams(user_image_LayoutParams);
            // A white one-pixel border with a shadow frames the circular avatar.
            user_image.setBorderWidth(1);
            user_image.addShadow();
            user_image.setBorderColor(Color.WHITE);
            // Loads the avatar with an empty listener, so nothing is resized after loading.
            ImageLoader.getInstance().displayImage(image_path, user_image, ddc.get_image_display(), new SimpleImageLoadingListener());
            image_container.addView(user_image);
            //Stage 2 -- Text bar for USER_NAME and Recipe title
            //Stage2-1 -- Set main layout
            text_bar = new LinearLayout(context);
            LayoutParams text_bar_LayoutParams = new LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT
            );
            text_bar_LayoutParams.weight = 5f;
            text_bar.setOrientation(LinearLayout.VERTICAL);
            text_bar.setLayoutParams(text_bar_LayoutParams);
            // Inside the text column the title takes 2 and the uploader name 1 of the 3 weight
            // units.
            text_bar.setWeightSum(3);
            //Stage2-2 -- USER NAME
            user_name = new TextView(context);
            LinearLayout.LayoutParams user_name_LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0
            );
            user_name_LayoutParams.weight = 1;
            user_name.setLayoutParams(user_name_LayoutParams);
            // The name is shown with a "by " prefix; a null name makes concat throw.
            user_name.setText("by ".concat(name));
            user_name.setTextSize(ddc.getFontSize()-2);
            user_name.setGravity(Gravity.CENTER_VERTICAL);
            user_name.setTextColor(Color.GRAY);
            user_name.setTypeface(ddc.getTypeface(this.getResources().getString(R.string.recipe_gallery_userName_fontStyle)));
            //Stage2-3 -- Recipe title
            user_title = new TextView(context);
            LinearLayout.LayoutParams user_title_LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0
            );
            user_title_LayoutParams.weight = 2;
            user_title.setLayoutParams(user_title_LayoutParams);
            user_title.setText(title);
            user_title.setTextSize(ddc.getFontSize());
            user_title.setTypeface(ddc.getTypeface(this.getResources().getString(R.string.recipe_gallery_title_fontStyle)));
            user_title.setGravity(Gravity.CENTER_VERTICAL);

            //Stage2-4 -- Add to text_bar
            text_bar.addView(user_title);
            // Added after the title, so the name sits below it.
            text_bar.addView(user_name);
            //Stage 3 -- Upload time
            upload_time = new TextView(context);
            LinearLayout.LayoutParams upload_time_LayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            upload_time_LayoutParams.weight = 1;
            upload_time.setLayoutParams(upload_time_LayoutParams);
            upload_time.setText(time);
            upload_time.setTypeface(ddc.getTypeface(this.getResources().getString(R.string.recipe_gallery_days_fontStyle)));
            upload_time.setTextSize(ddc.getFontSize());
            upload_time.setGravity(Gravity.CENTER_VERTICAL);
            //Set  main layout

            RelativeLayout.LayoutParams this_LayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            this_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.setLayoutParams(this_LayoutParams);

            // Alpha 0xBB makes the white background about 73% opaque, so the photo beneath shows
            // through.
            this.setBackgroundColor(0xBBFFFFFF);
            this.setPadding(10, 10, 10, 10);
            // The minimum height equals the avatar size from resources, so the avatar fits inside
            // the bar.
            this.setMinimumHeight(context.getResources().getInteger(R.integer.recipe_gallery_user_image_size));
            this.setWeightSum(7);

            this.addView(image_container);
            this.addView(text_bar);
            this.addView(upload_time);
        }

        private String day_num_reform(String hours){
            int ttl_hours = Integer.valueOf(hours);
            int  num_of_year = (int)Math.floor(ttl_hours*1.0 / 8766);
            int  num_of_week = (int)Math.floor((ttl_hours % 8766)*1.0/168);
            int  num_of_day = (int)Math.floor(((ttl_hours%8766)%168)*1.0/24);
            int  num_of_hour = ((ttl_hours%8766)%168)%24;


            return "";
        }

    }

}
