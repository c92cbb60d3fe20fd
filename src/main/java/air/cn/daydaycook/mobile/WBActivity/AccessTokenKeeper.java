/*
 * Saves the token's uid, token string and absolute expiry time in private preferences.
 * readAccessToken turns the stored expiry back into seconds remaining, so
 * Oauth2AccessToken.parseAccessToken can rebuild the token.
 */
package air.cn.daydaycook.mobile.WBActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token between runs in the app's preferences. A token never saved, or cleared,
 * reads back as an empty, invalid one.
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences(context).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences preferences = preferences(context);
        Bundle values = new Bundle();
        values.putString("uid", preferences.getString("uid", ""));
        values.putString("access_token", preferences.getString("access_token", ""));
        // Example: an expiry 90 000 ms ahead gives "90". A past expiry, or the default of 0 when
        // nothing was saved, gives a negative count.
        long remaining = (preferences.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000;
        values.putString("expires_in", String.valueOf(remaining));
        return Oauth2AccessToken.parseAccessToken(values);
    }

    public static void clear(Context context) {
        if (context != null) {
            // Removes every key in this preferences file, not only the three written above.
            preferences(context).edit().clear().apply();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
