/*
 * Builds the share page URL for one item from its content type, language code and content id.
 */
package air.cn.daydaycook.mobile.weixin_community;

public class ShareInfoHelper 
{

	public static String GetSharePath(String ContentType, String ContentLanguage, String ContentId)
	{
		String PathString = "http://share.example/";
		String ContentTypeString = "";
		String PathLanguageString = ContentLanguage;
		String ContentIdString = ContentId;
		
		String ContentTypeStringLowerCase = ContentType.toLowerCase();
		
		// Tests run in this order on the lower-cased type, so the first match wins: "premium" and
		// any unmatched type leave the segment empty. For example, ("Recipe", "en", "42") gives
		// base + "recipe/en/details/42/index.html", while ("Premium", "en", "42") gives base +
		// "/en/details/42/index.html". A null ContentType throws at toLowerCase above.
		if (ContentTypeStringLowerCase.contains("premium"))
		{
		     // It's Premium 
			 ContentTypeString = "";
		}
		else if (ContentTypeStringLowerCase.contains("gallery"))
		{
			// It's Gallery
			 ContentTypeString = "gallery";
		}
		else if (ContentTypeStringLowerCase.contains("recipe"))
		{
			// It's Recipe
			ContentTypeString = "recipe";
		}
		else if (ContentTypeStringLowerCase.contains("video"))
		{
		     // It's Video 
			 ContentTypeString = "video";
		}
		
		PathString = PathString + ContentTypeString + "/" + PathLanguageString + "/" + "details" + "/" + ContentIdString + "/" + "index.html";
		
		return PathString;
	}
	
}
