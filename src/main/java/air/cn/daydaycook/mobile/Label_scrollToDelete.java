/*
 * A tag tile that hides a delete button beneath it. The constructor stacks two layers of the same
 * size: a red "Delete" text underneath, and a white top layer that shows a loaded image above the
 * subtype text. Tapping the top layer calls moveTopLayer, which animates it down or up by half its
 * height and then lays it out at that spot, uncovering or covering the delete text. isLowered
 * records which way the next tap moves it. Tapping Delete sends this view and the id from the
 * constructor to the OnDeleteClickListener, if one is set.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class Label_scrollToDelete extends RelativeLayout {
    private LinearLayout topLayer;
    private TextView bottomLayer;
    private Context context;
    /**
     * Starts false, so the first tap on the tile slides it down.
     */
    private boolean isLowered = false;
    /**
     * Caller-chosen id; it is only handed back on a delete tap, so the listener can tell which
     * tile to remove.
     */
    private int this_id;
    private ImageView topLayerImage;
    private TextView topLayerText;

    private OnDeleteClickListener onDeleteClickListener;

    public Label_scrollToDelete(Context context, String image, String mainType, String subType, int id){
        super(context);

        DayDayCook ddc = (DayDayCook)context.getApplicationContext();
        win_size_getter wsg = new win_size_getter(context);
        this.context = context;
        this_id = id;

        // Each layer is 2/11 of the screen width (1100 px gives 200 px), fills the parent's height
        // and is centered. Both layers use this same params object, so they stay exactly on top of
        // each other.
        LayoutParams Layer_LayoutParams = new LayoutParams(wsg.get_screen_width()*2/11,LinearLayout.LayoutParams.MATCH_PARENT);
        Layer_LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        topLayer = new LinearLayout(context);
        // Weight sum 3, with image weight 2 and text weight 1, splits the height 2:1; a 300 px
        // tile gives 200 px of image and 100 px of text.
        topLayer.setWeightSum(3);
        topLayer.setOrientation(LinearLayout.VERTICAL);
        topLayer.setBackgroundColor(0xffffffff);
        topLayer.setLayoutParams(Layer_LayoutParams);
        topLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                moveTopLayer();
            }
        });

        RelativeLayout imageContainer = new RelativeLayout(context);
        imageContainer.setPadding(10,10,10,10);
        // A height of 0 lets the weight alone decide this child's height.
        LinearLayout.LayoutParams imageContainer_LayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        imageContainer_LayoutParams.weight = 2;
        imageContainer.setLayoutParams(imageContainer_LayoutParams);

        topLayerImage = new ImageView(context);
        LayoutParams topLayerImage_LayoutParams= new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        topLayerImage_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The local loading drawable shows until the asynchronous load below replaces it.
        topLayerImage.setImageResource(R.drawable.image_loading);
        topLayerImage.setLayoutParams(topLayerImage_LayoutParams);
        topLayerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(image, topLayerImage, ddc.get_image_display(), new SimpleImageLoadingListener());
        imageContainer.addView(topLayerImage);

        topLayerText = new TextView(context);
        LinearLayout.LayoutParams topLayerText_LayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        topLayerText_LayoutParams.weight = 1;
        topLayerText_LayoutParams.gravity = Gravity.CENTER;
        topLayerText.setLayoutParams(topLayerText_LayoutParams);
        topLayerText.setText(subType);
        topLayerText.setGravity(Gravity.CENTER);

        bottomLayer = new TextView(context);
        // The label is hard-coded text; the red background marks the area as destructive.
        bottomLayer.setText("Delete");
        bottomLayer.setPadding(20,20,20,20);
        bottomLayer.setBackgroundColor(0xffff0000);
        bottomLayer.setLayoutParams(Layer_LayoutParams);
        bottomLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDeleteClickListener != null){
                    // Label_scrollToDelete.this passes the tile itself, since a bare this inside
                    // the anonymous listener would mean the listener.
                    onDeleteClickListener.OnDeleteClick(Label_scrollToDelete.this,getThis_id());
                }
            }
        });
        bottomLayer.setSingleLine(true);
        bottomLayer.setGravity(Gravity.CENTER_HORIZONTAL);

        topLayer.addView(imageContainer);
        topLayer.addView(topLayerText);
        // Order matters: bottomLayer is added first, so topLayer draws above it and hides it until
        // it is moved.
        this.addView(bottomLayer);
        this.addView(topLayer);
    }

    public int getThis_id() {
        return this_id;
    }

    /**
     * Toggles the top layer between its resting and lowered positions. Fill is disabled, so the
     * animation's end transform is dropped, and onAnimationEnd moves the view with layout() by
     * half its own height. For a 300 px tall layer the offset is 150 px. The layer stays
     * unclickable while it moves, which blocks a second tap from starting an overlapping
     * animation.
     */
    public void moveTopLayer(){
        if (isLowered) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.slide_up_50);
            animation.setFillEnabled(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    topLayer.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // getTop() minus getBottom() is negative, so abs gives the height, and halving
                    // it gives the distance the view moves.
                    int offset = Math.abs(topLayer.getTop() - topLayer.getBottom()) / 2;

                    // Shifts the bounds up by offset, returning the layer over the delete text;
                    // right and bottom come from the measured size.
                    topLayer.layout(topLayer.getLeft(), topLayer.getTop() - offset,
                            topLayer.getLeft() + topLayer.getMeasuredWidth(), topLayer.getTop()
                                    + topLayer.getMeasuredHeight() - offset);

                    topLayer.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            topLayer.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.skude_down_50);

            animation.setFillEnabled(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    topLayer.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int offset = Math.abs(topLayer.getTop() - topLayer.getBottom()) / 2;

                    // Shifts the bounds down by offset, which uncovers the lower half where the
                    // delete text sits.
                    topLayer.layout(topLayer.getLeft(), topLayer.getTop() + offset,
                            topLayer.getLeft() + topLayer.getMeasuredWidth(), topLayer.getTop()
                                    + topLayer.getMeasuredHeight() + offset);

                    topLayer.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            topLayer.startAnimation(animation);
        }
        // The flag flips as soon as the animation starts, not when it ends.
        isLowered = isLowered ? false : true;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Gets the tile view and its constructor id when the delete layer is tapped.
     */
    public interface OnDeleteClickListener{
        void OnDeleteClick(View view, int id);
    }
}
