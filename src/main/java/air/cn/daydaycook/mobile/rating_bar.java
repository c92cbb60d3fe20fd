/*
 * Builds a horizontal row of star images that shows a fixed rating. The constructor creates
 * starNum stars and gives the first rating stars the full drawable and the rest the empty one, so
 * rating 3 of 5 yields three full stars followed by two empty. A rating of 0 or less gives all
 * empty stars, and one at or above starNum gives all full stars. The weight sum equals starNum and
 * each star has weight 1, so the stars split the row's width equally.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class rating_bar extends LinearLayout {

    /**
     * Starts at -1, which lies outside the valid star positions 0 to starNum-1.
     */
    private int touchedStarIndex = -1;
    /**
     * Holds one false flag per star, at the same index as that star's child view.
     */
    private ArrayList<Boolean> isChildBeingTouched = new ArrayList<>();

    public rating_bar(Context context, int star_size, int starNum, int rating, int full_drawable, int empty_drawable) {
        super(context);
        setOrientation (LinearLayout.HORIZONTAL);

        setWeightSum(starNum);
        for( int i = 0; i < starNum ; i++) {
            myLittleStar star = null;
            if (i<rating) {
                star = new myLittleStar(context,star_size,full_drawable);
                isChildBeingTouched.add(i,false);
            }
            else {
                star = new myLittleStar(context,star_size,empty_drawable);
                isChildBeingTouched.add(i,false);
            }

            star.setPadding(5,5,5,5);
            this.addView(star,i);
        }

    }

    private class myLittleStar extends ImageView implements View.OnTouchListener {
        int init_layout;
        int size;

        public myLittleStar(Context context, int star_size, int style) {
            super(context);
            init_layout = style;
            size = star_size;
            LinearLayout.LayoutParams star_LayoutParams = new LinearLayout.LayoutParams(star_size, star_size);
            star_LayoutParams.gravity = Gravity.CENTER;
            star_LayoutParams.weight = 1;
            this.setLayoutParams(star_LayoutParams);

            this.setScaleType(ImageView.ScaleType.FIT_XY);
            this.setImageResource(style);
            this.setClickable(true);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }

        /**
         * Logs the current touchedStarIndex and returns false, so the touch event is not consumed.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.w("Touched Star index",String.valueOf(touchedStarIndex));
            return false;
        }
    }
}
