package air.cn.daydaycook.mobile.Video_Handle;

import android.util.Log;

public class VideoPathHelper {
	
	/**
	 * Picks the embed URL by host keyword, checking youku first, then tudou, then youtube. Returns
	 * "" for unknown hosts, a null path or any parse failure.
	 */
	public static String GetIFrameSrcPath(String Path){
		String str = "";
		try{
			if (Path.toLowerCase().contains("youku")){
				str = GetYoukuSrcPath(Path);
			}
			else if (Path.toLowerCase().contains("tudou")){
				str = GetTudouSrcPath(Path);
			}
			else if (Path.toLowerCase().contains("youtube")){
				str = GetYoutubeSrcPath(Path);
			}
		} catch(Exception ex){
			Log.e("VideoPathHelper => GetSrcPath ("+Path+")", ex.toString());
			str = "";
		}
		return str;
	}
	
	private static String GetYoukuSrcPath(String Path){
		String[] split = Path.split("/");
		// Takes characters 3 to 15 of the fifth slash segment. A shorter segment throws, and the
		// caller turns that into "".
		String SrcCode = split.length >= 5 ? split[4].substring(3, 16) : "";
		return SrcCode.equals("") ? "" : "http://player.youku.com/embed/" + SrcCode;
	}
	
	private static String GetTudouSrcPath(String Path){
		String[] split = Path.split("/");
		if (split.length < 6)
			return "";
		String SrcCode = split[5];
		return "http://www.tudou.com/programs/view/html5embed.action?type=0&code="+SrcCode+"&lcode=&resourceId=0_06_05_99";
	}
	
	private static String GetYoutubeSrcPath(String Path){
		String[] split = Path.split("[?&]v=");
		if (split.length < 2)
			split = Path.split("=");
		// Uses the value of the "v" parameter, or else whatever follows the last '=', cut at the
		// next '&' or '#'. A URL without '=' yields the whole path up to any '&' or '#'.
		String SrcCode = split[split.length - 1].split("[&#]")[0];
		
		return "https://www.youtube.com/embed/" + SrcCode;
	}

}
