/*
 * Builds a scrollable profile-editing form as a ListView whose rows are prebuilt views held by
 * profileViewAdaptor. The constructor first calls getProfile to fetch the user's stored profile
 * into the profile fields, then setLanguage picks labels for the app language, and viewConstruct
 * builds the rows from those fields, so the three calls must stay in that order. Text boxes,
 * pickers and a date box each show one field and expose getParam. On Save, returnParam walks the
 * rows, maps shown labels back to ids, hashes password values and URL-encodes the rest into one
 * "&key=value" string for OnSavePressedListener. Tapping the avatar row calls
 * OnImageRowPressedListener.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

public class profileview extends ListView implements APIRequest_Manager.Communicator{
	// variables
	private Context context;
	private DayDayCook ddc;
	/**
	 * Only "editProfile" produces rows; any other value leaves the adapter empty.
	 */
	private String type;
	
	private profileViewAdaptor pva;
	private OnImageRowPressedListener onImageRowPressedListener;
	private OnSavePressedListener onSavePressedListener;
	
	/**
	 * Avatar row; stays null unless type is "editProfile", which is why setImageRowImage checks it
	 * first.
	 */
	private profileRow pr;
	private win_size_getter wsg;
	
	// labels and hints
	private String usernameTag , 
					blogNameTag,
					passwordTag,
					retypePasswordTag,
					emailTag,
					genderTag,
					birthdayTag,
					countryTag,
					monthlyIncomeTag,
					childrenTag;
	private String usernameHint,
					blogNameHint,
					passwordHint,
					retypePasswordHint,
					emailHint;

	// Profile Vars
	private String nickname
					,marital
					,email
					,birthdayYear
					,birthdayMouth
					,birthdayDay
					,gender
					,country_name
					,monthly_income
					,address
					,profile_pic
					,error_message
					,children_num;
	private String[] countryNameSet;
	/**
	 * Server id of the saved country, or 0 when the response has none or it is not numeric;
	 * viewConstruct looks it up in countryIDSet to preselect the country picker.
	 */
	private int country_id;
	/**
	 * Ids parallel to the array from setCountryPickData: index i of one matches index i of the
	 * other. It is rebuilt on every call of that method.
	 */
	private ArrayList<Integer> countryIDSet;
	
	public profileview(Context context, String type) {
		super(context);
		this.context = context;
		this.type = type;
		this.setPadding(10,10,10,10);

		// ddc must be set before getProfile, which reads the user id, password and language from
		// it, and wsg before viewConstruct, where row and button sizes come from the screen width.
		ddc = ((DayDayCook)context.getApplicationContext());
		wsg = new win_size_getter(context);
		
		// getProfile must run first because viewConstruct reads the profile fields it fills; if it
		// fails, those fields keep their defaults (null or 0).
		getProfile();
		
		setLanguage();
		viewConstruct();
	}

	public void viewConstruct(){
		pva = new profileViewAdaptor(context);
		
		if(type.equals("editProfile")){
			pr = new profileRow(context, profile_pic);
			pva.addViewData(pr);
			
			// Username and email rows get an empty param, so their getParam returns "" and
			// returnParam never sends them; they are also disabled.
			pva.addViewData(new mDataEntryBox(context, "", usernameTag, "", ((DayDayCook)context.getApplicationContext()).get_userName(),false));
			pva.addViewData(new mDataEntryBox(context, "nickname", blogNameTag, "", nickname,true));
			// Both password rows start empty, and an untouched row yields no parameter, so a
			// password is sent only when one is typed.
			pva.addViewData(new mDataEntryBox(context, "new_password", passwordTag, "", "",true));
			pva.addViewData(new mDataEntryBox(context, "repassword", retypePasswordTag, "", "",true));
			pva.addViewData(new mDataEntryBox(context, "", emailTag, "", email,false));
			
			pva.addViewData(new Space(context, "information", ((DayDayCook)context.getApplicationContext()).getFontSize()-2, wsg.get_screen_width()/10));

			// getProfile stores the gender as the same localized label used by setGenderPickData,
			// so the picker can preselect it; an empty gender matches no entry and leaves the row
			// blank.
			pva.addViewData(new mDataPickerBox(context, "gender", genderTag, setGenderPickData(), gender));
			// The birthday parts arrive as strings and are parsed inside mDatePickerBox, which
			// falls back to today's date.
			pva.addViewData(new mDatePickerBox(context,birthdayTag, birthdayYear, birthdayMouth, birthdayDay));
			
			Log.e("country_id",String.valueOf(country_id));
			// an unknown country id falls back to the blank entry
			pva.addViewData(new mDataPickerBox(context, "country_name", countryTag, setCountryPickData(), setCountryPickData()[Math.max(countryIDSet.indexOf(country_id), 0)]));
			// The preset must equal one of the income strings exactly, otherwise the row stays
			// blank and is not sent.
			pva.addViewData(new mDataPickerBox(context, "monthly_income", monthlyIncomeTag, setIncomePickData(), monthly_income));
			// reparseChildrenNumber has already reduced children_num to one of "0".."3+" so it
			// matches a picker entry.
			pva.addViewData(new mDataPickerBox(context, "children_num", childrenTag, setChildrenPickData(), children_num));
			
			pva.addViewData(new Space(context, null, ((DayDayCook)context.getApplicationContext()).getFontSize()-2, wsg.get_screen_width()/20));
			
			buttonLay saveButton = new buttonLay(context, "Save");
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onSavePressedListener != null){
						// The listener gets the whole query string built by returnParam; with no
						// listener set, the click only hides the keyboard.
						onSavePressedListener.onSavePressed(pva.returnParam());
					}
					
					// Hiding the keyboard casts the context to Activity; a failed cast or lookup
					// is only logged, so Save still reports first.
					try{
						InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					    if (((Activity) context).getCurrentFocus() != null)
					    inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
					}catch(Exception e){
						Log.w("saveButton Onclick Error",e.toString());
					}
				}
			});
			pva.addViewData(saveButton);
		}
		
		// Rows are plain views without dividers; each row draws its own white background.
		setAdapter(pva);
		setDivider(null);
	}
	
	/**
	 * Lets the host reload the avatar after a new picture is chosen; does nothing when the form
	 * has no avatar row.
	 */
	public void setImageRowImage(String imagePath){
		if(pr != null){
			pr.setImagePath(imagePath);
		}
	}
	
	/**
	 * Required by APIRequest_Manager.Communicator; left empty because getProfile takes the
	 * response straight from get().
	 */
	@Override
	public void update_screen() {
	}
	
	//******************************************************
	// Start of Global Language variable building
	// sets the labels and hints for the current language
	private void setLanguage(){
		// "en" selects English, "sc" simplified Chinese, and any other language code falls through
		// to traditional Chinese.
		if(((DayDayCook)context.getApplicationContext()).get_global_language().equals("en")){
			//for edit text tags
			usernameTag="Username";
			blogNameTag="Blog Name";
			passwordTag="Password";
			retypePasswordTag="Re-type Password";
			emailTag="Email";
			genderTag = "Gender";
			birthdayTag = "Birthday";
			countryTag = "Country";
			monthlyIncomeTag = "Monthly Income";
			childrenTag = "Children";
			
			// for edit text Hints   
			usernameHint = "Required";
			blogNameHint = "Required";
			passwordHint = "Must be more than 6 characters";
			retypePasswordHint= "Required";
			emailHint="Required";
			
		}else if(((DayDayCook)context.getApplicationContext()).get_global_language().equals("sc")){
			//for edit text tags
			usernameTag="用户名称";
			blogNameTag="博客名称";
			passwordTag="密码";
			retypePasswordTag="确认密码";
			emailTag="电邮地址";
			genderTag = "性别";
			birthdayTag = "生日日期";
			countryTag = "住址";
			monthlyIncomeTag = "月薪";
			childrenTag = "子女数目";
			
			//for edit text Hints   
			usernameHint = "必需";
			blogNameHint = "必需";
			passwordHint = "密码必需由６个以上英文字母组成";
			retypePasswordHint= "必需";
			emailHint="必需";
		}else{
			//for edit text tags
			usernameTag="用戶名稱";
			blogNameTag="博客名稱";
			passwordTag="密碼";
			retypePasswordTag="確認密碼";
			emailTag="電郵地址";
			genderTag = "性別";
			birthdayTag = "生日日期";
			countryTag = "住址";
			monthlyIncomeTag = "月薪";
			childrenTag = "子女數目";
			
			//for edit text Hints   
			usernameHint = "必需";
			blogNameHint = "必需";
			passwordHint = "密碼必需由６個以上英文字母組成";
			retypePasswordHint= "必需";
			emailHint="必需";
		}
	}
	
	// end of global language variable builder
	// ******************************************************
	

	private String[] setGenderPickData(){
		// Index 0 is a single space meaning "not set"; the indices 1 and 2 map to codes in
		// getGenderPickDataID. Every non-English language shares the same two labels, which must
		// match those getProfile assigns.
		String[] values=new String[3];
		if(((DayDayCook)context.getApplicationContext()).get_global_language().equals("en")){
			values[0] =" ";
			values[1] ="Male";
			values[2] ="Female";
		}else{
			values[0] =" ";
			values[1] ="男性";
			values[2] ="女性";
		}
		return values;
	}
	/**
	 * Linear search for the exact label in the current language; returns -1 when none matches.
	 */
	private int returnGenderIndex(String g){
		String[] genderSet =setGenderPickData();
		for(int i=0 ; i<genderSet.length ; i++ ){
			if(genderSet[i].equals(g)){
				return i;
			}
		}
		return -1;
	}
	/**
	 * Turns a picker index into the gender code: 1 gives "m", 2 gives "f", and 0 or any other
	 * index, including -1, gives a single space. For example "Female" gives index 2, then "f".
	 */
	private String getGenderPickDataID(int sd){
		String value ="";
		switch(sd){
		case(0):
			value = " ";
			break;
		case(1):
			value = "m";
			break;			
		case(2):
			value = "f";
			break;
		default:
			value = " ";
			break;
		}
		return value;
	}
	
	
	private String getCountryDisplay(String c,String language){
		String s="";
		if(c.equals("United Kingdom")){
			s= language.equals("en")?"United Kingdom":language.equals("sc")?"英国":"英國";
		}else if(c.equals("中国")){
			s= language.equals("en")?"China":language.equals("sc")?"中国":"中國";
		}else if(c.equals("香港")){
			s= language.equals("en")?"Hong Kong":language.equals("sc")?"香港":"香港";
		}else if(c.equals("澳門")){
			s= language.equals("en")?"Macao":language.equals("sc")?"澳门":"澳門";
		}else if(c.equals("日本")){
			s= language.equals("en")?"Japan":language.equals("sc")?"日本":"日本";
		}else if(c.equals("泰國")){
			s= language.equals("en")?"Thailand":language.equals("sc")?"泰國":"泰国";
		}else if(c.equals("United States of America")){
			s= language.equals("en")?"United States of America":language.equals("sc")?"美国":"美國";
		}else if(c.equals("Malaysia")){
			s= language.equals("en")?"Malaysia":language.equals("sc")?"马来西亚":"馬來西亞";
		}else if(c.equals("Indonesia")){
			s= language.equals("en")?"Indonesia":language.equals("sc")?"印尼":"印尼";
		}else if(c.equals("Vietnam")){
			s= language.equals("en")?"Vietnam":language.equals("sc")?"越南":"越南";
		}else if(c.equals("Taiwan")){
			s= language.equals("en")?"Taiwan":language.equals("sc")?"台湾":"台灣";
		}else if(c.equals("Singapore")){
			s= language.equals("en")?"Singapore":language.equals("sc")?"新加坡":"新加坡";
		}else if(c.equals("Australia")){
			s= language.equals("en")?"Australia":language.equals("sc")?"澳洲":"澳洲";
		}else if(c.equals("EUR")){
			s= language.equals("en")?"EUR":language.equals("sc")?"欧联":"歐聯";
		}else if(c.equals("Canada")){
			s= language.equals("en")?"Canada":language.equals("sc")?"加拿大":"加拿大";
		}
		return s;
	}
	/**
	 * Builds the 17 country labels for the current language and rebuilds countryIDSet alongside;
	 * this order must agree with the switch in getCountryPickDataID.
	 */
	private String[] setCountryPickData(){
		String[] values=new String[17];
	
		String language = ((DayDayCook)context.getApplicationContext()).get_global_language();
		countryIDSet = new ArrayList<Integer>();
		
		// The blank entry pairs with id 0 and is the fallback for unknown ids.
		values[0] =" ";
		countryIDSet.add(0, 0);
		values[1] =language.equals("en")?"United Kingdom":language.equals("sc")?"英国":"英國";
		countryIDSet.add(1, 90);
		values[2] =language.equals("en")?"China":language.equals("sc")?"中国":"中國";
		countryIDSet.add(2, 91);
		values[3] =language.equals("en")?"Hong Kong":language.equals("sc")?"香港":"香港";
		countryIDSet.add(3, 92);
		values[4] =language.equals("en")?"Macao":language.equals("sc")?"澳门":"澳門";
		countryIDSet.add(4, 98);
		values[5] =language.equals("en")?"Japan":language.equals("sc")?"日本":"日本";
		countryIDSet.add(5, 99);
		values[6] =language.equals("en")?"Thailand":language.equals("sc")?"泰国":"泰國";
		countryIDSet.add(6, 100);
		values[7] =language.equals("en")?"Korea":language.equals("sc")?"韩国":"韓國";
		countryIDSet.add(7, 102);
		values[8] =language.equals("en")?"United States of America":language.equals("sc")?"美国":"美國";
		countryIDSet.add(8, 103);
		values[9] =language.equals("en")?"Malaysia":language.equals("sc")?"马来西亚":"馬來西亞";
		countryIDSet.add(9, 104);
		values[10] =language.equals("en")?"Indonesia":language.equals("sc")?"印尼":"印尼";
		countryIDSet.add(10, 105);
		values[11] =language.equals("en")?"Vietnam":language.equals("sc")?"越南":"越南";	
		countryIDSet.add(11, 106);
		values[12] =language.equals("en")?"Taiwan":language.equals("sc")?"台湾":"台灣";
		countryIDSet.add(12, 107);
		values[13] =language.equals("en")?"Singapore":language.equals("sc")?"新加坡":"新加坡";
		countryIDSet.add(13, 108);
		values[14] =language.equals("en")?"Australia":language.equals("sc")?"澳洲":"澳洲";
		countryIDSet.add(14, 109);
		values[15] =language.equals("en")?"EUR":language.equals("sc")?"欧联":"歐聯";
		countryIDSet.add(15, 113);
		values[16] =language.equals("en")?"Canada":language.equals("sc")?"加拿大":"加拿大";
		countryIDSet.add(16, 121);
		
		return values;
	}
	/**
	 * Rebuilds the label list in the current language, so the value must be a label in that same
	 * language; returns -1 when nothing matches.
	 */
	private int returnCountryIndex(String c){
		try{
			String[] countrySet =setCountryPickData();
			for (int i=0;i<countrySet.length;i++){
				if(countrySet[i].equals(c)){
					return i;
				}
			}	
		}catch(Exception e){
			Log.w("returnCountryIndex error",e.toString());
		}
		return -1;
	}
	/**
	 * Mirrors the ids in countryIDSet by index; any index outside 0..16, such as -1 from a failed
	 * lookup, yields "-1", which returnParam skips.
	 */
	private String getCountryPickDataID(int sd){
		String value ="";
		switch(sd){
		case(0):
			value = String.valueOf(0);
			break;
		case(1):
			value = String.valueOf(90);
			break;			
		case(2):
			value = String.valueOf(91);
			break;
		case(3):
			value = String.valueOf(92);
			break;
		case(4):
			value = String.valueOf(98);
			break;	
		case(5):
			value = String.valueOf(99);
			break;	
		case(6):
			value = String.valueOf(100);
			break;	
		case(7):
			value = String.valueOf(102);
			break;	
		case(8):
			value = String.valueOf(103);
			break;	
		case(9):
			value = String.valueOf(104);
			break;	
		case(10):
			value = String.valueOf(105);
			break;	
		case(11):
			value = String.valueOf(106);
			break;	
		case(12):
			value = String.valueOf(107);
			break;	
		case(13):
			value = String.valueOf(108);
			break;	
		case(14):
			value = String.valueOf(109);
			break;	
		case(15):
			value = String.valueOf(113);
			break;	
		case(16):
			value = String.valueOf(121);
			break;	
		default:
			value = String.valueOf(-1);
			break;
		}
		return value;
	}
	

	
	/**
	 * Index 0 is two spaces meaning "not set"; the labels are sent as-is, since returnParam has no
	 * special branch for income.
	 */
	private String[] setIncomePickData(){
		String[] values={"  ","5000-","5001-8000","8001-10000","10001-15000","15001-20000","20000+"};
		return values;
	}	
	private String getIncomePickDataID(int sd){
		String[] values={"  ","5000-","5001-8000","8001-10000","10001-15000","15001-20000","20000+"};
		return values[sd];		
	}
	
	/**
	 * "3+" covers every count above three, matching what reparseChildrenNumber produces.
	 */
	private String[] setChildrenPickData(){
		String[] values={"0","1","2","3", "3+"};
		return values;
	}
	private int returnChildrenIndex(String c){
		try{
			String[] childSet =setChildrenPickData();
			for (int i=0;i<childSet.length;i++){
				Log.w("countrySet[i]",childSet[i]);
				if(childSet[i].equals(c)){
					return i;
				}
			}	
		}catch(Exception e){
			Log.w("returnCountryIndex error",e.toString());
		}
		return -1;
	}
	private String getChildrenPickDataID(int sd){
		String[] values={"0","1","2","3","3+"};
		return values[sd];
	}
	

	
	
	// ********************************************************
	// Row views shown in the list
	
	private class profileRow extends LinearLayout{
		private CircularImageView imageView;
		private TextView textView;
		
		/**
		 * Places a square container, one quarter of the screen width on a side with padding of a
		 * thirtieth, holding the circular avatar, next to a label. The image starts loading at
		 * once from imagePath.
		 */
		public profileRow(Context context, String imagePath){
			super(context);
			win_size_getter wsg =new win_size_getter(context);
			DayDayCook ddc = (DayDayCook)context.getApplicationContext();
			int padMeasurement = wsg.get_screen_width()/30;
			
			this.setOrientation(HORIZONTAL);
			this.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			
			RelativeLayout imageContainer = new RelativeLayout(context);
			imageContainer.setLayoutParams(new LinearLayout.LayoutParams(wsg.get_screen_width()/4, wsg.get_screen_width()/4));
			imageContainer.setPadding(padMeasurement, padMeasurement, padMeasurement, padMeasurement);
			
				imageView = new CircularImageView(context);
				RelativeLayout.LayoutParams imageView_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				imageView_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				imageView.setLayoutParams(imageView_LayoutParams);
				imageView.setBorderColor(Color.WHITE);
				imageView.setBorderWidth(1);
				imageView.addShadow();
				
				imageContainer.addView(imageView);
				
				// Display options come from the application's avatar settings, the same ones
				// setImagePath reuses.
				ImageLoader.getInstance().displayImage(imagePath, imageView, ddc.get_avatar_display(), new SimpleImageLoadingListener());
				
			textView = new TextView(context);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// English text only for "en"; every other language gets the one Chinese label.
			textView.setText((ddc.get_global_language().equals("en") ? "Edit profile pic" : "更改頭像"));
			textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			textView.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
			textView.setGravity(Gravity.BOTTOM | Gravity.START);
			textView.setPadding(padMeasurement, padMeasurement, padMeasurement, padMeasurement);
			
			this.addView(imageContainer);
			this.addView(textView);
		}
		/**
		 * Reloads the avatar into the same view, so the row updates in place without being
		 * rebuilt.
		 */
		public void setImagePath(String imagePath){
			ImageLoader.getInstance().displayImage(imagePath, imageView, ddc.get_avatar_display(), new SimpleImageLoadingListener());
		}
	}
	
	/**
	 * Label and text field share a weight sum of 14, 5 to the label and 9 to the field; the
	 * trailing image has zero weight and stays invisible.
	 */
	private class mDataEntryBox extends LinearLayout{

	/**
	 * Request key for this row; an empty key means the row never contributes to returnParam.
	 */
	private String param;
	private TextView textView;
	private EditText editText;
	private ImageView imageView;

	public mDataEntryBox(Context context, String param, String title, String Hint, String preSetValue,boolean editable){
		super(context);
		this.param=param;
		
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(HORIZONTAL);
		this.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setWeightSum(14);
		this.setPadding(10,10,10,10);
		
		// textView
		textView = new TextView(context);
		LinearLayout.LayoutParams textView_LayoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		textView_LayoutParams.weight=5;
		textView_LayoutParams.gravity=Gravity.CENTER_VERTICAL|Gravity.START;
		textView.setLayoutParams(textView_LayoutParams);
		textView.setText(title);
		textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		textView.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
		
		// editText
		editText= new EditText(context);
		LinearLayout.LayoutParams editText_LayoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		editText_LayoutParams.weight=9;
		
		editText.setLayoutParams(editText_LayoutParams);
		// The hint is wrapped in small-text markup so it renders smaller than typed text.
		editText.setHint(Html.fromHtml("<small>"+Hint+"</small>"));
		editText.setBackgroundResource(R.drawable.prifile_edit_text_stype);
		editText.setTextAppearance(context, android.R.style.TextAppearance_Small);
		editText.setTextSize(ddc.getFontSize());
		editText.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
		// Disabled rows still show their preset value but cannot be edited.
		editText.setEnabled(editable);
		editText.setSingleLine(true);
		
		// Any key containing "password", which includes both "new_password" and "repassword", gets
		// a password input type and masks each character with '*'.
		if(param.toLowerCase().contains("password")){
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTransformationMethod(new MyPasswordTransformationMethod());
		}
		
		if(preSetValue!=null){
			editText.setText(preSetValue);
		}
		imageView = new ImageView(context);
		LinearLayout.LayoutParams imageView_LayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		imageView_LayoutParams.weight=0;
		imageView.setLayoutParams(imageView_LayoutParams);
		imageView.setVisibility(View.INVISIBLE);
		
		this.addView(textView);
		this.addView(editText);
		this.addView(imageView);
	}
	/**
	 * Returns "key=text", such as "nickname=Ann", or "" when either the key or the typed text is
	 * empty.
	 */
	public String getParam(){
		String temp = editText.getText().toString();
		if(param!=null && !param.equals("") && temp!=null && !temp.equals("")){
			return (param+"="+editText.getText().toString());			
		}else{
			return "";
		}
		
	}
	}
	
	/**
	 * year, month and day always hold a date with a 1-based month, since constructPicker sets them
	 * even when parsing fails, so getParam never returns an empty result.
	 */
	private class mDatePickerBox extends LinearLayout{
	private Context context;
	private TextView textView;
	private TextView textViewTag;
	private DatePickerDialog alertDialog;
	private DayDayCook ddc; 
	/**
	 * Text of the chosen date as a Date; stays null until the user picks one.
	 */
	private String mValue;
	private int year,month,day;
	
	public mDatePickerBox(final Context context,String title, String year, String month, String day){
		super(context);
		this.setBackgroundColor(Color.WHITE);
		this.context = context;
		ddc=((DayDayCook)context.getApplicationContext());
		
		this.setOrientation(HORIZONTAL);
		this.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setWeightSum(14);
		this.setPadding(10,10,10,10);
		
		// textViewTag
		textViewTag = new TextView(context);
		LinearLayout.LayoutParams textViewTag_LayoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		textViewTag_LayoutParams.weight=5;
		textViewTag.setLayoutParams(textViewTag_LayoutParams);
		textViewTag.setText(title);
		textViewTag.setTextAppearance(context, android.R.style.TextAppearance_Small);
		textViewTag.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
		textViewTag.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
		
		// textView
		textView = new TextView(context);
		LinearLayout.LayoutParams textView_LayoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		textView_LayoutParams.weight=9;
		textView.setLayoutParams(textView_LayoutParams);
		textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		textView.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);

		this.addView(textViewTag);
		this.addView(textView);
		
		// falls back to today's date when the stored date can't be parsed
		try{
			// The month string is 1-based and the dialog expects 0-based, hence the -1. For
			// "1990", "5", "3" the dialog opens on month index 4, day 3, and the label reads
			// "1990-5-3".
			constructPicker(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
			textView.setText(year+"-"+month+"-"+day);
		}catch(Exception e){
			Log.e("mDatePickerBox integer parse int error",e.toString());
			// After a failure the label stays empty, but the fields hold today's date, so today's
			// date is what gets sent unless the user picks another.
			constructPicker(-1,-1,-1);
		}
		
		// The whole row opens the dialog that constructPicker built, so that dialog must exist
		// before any click.
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.show();
			}
		});
		
		
	

	}
	/**
	 * Negative arguments are replaced part by part with today's year, 0-based month or day, then
	 * the dialog opens on the result.
	 */
	private void constructPicker(int dateYear,int dateMouth,int dateDay){    	
		Calendar c = Calendar.getInstance();
		if(dateYear<0){dateYear = c.get(Calendar.YEAR);}
		if(dateMouth<0){dateMouth = c.get(Calendar.MONTH);}
		if(dateDay<0){dateDay = c.get(Calendar.DATE);}
		
		// A picked date updates the fields and shows a zero-padded label, so year 2001,
		// monthOfYear 0, day 7 shows "2001 - 01 - 07".
		alertDialog= new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
	
			public void onDateSet(DatePicker view, int year,	int monthOfYear, int dayOfMonth) {
				GregorianCalendar gdate = new GregorianCalendar(year,monthOfYear,dayOfMonth);
				mValue = gdate.getTime().toString();
	
				mDatePickerBox.this.year=year;
				mDatePickerBox.this.month= (monthOfYear+1);
				mDatePickerBox.this.day=dayOfMonth;
				
				textView.setText((String.valueOf(year)).concat(" - ").concat((monthOfYear+1)<10 ? "0".concat(String.valueOf(monthOfYear+1)) : String.valueOf(monthOfYear+1)).concat(" - ").concat((dayOfMonth)<10 ? "0".concat(String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth)));
			}
		},
		dateYear,dateMouth,dateDay);
	
		// With cancel disabled, the dialog closes only through its own buttons.
		alertDialog.setCancelable(false);
		// Stores month + 1 so the field keeps the same 1-based month that onDateSet stores.
		this.year = dateYear;
		this.month = dateMouth+1;
		this.day = dateDay;
	}
	public String getmValue(){
		return mValue;
	}
	/**
	 * Gives e.g. "year=1990&month=5&day=3", with no leading "&" and no encoding; returnParam adds
	 * the "&".
	 */
	public String getParam(){
		return "year=".concat(String.valueOf(year)) + "&month=".concat(String.valueOf(month)) +  "&day=".concat(String.valueOf(day));
	}
}
	
	private class mDataPickerBox extends LinearLayout{
	private Context context;
	private String param;
	private TextView textView;
	private TextView textViewTag;
	private AlertDialog alertDialog;
	private NumberPicker numberPicker;
	private DayDayCook ddc; 
	/**
	 * text_of_confirm is set before constructPicker because it labels the dialog's confirm button.
	 */
	private String mValue, text_of_confirm;
	
	public mDataPickerBox(final Context context, String param, String title, final String[] pickerData, String preSetData){
		super(context);
		this.setBackgroundColor(Color.WHITE);
		this.context = context;
		this.param = param;
		ddc=((DayDayCook)context.getApplicationContext());
		
		if(ddc.get_global_language().equals("en")){
			text_of_confirm = "Confirm";
		}else if(ddc.get_global_language().equals("sc")){
			text_of_confirm = "确认";
		}else{
			text_of_confirm = "確認";
		}
		
		this.setOrientation(HORIZONTAL);
		this.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setWeightSum(14);
		this.setPadding(10,10,10,10);
		
		// textViewTag
		textViewTag = new TextView(context);
		LinearLayout.LayoutParams textViewTag_LayoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		textViewTag_LayoutParams.weight=5;
		textViewTag.setLayoutParams(textViewTag_LayoutParams);
		textViewTag.setText(title);
		textViewTag.setTextAppearance(context, android.R.style.TextAppearance_Small);
		textViewTag.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
		textViewTag.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
			
		// textView
		textView = new TextView(context);
		LinearLayout.LayoutParams textView_LayoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		textView_LayoutParams.weight=9;
		textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		textView.setTypeface(ddc.getTypeface("ProximaNova-Semibold_0"));
		textView.setLayoutParams(textView_LayoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
		
		this.addView(textViewTag);
		this.addView(textView);
		
		// setValue moves numberPicker, so constructPicker must create it first.
		constructPicker(pickerData);
		setValue(pickerData,preSetData);
		
		this.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.show();
				}
		});
	}
	
	/**
	 * Only the first exact match sets the picker position and the label; with no match the label
	 * stays empty and getParam returns "".
	 */
	private void setValue(String[] pd,String preSetData){
		for(int i=0; i< pd.length;i++){
			if(pd[i].equals(preSetData)){
				this.numberPicker.setValue(i);
				textView.setText(preSetData);
				break;
			}
		}
	}
	/**
	 * The picker range is 0..length-1 with the labels shown in place of numbers. Each scroll
	 * updates the label at once and confirm only dismisses, so the last scrolled value is kept
	 * however the dialog closes.
	 */
	private void constructPicker(final String[] pickerData){
		this.numberPicker = new NumberPicker(this.context);
		
		numberPicker.setMaxValue(pickerData.length-1);
		numberPicker.setMinValue(0);
		numberPicker.setDisplayedValues(pickerData);
		
		numberPicker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
		
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					mValue = pickerData[newVal];
					textView.setText(pickerData[newVal]);
				}
		});
		
		numberPicker.setGravity(Gravity.CENTER);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(numberPicker);
		builder.setPositiveButton( text_of_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}							
		});
		alertDialog = builder.create();	
	}
	public String getmValue(){
		return mValue;
	}
	/**
	 * Reads the shown label, not mValue, so a preset value is sent even if the picker is never
	 * touched, e.g. "monthly_income=5001-8000".
	 */
	public String getParam(){
		String temp = textView.getText().toString();
		if(param!=null && !param.equals("") && temp!=null && !temp.equals("")){
			return (param+"="+textView.getText().toString());	
		}else{
			return "";
		}
	}
}
	
	private class buttonLay extends RelativeLayout{
	private Button button;
	
	public buttonLay(Context context, String buttonText){
		super(context);
		
		// Padding is a twentieth of the screen width on every side, from the outer view's wsg.
		int p = wsg.get_screen_width()/20;
		
		this.setPadding(p,p,p,p);
		
		button = new Button(context);
		button.setText(buttonText);
		button.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams button_LayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		button_LayoutParams.addRule(RelativeLayout.END_OF);
		button.setLayoutParams(button_LayoutParams);
		button.setBackgroundResource(R.drawable.account_brown_button);
		
		this.addView(button);
	}
	
	/**
	 * Sends clicks to the inner button, so only the button, not the padding around it, triggers
	 * the listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener){
		this.button.setOnClickListener(onClickListener);
	}
	}
	
	/**
	 * Keeps the row views themselves and returns the same instance every time, so typed text and
	 * picked values survive scrolling.
	 */
	public class profileViewAdaptor extends BaseAdapter{
	private ArrayList<View> viewHolder = new ArrayList<View>();
	private Context context;
	
	public profileViewAdaptor(Context context){
		this.context = context;
	}
	/**
	 * Each add notifies the list so it re-counts its rows.
	 */
	public void addViewData(View view){
		this.viewHolder.add(view);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return viewHolder.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		win_size_getter wsg = new win_size_getter(context);
		
		View view = this.viewHolder.get(position);
		if(view instanceof profileRow){
			view.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			// The avatar row forwards taps to the host listener, checked at tap time so it can be
			// set after the view is built.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onImageRowPressedListener != null){
						onImageRowPressedListener.onImageRowPressed();
					}
				}
			});
		}else if(view instanceof buttonLay){
			view.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			// All other rows, such as entry boxes, pickers and the date box, are one tenth of the
			// screen width tall.
			view.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, wsg.get_screen_width()/10));
		}
		return view;
	}
	
	/**
	 * Builds the pairs in row order, each with a leading "&", e.g.
	 * "&nickname=Ann&gender=f&year=1990&month=5&day=3&country=92". A row that throws is logged and
	 * left out while the loop continues.
	 */
	public String returnParam(){
		String paramSet = "";
		for(View view : this.viewHolder){
			try{
				if(view instanceof mDataEntryBox){
					String temp =((mDataEntryBox)view).getParam();
					// The split limit of 2 keeps any later "=" in the value, so "nickname=a=b"
					// gives the value "a=b".
					String[] combination = temp.split("=", 2);
					if(combination.length==2 && !temp.equals("")){ // without = sign , should not execute
						String param = combination[0];
						String value = combination[1];
						if(param.toLowerCase().contains("password")){
							// Password values go through MD5_generator.getMD5 before URL-encoding;
							// plain text never enters the string.
							paramSet = paramSet + "&".concat(param).concat("=").concat(URLEncoder.encode(MD5_generator.getMD5(value), "UTF-8"));
						}else{
							paramSet = paramSet + "&".concat(param).concat("=").concat(URLEncoder.encode(value, "UTF-8"));
						}
					}
				}else if(view instanceof mDataPickerBox){
					String temp =((mDataPickerBox)view).getParam();
					String[] combination = temp.split("=", 2);
					if(combination.length==2 && !temp.equals("")){ // without = sign , should not execute
						String param = combination[0];
						String value = combination[1];
						// The key becomes "country" and the label is mapped to its id, so "Hong
						// Kong" gives index 3, then "92". The blank entry gives "0", and an
						// unmatched label gives "-1", which is skipped.
						if(param.toLowerCase().contains("country")){
							if(!getCountryPickDataID(returnCountryIndex(value)).equals("-1")){// skip unknown countries
								paramSet = paramSet + "&".concat("country").concat("=").concat(URLEncoder.encode(getCountryPickDataID(returnCountryIndex(value)), "UTF-8"));								
							}
						}else if(param.toLowerCase().contains("gender")){
							// "Male" gives "m"; the blank entry gives a single space, which
							// URLEncoder writes as "+".
							String genderID = getGenderPickDataID(returnGenderIndex(value));
							if(!genderID.equals("")){			
								paramSet = paramSet + "&".concat(param).concat("=").concat(URLEncoder.encode(genderID, "UTF-8"));								
							}
						}else if(param.toLowerCase().contains("children_num")){
							// The label itself is sent, so "3+" is encoded as "3%2B".
							String childID = value;
							if(!childID.equals("")){			
								paramSet = paramSet + "&".concat(param).concat("=").concat(URLEncoder.encode(childID, "UTF-8"));								
							}
						}else{
							// Any other picker, here monthly income, sends its shown label.
							paramSet = paramSet + "&".concat(param).concat("=").concat(URLEncoder.encode(value, "UTF-8"));
						}
					}
		
				}else if(view instanceof mDatePickerBox){
					// The date row is always appended, since its getParam is never empty.
					paramSet = paramSet +  "&".concat(((mDatePickerBox)view).getParam());
				}
			}catch(UnsupportedEncodingException ueex){
				Log.w("returnParam error",ueex.toString());
			}catch(Exception ex){
				Log.w("returnParam error",ex.toString());
			}
			
			
		}	
		return paramSet;
	}
	}
	
	
	
	
	// Masks every character of a password with '*'
	public class MyPasswordTransformationMethod extends PasswordTransformationMethod {
	    @Override
	    public CharSequence getTransformation(CharSequence source, View view) {
	        // Each call wraps the current text in a new masking sequence.
	        return new PasswordCharSequence(source);
	    }
	    private class PasswordCharSequence implements CharSequence {
	        private CharSequence mSource;
	        public PasswordCharSequence(CharSequence source) {
	            mSource = source; // Store char sequence
	        }
	        public char charAt(int index) {
	            return '*'; // This is the important part
	        }
	        public int length() {
	            return mSource.length(); // Return default
	        }
	        public CharSequence subSequence(int start, int end) {
	            return mSource.subSequence(start, end); // Return default
	        }
	    }
	}
	

	

	

	public void setOnImageRowPressedListener(OnImageRowPressedListener listener){
		this.onImageRowPressedListener = listener;
	}
	public void setOnSavePressedListener(OnSavePressedListener listener){
		this.onSavePressedListener = listener;
	}
	
	public interface OnImageRowPressedListener{
		public void onImageRowPressed();
	}
	/**
	 * params holds the string from returnParam, starting with "&" when any field is present.
	 */
	public interface OnSavePressedListener{
		public void onSavePressed(String params);
	}
	
	// Get Profile
	private void getProfile(){
		//exec api to get detail first before generting the whole view
		APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
		// Registers this view as the manager's communicator.
		apiRequest_manager.setCommunicator(this);
		
		try{	
			// String.concat throws on a null argument, so any missing user value jumps to the
			// catch below and leaves every profile field at its default.
			String request =  "http://cn1.example/api/v/.json?target=edit_profile" 
				+ "&user_id=".concat(this.ddc.get_userID())
				+ "&password=".concat(this.ddc.get_password())
				+ "&os=".concat(this.ddc.get_app_os())
				+ "&language=".concat(this.ddc.get_global_language())
				+ "&loading=true"
				+ "&app_version=".concat(this.ddc.get_app_version());
	
			// Blocks on get() until the response arrives, so the constructor waits for the network
			// call.
			Map<String, Object> returnObj = apiRequest_manager.execute("GET", request).get();
			
			Map<String,Object> apiResponse= 	((Map<String,Object>)((Map<String,Object>)returnObj).get("data")) ;
			

			// Only nickname maps a missing value to ""; the other fields use String.valueOf, which
			// turns a missing key into the text "null".
			nickname=String.valueOf(  apiResponse.get("nickname")==null?(""):(apiResponse.get("nickname"))   );
			// If the birthday map is missing, the exception jumps to the catch, leaving this and
			// every later field unset.
			birthdayYear=String.valueOf(  ((Map)apiResponse.get("birthday")).get("year")  );
			birthdayMouth=String.valueOf(  ((Map)apiResponse.get("birthday")).get("month")  );
			birthdayDay=String.valueOf(  ((Map)apiResponse.get("birthday")).get("day")  );
			marital=String.valueOf(  apiResponse.get("marital")  );
			email=String.valueOf(  apiResponse.get("email")  );
			// The code matches "m" or "f" in any case and stores the localized label from
			// setGenderPickData so the picker can match it; any other value stores "".
			if(String.valueOf(  apiResponse.get("gender")  ).toLowerCase().equals("m")){
				gender = ((DayDayCook)context.getApplicationContext()).get_global_language().equals("en")?"Male":"男性";
			}else if(String.valueOf(  apiResponse.get("gender")  ).toLowerCase().equals("f")){
				gender = ((DayDayCook)context.getApplicationContext()).get_global_language().equals("en")?"Female":"女性";
			}else{
				gender = "";
			}
			try{
				// A missing or non-numeric id gives "null" or other text that fails to parse and
				// is stored as 0, the blank country entry.
				country_id=Integer.parseInt(String.valueOf(  apiResponse.get("country_id")  ));
			}catch(NumberFormatException nfe){
				country_id = 0;
			}
			country_name = String.valueOf(  apiResponse.get("country_name")  );
			monthly_income = String.valueOf(  apiResponse.get("monthly_income")  );
			address = String.valueOf(  ((Map)apiResponse.get("address")).get("address1")  );
			profile_pic =String.valueOf(   apiResponse.get("profile_pic")   );
			error_message =String.valueOf(  apiResponse.get("error_message") );
			
			// Normalized so the value matches one of the children picker labels.
			children_num = reparseChildrenNumber(String.valueOf(  apiResponse.get("children_num") ));
			
			debug_2();
		}catch(Exception e){
			Log.e("getProfile API error ",e.toString());
		}
		
	}
	/**
	 * Numbers above 3 become "3+", zero or negative become "0", and 1..3 stay as-is. A non-number
	 * stays "3+" only if it already was, so "null" becomes "0".
	 */
	private String reparseChildrenNumber(String childNum){
		try{
			if(Integer.parseInt(childNum)>3){
				childNum = "3+";
			}else if(Integer.parseInt(childNum)<=0){
				childNum = "0";
			}	 
		}catch(Exception e){
			if(childNum.equals("3+")){
				childNum = "3+";
			}else{
				childNum = "0";
			}
		}
		
		return childNum;
	}
	/**
	 * Logs each loaded profile field under its own tag.
	 */
	private void debug_2(){
		Log.w("nickname",nickname);
		Log.w("birthdayYear",birthdayYear);
		Log.w("birthdayMouth",birthdayMouth);
		Log.w("birthdayDay",birthdayDay);
		Log.w("marital",marital);
		Log.w("gender",gender);
		Log.w("country_id",String.valueOf(country_id));
		Log.w("country_name",country_name);
		Log.w("monthly_income",monthly_income);
		Log.w("children_num",children_num);
		Log.w("address",address);
		Log.w("profile_pic",profile_pic);
		Log.w("error_message",error_message);
	}
	
}
