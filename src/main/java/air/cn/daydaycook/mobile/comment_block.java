/*
 * Shows the reviews for one content item and lets a logged-in user post a new one. The constructor
 * inflates the layout and fetches the existing comments through update_comment. It then sets the
 * localized labels and picks the send button's look from the item type. A send click disables the
 * input box and calls post_comment. On a COMPLETE status, post_comment calls update_comment again,
 * which refetches, redraws the rows, and clears and re-enables the box because it is disabled.
 * Both requests wait for their result with get(). getRequestType maps the type to the API page
 * name for both requests.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements APIRequest_Manager.Communicator so each request manager can be handed this view; the
 * update_screen override below is left empty.
 */
public class comment_block extends LinearLayout implements APIRequest_Manager.Communicator {
	private DayDayCook ddc;
	private Boolean is_comment_box_focused = false;
	private String id,type;
	private EditText comment_box;
	private Button comment_send_button;
	
	/**
	 * One map per comment, read by comment_row under the keys comment, name and avatar; replaced
	 * as a whole on each fetch that returns data, and left as it was when a fetch returns none.
	 */
	private ArrayList<Map<String, String>> comment = new ArrayList<Map<String, String>>();
	private Context context;
	private int onMeasureCount=0;
	
	public comment_block(Context input_context,String id,String type) {
		super(input_context);
		// Receives the comment_box_font_scale value near the end of the constructor.
		TypedValue temp=new TypedValue();
		this.context=input_context;
		ddc = (DayDayCook) context.getApplicationContext();
		
		this.type=type;
		this.id = id;
		LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.comment_block,this);
		
		TextView reviews_tag=(TextView) findViewById(R.id.reviews_tag);
		TextView vpr=(TextView) findViewById(R.id.vpr);
		comment_box=(EditText) findViewById(R.id.comment_box);
		comment_send_button=(Button) findViewById(R.id.comment_send_button);
		
		// Set once at construction; the click handler checks login again, so this does not have to
		// track later logins.
		if(ddc.isLoginSuccess()){
			comment_send_button.setClickable(true);
		}
		else{
			comment_send_button.setClickable(false);			
		}
		// Must run before the labels below, since their text and the prompt's visibility depend on
		// whether any comments came back.
		update_comment();
		//content
		if(ddc.get_global_language().equals("en")){
			if(this.comment.size() != 0){
				vpr.setText("View previous reviews ...");
			}else{
				vpr.setText("No previous reviews ...");
			}
			reviews_tag.setText("Reviews");
			comment_box.setHint("Write a review");
			comment_send_button.setText("Send");
		}else if(ddc.get_global_language().equals("sc")){
			reviews_tag.setText("评论");
			if(this.comment.size() != 0){
				vpr.setText("上一篇评论 ...");
			}else{
				vpr.setText("沒有评论 ...");
			}
			comment_box.setHint("撰写评论");
			comment_send_button.setText("发送");	
		}else{
			reviews_tag.setText("評論");
			if(this.comment.size() != 0){
				vpr.setText("上一篇評論...");
			}else{
				vpr.setText("沒有評論...");
			}
			comment_box.setHint("撰寫評論");
			comment_send_button.setText("發送");	
		}
		// With no comments the prompt is hidden whatever text it was given above.
		if(this.comment.size() == 0){
			vpr.setVisibility(View.GONE);
		}
		
		//if the comment box is focused, scroll the scroll view to the bottom
		comment_box.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Passes this block's bottom edge as the scroll target; setCommunicator must have
				// been called before the box can take focus, since the listener calls it directly.
				if(hasFocus){
					communicator.scroll_to_comment_block(comment_box,getBottom(),true);
				}
			}
		});
		
		RelativeLayout comment_holder =(RelativeLayout) findViewById(R.id.comment_holder);
		comment_holder.setPadding(10,10,10,10);
		
       // Types not listed here hide the send button, so such blocks only display comments.
       if(type.equals("premium_recipe_details")||type.equals("premium_tips_details")){
		   comment_send_button.setBackgroundResource(R.drawable.comment_button_layout_premium);
	     }else if(type.equals("member_recipe_details")||type.equals("recipe_details")||type.equals("gallery_details")){
	    	 comment_send_button.setBackgroundResource(R.drawable.comment_button_layout_recipe);
	     }else if(type.equals("video_details")){
	    	 comment_send_button.setBackgroundResource(R.drawable.comment_button_layout_video);
	     }else if(type.equals("myBookmarkRecipeDetail")||type.equals("myBookmarkGalleryDetail")||type.equals("myRecipe")||type.equals("myGallery")){
			comment_send_button.setBackgroundResource(R.drawable.comment_button_layout_account);
	     }else{
	    	 comment_send_button.setVisibility(View.GONE);	 	   
	     }
		
		comment_send_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text is ignored. Disabling the box marks a post in progress:
				// update_comment clears and re-enables the box only when it finds it disabled.
				if (ddc.isLoginSuccess() && comment_box.getText().length() != 0) {
					comment_box.setEnabled(false);
					post_comment(comment_box.getText().toString());
				}
			}
		});
		
    	// Both text sizes are the app font size times this scale, e.g. a font size of 16 with a
    	// scale of 0.9 gives 14.4.
    	context.getResources().getValue(R.dimen.comment_box_font_scale,temp,true);
 		comment_box.setTypeface(ddc.getTypeface(context.getString(R.string.comment_box_fontStyle)));
 		comment_box.setTextSize(ddc.getFontSize()*temp.getFloat());
 		comment_send_button.setTypeface(ddc.getTypeface(context.getString(R.string.comment_send_button_fontStyle)));
 		comment_send_button.setTextSize(ddc.getFontSize()*temp.getFloat());
	}

	
	/** 
	 *  To change the button style 
	 * */
	public void setButtonStyle(int buttonStyle){
		// Takes a drawable resource id and overrides the background chosen from the type in the
		// constructor.
		comment_send_button.setBackgroundResource(buttonStyle); 
	}
	
	/*
	 * Post comment
	 */
	private void post_comment(String comment) {
		APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
		apiRequest_manager.setCommunicator(this);
		Map<String, Object> respond = new LinkedHashMap<String, Object>();
		// Every post is sent with a rating of 0.
		int rating = 0;
		try {
			// The user name goes through Uri.encode and the comment through URLEncoder, which
			// turns spaces into plus signs; comment_row decodes them back. The other values are
			// appended without encoding.
			String request = "http://cn1.api.example/api/v/.json?target=post_comment"
					+ "&u="+Uri.encode(ddc.get_userName())
					+ "&pw="+ddc.get_password()
					+ "&rating="+String.valueOf(rating)
					+ "&comment="+URLEncoder.encode(comment,"UTF-8")
					+ "&id="+id
					+ "&page="+getRequestType()
					+ "&os="+ddc.get_app_os()
					+ "&language="+ddc.get_global_language()
					+ "&loading=true&app_version="+ddc.get_app_version();

			// get() blocks until the request finishes; on any exception respond stays the empty
			// map, so the check below takes the error branch.
			respond = apiRequest_manager.execute(
					"GET", request).get();
			Log.w("post_comment respond",respond.toString());
		} catch (Exception e) {
			Log.e("Comment posting api error ", e.toString());
		}

		// A post counts as done only when data holds status "COMPLETE". On failure the box is
		// re-enabled with its text kept, so the user can send it again.
		if(respond.get("data") != null && "COMPLETE".equals(((Map<String, String>) respond.get("data")).get("status"))){
			update_comment();	
		}else{
			comment_box.setEnabled(true);
			Toast.makeText(context, "Encounter error, please try it later !", Toast.LENGTH_LONG).show();	
		}	
	}
	
	/**
	 * Shared by posting and fetching, e.g. "myBookmarkGalleryDetail" gives "gallery"; an unknown
	 * type gives an empty string.
	 */
	private String getRequestType() {
		if (type.equals("recipe_details") || type.equals("member_recipe_details")
				|| type.equals("myBookmarkRecipeDetail")
				|| type.equals("myRecipe")) {
			return "recipe";
		} else if (type.equals("gallery_details")
				|| type.equals("myBookmarkGalleryDetail")
				|| type.equals("myGallery")) {
			return "gallery";
		} else if (type.equals("video_details")) {
			return "video";
		} else if (type.equals("premium_tips_details")) {
			return "premium_cooking_tips";
		} else if (type.equals("premium_recipe_details")) {
			return "premium_recipe";
		} else {
			return "";
		}
	}
	
	/*
	 * update the display of the comment.
	 */
	private void update_comment() {
		// If the fetch fails, the previous list is kept and drawn again.
		get_comment();

		LinearLayout recipe_individual_reviews = (LinearLayout) findViewById(R.id.recipe_individual_reviews);
		recipe_individual_reviews.removeAllViews();

		// Walks from the last comment to the first, so rows appear in reverse API order: [a, b, c]
		// is shown as c, b, a.
		for (int i = comment.size() - 1; i >= 0; i--) {
			recipe_individual_reviews.addView(new comment_row(context,
							comment.get(i)));
		}

		// At construction the box is still enabled, so this clearing happens only after a send
		// click.
		if (!comment_box.isEnabled()) {
			comment_box.getText().clear();
			comment_box.setEnabled(true);
		}
	}

		
	/** 
	 *  To get the comment and parse it to Arraylist
	 * */
	private void get_comment() {
		// Defaults to an empty map so that a failed request leaves data null and the list
		// unchanged.
		Map<String,Object> comment_response=new LinkedHashMap<String, Object>();
		APIRequest_Manager apiRequest_manager=new APIRequest_Manager();
		apiRequest_manager.setCommunicator(this);
		String request = "http://cn1.api.example/api/v/.json?target=get_comment"+
				  "&id="+this.id+
				  "&type="+getRequestType()+
				  "&os="+ddc.get_app_os()+
				  "&language="+ddc.get_global_language()+
				  "&loading=true&app_version="+ddc.get_app_version();
		try {
			comment_response=apiRequest_manager.execute("GET", request).get();
		} catch (Exception e) {
			Log.e("Recipe get comment", e.toString());
		}
		// Assumes data is a list of string maps.
		if (comment_response.get("data") != null)
			this.comment=(ArrayList<Map<String, String>>) comment_response.get("data");
	}

	
	/**
	 * One review row: a square avatar one seventh of the screen wide beside a text column six
	 * sevenths wide. For a 1080 px screen that is 154 px and 925 px, after integer division.
	 */
	private class comment_row extends LinearLayout{
		private ImageView user_image;
		
		public comment_row(Context context,Map<String,String> comment_info){
			super(context);	
			String comment,name,avatar;
			comment=comment_info.get("comment");
			name=comment_info.get("name");
			avatar=comment_info.get("avatar");
			
			win_size_getter wsg=new win_size_getter(context);
		
			LinearLayout.LayoutParams outer_block_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not density-scaled.
			outer_block_LayoutParams.setMargins(10,5,10,5);
			this.setLayoutParams(outer_block_LayoutParams);
			this.setOrientation(LinearLayout.HORIZONTAL);
			
			//left of this block , display user image
			user_image =new ImageView(context);
			LinearLayout.LayoutParams user_image_LayoutParams = new LinearLayout.LayoutParams(wsg.get_screen_width()/7,wsg.get_screen_width()/7);
			user_image.setLayoutParams(user_image_LayoutParams);
			user_image.setScaleType(ImageView.ScaleType.FIT_XY);
			user_image.setPadding(5,5,5,5);
			
			//load the user avatar
			ImageLoader.getInstance().displayImage(avatar,user_image,ddc.get_avatar_display(),new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
	
			//right of this block, a name tag and a text tag inside
			LinearLayout mixed_block = new LinearLayout(context);
			LinearLayout.LayoutParams mixed_block_LayoutParams = new LinearLayout.LayoutParams(wsg.get_screen_width()*6/7,LinearLayout.LayoutParams.WRAP_CONTENT);
			mixed_block.setLayoutParams(mixed_block_LayoutParams);
			mixed_block.setOrientation(LinearLayout.VERTICAL);
			mixed_block.setPadding(5,5,5,5);
			
			this.addView(user_image);
			this.addView(mixed_block);
			
			TextView user_name = new TextView(context);
			LinearLayout.LayoutParams user_name_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			user_name.setLayoutParams(user_name_LayoutParams);
			user_name.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
			user_name.setText(name);
			
			TextView user_comment = new TextView(context);
			LinearLayout.LayoutParams user_comment_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			user_comment.setLayoutParams(user_comment_LayoutParams);
			user_comment.setTextAppearance(context,android.R.style.TextAppearance_DeviceDefault_Small);
			
			// Falls back to the raw text if UTF-8 decoding is unavailable.
			String paragraph = comment;
			try {
				paragraph = URLDecoder.decode(comment,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// strip HTML tags and turn non-breaking spaces into plain spaces
			ArrayList<String> Sentences = new ArrayList<String>(
					Arrays.asList(paragraph.split("<[^<]+?>")));
			comment = "";
			for (String test : Sentences) {
				comment += test.replaceAll("&nbsp;", " ");
			}
			user_comment.setText(comment);
			
			mixed_block.addView(user_name);
			mixed_block.addView(user_comment);
		}
		
	}

	/**
	 * Implemented by the host screen to scroll its content so the focused view at the given
	 * position is shown.
	 */
	public interface Communicator {
		public void scroll_to_comment_block(View focused_view,int scroll_to,Boolean is_scroll_to_top); 
	}
	private Communicator communicator;
	public void setCommunicator(Communicator communicator) {
		this.communicator = communicator;
	}
	
	/**
	 * Required by APIRequest_Manager.Communicator; nothing here reacts to it.
	 */
	@Override
	public void update_screen(){
	}

	/**
	 * Defers entirely to LinearLayout's measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
