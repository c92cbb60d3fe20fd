/*
 * Serializable holder for four share strings (link, image path, title and description) that the
 * constructor sets once and the getters only read afterwards.
 */
package air.cn.daydaycook.mobile.WBActivity;

import java.io.Serializable;

public class WBShareData implements Serializable {
	private String Link = "";
	private String ImagePath = "";
	private String Title = "";
	private String Description = "";
	public static final String Tag = "WBShareData";

	/**
	 * Each argument replaces the empty-string default as given, so a null argument leaves that
	 * field null.
	 */
	public WBShareData(String link, String imagePath, String title, String description) {
		Link = link;
		ImagePath = imagePath;
		Title = title;
		Description = description;
	}

	public String getDescription() {
		return Description;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public String getLink() {
		return Link;
	}

	public String getTitle() {
		return Title;
	}

}
