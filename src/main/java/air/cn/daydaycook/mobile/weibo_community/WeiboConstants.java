/*
 * Weibo application key, OAuth redirect address and comma-separated permission scope, which
 * WeiboShareActivity combines into an AuthInfo when no Weibo client is installed.
 */
package air.cn.daydaycook.mobile.weibo_community;

public class WeiboConstants {
    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";

    public static final String REDIRECT_URL = "http://www.redirect.example";

    public static final String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";
}
