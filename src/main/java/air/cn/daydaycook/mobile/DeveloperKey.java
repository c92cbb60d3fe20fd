package air.cn.daydaycook.mobile;

/**
 * Static container class for holding the developer key.
 */
public class DeveloperKey {

	/**
	 * A compile-time constant, so Java inlines it into every class that reads it. Changing it
	 * means rebuilding those classes.
	 */
	public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
}
