/*
 * List of views that notifies one optional listener after each change made through its own addView
 * and removeView methods. Changes made through the inherited list methods, such as add or remove,
 * send no notice.
 */
package air.cn.daydaycook.mobile;

import android.view.View;

import java.util.ArrayList;

public class ViewHolder extends ArrayList<View>{

	private OnViewsNumberChangedListener onViewsNumberChangedListener;
	
	public ViewHolder(){
	}
	
	public void addView(View view){
		this.add(view);
		if(onViewsNumberChangedListener != null)
			onViewsNumberChangedListener.OnViewsNumberChanged();
	}
	
	public void addView(int position, View view){
		this.add(position, view);
		if(onViewsNumberChangedListener != null)
			onViewsNumberChangedListener.OnViewsNumberChanged();
	}
	
	public void removeView(int position){
		// An out-of-range position throws before any notice is sent.
		this.remove(position);
		if(onViewsNumberChangedListener != null)
			onViewsNumberChangedListener.OnViewsNumberChanged();
	}
	
	public void removeView(View view){
		// Notifies only when the view was present and removed; removing an absent view is silent.
		if(this.remove(view))
			if(onViewsNumberChangedListener != null)
				onViewsNumberChangedListener.OnViewsNumberChanged();
	}
	
	public View getView(int position){
		return this.get(position);
	}
	
	public interface OnViewsNumberChangedListener{
		public void OnViewsNumberChanged();
	}

	public void setOnViewsNumberChangedListener(OnViewsNumberChangedListener onViewsNumberChangedListener) {
		this.onViewsNumberChangedListener = onViewsNumberChangedListener;
	}
	
}
