/*
 * Builds a vertical block with an image on top, a decorative title box under it and, with the
 * five-argument constructor, a small subtitle line at the bottom. Both constructors store their
 * inputs and then call build_basic_layout, which creates the image view, starts an asynchronous
 * image load and adds the image and title box. The subtitle constructor appends its TextView
 * afterwards. When the image arrives, the load listener sets the image view's height so that the
 * picture keeps its aspect ratio at full screen width.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class Big_image_top_title_wSubtitle_block extends LinearLayout {
    public static interface Communicator {

    }

    private Communicator communicator;

    public void setCommunicator(Communicator listener) {
        this.communicator = listener;
    }

    private Context context;
    private Decorative_text_box decorative_text_box;
    private ImageView image;
    private win_size_getter wsg;
    private DayDayCook ddc;


    private String image_path;
    private String title;
    private String id;

    /**
     * This constructor is for the single line title
     * and it is a view which will be occupied by a whole page
     * view
     */
    public Big_image_top_title_wSubtitle_block(Context context, String title, String image_path,String id) {
        super(context);
        ddc = ((DayDayCook) context.getApplicationContext());
        wsg = new win_size_getter(context);
        this.context = context;
        this.title = title;
        this.image_path = image_path;
        this.id = id;

        // build_basic_layout reads title, image_path and context, so those fields must be assigned
        // before this call.
        build_basic_layout();
    }

    /**
     * Same as the title-only block, with a subtitle line below the title
     */
    public Big_image_top_title_wSubtitle_block(Context context, String title, String subtitle, String image_path,String id) {
        super(context);
        ddc = ((DayDayCook) context.getApplicationContext());
        wsg = new win_size_getter(context);
        this.context = context;
        this.title = title;
        this.image_path = image_path;
        this.id = id;

        // The base layout is built first, so the image and title box are the first two children
        // and the subtitle is added as the third.
        build_basic_layout();
        TextView subTitle = new TextView(context);
        LayoutParams title_box_LayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subTitle.setLayoutParams(title_box_LayoutParams);
        subTitle.setText(subtitle);
        subTitle.setPadding(10,10,10,10);
        subTitle.setGravity(Gravity.CENTER_VERTICAL);
        subTitle.setTypeface(ddc.getTypeface("MemphisLTStd-LightItalic_0"));
        // The float overload of setTextSize is in scaled pixels, so the subtitle follows the
        // user's font-size setting.
        subTitle.setTextSize(10.0f);
        this.addView(subTitle);
    }

    /**
     * Construct the base elements of the block
     */
    private void build_basic_layout() {
        this.setOrientation(Big_image_top_title_wSubtitle_block.VERTICAL);
        this.setPadding(10, 10, 10, 10);

        image = new ImageView(context);
        LinearLayout.LayoutParams image_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(image_LayoutParams);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // displayImage returns at once; the listener below runs later, after the image view has
        // already been added to this block.
        ImageLoader.getInstance().displayImage(image_path, image, ddc.get_image_display(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                // scale the image height to fit the screen width
                int height = (int) Math.floor(1.0 * loadedImage.getHeight() * wsg.get_screen_width() / loadedImage.getWidth());
                // These are the params set in build_basic_layout; they are changed in place and
                // requestLayout applies the new height.
                ViewGroup.LayoutParams image_params = image.getLayoutParams();
                image_params.height = height;
                image.requestLayout();
            }
        });

        decorative_text_box = new Decorative_text_box(context, title);
        LinearLayout.LayoutParams title_box_LayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        decorative_text_box.setLayoutParams(title_box_LayoutParams);

        this.addView(image);
        this.addView(decorative_text_box);
    }

    /**
     * decorative_text_box is created in every constructor, so this can be called any time after
     * construction.
     */
    public void setDecorative_Color(int color) {
        decorative_text_box.set_decorative_color(color);
    }
}
