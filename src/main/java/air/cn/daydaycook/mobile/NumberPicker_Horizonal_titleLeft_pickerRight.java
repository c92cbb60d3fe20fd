package air.cn.daydaycook.mobile;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * this class is a pickerView for conveniently collecting integer input
 * 
 */
public class NumberPicker_Horizonal_titleLeft_pickerRight extends LinearLayout {
    private TextView textView;
    private PackerContainer packer;
    private int id = -1;
    private Context context;

    public NumberPicker_Horizonal_titleLeft_pickerRight(Context context,
            String title) {
        super(context);
        this.context = context;
        basicBuild(title);
    }

    public NumberPicker_Horizonal_titleLeft_pickerRight(Context context,
            String title, String Id) {
        super(context);
        this.context = context;
        setID(Id);
        basicBuild(title);
    }

    /**
     * it is the basic part of all construction method
     * 
     * @param title
     */
    public void basicBuild(String title) {
        setOrientation(HORIZONTAL);
        // A weight sum of 5 splits the row 2:3 between the title (weight 2) and the picker (weight
        // 3). Both children use width 0, so the weights alone decide their widths.
        setWeightSum(5);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // get the application context for getting font size and font type
        DayDayCook ddc = ((DayDayCook) context.getApplicationContext());

        textView = new TextView(context);
        LinearLayout.LayoutParams textView_layoutParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        textView_layoutParams.weight = 2;
        textView.setLayoutParams(textView_layoutParams);
        // set the text in the textview,which also represent the title text
        textView.setText(title);
        // setTextAppearance also applies the style's text size, so setTextSize has to come after
        // it or the appearance size would win.
        textView.setTextAppearance(context,
                android.R.style.TextAppearance_Medium);
        // set the typeface of the textview
        textView.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
        textView.setGravity(Gravity.CENTER);
        // The title is 5 larger than the app font size, e.g. 14 gives 19.
        textView.setTextSize(ddc.getFontSize() + 5);

        packer = new PackerContainer(context);
        LinearLayout.LayoutParams packer_layoutParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        packer_layoutParams.weight = 3;
        packer.setLayoutParams(packer_layoutParams);
        packer.setGravity(Gravity.CENTER);

        addView(textView);
        addView(packer);

    }

    /**
     * the container of the set value buttons and the number field
     */
    private class PackerContainer extends LinearLayout {
        private RelativeLayout minHolder;
        private EditText numberPicker;
        private RelativeLayout plusHolder;
        private int value_holder;

        public PackerContainer(Context context) {
            super(context);
            value_holder = 0;
            numberPicker = new EditText(context);
            ImageView min = new ImageView(context);
            minHolder = new RelativeLayout(context);
            ImageView plus = new ImageView(context);
            plusHolder = new RelativeLayout(context);
            // The field cannot take focus, so it cannot be typed into. The value only changes
            // through the two buttons, which keeps it within 0..10.
            numberPicker.setFocusable(false);
            setOrientation(HORIZONTAL);

            // get the screen width, for layout size calculating
            win_size_getter wsg = new win_size_getter(context);

            // get the unit length, a sixth of the screen width
            int unit = wsg.get_screen_width() / 6;
            // set the layout for the two button
            LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(
                    unit / 2, unit / 2);
            buttonLayout.gravity = Gravity.CENTER;
            // unit is a sixth of the screen width. On a 1080px screen unit is 180, each button is
            // 90x90 with 45 margins on both sides, and the field is 180x180, so the row totals
            // 180+180+180 = 540, half the screen.
            buttonLayout.setMargins(unit / 4, 0, unit / 4, 0);
            // set the layout for the image picture inside the button
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            buttonLayout.gravity = Gravity.CENTER;
            minHolder.setLayoutParams(buttonLayout);
            numberPicker.setLayoutParams(new LinearLayout.LayoutParams(unit,
                    unit));
            plusHolder.setLayoutParams(buttonLayout);
            minHolder.setBackgroundResource(R.drawable.circle_button_green);
            numberPicker.setBackgroundResource(R.drawable.comment_text_box);
            plusHolder.setBackgroundResource(R.drawable.circle_button_green);
            this.numberPicker.setText(String.valueOf(value_holder));
            numberPicker.setGravity(Gravity.CENTER);
            minHolder.addView(min);
            minHolder.setPadding(10, 10, 10, 10);
            min.setImageResource(R.drawable.minize_icon);
            min.setScaleType(ScaleType.FIT_CENTER);
            min.setLayoutParams(imageLayoutParams);
            plusHolder.addView(plus);
            plusHolder.setPadding(10, 10, 10, 10);
            plus.setImageResource(R.drawable.add_photo_icon);
            plus.setScaleType(ScaleType.FIT_CENTER);
            plus.setLayoutParams(imageLayoutParams);
            // set click listener to the minia button, which is going to reduce
            // the value of the numberpicker. The lowest limit is 0
            minHolder.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The value is clamped at 0, so pressing minus at 0 leaves the value and the
                    // text unchanged.
                    value_holder--;
                    if (value_holder < 0) {
                        value_holder = 0;
                    }
                    numberPicker.setText(String.valueOf(value_holder));

                }

            });
            // add to value button is clicked, update value in the numberpicker
            // only under the max value
            plusHolder.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The value is clamped at 10, so pressing plus at 10 leaves the value and the
                    // text unchanged.
                    value_holder++;
                    if (value_holder > 10) {
                        value_holder = 10;
                    }
                    numberPicker.setText(String.valueOf(value_holder));

                }

            });
            addView(minHolder);
            addView(numberPicker);
            addView(plusHolder);

        }

        /**
         * get the value in the numberpicker
         * 
         * @return an integer value,which is choosed by the user
         */
        public int getValue() {
            // Returns the counter, not the EditText text. The two stay equal because every change
            // sets both.
            return this.value_holder;
        }
    }

    public int getValue() {
        return this.packer.getValue();
    }

    /**
     * Gives text such as "12=3". When no valid id was set it gives "-1=3".
     */
    public String getRequestString() {
        return String.valueOf(getID()).concat("=")
                .concat(String.valueOf(packer.getValue()));
    }

    /**
     * set the id to this view
     * 
     * @param IDString
     */
    public void setID(String IDString) {
        // Any parse failure, including null or non-numeric text, is logged and sets id to -1
        // instead of propagating.
        try {
            this.id = Integer.parseInt(IDString);
        } catch (Exception e) {
            Log.e("NumberPicker setID error", e.toString());
            this.id = -1;
        }
    }

    public int getID() {
        return id;
    }
}
