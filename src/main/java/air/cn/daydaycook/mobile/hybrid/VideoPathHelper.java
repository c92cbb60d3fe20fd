/*
 * Extracts a provider's video id from a video page URL. The rule is picked by the first of youku,
 * tudou or youtube found in the lower-cased path. Unmatched paths, and any exception (logged
 * together with the path), give an empty string.
 */
package air.cn.daydaycook.mobile.hybrid;

import android.util.Log;

import java.util.ArrayList;

public class VideoPathHelper {
	
	public static String GetIFrameSrcCode(String Path){
		String Code="";
		try{
			if (Path.toLowerCase().contains("youku")){
				Code = GetYoukuSrcCode(Path);
			}
			else if (Path.toLowerCase().contains("tudou")){
				Code = GetTudouSrcCode(Path);
			}
			else if (Path.toLowerCase().contains("youtube")){
				Code = GetYoutubeSrcCode(Path);
			}
		}catch (Exception e){
			Log.w("VideoPathHelper",Path);
		}
		return Code;
	}
	
	private static String GetYoukuSrcCode(String Path){
		// e.g. http://v.youku.com/v_show/id_XMTEzODY4MDQxMg==.html
		String[] split_path = Path.split("/");
		if (split_path.length>=5){
			// Takes the fifth '/'-separated segment and keeps its characters 3 to 15, dropping the
			// leading id_. A shorter segment throws, and GetIFrameSrcCode catches it.
			return split_path[4].substring(3,16);
		}else{
			return "";
		}
	}
	
	private static String GetTudouSrcCode(String Path){
		String[] split_path = Path.split("/");
		if (split_path.length>=6){
			return split_path[5];
		}else{
			return "";
		}
	}
	
	private static String GetYoutubeSrcCode(String Path){
		ArrayList<String> list=new ArrayList<String>();
		String code="";
		// Keeps the text after the last '=' and then its last '/' segment. Both .../watch?v=abc
		// and .../embed/abc give abc.
		String[] split_path_by_equal = Path.split("=");
		String[] split_path_by_slash = split_path_by_equal[split_path_by_equal.length-1].split("/");
		code= split_path_by_slash[split_path_by_slash.length-1];
		return code;
	}
	

}
