/*
 * Holds the link, image path, title, subtitle and description that a share screen shows and sends.
 * It is Serializable so it can travel as an Intent extra. Each field starts with a built-in
 * default, and the constructor replaces a default only when the matching argument is non-empty.
 * The getters return the stored values, and nothing changes them after construction.
 */
package air.cn.daydaycook.mobile.weixin_community;

import java.io.Serializable;

public class ShareInformation implements Serializable
{

	private String ImagePathToShare = "http://shop.example/images/logo.png";
	private String TitleToShare = "KitchenHub 廚房匯";
	private String SubtitleToShare = "KitchenHub 廚房匯";
	private String DescriptionToShare = "廚房匯致力鼓勵新一代享受入廚之樂，我們提供數碼及傳統出版途徑，並透過高質素的簡易食譜，與讀者分享傳統及新派中菜及亞洲菜菜譜。\n KitchenHub aims to inspire a young generation to cook and enjoy both traditional and modern Asian recipes through a variety of a distribution channels including digital and traditional publishing with high quality and easy-to-follow recipes.";
	private String LinkToShare = "http://share.example/";
	
	public ShareInformation(String LinkToShare, String ImagePathToShare, String TitleToShare, String SubtitleToShare, String DescriptionToShare)
	{
		// An empty argument keeps the default; for example, passing "" as the title leaves the
		// built-in title in place. A null argument throws NullPointerException from isEmpty, so
		// callers must pass "" rather than null.
		if (!LinkToShare.isEmpty()) this.LinkToShare = LinkToShare;
		if (!ImagePathToShare.isEmpty()) this.ImagePathToShare = ImagePathToShare;
		if (!TitleToShare.isEmpty()) this.TitleToShare = TitleToShare;
		if (!SubtitleToShare.isEmpty()) this.SubtitleToShare = SubtitleToShare;
		if (!DescriptionToShare.isEmpty()) this.DescriptionToShare = DescriptionToShare;
	}
	
	public String getDescriptionToShare() 
	{
		return DescriptionToShare;
	}
	
	public String getImagePathToShare() 
	{
		return ImagePathToShare;
	}
	
	public String getLinkToShare() 
	{
		return LinkToShare;
	}

	public String getTitleToShare() 
	{
		return TitleToShare;
	}
	
	public String getSubtitleToShare() 
	{
		return SubtitleToShare;
	}
	
}
