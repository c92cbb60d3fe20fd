/*
 * Shows a dialog with a message, an optional text field and a confirm button, all stacked inside a
 * padded frame half the screen wide. By default the button only dismisses the dialog. Callers read
 * the typed text through getInput and can swap in their own button action with
 * setButtonOnClickListener.
 */
package air.cn.daydaycook.mobile;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog_Title_EditText_ConfirmButton extends Dialog{
	private EditText input;
	private DayDayCook ddc;
	private Context context;
	private Button button;
	/**
	 * Defaults to true for the two-argument constructor; it is read once while the view is built.
	 */
	private Boolean shouldEditTextShown = true;
	protected  Dialog_Title_EditText_ConfirmButton(Context context , String msg) {
		super(context,R.style.ProFilePicSlideAnim);
		constructView(context,msg);
		
	}
	
	protected  Dialog_Title_EditText_ConfirmButton(Context context , String msg , Boolean shouldEditTextShown) {
		super(context,R.style.ProFilePicSlideAnim);
		// This must be set before constructView, which reads it to decide whether the field is
		// hidden.
		this.shouldEditTextShown = shouldEditTextShown;
		constructView(context,msg);		
	}
	
	private void constructView(Context context,String msg)
	{
		ddc=((DayDayCook)context.getApplicationContext());
		this.context = context;
		win_size_getter wsg = new win_size_getter(context);
		DayDayCook ddc=((DayDayCook)context.getApplicationContext());
		FrameLayout formater = new FrameLayout(context);
		// The content column is fixed at half the screen width; its height fills the frame.
		FrameLayout.LayoutParams container_LayoutParams = new FrameLayout.LayoutParams(wsg.get_screen_width()/2, FrameLayout.LayoutParams.MATCH_PARENT);
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(container_LayoutParams);
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams textView_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		textView_LayoutParams.setMargins(10,10,10,10);
		TextView textView = new TextView(context);
		textView.setLayoutParams(textView_LayoutParams);
		textView.setText(msg);
		
		input = new EditText(context);
		LinearLayout.LayoutParams input_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		input_LayoutParams.setMargins(10,10,10,10);
		input.setLayoutParams(input_LayoutParams);
		input.setBackgroundResource(R.drawable.account_info_edittext);
		
		LinearLayout.LayoutParams button_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		button_LayoutParams.setMargins(10,10,10,10);
		button = new Button(context);
		button.setLayoutParams(button_LayoutParams);
		button.setTextColor(0xFFFFFFFF);
		button.setBackgroundResource(R.drawable.premium_yellow_button);
		// The label depends on the app language code: "en" gives English, "sc" gives simplified
		// Chinese, and any other code gives the traditional form.
		button.setText(ddc.get_global_language().equals("en")?"confirm "
				   						:ddc.get_global_language().equals("sc")?"确认 ":"確認");
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Default action, used until setButtonOnClickListener replaces it.
				Dialog_Title_EditText_ConfirmButton.this.dismiss();				
			}			
		});
		
		container.addView(textView);
		container.addView(input);
		container.addView(button);
		formater.addView(container);
		formater.setPadding(50, 50, 50, 50);
		formater.setBackgroundResource(R.drawable.profile_pic_change_popup);
		
		// A hidden field is GONE, so it takes no space, and getInput still returns its text,
		// normally "".
		if(!shouldEditTextShown)
		{
			input.setVisibility(View.GONE);
		}
		
		setContentView(formater);		
	}
	
	public String getInput()
	{
		return input.getText().toString();
	}
	
	/**
	 * A view keeps one click listener, so this replaces the default dismiss. The given listener
	 * must dismiss the dialog itself if that is wanted.
	 */
	public void setButtonOnClickListener(View.OnClickListener ocl)
	{
		button.setOnClickListener(ocl);
	}
}
