/*
 * Shows one editable recipe step as a vertical stack: an image picker, a text field for the step
 * description and a red delete label. Presses on the image's add-label control are passed on to
 * the owner's OnAddLabelPressedListener. Tapping the delete label hands this view to the owner's
 * deleteMePlease callback so the owner can remove it. The owner reads the result back through
 * getImageUri and getStepDescription and can prefill the step with setImagePath and setEditText.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class stepCreateBox 	extends LinearLayout 
							implements 	SelectiveImageView.OnAddLabelPressedListener ,
										SelectiveImageView.OnDeleteLabelPressedListener{
	
	private SelectiveImageView selectiveImageView;
	private EditText editText;
	private OnAddLabelPressedListener onAddLabelPressedListener;
	private OnDeleteLabelPressedListener onDeleteLabelPressedListener;
	/**
	 * Set through requestDeleteMePlease; while it is null, tapping the delete label does nothing.
	 */
	private deleteMePlease deleteMePlease;
		
	public stepCreateBox(Context context) {
		super(context);
		DayDayCook ddc = ((DayDayCook) context.getApplicationContext());
		setOrientation(LinearLayout.VERTICAL);
		selectiveImageView = new SelectiveImageView(context,SelectiveImageView.ImageBoxSmall);
		selectiveImageView.setOnAddLabelPressedListener(this);
		selectiveImageView.setOnDeleteLabelPressedListener(this);
		addView(selectiveImageView);

		editText = new EditText(context);
		LinearLayout.LayoutParams editText_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setBackgroundResource(R.drawable.border_2px_dkgary_w_bg_white);
		editText.setLayoutParams(editText_LayoutParams);
		
		editText.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
		// This background replaces the one set a few lines above, so it is the one that is shown.
		editText.setBackgroundResource(R.drawable.prifile_edit_text_stype);
		// Set after setTextAppearance, which can reset the typeface from its style, so the custom
		// font stays in effect.
		editText.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
		addView(editText);

		TextView textView = new TextView(context);
		LinearLayout.LayoutParams textView_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textView_LayoutParams.gravity = Gravity.START;
		// The label follows the app language: "en" gives English, "sc" gives Simplified Chinese,
		// and any other value gives Traditional Chinese.
		textView.setText(	ddc.get_global_language().equals("en")?"- Delete Step":
							ddc.get_global_language().equals("sc")?"- 删除步骤":
							" - 刪除步驟");
		textView.setLayoutParams(textView_LayoutParams);
		
		textView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small);
		textView.setTypeface(ddc.getTypeface("ProximaNovaCond-Regular_0"));
		textView.setTextColor(Color.RED);
		textView.setPadding(0, 20, 0, 20);		
		addView(textView);
		textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(deleteMePlease!=null){
						// Passes this view itself so the owner knows which step to remove.
						deleteMePlease.delete(stepCreateBox.this);
					}
				}
		});
	}

	/**
	 * Relays the image view's add-label press to the owner; if no listener is set, the press is
	 * dropped.
	 */
	@Override
	public void onAddLabelPressed(SelectiveImageView selectiveImageView) {
		if(onAddLabelPressedListener != null){
			onAddLabelPressedListener.onAddLabelPressed(selectiveImageView);
		}
	}
	
	public void OnDeleteLabelPressed() {
	}
	
	public void setOnAddLabelPressedListener(
			OnAddLabelPressedListener onAddLabelPressedListener) {
		this.onAddLabelPressedListener = onAddLabelPressedListener;
	}

	public void setOnDeleteLabelPressedListener(
			OnDeleteLabelPressedListener onDeleteLabelPressedListener) {
		this.onDeleteLabelPressedListener = onDeleteLabelPressedListener;
	}
	
	public void requestDeleteMePlease(
			deleteMePlease deleteMePlease) {
		this.deleteMePlease = deleteMePlease;
	}

	public static interface OnAddLabelPressedListener{
		public void onAddLabelPressed(SelectiveImageView imageView2);
	}
	
	public static interface OnDeleteLabelPressedListener{
		public void OnDeleteLabelPressed();
	}
	
	public static interface deleteMePlease{
		public void delete(stepCreateBox text);
	}
	
	public Uri getImageUri(){
		return selectiveImageView.getImageUri();
	}
	
	/**
	 * Returns the field's current text, which is an empty string when nothing has been typed.
	 */
	public String getStepDescription(){
		return editText.getText().toString();
	}
	
	public void setImagePath(String path){
		selectiveImageView.setImagePath(path);
	}
	
	public void setEditText(String inputText) {
		// HTML is reduced to plain text before editing. "Add &amp; stir<br>" becomes "Add & stir"
		// followed by a line break.
		editText.setText(Html.fromHtml(inputText).toString());		
	}
}
