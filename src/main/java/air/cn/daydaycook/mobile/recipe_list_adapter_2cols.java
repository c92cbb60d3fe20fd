/*
 * Feeds a list view with rows fetched page by page from the recipe server, where a single type
 * string chosen at construction decides the request URL, the response parser and the row layout. A
 * constructor registers a broadcast receiver and calls getContent, which builds the URL in
 * getRequestSentence, remembers it in request and starts the download service; OnDataReceive then
 * accepts only the broadcast carrying that same request, hands the data to a dispatch method and
 * calls notifyDataSetChanged. Dispatch methods append each item's fields to parallel string lists,
 * and getView reads those lists by position to build a row. expand_content asks for the next page
 * while stillHaveContent is true and no load is pending. Coupon listings also block on a second
 * request for cash coupons and are shown in an order sorted by expiry date.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Acts as its own data sink: dataDownloadReceiver calls OnDataReceive with the parsed server
 * response, and APIRequest_Manager calls update_screen, which only forwards to the
 * loading-finished listener.
 */
public class recipe_list_adapter_2cols extends BaseAdapter implements dataDownloadReceiver.OnDataReceiveListener,APIRequest_Manager.Communicator{
	
	/**
	 * Number of pages already requested beyond the first; requests ask for page_anchor+1, and
	 * because this is a Double the query gets a decimal, e.g. 0.0+1 gives "page=1.0". Only
	 * expand_content increments it.
	 */
	private Double page_anchor=0.0;
	/**
	 * Total page count last reported by the server, read as Double because the parsed JSON stores
	 * numbers as Double; exposed through getPage and compared against the reported current page to
	 * set stillHaveContent.
	 */
	private Double page=0.0;
	
	private OnItemClickListener onItemClickListener;
	/**
	 * Receives the id of a clicked row plus a type string: most rows pass the adapter's type, the
	 * gallery share button passes type+"_share", coupon rows pass the coupon's own item_type, and
	 * free app rows pass null.
	 */
	public interface OnItemClickListener {
		public void OnListItemClickListener(String target_id,String target_type);
	}
	private OnDataLoadingFinishedListener onDataLoadingFinishedListener;
	/**
	 * Fired after each accepted server response is handled, on success, on a parse failure and on
	 * a malformed response, and also from update_screen.
	 */
	public interface OnDataLoadingFinishedListener {
		public void OnDataLoadingFinished();
	}
	/**
	 * When false, expand_content requests nothing more; dispatchers set it by comparing total
	 * pages with the reported page, search results set it false, and any exception while parsing
	 * sets it false.
	 */
	private boolean stillHaveContent;
	/**
	 * True from getContent until OnDataReceive finishes or fails; while true expand_content
	 * ignores calls, and while false OnDataReceive discards broadcasts.
	 */
	private boolean isLoadingData;
	
	private Context context;
	private DayDayCook ddc;
	/**
	 * May be passed in by the caller and shared; setupReceiver creates one when none is given, so
	 * the request check in OnDataReceive is what keeps adapters sharing a receiver from taking
	 * each other's data.
	 */
	private dataDownloadReceiver receiver;

	/**
	 * The lists from here down are parallel: index i in each list describes the same item, and
	 * getCount uses id.size(), so each list a row builder reads must hold an entry at every
	 * position that id holds.
	 */
	private ArrayList<String> id=new ArrayList<String>();
	private ArrayList<String> title=new ArrayList<String>();
	private ArrayList<String> path=new ArrayList<String>();
	private ArrayList<String> rating=new ArrayList<String>();
	private ArrayList<String> comment_num=new ArrayList<String>();
	private ArrayList<String> view_times=new ArrayList<String>();
	/**
	 * Holds bookmark counts as strings, defaulting to "0.0" where a dispatcher supplies a
	 * fallback.
	 */
	private ArrayList<String> bookmark_rum=new ArrayList<String>();
	private ArrayList<String> brief=new ArrayList<String>();
	private ArrayList<String> status=new ArrayList<String>();
	private ArrayList<String> user=new ArrayList<String>();
	/**
	 * Whole days between an item's created_datetime and now, or "-" when the timestamp could not
	 * be parsed; filled only by dispatchListing.
	 */
	private ArrayList<String> days_difference=new ArrayList<String>();
	private ArrayList<String> created_datetime=new ArrayList<String>();
	private ArrayList<String> item_type=new ArrayList<String>();
	private ArrayList<String> item_subtype=new ArrayList<String>();
	private ArrayList<String> avatar=new ArrayList<String>();
	private ArrayList<String> restaurant_id = new ArrayList<String>();
	private ArrayList<String> quota = new ArrayList<String>();
	private ArrayList<String> limit_quota = new ArrayList<String>();
	private ArrayList<String> expdate = new ArrayList<String>();
	
	/**
	 * Per-item lists of image paths, filled only by dispatchMyMealPlanner; returnMyMealPlannerView
	 * shows at most the first four.
	 */
	private ArrayList<ArrayList<String>> paths=new ArrayList<ArrayList<String>>();
	
	/**
	 * Maps a display position to a storage index for coupon rows; rebuilt by
	 * arrangeCouponListByExpdate after each coupon load, and read only by
	 * returnPremiumCouponListingView.
	 */
	private ArrayList<Integer> rearrangeIndex=new ArrayList<Integer>();
	
	/**
	 * Caches meal planner rows by position so getView returns the same view object instead of
	 * rebuilding it on each call.
	 */
	private ViewHolder viewHolder=new ViewHolder();
	
	/**
	 * type picks the request, the parser and the row builder, and getRequestSentence may rewrite
	 * it; subsection_id is sent as the section id or as the search keyword; request is the last
	 * URL sent, compared against receiver.getRequest() to accept a response.
	 */
	private String type,subsection_id,request;
	/**
	 * With a null context nothing is set and no request is made. setupReceiver runs before
	 * getContent so the receiver is registered before the download can report back.
	 */
	public recipe_list_adapter_2cols(Context context,String block_type,dataDownloadReceiver receiver){
		if (context!=null) {
			type=block_type;
			this.context=context;
			ddc=(DayDayCook)context.getApplicationContext();
			//----add for data loading-------
			isLoadingData=false;
			stillHaveContent=true;
			this.receiver=receiver;
			setupReceiver();
			getContent();
		}
	}

	/**
	 * Variant without a receiver: setupReceiver creates a private one; subsection_id feeds the
	 * section and search requests.
	 */
	public recipe_list_adapter_2cols(Context context,String block_type,String subsection_id){
		if (context!=null) {
			type=block_type;
			this.context=context;
			this.subsection_id=subsection_id;
			ddc=(DayDayCook)context.getApplicationContext();
			//----add for data loading-------
			stillHaveContent=true;
			setupReceiver();
			getContent();
		}
	}
	
	/**
	 * Variant taking both a subsection id and a possibly shared receiver; loading starts at once,
	 * as in the other constructors.
	 */
	public recipe_list_adapter_2cols(Context context,String block_type,String subsection_id,dataDownloadReceiver receiver){
		if (context!=null) {
			type=block_type;
			this.context=context;
			this.subsection_id=subsection_id;
			ddc=(DayDayCook)context.getApplicationContext();
			//----add for data loading-------
			stillHaveContent=true;
			this.receiver=receiver;
			setupReceiver();
			getContent();
		}
	}
	
	@Override
	public int getCount() {
		int temp=0;
		temp=id.size();
		return temp;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	
	/**
	 * Checks run in order, so the contains tests catch every type that includes
	 * "premium_chef_listing", "find_inspiration" or "search"; convertView is never reused, and any
	 * exception from a builder, such as a list shorter than id, yields an empty View instead of
	 * failing the list.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View temp_view=null;
		try {
			if (type.equals("premium_recipe_list")) {
				temp_view=returnPremiumRecipeView(position);
			}else if (type.equals("premium_tips")) {
				temp_view=returnPremiumTipsView(position);
			}else if (type.equals("recipe_gallery")) {
				temp_view=returnRecipeGalleryView(position);
			}else if (type.equals("recipe_list")) {
				temp_view=returnRecipeListingView(position);
			}else if (type.equals("member_recipe_list")) {
				temp_view=returnMemberRecipeListingView(position);
			}else if (type.equals("video_list")) {
				temp_view=returnVedioListingView(position);
			}else if (type.equals("premium_coupon_listing")) {
				temp_view=returnPremiumCouponListingView(position);
			}else if (type.toLowerCase().contains("premium_chef_listing")) {
				temp_view=returnPremiumChefListingView(position);
			}else if (type.equals("myBookmarkRecipe") || type.equals("myBookmarkVideo")
					|| type.equals("myBookmarkGallery") || type.equals("myBookmarkMemberRecipe")) {
				temp_view=returnMyBookmarkListingView(position);
			}else if (type.equals("section")) {
				temp_view=returnSectionListingView(position);
			}else if (type.toLowerCase().contains("find_inspiration")) {
				temp_view=returnRecipeListingView(position);
			}else if (type.equals("myRecipe") || type.equals("myGallery")) {
				temp_view=returnMyRecipeListingView(position);
			}else if (type.equals("myMealPlanner")) {
				// A meal planner row is reused only when the cache already holds a non-null view
				// for this position; otherwise it is built and stored under that position.
				if(position<viewHolder.size() && viewHolder.get(position)!=null){
					temp_view=viewHolder.get(position);
				}else{
					temp_view=returnMyMealPlannerView(position);
					viewHolder.addView(position, temp_view);
				}
			}else if (type.equals("premium_free_apps_listing")) {
				temp_view=returnMyFreeApps(position);
			}else if (type.toLowerCase().contains("search") && type.toLowerCase().contains("gallery")) {
				temp_view=returnSearchResultView(position);
			}else if (type.toLowerCase().contains("search")) {
				temp_view=returnSearchResultView(position);
			}else {
				// Unknown types render an empty View, so the list still shows getCount rows.
				temp_view=new View(context);
			}
		} catch (Exception ex) {
			temp_view=new View(context);
		}
		return temp_view;
	}
	
	private void getContent(){
		// Set before the request goes out so that OnDataReceive accepts the answer and
		// expand_content cannot start an overlapping load.
		isLoadingData=true;
		// getRequestSentence may also rewrite type, so this call must come before any code that
		// branches on type for this load.
		request=getRequestSentence();
		dataDownloadHelper.startService(context, request);
	}
	
	
	/**
	 * return specified view according to the list type
	 * **/
	//premium recipe item type
	private View returnPremiumRecipeView(final int position){
		// An empty title yields an empty placeholder View; every builder below applies the same
		// rule except the meal planner builder.
		if (!title.get(position).equals("")){
			display_row_horizontal_LPic_RInfo row = new display_row_horizontal_LPic_RInfo(context,path.get(position),rating.get(position),title.get(position),view_times.get(position),bookmark_rum.get(position));
			row.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The listener is called without a null check, so setOnItemClickListener must
					// be called before rows can be clicked.
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}

			});
			return row;
		}else{
			return new View(context);
		}
	}
	
	private  View returnPremiumTipsView(final int position){
		if (!title.get(position).equals("")){
			// Tips reuse the recipe block with no extra view argument; view_times and bookmark_rum
			// fall back to "0.0" when the server omits them.
			final Recipe_subblock recipe_sub = new Recipe_subblock(context,null,
					path.get(position),title.get(position),
					view_times.get(position),bookmark_rum.get(position));
			recipe_sub.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}

			});
			return recipe_sub;
		}else{
			return new View(context);
		}
	}
	
	//recipe gallry
	private  View returnRecipeGalleryView(final int position){
		if (!title.get(position).equals("")){
			// Rows here are nested: an outer container padded top and bottom by the
			// recipe_gallery_margin integer, a bordered inner container padded on all sides by the
			// border width dimension, and the block centred inside it.
			RelativeLayout main_container=new RelativeLayout(context);
			Gallery_block gallery_block=new Gallery_block(context, avatar.get(position), user.get(position),
					title.get(position), days_difference.get(position), path.get(position), bookmark_rum.get(position));
			gallery_block.setShareClickedListener(new Gallery_block.ShareClickedListener() {
				
				@Override
				public void onShareButtonClicked() {
					// The share button reports type with "_share" appended, e.g.
					// "recipe_gallery_share", so the listener can tell sharing from opening.
					onItemClickListener.OnListItemClickListener(id.get(position), type+"_share");
				}
			});
			gallery_block.Set_image_onClick_behavier(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}
			});
			
			RelativeLayout format_container=new RelativeLayout(context);
			
			RelativeLayout.LayoutParams gallery_block_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			gallery_block_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			gallery_block.setLayoutParams(gallery_block_LayoutParams);
			
			RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			format_container.setLayoutParams(format_container_LayoutParams);
			
			format_container.addView(gallery_block);
			format_container.setBackgroundResource(R.drawable.gallery_button_1px_bolder);
			format_container.setPadding(context.getResources().getDimensionPixelSize(R.dimen.recipe_gallery_border_width),
					context.getResources().getDimensionPixelSize(R.dimen.recipe_gallery_border_width),
					context.getResources().getDimensionPixelSize(R.dimen.recipe_gallery_border_width),
					context.getResources().getDimensionPixelSize(R.dimen.recipe_gallery_border_width));
			
			main_container.addView(format_container);
			main_container.setPadding(0, context.getResources().getInteger(R.integer.recipe_gallery_margin), 0, context.getResources().getInteger(R.integer.recipe_gallery_margin));
			
			return main_container;
		}else{
			return new View(context);
		}
	}
	
	//member recipe list
	private  View returnMemberRecipeListingView(final int position){
		if (!title.get(position).equals("")){
			RelativeLayout main_container=new RelativeLayout(context);
			// Member recipe rows add the author name and avatar to the usual picture, title and
			// counts.
			Recipe_subblock list_block=new Recipe_subblock(context,null,path.get(position),title.get(position),
					view_times.get(position),bookmark_rum.get(position),user.get(position),avatar.get(position));
			list_block.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}

			});
			
			// Same two-container framing as the other list rows: a 1-pixel inner padding over the
			// subblock background, then outer padding from the recipe_subblock_margin integer.
			RelativeLayout format_container=new RelativeLayout(context);
			
			RelativeLayout.LayoutParams list_block_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			list_block_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			list_block.setLayoutParams(list_block_LayoutParams);
			
			RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			format_container.setLayoutParams(format_container_LayoutParams);
			
			format_container.addView(list_block);
			format_container.setBackgroundResource(R.drawable.recipe_subblock_layout);
			format_container.setPadding(1, 1, 1, 1);
			
			main_container.addView(format_container);
			main_container.setBackgroundResource(R.drawable.rounded_padding);
			main_container.setPadding(context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin), 
					context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin));
			
			return main_container;
		}else{
			return new View(context);
		}
	}
	
	//recipe list
	private  View returnRecipeListingView(final int position){
		if (!title.get(position).equals("")){
			RelativeLayout main_container=new RelativeLayout(context);
			Recipe_subblock list_block=new Recipe_subblock(context,null,
					path.get(position),title.get(position),
					view_times.get(position),bookmark_rum.get(position));
			list_block.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}

			});
			
			RelativeLayout format_container=new RelativeLayout(context);
			
			// Unlike the other list builders, this one uses WRAP_CONTENT height, so rows grow to
			// the block's content rather than matching the parent.
			RelativeLayout.LayoutParams list_block_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			list_block_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			list_block.setLayoutParams(list_block_LayoutParams);
			
			RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			format_container.setLayoutParams(format_container_LayoutParams);
			
			format_container.addView(list_block);
			format_container.setBackgroundResource(R.drawable.recipe_subblock_layout);
			format_container.setPadding(1, 1, 1, 1);
			
			main_container.addView(format_container);
			main_container.setBackgroundResource(R.drawable.rounded_padding);
			main_container.setPadding(context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin), 
					context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin));
			
			return main_container;
		}else{
			return new View(context);
		}
	}
	
	//my bookmark
	private View returnMyBookmarkListingView(final int position){
		if (!title.get(position).equals("")){
			RelativeLayout main_container=new RelativeLayout(context);
			// Bookmark rows show only picture and title, since dispatchMyBookmark fills no count
			// lists.
			Recipe_subblock list_block=new Recipe_subblock(context,null,
					path.get(position),title.get(position));
			list_block.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}

			});
			
			RelativeLayout format_container=new RelativeLayout(context);
			
			RelativeLayout.LayoutParams list_block_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			list_block_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			list_block.setLayoutParams(list_block_LayoutParams);
			
			RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			format_container.setLayoutParams(format_container_LayoutParams);
			
			format_container.addView(list_block);
			format_container.setBackgroundResource(R.drawable.recipe_subblock_layout);
			format_container.setPadding(1, 1, 1, 1);
			
			main_container.addView(format_container);
			main_container.setBackgroundResource(R.drawable.rounded_padding);
			main_container.setPadding(context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin), 
					context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin));
			
			return main_container;
		}else{
			return new View(context);
		}
	}
	
	//video
	private  View returnVedioListingView(final int position){
		if (!title.get(position).equals("")){
			RelativeLayout main_container=new RelativeLayout(context);
			// Video rows use the same subblock and framing as recipe rows; only the source lists
			// differ by type.
			Recipe_subblock recipe_subblock=new Recipe_subblock(context,null,path.get(position),title.get(position),
					view_times.get(position),bookmark_rum.get(position));
			recipe_subblock.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}

			});
			
			RelativeLayout format_container=new RelativeLayout(context);
			
			RelativeLayout.LayoutParams recipe_subblock_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			recipe_subblock_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			recipe_subblock.setLayoutParams(recipe_subblock_LayoutParams);
			
			RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			format_container.setLayoutParams(format_container_LayoutParams);
			
			format_container.addView(recipe_subblock);
			format_container.setBackgroundResource(R.drawable.recipe_subblock_layout);
			format_container.setPadding(1, 1, 1, 1);
			
			main_container.addView(format_container);
			main_container.setBackgroundResource(R.drawable.rounded_padding);
			main_container.setPadding(context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin), 
					context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin));
			
			return main_container;
		}else{
			return new View(context);
		}
	}
	
	//section items
	private  View returnSectionListingView(final int position){
		if (!title.get(position).equals("")){
			RelativeLayout main_container=new RelativeLayout(context);
			// Section rows may come from either dispatchVideoListing or dispatchListing, both of
			// which fill the fields read here.
			Recipe_subblock recipe_subblock=new Recipe_subblock(context,null,path.get(position),title.get(position),
					view_times.get(position),bookmark_rum.get(position));
			recipe_subblock.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}

			});
			
			RelativeLayout format_container=new RelativeLayout(context);
			
			RelativeLayout.LayoutParams recipe_subblock_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			recipe_subblock_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			recipe_subblock.setLayoutParams(recipe_subblock_LayoutParams);
			
			RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			format_container.setLayoutParams(format_container_LayoutParams);
			
			format_container.addView(recipe_subblock);
			format_container.setBackgroundResource(R.drawable.recipe_subblock_layout);
			format_container.setPadding(1, 1, 1, 1);
			
			main_container.addView(format_container);
			main_container.setBackgroundResource(R.drawable.rounded_padding);
			main_container.setPadding(context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin), 
					context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin));
			
			return main_container;
		}else{
			return new View(context);
		}
	}
	
	//Premium Coupon Listing
		private  View returnPremiumCouponListingView(final int position){
			if (!title.get(position).equals("")){
				// coupons are shown in the order computed by arrangeCouponListByExpdate
				final int index=rearrangeIndex.get(position);
				// Reads every field through the reordered index, so a cash coupon shows its image
				// from avatar and its expiry date as already trimmed to the part before the first
				// space.
				display_row_horizontal_LPic_RInfo premium_coupon_listing=new display_row_horizontal_LPic_RInfo(context,avatar.get(index),title.get(index),
						brief.get(index),expdate.get(index),item_subtype.get(index),id.get(index));
				premium_coupon_listing.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Reports the coupon's own item_type rather than the adapter type, e.g.
						// "cash_coupon" for coupons added by dispatchPremiumCashCouponListing.
						onItemClickListener.OnListItemClickListener(id.get(index), item_type.get(index));
					}

				});
				premium_coupon_listing.setPadding(10, 10, 10, 10);
				return premium_coupon_listing;
			}else{
				return new View(context);
			}
		}
		
		//my recipe / my gallery list
		private  View returnMyRecipeListingView(final int position){
			if (!title.get(position).equals("")){
				RelativeLayout main_container=new RelativeLayout(context);
				Recipe_subblock list_block=new Recipe_subblock(context,null,
						path.get(position),title.get(position),
						view_times.get(position),bookmark_rum.get(position));
				list_block.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						onItemClickListener.OnListItemClickListener(id.get(position), type);
					}

				});
				
				RelativeLayout format_container=new RelativeLayout(context);
				
				RelativeLayout.LayoutParams list_block_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				list_block_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				list_block.setLayoutParams(list_block_LayoutParams);
				
				RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				format_container.setLayoutParams(format_container_LayoutParams);
				
				format_container.addView(list_block);
				format_container.setBackgroundResource(R.drawable.recipe_subblock_layout);
				format_container.setPadding(1, 1, 1, 1);
				
				main_container.addView(format_container);
				main_container.setBackgroundResource(R.drawable.rounded_padding);
				main_container.setPadding(context.getResources().getInteger(R.integer.recipe_subblock_margin),
						context.getResources().getInteger(R.integer.recipe_subblock_margin), 
						context.getResources().getInteger(R.integer.recipe_subblock_margin),
						context.getResources().getInteger(R.integer.recipe_subblock_margin));
				
				return main_container;
			}else{
				return new View(context);
			}
		}
		

		//premium chef list
		private  View returnPremiumChefListingView(final int position){
			if (!title.get(position).equals("")){
				RelativeLayout main_container=new RelativeLayout(context);
				
				// Chef rows put chef_name (stored in user) as the heading and the intro (stored in
				// title) as the subtitle text.
				Big_image_top_title_wSubtitle_block Bittwb = new Big_image_top_title_wSubtitle_block(context, user.get(position), title.get(position), path.get(position),id.get(position));
				// Values are packed ARGB ints; the leading FF makes both colours fully opaque.
				Bittwb.setDecorative_Color(0xFFF9B936);
				Bittwb.setBackgroundColor(0xFFE1E1E1);
				if (!title.get(position).equals("")){
					Bittwb.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							onItemClickListener.OnListItemClickListener(id.get(position), type);
						}

					});
				}else{
					main_container.setVisibility(View.GONE);
				}
				
				RelativeLayout format_container=new RelativeLayout(context);
				
				RelativeLayout.LayoutParams Bittwb_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				Bittwb_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				Bittwb.setLayoutParams(Bittwb_LayoutParams);
				
				RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				format_container.setLayoutParams(format_container_LayoutParams);
				
				format_container.addView(Bittwb);
				// Chef rows reuse the gallery framing: bordered inner container, vertical outer
				// padding from recipe_gallery_margin.
				format_container.setBackgroundResource(R.drawable.gallery_button_1px_bolder);
				format_container.setPadding(context.getResources().getDimensionPixelSize(R.dimen.recipe_gallery_border_width),
						context.getResources().getDimensionPixelSize(R.dimen.recipe_gallery_border_width),
						context.getResources().getDimensionPixelSize(R.dimen.recipe_gallery_border_width),
						context.getResources().getDimensionPixelSize(R.dimen.recipe_gallery_border_width));
				
				main_container.addView(format_container);
				main_container.setPadding(0, context.getResources().getInteger(R.integer.recipe_gallery_margin), 0, context.getResources().getInteger(R.integer.recipe_gallery_margin));
				
				return main_container;
			}else{
				return new View(context);
			}
		}
		
		//recipe list(myMealPlanner)
		private View returnMyMealPlannerView(final int position){
			// count the comma-separated ids of the planner entry
			String[] ids=id.get(position).split(",");
			// Only pieces that parse as integers are counted; e.g. "12,34,x" logs an error for
			// index 2 and leaves two numbers, so the label reads "2Dishes" in English with no
			// space.
			ArrayList<Integer>idNumbers=new ArrayList<Integer>();
			for(int i=0;i<ids.length;i++){
				try{
					idNumbers.add(Integer.parseInt(ids[i]));
				}catch(NumberFormatException NFE){
					Log.e("ID parsing error on "+String.valueOf(i), NFE.toString());
				}catch(IndexOutOfBoundsException IOBE){
					Log.e("ID OutOfBound error on "+String.valueOf(i), IOBE.toString());
				}
			}
			
			RelativeLayout main_container=new RelativeLayout(context);
			// The count label suffix depends on get_global_language: "en" gets the English word,
			// every other language gets the same Chinese label; missing thumbnails are passed as
			// empty strings.
			displayBlock_main_Image_with_three_thumbnail list_block=new displayBlock_main_Image_with_three_thumbnail(
					context, 
					title.get(position), 
					String.valueOf(idNumbers.size()).concat(ddc.get_global_language().equals("en")?"Dishes":ddc.get_global_language().equals("sc")?"道菜式":"道菜式"), 
					paths.get(position).size()>0?String.valueOf(paths.get(position).get(0)):"",
					paths.get(position).size()>1?String.valueOf(paths.get(position).get(1)):"",
					paths.get(position).size()>2?String.valueOf(paths.get(position).get(2)):"",
					paths.get(position).size()>3?String.valueOf(paths.get(position).get(3)):"");
			
			list_block.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemClickListener.OnListItemClickListener(id.get(position), type);
				}

			});
			
			RelativeLayout format_container=new RelativeLayout(context);
			
			RelativeLayout.LayoutParams list_block_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			list_block_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			list_block.setLayoutParams(list_block_LayoutParams);
			
			RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			format_container.setLayoutParams(format_container_LayoutParams);
			
			format_container.addView(list_block);
			format_container.setBackgroundResource(R.drawable.recipe_subblock_layout);
			format_container.setPadding(1, 1, 1, 1);
			
			main_container.addView(format_container);
			main_container.setBackgroundResource(R.drawable.rounded_padding);
			main_container.setPadding(context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin), 
					context.getResources().getInteger(R.integer.recipe_subblock_margin),
					context.getResources().getInteger(R.integer.recipe_subblock_margin));
			
			return main_container;
		}
		
		private View returnMyFreeApps(final int position){
			Log.e("title.get(position)", title.get(position));
			// Free app rows are built only when the title is non-empty; the quota slot is the
			// fixed text "Unlimited".
			if (!title.get(position).equals("")){
				display_row_horizontal_LPic_RInfo premium_free_apps=new display_row_horizontal_LPic_RInfo(context,path.get(position),title.get(position),
						brief.get(position),expdate.get(position),"Unlimited",id.get(position));
				Log.w("IDIDIDDIDIDIDI",id.toString());
				premium_free_apps.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// A null type is passed, so the listener must accept null here.
						onItemClickListener.OnListItemClickListener(id.get(position), null);
					}

				});
				premium_free_apps.setPadding(10, 10, 10, 10);
				return premium_free_apps;
			}else{
				return new View(context);
			}
		}
		
		//search result
		private  View returnSearchResultView(final int position){
			if (!title.get(position).equals("")){
				RelativeLayout main_container=new RelativeLayout(context);
				// The third stat shown is comment_num, which dispatchSearchResult fills with the
				// view count cut at the decimal point.
				Recipe_subblock list_block=new Recipe_subblock(context,null,
						path.get(position),title.get(position),
						comment_num.get(position),bookmark_rum.get(position));
				list_block.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Log.w("DEBUG ", type);
						onItemClickListener.OnListItemClickListener(id.get(position), type);
					}

				});
				
				RelativeLayout format_container=new RelativeLayout(context);
				
				RelativeLayout.LayoutParams list_block_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				list_block_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				list_block.setLayoutParams(list_block_LayoutParams);
				
				RelativeLayout.LayoutParams format_container_LayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				format_container_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				format_container.setLayoutParams(format_container_LayoutParams);
				
				format_container.addView(list_block);
				format_container.setBackgroundResource(R.drawable.recipe_subblock_layout);
				format_container.setPadding(1, 1, 1, 1);
				
				main_container.addView(format_container);
				main_container.setBackgroundResource(R.drawable.rounded_padding);
				main_container.setPadding(context.getResources().getInteger(R.integer.recipe_subblock_margin),
						context.getResources().getInteger(R.integer.recipe_subblock_margin), 
						context.getResources().getInteger(R.integer.recipe_subblock_margin),
						context.getResources().getInteger(R.integer.recipe_subblock_margin));
				
				return main_container;
			}else{
				return new View(context);
			}
		}
		
		/**
		 * Each tip is inserted at its position within this response; missing comment, view and
		 * bookmark counts become "0.0". No paging fields are read, so stillHaveContent is not
		 * changed here.
		 */
		private void dispatchTipsData(ArrayList<Map<String, Object>> paras) {
			for(Map<String, Object> entry : paras){
				int index=paras.indexOf(entry);
				
				id.add(index, String.valueOf(entry.get("tips_id")));
				title.add(index, String.valueOf(entry.get("title")));
				path.add(index, String.valueOf(entry.get("path")));
				comment_num.add(index, entry.get("comment_num")==null ? "0.0" : String.valueOf(entry.get("comment_num")));
				view_times.add(index, entry.get("view_times")==null ? "0.0" : String.valueOf(entry.get("view_times")));
				bookmark_rum.add(index, entry.get("bookmark_num")==null ? "0.0" : String.valueOf(entry.get("bookmark_num")));
			}
		}

		/**
		 * Values are stored as the map returns them, so a missing key stores null, except
		 * bookmark, which String.valueOf turns into the text "null".
		 */
		private void dispatchPremiumRecipeData(ArrayList<Map<String, String>> paras){
			for(Map<String, String> entry : paras){
				id.add(entry.get("premium_recipe_id"));
				title.add(entry.get("title"));
				path.add(entry.get("path"));
				rating.add(entry.get("rating"));
				view_times.add(entry.get("view_times"));
				bookmark_rum.add(String.valueOf(entry.get("bookmark")));
			}
		}

		@SuppressWarnings("unchecked")
		private void dispatchListing(Map<String, Object> map) {
			// Expects data to hold num_pages and page as numbers and items as a list of maps; a
			// missing page number makes the unboxing throw, which OnDataReceive catches.
			ArrayList<Map<String, Object>> items=(ArrayList<Map<String, Object>>) map.get("items");
			
			page=(Double) map.get("num_pages");
			// New items go after the ones already loaded: with 20 items stored, the third item of
			// the next page lands at index 22.
			int Current=id.size();
			// Content continues while the total page count is at least the reported current page;
			// when it is not, this response adds nothing.
			stillHaveContent=page>=(Double)map.get("page");
			if (stillHaveContent) {
				for(Map<String, Object> entry : items){
					int index=(int)Math.floor(items.indexOf(entry)+Current);
					
					id.add(index, String.valueOf(entry.get("item_id")));
					// Null text fields become "", and counts become "0.0" when absent or empty;
					// avatar has no fallback, so a missing one stores "null".
					title.add(index, entry.get("title")==null? "":String.valueOf(entry.get("title")));
					brief.add(index, entry.get("brief")==null? "":String.valueOf(entry.get("brief")));
					status.add(index, entry.get("status")==null? "":String.valueOf(entry.get("status")));
					user.add(index, entry.get("user")==null? "":String.valueOf(entry.get("user")));
					created_datetime.add(index, entry.get("created_datetime")==null? "":String.valueOf(entry.get("created_datetime")));
					item_type.add(index, entry.get("item_type")==null? "":String.valueOf(entry.get("item_type")));
					path.add(index, entry.get("path")==null? "":String.valueOf(entry.get("path")));
					avatar.add(index, String.valueOf(entry.get("avatar")));
					if (entry.get("comment_num")!=null) {
						// The comment count is read from comment_num, then from comment, and is
						// "0.0" if neither key is present.
						comment_num.add(index,(String.valueOf(entry.get("comment_num")).equals("") || entry.get("comment_num")==null)? "0.0" : String.valueOf(entry.get("comment_num")));
					}else if (entry.get("comment")!=null) {
						comment_num.add(index,(String.valueOf(entry.get("comment")).equals("") || entry.get("comment")==null)? "0.0" :String.valueOf(entry.get("comment")));
					}else{
						comment_num.add(index, "0.0");
					}
					view_times.add(index, (String.valueOf(entry.get("view_times")).equals("") || entry.get("view_times")==null)? "0.0" :String.valueOf(entry.get("view_times")));
					bookmark_rum.add(index, (String.valueOf(entry.get("bookmark_num")).equals("") || entry.get("bookmark_num")==null)? "0.0" :String.valueOf(entry.get("bookmark_num")));
					
					// change the time into period
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date=new Date();
					long currentTime=date.getTime();
					long createTime;
					long difTime;
					createTime=0;
					try {
						// Parsing uses the phone's default time zone; on failure createTime stays
						// 0 and the item gets "-".
						createTime=sdf.parse(String.valueOf(entry.get("created_datetime"))).getTime();
					} catch (Exception e) {
						Log.e("recipes_gallery_controller time conversion",e.toString());
					}
					if (createTime!=0) {
						difTime=currentTime-createTime;
						// Milliseconds are divided down to whole days and floored: an item created
						// 3 days and 5 hours ago stores "3".
						days_difference.add(index, String.valueOf(((int)Math.floor(difTime/1000/60/60/24))));
					}else{
						days_difference.add(index, "-");
					}
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void dispatchVideoListing(Map<String, Object> map) {
			
			page=(Double) map.get("num_pages");
			Double current_page=(Double) map.get("page");
			
			int currentIndex=id.size();
			ArrayList<Map<String, Object>> items=(ArrayList<Map<String, Object>>) map.get("items");
			// The same page rule as dispatchListing: when the reported page exceeds the total,
			// nothing is added.
			stillHaveContent=page>=current_page;
			if (stillHaveContent) {
				for(Map<String, Object> entry : items){
					int index =(int) Math.floor(items.indexOf(entry)+currentIndex);
					for(Entry<String, Object> sitem : entry.entrySet()){
						if (sitem.getKey().equals("item_id")) {
							id.add(index, String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("title")) {
							title.add(index, String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("brief")) {
							brief.add(index, String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("status")) {
							status.add(index, String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("user")) {
							user.add(index, String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("created_datetime")) {
							created_datetime.add(index, String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("item_type")) {
							item_type.add(index, String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("path")) {
							path.add(index, String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("comment")) {
							comment_num.add(index, (String.valueOf(sitem.getValue()).equals("") || sitem.getValue()==null)? "0.0" :String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("view_times")) {
							view_times.add(index, (String.valueOf(sitem.getValue()).equals("") || sitem.getValue()==null)? "0.0" :String.valueOf(sitem.getValue()));
						}
						if (sitem.getKey().equals("bookmark_num")) {
							bookmark_rum.add(index, (String.valueOf(sitem.getValue()).equals("") || sitem.getValue()==null)? "0.0" :String.valueOf(sitem.getValue()));
						}
					}
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void dispatchPremiumCouponListing(Map<String, Object> map) {
			// num_pages and page go through String.valueOf before parsing, so they may arrive as
			// numbers or as numeric strings.
			ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) map
					.get("items");
			page=Double.valueOf(String.valueOf(map.get("num_pages")));
			Double currentPage=Double.valueOf(String.valueOf(map.get("page")));
			boolean temp=true;
			if (page>=currentPage && temp == true) {
				for (Map<String, Object> entry : items) {
					// Items are inserted at their position within this response, not after earlier
					// items.
					int index = items.indexOf(entry);
					for (Map.Entry<String, Object> each : entry.entrySet()) {
						if (each.getKey().equals("coupon_id")) {
							id.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("restaurant_id")) {
							restaurant_id.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("quota")) {
							quota.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("quota_type")) {
							item_subtype.add(index, String.valueOf(each.getValue()));
						} 
						if (each.getKey().equals("limit_quota")) {
							limit_quota.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("image")) {
							avatar.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("short_image")) {
							path.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("expdate")) {
							expdate.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("title")) {
							title.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("subtitle")) {
							brief.add(index, String.valueOf(each.getValue()));
						}
						if (each.getKey().equals("type")) {
							item_type.add(index, String.valueOf(each.getValue()));
						}
					}
				}
				// A reported page of -1 leaves temp false, so stillHaveContent ends false whatever
				// the cash coupon call returns.
				if (currentPage==-1) {
					temp=false;
				}else{
					temp=true;
				}
			}else
				temp=false;
			// getCashCouponList is the left operand and runs on every call, appending cash coupons
			// after the regular ones, before the combined list is reordered by expiry date.
			stillHaveContent=getCashCouponList() && temp;
			// Called with false, so rearrangeIndex holds storage indexes in descending order of
			// expdate.
			arrangeCouponListByExpdate(false);
		}
		
		@SuppressWarnings("unchecked")
		private boolean dispatchPremiumCashCouponListing(Map<String, Object> map) {
			boolean temp=false;
			Double ttlPage=(Double)map.get("total_page_num");
			Double curPage=(Double)map.get("current_page");
			if (ttlPage>=curPage) {
				for(Entry<String,Object> entry : map.entrySet()){
					// Each top-level value that is a Gson LinkedTreeMap is one coupon; the page
					// numbers and any other plain values are skipped.
					if (entry.getValue().getClass().equals(LinkedTreeMap.class)) {
						Map<String, Object> detail=(Map<String, Object>) entry.getValue();
						id.add(String.valueOf(detail.get("id")));
						// Cash coupons have no restaurant, quota or short image, so fixed values
						// fill those lists to keep every coupon list the same length as id.
						restaurant_id.add("");
						quota.add("-1");
						item_subtype.add("cash");
						limit_quota.add("-1");
						avatar.add(String.valueOf(detail.get("image")));
						path.add("");
						// Only the text before the first space is kept, so a "date time" value
						// becomes its date part.
						expdate.add(String.valueOf(detail.get("expdate")).split(" ")[0]);
						title.add(String.valueOf(detail.get("title")));
						brief.add(String.valueOf(detail.get("subtitle")));
						item_type.add("cash_coupon");
					}
				}
				temp=true;
			}
			return temp;
		}
		
		/**
		 * chef_name is stored in user and intro in title, so the row builder's empty-title check
		 * tests the intro.
		 */
		private void dispatchPremiumChefListing(ArrayList<Map<String, Object>> paras) {
			for(Map<String, Object> each_data : paras ){
				int index=paras.indexOf(each_data);
				for(Entry<String, Object> entry : each_data.entrySet()){
					if (entry.getKey().equals("chef_id")) {
						id.add(index, String.valueOf(entry.getValue()));
					}if (entry.getKey().equals("chef_name")) {
						user.add(index, String.valueOf(entry.getValue()));
					}if (entry.getKey().equals("intro")) {
						title.add(index, String.valueOf(entry.getValue()));
					}if (entry.getKey().equals("path")) {
						path.add(index, String.valueOf(entry.getValue()));
					}
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		private void dispatchMyBookmark(Map<String, Object> map) {
			ArrayList<Map<String, String>> items = (ArrayList<Map<String, String>>) map.get("items");
			for(Map<String, String> each_data : items){
				for(Entry<String, String> detail : each_data.entrySet()){
					if (detail.getKey().equals("item")) {
						item_type.add(String.valueOf(detail.getValue()));
					}if (detail.getKey().equals("item_id")) {
						id.add(String.valueOf(detail.getValue()));
					}if (detail.getKey().equals("title")) {
						title.add(String.valueOf(detail.getValue()));
					}if (detail.getKey().equals("path")) {
						path.add(String.valueOf(detail.getValue()));
					}
				}
			}
			
		}
		
		/**
		 * The listing field decides the parser: "video" uses dispatchVideoListing, "recipe" uses
		 * dispatchListing, and any other value adds nothing.
		 */
		private void dispatchSectionInfo(Map<String, Object> map) {
			String section_type=String.valueOf(map.get("listing"));
			if (section_type.equals("video")) {
				dispatchVideoListing(map);
			}else if (section_type.equals("recipe")){
				dispatchListing(map);
			}
		}
		
		/**
		 * Content continues while the reported current page does not exceed total_page_num;
		 * otherwise this response adds nothing.
		 */
		private void dispatchFindInspirationInfo(Map<String, Object> map) {
			Double current_page=(Double) map.get("current_page");
			page=(Double) map.get("total_page_num");
			stillHaveContent=current_page<=page;
			if (stillHaveContent) {
				Map<String, Object> reform=new LinkedHashMap<String, Object>();
				ArrayList<Object> itemTemp=new ArrayList<Object>();
				// The response keeps items as sibling entries of the page fields, so every other
				// entry becomes an item, e.g. {total_page_num:3, current_page:1, a:{...}, b:{...}}
				// becomes {num_pages:3, page:1, items:[{...},{...}]} in the response's entry
				// order.
				for(Entry<String, Object> entry : map.entrySet()){
					if (entry.getKey().equals("total_page_num")) {
						reform.put("num_pages", entry.getValue());
					}else if (entry.getKey().equals("current_page")) {
						reform.put("page", entry.getValue());
					}else{
						itemTemp.add(entry.getValue());
					}
				}
				reform.put("items", itemTemp);
				// dispatchListing repeats the page check with the same numbers and appends after
				// existing items.
				dispatchListing(reform);
			}
			
		}
		
		@SuppressWarnings("unchecked")
		private void dispatchMyRecipe(Map<String, Object> map) {
			// Paged with page and total_page_num; items come under "recipe", with content stored
			// as brief and image as path.
			int currentIndex=id.size();
			Double current_page=(Double) map.get("page");
			page=(Double) map.get("total_page_num");
			ArrayList<Map<String, Object>> recipeItem=(ArrayList<Map<String, Object>>) map.get("recipe");
			stillHaveContent=page>=current_page;
			if (stillHaveContent) {
				// Insertion starts at the current count and moves up by one per item, so a new
				// page appends in server order.
				int i=(int) Math.floor(currentIndex);
				for(Map<String, Object> detail : recipeItem){
					id.add(i, String.valueOf(detail.get("id")));
					title.add(i, String.valueOf(detail.get("title")));
					brief.add(i, String.valueOf(detail.get("content")));
					path.add(i, String.valueOf(detail.get("image")));
					view_times.add(i, String.valueOf(detail.get("view_times")));
					bookmark_rum.add(i, String.valueOf(detail.get("bookmark_num")));
					i=i+1;
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		private void dispatchMyGallery(Map<String, Object> map) {
			// Same layout and paging as dispatchMyRecipe, but items come under "gallery".
			Double current_page=(Double) map.get("page");
			page=(Double) map.get("total_page_num");
			ArrayList<Map<String, Object>> recipeItem=(ArrayList<Map<String, Object>>) map.get("gallery");
			int currentIndex=id.size();
			stillHaveContent=page>=current_page;
			if (stillHaveContent) {
				int i=(int) Math.floor(currentIndex);
				for(Map<String, Object> detail:recipeItem){
					id.add(i, String.valueOf(detail.get("id")));
					title.add(i, String.valueOf(detail.get("title")));
					brief.add(i, String.valueOf(detail.get("content")));
					path.add(i, String.valueOf(detail.get("image")));
					view_times.add(i, String.valueOf(detail.get("view_times")));
					bookmark_rum.add(i, String.valueOf(detail.get("bookmark_num")));
					i=i+1;
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		private void dispatchMyMealPlanner(Map<String, Object> map) {
			ArrayList<Map<String, Object>> items= (ArrayList<Map<String, Object>>) map.get("items");
			for(Map<String, Object> entry:items){
				String itemID= String.valueOf(entry.get("item_id"));
				if(itemID!=null){
					id.add(String.valueOf(entry.get("item_id")));
					// title and paths are inserted at the first position of this id in the list,
					// which is the new last position for a new id; e.g. with ids [5,7], a second 5
					// is appended but its title goes to index 0.
					title.add(id.indexOf(itemID), entry.get("title")==null? "":String.valueOf(entry.get("title")));
					// An item without paths gets an empty list, so the meal planner row falls back
					// to empty thumbnail strings.
					paths.add(id.indexOf(itemID),entry.get("paths")==null? new ArrayList<String>(): (ArrayList<String>) entry.get("paths"));
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		private void dispatchPremiumFreeAppsListing(Map<String, Object> map) {
			// index counts only map-valued entries, so page numbers or other plain values in data
			// do not leave gaps in the lists.
			int index=0;
			Map<String, String> object;
			for(Entry<String, Object> eachItem : map.entrySet()){
				// Accepts both Gson's LinkedTreeMap and a plain HashMap, as either may hold one
				// app's fields.
				if (eachItem.getValue() instanceof LinkedTreeMap || eachItem.getValue() instanceof HashMap) {
					object= (Map<String, String>) eachItem.getValue();
					id.add(index, object.get("id"));
					path.add(index, object.get("image"));
					expdate.add(index, object.get("expdate"));
					title.add(index, object.get("title"));
					brief.add(index, object.get("subtitle"));
					index++;
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		private void dispatchSearchResult(Map<String, Object> map) {
			String comment_num_temp;
			String bookmark_rum_temp;
			stillHaveContent=false;
			ArrayList<Map<String, Object>> items=(ArrayList<Map<String, Object>>) map.get("items");
			for(Map<String, Object> entry : items){
				int index=items.indexOf(entry);
				id.add(index, String.valueOf(entry.get("item_id")));
				title.add(index, String.valueOf(entry.get("title")));
				brief.add(index, String.valueOf(entry.get("brief")));
				user.add(index, String.valueOf(entry.get("user")));
				created_datetime.add(index, String.valueOf(entry.get("created_datetime")));
				path.add(index, String.valueOf(entry.get("path")));
				rating.add(index, String.valueOf(entry.get("rating")));
				// comment_num is filled from view_times, which is "0.0" when absent or empty; the
				// split keeps the part before the first dot, so "12.0" is stored as "12".
				comment_num_temp=String.valueOf((entry.get("view_times")==null || entry.get("view_times").equals(""))? "0.0" :String.valueOf(entry.get("view_times")));
				comment_num.add(index, comment_num_temp.split("\\.")[0]);
				// The bookmark count is cut the same way: "7.0" becomes "7", and a missing value
				// becomes "0".
				bookmark_rum_temp=String.valueOf((entry.get("bookmark_num")==null || entry.get("bookmark_num").equals(""))? "0.0" :String.valueOf(entry.get("bookmark_num")));
				bookmark_rum.add(index, bookmark_rum_temp.split("\\.")[0]);
			}
		}
		
		@SuppressWarnings("unchecked")
		private boolean getCashCouponList(){
			boolean temp=false;
			try {
				APIRequest_Manager dddc_server=new APIRequest_Manager();
				// The adapter is registered as communicator, so the request manager can call
				// update_screen on it.
				dddc_server.setCommunicator(this);
				String request="http://cn1.recipes.example/api/v/.json?target=promotion_listing&type=coupon"+
						"&page="+String.valueOf(page_anchor+1)+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
				Map<String, Object> respond=(Map<String, Object>) ((Map<String, Object>)dddc_server
						.execute("GET",request)
						.get()).get("data");
				// Returns the page check result from dispatchPremiumCashCouponListing.
				temp=dispatchPremiumCashCouponListing(respond);
			} catch (Exception e) {
				// Any failure, including a missing data field, returns true, so coupon paging is
				// then decided by the regular coupon page check alone.
				temp=true;
				Log.e("recipe_list_adapter_2cols getCashCouponList API error "
						, e.toString());
			}
			return temp;
		}
		
		private void arrangeCouponListByExpdate(Boolean isAscending){
			// Rebuilt from scratch each time so its size always equals expdate's size after the
			// call.
			rearrangeIndex=new ArrayList<Integer>();
			HashMap<Integer, String> list= new LinkedHashMap<Integer, String>();
			for(int i=0;i<expdate.size();i++){
				list.put(i, expdate.get(i));
			}
			// Dates are compared as strings, so chronological order holds only when all expdate
			// values use the same zero-padded layout.
			list = sortByValues(list); 
			/*
			 * ASC
			 */
				if (isAscending) {
					// Ascending keeps the sorted order of storage indexes, e.g. expdate
					// ["b","a","c"] sorts to [1,0,2].
					for(Entry<Integer, String> entry:list.entrySet()){ 
				        rearrangeIndex.add(entry.getKey());
				        //1, 2
				    }
				}
				/*
				 * DESC
				 */
				else{
					for(Entry<Integer, String> entry:list.entrySet()){ 
				        // Inserting each key at the front reverses the sorted order, so the same
				        // example gives [2,0,1].
				        rearrangeIndex.add(0, entry.getKey());
				        //2, 1
				    }
				}
				Log.w("rearrangeIndex", rearrangeIndex.toString());
		}
		
		/**
		 * Returns a new LinkedHashMap whose iteration order follows the values in ascending order;
		 * Collections.sort is stable, so equal values keep their original key order. Values must
		 * be mutually Comparable, and a null value throws.
		 */
		private static HashMap sortByValues(HashMap map) { 
			List list = new LinkedList(map.entrySet());
	        // Defined Custom Comparator here
	        Collections.sort(list, new Comparator() {
	             public int compare(Object o1, Object o2) {
	                return ((Comparable) ((Map.Entry) (o1)).getValue())
	                   .compareTo(((Map.Entry) (o2)).getValue());
	             }
	        });

	       // Here I am copying the sorted list in HashMap
	       // using LinkedHashMap to preserve the insertion order
	       HashMap sortedHashMap = new LinkedHashMap();
	       for (Iterator it = list.iterator(); it.hasNext();) {
	              Map.Entry entry = (Map.Entry) it.next();
	              sortedHashMap.put(entry.getKey(), entry.getValue());
	       } 
	       return sortedHashMap;
	  }
		
		private String getRequestSentence() {
			// A type that matches no branch gets this base URL with no target parameter.
			String request_string="http://cn1.recipes.example/api/v/.json?";
			if (type.equals("premium_recipe_list")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=premium_recipe_listing"+
						"&page="+"-1"+
						"&loading=true"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("premium_recipe_list_feature")) {
				// The featured, whatshot and cuisine variants rewrite type to
				// "premium_recipe_list", so OnDataReceive and getView treat them as the plain
				// premium recipe list from here on.
				type="premium_recipe_list";
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=premium_recipe_listing"+
						"&search_key="+"featured"+
						"&loading=true"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("premium_recipe_list_whatshot")) {
				type="premium_recipe_list";
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=premium_recipe_listing"+
						"&search_key="+"whatshot"+
						"&loading=true"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&app_version="+ddc.get_app_version();
			}
			else if (type.toLowerCase().contains("premium_recipe_list_cuisine_")) {
				// The search key is the last underscore-separated part of type, URL-encoded, e.g.
				// "premium_recipe_list_cuisine_thai" sends "thai"; an encoding failure leaves it
				// empty.
				String[] type_temp_list=type.split("_");
				String type_temp2="";
				try {
					type_temp2=URLEncoder.encode(type_temp_list[type_temp_list.length-1],"UTF-8");
				} catch (Exception e) {}
				type="premium_recipe_list";
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=premium_recipe_listing"+
						"&search_key="+type_temp2+
						"&loading=true"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&app_version="+ddc.get_app_version();
			}
			else if (type.equals("premium_tips")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=premium_tips_listing"+
						"&loading=true"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("recipe_gallery")) {
				// Paged listings send page_anchor+1, so the first load asks for "1.0" and each
				// expand_content call asks for the next one.
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"listing"+
						"&listing_type="+"gallery"+
						"&page="+String.valueOf(page_anchor+1)+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading="+"true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("recipe_list")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"listing"+
						"&listing_type="+"recipe"+
						"&page="+String.valueOf(page_anchor+1)+
						"&os="+ddc.get_app_os()+
						"&loading=true"+
						"&language="+ddc.get_global_language()+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("member_recipe_list")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"listing"+
						"&listing_type="+"member_recipe"+
						"&page="+String.valueOf(page_anchor+1)+
						"&os="+ddc.get_app_os()+
						"&loading=true"+
						"&language="+ddc.get_global_language()+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("video_list")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"listing"+
						"&page="+String.valueOf(page_anchor+1)+
						"&listing_type="+"video"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading="+"true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("premium_coupon_listing")) {
				// Regular coupons are requested as page -1, which makes
				// dispatchPremiumCouponListing end with stillHaveContent false when the server
				// reports that page back.
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"premium_coupon_listing"+
						"&os="+ddc.get_app_os()+
						"&page="+String.valueOf(-1)+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("premium_cash_coupon_listing")) {
				request_string="http://cn1.recipes.example/api/v/.json?"+
						"target=promotion_listing&"+
						"type=coupon"+
						"&page="+String.valueOf(page_anchor+1)+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("premium_chef_listing")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"premium_chef_listing"+
						"&page="+"-1"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("premium_chef_listing_feature")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"premium_chef_listing"+
						"&search_key="+"featured"+
						"&page="+"-1"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("premium_chef_listing_whatshot")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"premium_chef_listing"+
						"&search_key="+"whatshot"+
						"&page="+"-1"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.toLowerCase().contains("premium_chef_listing_district")) {
				// District chef lists take the last underscore-separated part of type as the
				// search key but, unlike the recipe variants, keep type unchanged; the contains
				// checks elsewhere still match it.
				String[] type_temp_list=type.split("_");
				String type_temp2="";
				try {
					type_temp2=URLEncoder.encode(type_temp_list[type_temp_list.length-1],"UTF-8");
				} catch (Exception e) {}
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"premium_chef_listing"+
						"&search_key="+type_temp2+
						"&page="+"-1"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("myBookmarkRecipe")) {
				request_string= 
						"http://cn1.recipes.example/api/v/.json?"+
						"target=bookmark&"+
						"u="+Uri.encode(ddc.get_userName())+
						"&pw="+ddc.get_password()+
						"&type="+"recipe" +
						"&os=" + ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true&"+
						"app_version="+ddc.get_app_version();
			}else if (type.equals("myBookmarkGallery")) {
				request_string= 
						"http://cn1.recipes.example/api/v/.json?"+
						"target=bookmark&"+
						"u="+Uri.encode(ddc.get_userName())+
						"&pw="+ddc.get_password()+
						"&type="+"gallery" +
						"&os=" + ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true&"+
						"app_version="+ddc.get_app_version();
			}else if (type.equals("myBookmarkMemberRecipe")) {
				request_string= 
						"http://cn1.recipes.example/api/v/.json?"+
						"target=bookmark&"+
						"u="+Uri.encode(ddc.get_userName())+
						"&pw="+ddc.get_password()+
						"&type="+"member_recipe" +
						"&os=" + ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true&"+
						"app_version="+ddc.get_app_version();
			}
			else if (type.equals("myBookmarkVideo")) {
				request_string= 
						"http://cn1.recipes.example/api/v/.json?"+
						"target=bookmark&"+
						"u="+Uri.encode(ddc.get_userName())+
						"&pw="+ddc.get_password()+
						"&type="+"video" +
						"&os=" + ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true&"+
						"app_version="+ddc.get_app_version();
			}else if (type.equals("myRecipe")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=list_my_stuffs&"+
						"type=recipe_blogger"+
						"&page="+String.valueOf(page_anchor+1)+
						"&user_id="+ddc.get_userID()+
						"&password="+ddc.get_password()+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("myGallery")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=list_my_stuffs&"+
						"type=gallery"+
						"&page="+String.valueOf(page_anchor+1)+
						"&user_id="+ddc.get_userID()+
						"&password="+ddc.get_password()+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("myMealPlanner")) {
				// The meal planner is requested as page -1, together with the account name and
				// password fields.
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=bookmark&"+
						"type=meal_planner"+
						"&page="+"-1"+
						"&u="+Uri.encode(ddc.get_userName())+
						"&pw="+ddc.get_password()+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.equals("section")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target="+"listing"+
						"&page="+String.valueOf(page_anchor+1)+
						"&section_id="+subsection_id+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading="+"true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.toLowerCase().contains("find_inspiration")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=inspiration_results"+
						"&page="+String.valueOf(page_anchor+1)+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading="+"true"+
						"&app_version="+ddc.get_app_version()+
						"&item_keyword_ids="+type.split("@")[1];
			}else if (type.toLowerCase().contains("premium_free_apps_listing")) {
				request_string=
						"http://cn1.recipes.example/api/v/.json?"+
						"target=promotion_listing&"+
						"type=APP"+
						"&page="+"-1"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading="+"true"+
						"&app_version="+ddc.get_app_version();
			}else if (type.toLowerCase().contains("search") && type.toLowerCase().contains("recipe")) {
				// The search branches test "recipe", "video" and "gallery" in that order, so a
				// type containing two of these words uses the first match.
				request_string= 
						"http://cn1.recipes.example/api/v/.json?"+
						"target=searching"+
						"&type=recipe"+
						"&keyword="+Uri.encode(subsection_id)+
						"&page="+"-1"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}
			else if (type.toLowerCase().contains("search") && type.toLowerCase().contains("video")) {
				request_string= 
						"http://cn1.recipes.example/api/v/.json?"+
						"target=searching"+
						"&type=video"+
						"&keyword="+Uri.encode(subsection_id)+
						"&page="+"-1"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}
			else if (type.toLowerCase().contains("search") && type.toLowerCase().contains("gallery")) {
				request_string= 
						"http://cn1.recipes.example/api/v/.json?"+
						"target=searching"+
						"&type=gallery"+
						"&keyword="+Uri.encode(subsection_id)+
						"&page="+"-1"+
						"&os="+ddc.get_app_os()+
						"&language="+ddc.get_global_language()+
						"&loading=true"+
						"&app_version="+ddc.get_app_version();
			}
			return request_string;
		}
		
		
		/**
		 * communication with activity
		 * **/
		public boolean stillHaveContent(){
			// Lets the hosting screen decide whether to offer more rows, e.g. when the user
			// scrolls to the end.
			return stillHaveContent;
		}

		/**
		 * Same value as getCount.
		 */
		public int getItemsCount() {
			return id.size();
		}
		
		/**
		 * Returns null until a paged response has been handled, as the field starts at 0.0 and is
		 * replaced by the server value.
		 */
		public Double getPage(){
			return page;
		}
		
		public void expand_content() {
			// Ignored while a load is pending or after the last page, so repeated scroll events do
			// not queue duplicate requests; after the first load page_anchor goes from 0.0 to 1.0
			// and the request asks for page 2.0.
			if (stillHaveContent && !isLoadingData) {
				page_anchor++;
				getContent();
			}
		}

		/**
		 * Must be set before any row is clicked, since the row click handlers call it directly.
		 */
		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		
//-------------------------------------------------------------------server interface----------------------------------------------
		@SuppressWarnings({ "unchecked"})
		@Override
		public void OnDataReceive(Object ServerRespond) {
			// Discards broadcasts that arrive when no load is pending or that carry another
			// request URL, which lets several adapters share one receiver.
			if (!isLoadingData || !request.equals(receiver.getRequest())) {
				return;
			}
			// Anything not a Serializable map is logged and dropped; isLoadingData is not reset on
			// this path.
			if (ServerRespond!=null && (ServerRespond instanceof Serializable)) {
				try {
					Map<String, Object> respond=(Map<String, Object>)ServerRespond;
					if (type.equals("premium_recipe_list")) {
						ArrayList<Map<String, String>> data=(ArrayList<Map<String, String>>) ((Map<String, Object>)respond.get("data")).get("item");
						dispatchPremiumRecipeData(data);
					}else if (type.equals("premium_tips")) {
						ArrayList<Map<String, Object>> data=(ArrayList<Map<String, Object>>) ((Map<String, Object>)respond.get("data")).get("items");
						dispatchTipsData(data);
					}else if (type.equals("recipe_gallery") || type.equals("recipe_list") || type.equals("member_recipe_list")) {
						Map<String, Object> data= (Map<String, Object>) respond.get("data");
						dispatchListing(data);
					}else if (type.equals("video_list")) {
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchVideoListing(data);
					}else if (type.equals("premium_coupon_listing")) {
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchPremiumCouponListing(data);
					}else if(type.toLowerCase().contains("premium_chef_listing")){
						ArrayList<Map<String, Object>> data=(ArrayList<Map<String, Object>>) ((Map<String, Object>)respond.get("data")).get("item");
						dispatchPremiumChefListing(data);
					}else if(type.equals("premium_cash_chef_listing")){
						ArrayList<Map<String, Object>> data=(ArrayList<Map<String, Object>>) ((Map<String, Object>)respond.get("data")).get("item");
						dispatchPremiumChefListing(data);
					}else if (type.equals("myBookmarkRecipe") || type.equals("myBookmarkVideo")
							|| type.equals("myBookmarkGallery") || type.equals("myBookmarkMemberRecipe")) {
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchMyBookmark(data);
					}else if (type.equals("section")) {
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchSectionInfo(data);
					}else if (type.toLowerCase().contains("find_inspiration")) {
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchFindInspirationInfo(data);
					}else if (type.equals("myRecipe")) {
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchMyRecipe(data);
					}else if (type.equals("myGallery")) {
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchMyGallery(data);
					}else if (type.equals("myMealPlanner")){
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchMyMealPlanner(data);
					}else if (type.equals("premium_free_apps_listing")){
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchPremiumFreeAppsListing(data);
					}else if (type.toLowerCase().contains("search")) {
						Map<String, Object> data=(Map<String, Object>) respond.get("data");
						dispatchSearchResult(data);
					}else {
						Log.e("Recipe list adapter 2cols server return data error on","No such type : "+type);
					}
					// Notifies before clearing isLoadingData, so a getView pass triggered by the
					// change still sees the load as pending.
					notifyDataSetChanged();
					isLoadingData=false;
				} catch (Exception ex) {
					// A parse failure stops paging but still refreshes the list, so rows stored
					// before the exception are shown.
					stillHaveContent=false;
					isLoadingData=false;
					notifyDataSetChanged();
					Log.e("Recipe list adapter 2cols server return data error on "+type, ex.toString());
				}
			}else{
				Log.e("Recipe list adapter 2cols server return data error on ","Server respond return format error "+String.valueOf(ServerRespond));
			}
			// Runs on every path that passed the request check, whether the data was used, failed
			// to parse or was malformed.
			if (onDataLoadingFinishedListener!=null) {
				onDataLoadingFinishedListener.OnDataLoadingFinished();
			}
		}
		
		private void setupReceiver() {
			//----add for data loading-------
			if (receiver==null) {
				// A private receiver is created only when the constructor got none.
				receiver = new dataDownloadReceiver();
			}
			receiver.setOnDataReceiveListener(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
			// Registered against the adapter's context for the download broadcast action; each
			// constructor call registers once.
			context.registerReceiver(receiver, intentFilter);
		}

		@Override
		public void update_screen() {
			if (onDataLoadingFinishedListener!=null) {
				onDataLoadingFinishedListener.OnDataLoadingFinished();
			}
		}

		/**
		 * Optional; when unset, load completions are not reported.
		 */
		public void setOnDataLoadingFinishedListener(OnDataLoadingFinishedListener onDataLoadingFinishedListener) {
			this.onDataLoadingFinishedListener = onDataLoadingFinishedListener;
		}
}
