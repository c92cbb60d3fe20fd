/*
 * Builds a labelled text-entry row: a title TextView and a single EditText inside this
 * LinearLayout. They are placed either side by side or one above the other, chosen by a mode
 * constant at construction. Callers read and set the entry text, read the title, and can attach a
 * free-form identity string to tell several boxes apart. Focus changes on the EditText are
 * forwarded to an optional internal listener.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextBox_wTitle extends LinearLayout{
	/**
	 * Layout modes for the constructors. Any other value falls back to the one-row layout.
	 */
	public static final int TitleSetInOneRow = 0, TitleSetInSeparatedRow = 1;
	private TextView titleView;
	private EditText editText;
	private DayDayCook ddc;
	private OnEditTextFocusChangeListener onEditTextFocusChangeListener;
	private Context context;
	/**
	 * Caller-defined tag; it is only stored and returned, never used for layout.
	 */
	private String identity;
	
	private interface OnEditTextFocusChangeListener{
		public void OnEditTextFocusChange(boolean focused);
	}
	
	public EditTextBox_wTitle(Context context,String title,int TitleVisibilityMode) {
		super(context);
		// context must be set before viewConstruct, because viewConstruct creates the child views
		// with it.
		this.context = context;
		ddc=((DayDayCook)context.getApplicationContext());
		viewConstruct(TitleVisibilityMode);
		titleView.setText(title);
	}

	public EditTextBox_wTitle(Context context,String title,int TitleVisibilityMode,int TitleColor) {
		super(context);
		this.context = context;
        ddc=((DayDayCook)context.getApplicationContext());
        viewConstruct(TitleVisibilityMode);
		titleView.setText(title);
        // This is applied after viewConstruct, so it overrides the colour the chosen layout mode
        // set.
        titleView.setTextColor(TitleColor);
	}
	
	private void viewConstruct(int TitleVisibilityMode)
	{
		// These base settings apply to both modes; each mode method then sets its own orientation.
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		setPadding(10,10,10,10);		
		titleView = new TextView(context);
		editText = new EditText(context);
		editText.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The callback fires only when a listener has been set.
				if(v.equals(editText)&&onEditTextFocusChangeListener!=null)
						onEditTextFocusChangeListener.OnEditTextFocusChange(hasFocus);
			}
			
		});
		
		switch(TitleVisibilityMode)
		{
			case TitleSetInOneRow:
				setTitleSetInOneRow();
				break;
			case TitleSetInSeparatedRow:
				setTitleSetInSeparatedRow();
				break;
			default:
				setTitleSetInOneRow();
				break;
		}
	}
	
	private void setTitleSetInOneRow()
	{
		setOrientation(LinearLayout.HORIZONTAL);		
		setBackgroundResource(R.drawable.border_2px_dkgary_w_bg_white);
		// The weights split the width 1:6 out of 7, and the 0 widths let the weights decide it.
		// For example, 700 px of inner width gives the title 100 px and the field 600 px.
		setWeightSum(7.0f);
		LinearLayout.LayoutParams textView_LayoutParams=new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		textView_LayoutParams.weight=1.0f;	
		textView_LayoutParams.gravity=Gravity.CENTER;
		titleView.setLayoutParams(textView_LayoutParams);
		titleView.setTextColor(0xFF444444);
		titleView.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
		titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams editText_LayoutParams=new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		editText_LayoutParams.weight=6f;
		editText.setLayoutParams(editText_LayoutParams);
		editText.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
		editText.setBackgroundResource(R.drawable.prifile_edit_text_stype);
		// In the one-row mode the field stays on one line, keeping the row height fixed.
		editText.setSingleLine(true);
		addView(titleView);
		addView(editText);
	}
	
	private void setTitleSetInSeparatedRow()
	{
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams textView_LayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		titleView.setTextColor(0xFFABB71A);
		titleView.setLayoutParams(textView_LayoutParams);
		titleView.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
		titleView.setPadding(20,20,20,20);
		LinearLayout.LayoutParams editText_LayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// This background is overwritten a few lines below, so the later drawable is the one
		// shown.
		editText.setBackgroundResource(R.drawable.border_2px_dkgary_w_bg_white);
		editText.setLayoutParams(editText_LayoutParams);
		editText.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
		editText.setBackgroundResource(R.drawable.prifile_edit_text_stype);
		editText.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
		addView(titleView);
		addView(editText);
	}

	private void setOnEditTextFocusChangeListener(OnEditTextFocusChangeListener onEditTextFocusChangeListener)
	{
		this.onEditTextFocusChangeListener = onEditTextFocusChangeListener;
	}
	
	public String getContentText()
	{
		// Returns the current text of the field as a new String, "" when nothing has been typed.
		return editText.getText().toString();
	}
	
	public String getTitleText()
	{
		return titleView.getText().toString();
	}
	
	public void setIdentity(String Identity)
	{
		this.identity = Identity;
	}
	
	public String getIdentity()
	{
		return this.identity;
	}
	
	public void setEditText(String text)
	{
		this.editText.setText(text);
	}
}
