/*
 * Builds a titled section: a title bar with a decorated title on the left and a "more" arrow on
 * the right, above a horizontally scrolling row that callers fill through add_listing_item. The
 * bar and the row share the vertical space in a 2 to 3 weight split.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Scrollable_category_box extends LinearLayout {
    public static final int TYPE_PAGER = 0x0;
    public static final int TYPE_SCROLL = 0x1;
    /**
     * A callback that takes a fragment name; an implementation is stored through setCommunicator.
     */
    public interface Communicator {
        public void shift_to_fragment(String fragment_name);
    }
    private LinearLayout container;
    private HorizontalScrollView content_slider;
    private String title;
    private RelativeLayout category_title_bar;
    private TextView title_box;
    private ImageView arrow;
    private TextView decorative_text_box;
    private Context context;
    /**
     * This field is static, so the type passed to newInstance is shared by every instance, and the
     * last call sets it for all of them.
     */
    private static int this_type;
    private win_size_getter wsg;
    private Communicator communicator;

    public static Scrollable_category_box newInstance(
            final Context context, String title, int type) {
        Scrollable_category_box scb = new Scrollable_category_box(context,
                title);
        this_type = type;
        return scb;
    }

    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }

    public void setTitleColor(int color_code) {
        this.title_box.setTextColor(color_code);
    }

    public void setTitleTypeface(Typeface typeface) {
        this.title_box.setTypeface(typeface);
    }

    public void setTitleSize(int textSize) {
        this.title_box.setTextSize(textSize);
        this.decorative_text_box.setTextSize(textSize);
    }

    public void setTitle(String title) {
        this.title_box.setText(title);
    }

    public Scrollable_category_box(Context context, String title) {
        super(context);
        this.title = title;
        this.context = context;
        this.wsg = new win_size_getter(this.context);
        setOrientation(VERTICAL);
        setWeightSum(5);
        // Bottom padding of 30 px spaces this section from whatever follows it.
        setPadding(0, 0, 0, 30);
        setup_view();
    }

    private void setup_view() {
        category_title_bar = new RelativeLayout(context);
        LinearLayout.LayoutParams category_title_bar_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 100);
        category_title_bar_LayoutParams.weight = 2;
        category_title_bar
                .setLayoutParams(category_title_bar_LayoutParams);
        category_title_bar.setBackgroundColor(0xFFFEFEFE);
        Decorative_text_box decorative_text_box = new Decorative_text_box(
                context, title);
        decorative_text_box.set_decorative_color(0xFFF9B936);
        arrow = new ImageView(context);
        RelativeLayout.LayoutParams arrow_LayoutParams = new RelativeLayout.LayoutParams(
                wsg.get_screen_width() / 15, wsg.get_screen_width() / 15);
        arrow_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrow_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrow.setLayoutParams(arrow_LayoutParams);
        arrow.setImageResource(R.drawable.more_icon);
        arrow.setScaleType(ScaleType.FIT_CENTER);
        arrow.setPadding(15, 15, 15, 15);
        category_title_bar.addView(decorative_text_box);
        category_title_bar.addView(arrow);
        content_slider = new HorizontalScrollView(context);
        LinearLayout.LayoutParams content_slider_LayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        content_slider_LayoutParams.weight = 3;
        content_slider.setLayoutParams(content_slider_LayoutParams);
        container = new LinearLayout(context);
        // FrameLayout params are used because HorizontalScrollView is a FrameLayout that takes a
        // single direct child, so every item goes into this row instead.
        FrameLayout.LayoutParams container_LayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(container_LayoutParams);
        container.setOrientation(HORIZONTAL);
        content_slider.addView(container);
        setWeightSum(5);
        addView(category_title_bar);
        addView(content_slider);
    }

    /**
     * Appends the view to the end of the row, so items appear left to right in call order and
     * scroll once they exceed the box's width.
     */
    public void add_listing_item(View view) {
        container.addView(view);
    }

}
