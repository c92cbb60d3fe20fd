/*
 * Shows a dialog whose content is a translucent black square, half the screen width on each side,
 * with the given text centred in white.
 */
package air.cn.daydaycook.mobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RectangularAlertBox extends Dialog {
    protected RectangularAlertBox(final Context context,
            final String showingText) {
        // The style resource supplies the dialog window's theme.
        super(context, R.style.VerifyAlertDialog);
        win_size_getter wsg = new win_size_getter(context);
        DayDayCook ddc = ((DayDayCook) context.getApplicationContext());
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                wsg.get_screen_width() / 2, wsg.get_screen_width()
                        / 2));
        // This is an ARGB value: the 0x88 alpha makes the black about half opaque.
        relativeLayout.setBackgroundColor(0x88000000);
        relativeLayout.setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textView_LayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textView_LayoutParams);
        textView.setText(showingText);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(ddc.getTypeface("ProximaNova-Extrabold_0"));
        relativeLayout.addView(textView);
        this.setContentView(relativeLayout);

        // Starts from the window's current attributes and overrides only gravity and size;
        // setLayout then applies the same size again. On a 1080 px screen the window is 540 x 540.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        lp.width = wsg.get_screen_width() / 2;
        lp.height = wsg.get_screen_width() / 2;
        getWindow().setAttributes(lp);
        getWindow().setLayout(wsg.get_screen_width() / 2,
                wsg.get_screen_width() / 2);

    }

}
