/*
 * Builds a vertical poster tile with a remote image on top and a small title line below it. The
 * caller's click listener is attached only to the image. The image is fetched through the shared
 * ImageLoader. When the bitmap arrives, its view is resized to a fixed fraction of the screen
 * width, with a height that keeps the bitmap's aspect ratio.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class Poster_with_bottom_title extends LinearLayout {
    private TextView title_holder;
    private ImageView image_holder;
    /**
     * Kept as a field so the load callback, which runs after the constructor has returned, can
     * still read the screen width.
     */
    private win_size_getter wsg;

    public Poster_with_bottom_title(Context context, String imageURL,
            String title, OnClickListener onClickListener) {
        super(context);
        DayDayCook ddc = (DayDayCook) context.getApplicationContext();
        wsg = new win_size_getter(context);
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams image_holder_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        image_holder_LayoutParams.weight = 4;
        image_holder = new ImageView(context);
        // FIT_XY stretches the bitmap to the view's bounds, so the shown proportions come entirely
        // from the layout params set once loading completes.
        image_holder.setScaleType(ScaleType.FIT_XY);
        image_holder.setLayoutParams(image_holder_LayoutParams);
        image_holder.setOnClickListener(onClickListener);
        ImageLoader.getInstance().displayImage(imageURL, image_holder,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        // scale the image to a width of screen width / 3.5,
                        // keeping its ratio
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // For a 1080 px screen and a 400x600 bitmap, the target width is 1080 /
                        // 3.5 = 308.57 and the ratio is 0.771, so after flooring the view becomes
                        // 308 x 462.
                        double ratio = wsg.get_screen_width() / 3.5
                                / loadedImage.getWidth();
                        LinearLayout.LayoutParams this_LayoutParams = new LinearLayout.LayoutParams(
                                (int) Math.floor(wsg.get_screen_width() / 3.5),
                                (int) Math.floor(loadedImage.getHeight()
                                        * ratio));
                        image_holder.setLayoutParams(this_LayoutParams);
                    }

                });
        LinearLayout.LayoutParams title_holder_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        title_holder = new TextView(context);
        title_holder.setTextAppearance(context,
                android.R.style.TextAppearance_DeviceDefault_Small);
        title_holder.setLayoutParams(title_holder_LayoutParams);
        title_holder.setText(title);
        title_holder.setTextSize(12);
        title_holder.setTypeface(ddc
                .getTypeface("ProximaNovaCond-Light_0"));
        LinearLayout.LayoutParams this_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The tile wraps its width to its content and fills its parent's height.
        setLayoutParams(this_LayoutParams);
        addView(image_holder);
        addView(title_holder);
    }

}
