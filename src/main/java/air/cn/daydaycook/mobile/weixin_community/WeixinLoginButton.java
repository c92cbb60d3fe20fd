/*
 * A plain Button that only sets its own label when it is built; it adds no click handling.
 */
package air.cn.daydaycook.mobile.weixin_community;

import android.content.Context;
import android.widget.Button;

public class WeixinLoginButton extends Button
{
	
	public WeixinLoginButton (final Context context)
	{
		super (context);
		init(context);
	}
	
	 private void init(Context context) 
	 {
		 setText("WeixinLoginButton");
	 }
	
}
