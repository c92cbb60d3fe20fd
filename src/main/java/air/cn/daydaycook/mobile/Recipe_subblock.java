/*
 * Builds a recipe card: a rounded remote image with the title under it, optionally followed by a
 * views-and-likes bar and then a bar with the member's avatar and name. Each constructor creates
 * the image view, the screen-size helper and the application object before calling
 * add_basic_composent, because that method reads all three. The image is first sized from a
 * WIDTHxHEIGHT segment of its URL, so the card has a plausible height while loading. When the
 * loader reports completion, it is resized to half the screen width using the real bitmap.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * the main object holder
 * 
 */
public class Recipe_subblock extends LinearLayout {
    private win_size_getter wsg;
    private Context context;
    private TextView subview_text;
    private ImageView imageView;
    private RelativeLayout image_container;
    private DayDayCook ddc;

    /**
     * Builds only the image and title, with no extra bars.
     */
    public Recipe_subblock(Context input_context, Bitmap image,
            String image_path, String title) {
        super(input_context);
        context = input_context;
        imageView = new ImageView(context);
        wsg = new win_size_getter(context);
        ddc = ((DayDayCook) context.getApplicationContext());
        add_basic_composent(image, image_path, title);
    }

    /**
     * Adds the views-and-likes bar after the image and title; children stack in this vertical
     * layout in the order they are added.
     */
    public Recipe_subblock(Context input_context, Bitmap image,
            String image_path, String title, String views, String like) {
        super(input_context);
        context = input_context;
        imageView = new ImageView(context);
        wsg = new win_size_getter(context);
        ddc = ((DayDayCook) context.getApplicationContext());
        add_basic_composent(image, image_path, title);
        addView(new view_and_bookmark_icon_bar(context, views, like));
    }

    /**
     * The member bar is added last, so it sits under the views-and-likes bar.
     */
    public Recipe_subblock(Context input_context, Bitmap image,
            String image_path, String title, String views, String like,
            String member_name, String avatar) {
        super(input_context);
        context = input_context;
        imageView = new ImageView(context);
        wsg = new win_size_getter(context);
        ddc = ((DayDayCook) context.getApplicationContext());
        add_basic_composent(image, image_path, title);
        addView(new view_and_bookmark_icon_bar(context, views, like));
        add_member_info(member_name, avatar);
    }

    /**
     * Zero height with weight 1 means the member bar's height comes from the vertical space this
     * layout shares out by weight, not from its own content.
     */
    private void add_member_info(String member_name, String member_image) {
        LinearLayout.LayoutParams member_info_bar_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        member_info_bar mib = new member_info_bar(context, member_name,
                member_image);
        member_info_bar_LayoutParams.weight = 1;
        mib.setLayoutParams(member_info_bar_LayoutParams);
        mib.setBackgroundResource(R.drawable.recipe_member_info_layout);
        addView(mib);

    }

    /**
     * basic build up inluding layout, imageView and subtext
     * 
     * @param image
     * @param image_path
     * @param title
     */
    private void add_basic_composent(Bitmap image, String image_path,
            String title) {
        LinearLayout.LayoutParams list_block_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins of 15 px on every side separate neighbouring cards.
        list_block_LayoutParams.setMargins(15, 15, 15, 15);
        setOrientation(VERTICAL);
        setLayoutParams(list_block_LayoutParams);
        // the sixth path segment of the image url holds its size as "WIDTHxHEIGHT"
        String[] dimension = image_path.split("/")[5].split("x");

        int width = 611;
        int height = 353;

        if (dimension.length == 2)
            try {
                width = Integer.valueOf(dimension[0]);
                height = Integer.valueOf(dimension[1]);
            } catch (Exception e) {
                // keep the default size
            }
        Log.w("width", String.valueOf(width));
        Log.w("height", String.valueOf(height));
        // put the imageView into the container.
        image_container = new RelativeLayout(context);
        LinearLayout.LayoutParams image_container_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        image_container.setLayoutParams(image_container_LayoutParams);
        // The placeholder height is half the screen width scaled by the URL's aspect ratio: 0.5 *
        // 353 / 611 * 1080 = 311.98, floored to 311 on a 1080 px screen. Multiplying by 0.5 first
        // makes the division floating point.
        int initHeight = (int) Math.floor(0.5 * height / width
                * wsg.get_screen_width());
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, initHeight));
        imageView.setScaleType(ScaleType.FIT_CENTER);
        imageView.setPadding(1, 1, 1, -25);
        image_container.addView(imageView);

        // the width of one subblock will occupy half the space, at most.

        // prepare displayoption
        DisplayImageOptions dio = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_fail)
                .showImageOnFail(R.drawable.image_fail)
                .showImageOnLoading(R.drawable.image_loading)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .displayer(new RoundedBitmapDisplayer(25, 1)).build();
        // The options above show placeholder drawables while loading, on failure and for an empty
        // URL. They also cache on disk, decode as 16-bit RGB_565 and round the corners with radius
        // 25. The false flag turns off the loader's check of the view's actual size.
        ImageAware imageAware = new ImageViewAware(imageView, false);
        ImageLoader.getInstance().displayImage(image_path, imageAware, dio,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // resize the container and the image to half the
                        // screen width, keeping the image ratio
                        if (loadedImage != null) {
                            // For a 611x353 bitmap on a 1080 px screen, 353 * 540.0 / 611 =
                            // 311.98. The container becomes 540 x 286 and the image view 519 x
                            // 311, so the container is 25 px shorter than the image inside it.
                            double scaled_height = (loadedImage.getHeight() * (wsg
                                    .get_screen_width() / 2.0))
                                    / loadedImage.getWidth();

                            // These casts hold because the container was given LinearLayout params
                            // and the image view RelativeLayout params when they were built;
                            // changing either parent type breaks them.
                            LinearLayout.LayoutParams image_container_LayoutParams = (LinearLayout.LayoutParams) image_container
                                    .getLayoutParams();
                            image_container_LayoutParams.height = (int) Math
                                    .floor(scaled_height) - 25;
                            // get_screen_width() / 2 is integer division, so an odd width such as
                            // 1081 gives 540.
                            image_container_LayoutParams.width = (int) Math
                                    .floor(wsg.get_screen_width() / 2);
                            // /25 for bottom_shade, the white area at the
                            // button.
                            image_container
                                    .setLayoutParams(image_container_LayoutParams);

                            RelativeLayout.LayoutParams image_view_LayoutParams = (RelativeLayout.LayoutParams) imageView
                                    .getLayoutParams();
                            image_view_LayoutParams.height = (int) Math
                                    .floor(scaled_height);
                            // 21 for right shade, the white area at the right
                            image_view_LayoutParams.width = (int) Math
                                    .floor(wsg.get_screen_width() / 2) - 21;
                            imageView
                                    .setLayoutParams(image_view_LayoutParams);
                        }

                    }

                });

        // The title follows the image container in this vertical layout.
        subview_text = new TextView(context);
        RelativeLayout.LayoutParams subview_text_LayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subview_text_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        subview_text.setLayoutParams(subview_text_LayoutParams);
        subview_text.setText(title);
        // Text size and typeface come from the application object, so every card shares its font
        // settings.
        subview_text.setTextSize(ddc.getFontSize());
        subview_text.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));
        subview_text.setPadding(10, 0, 10, 0);

        addView(image_container);
        addView(subview_text);
    }

    /**
     * Member information block
     * 
     */
    private class member_info_bar extends LinearLayout {
        private DayDayCook ddc;

        /**
         * The avatar size reads the enclosing card's wsg, which the card's constructors set before
         * this bar is built. The avatar is a square one twelfth of the screen width (90 px on a
         * 1080 px screen) and is loaded with the application-wide display options.
         */
        public member_info_bar(Context context, String name,
                String user_image_path) {
            super(context);
            ddc = (DayDayCook) context.getApplicationContext();
            CircularImageView user_image = new CircularImageView(context);
            LinearLayout.LayoutParams user_image_LayoutParams = new LinearLayout.LayoutParams(
                    wsg.get_screen_width() / 12, wsg.get_screen_width() / 12);
            user_image_LayoutParams.gravity = Gravity.RIGHT;
            user_image.setBorderWidth(1);
            user_image.addShadow();
            user_image.setLayoutParams(user_image_LayoutParams);
            ImageLoader.getInstance().displayImage(user_image_path,
                    user_image, ddc.get_image_display(),
                    new SimpleImageLoadingListener());

            TextView user_name = new TextView(context);
            LinearLayout.LayoutParams user_name_LayoutParams = new LinearLayout.LayoutParams(
                    0, LayoutParams.MATCH_PARENT);
            user_name_LayoutParams.weight = 5;
            user_name.setLayoutParams(user_name_LayoutParams);
            user_name.setText(name);
            user_name.setGravity(Gravity.CENTER);
            user_name.setTextSize(10);
            // The avatar sits inside a weighted holder, so the column width follows the weights
            // while the avatar keeps its fixed square size.
            LinearLayout big_head = new LinearLayout(context);
            LinearLayout.LayoutParams big_head_LayoutParams = new LinearLayout.LayoutParams(
                    0, LayoutParams.MATCH_PARENT);
            big_head_LayoutParams.weight = 3;
            big_head.setLayoutParams(big_head_LayoutParams);
            big_head.addView(user_image);
            setWeightSum(7);
            addView(big_head);
            addView(user_name);
            setPadding(5, 5, 5, 5);
        }
    }
}
