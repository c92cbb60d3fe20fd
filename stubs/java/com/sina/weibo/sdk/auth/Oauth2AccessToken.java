// Stand-in for the Weibo SDK, which no registry serves; it behaves as on a phone without the Weibo app.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A token as an authorisation hands it over: uid, access_token and expires_in (seconds) in a Bundle. */
public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (values != null) {
            accessToken.uid = values.getString("uid", "");
            accessToken.token = values.getString("access_token", "");
            try {
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000;
            } catch (NumberFormatException e) {
                accessToken.expiresTime = 0;
            }
        }
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }
}
