// Stand-in for the Weibo SDK, which no registry serves; it behaves as on a phone without the Weibo app.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Signs in with Weibo or, holding a valid token, signs out. With no Weibo app an authorisation is
 * cancelled; a sign-out forgets the token and reports success.
 */
public class LoginoutButton extends Button {
    private WeiboAuthListener authListener;
    private RequestListener logoutListener;
    private OnClickListener externalListener;
    private Oauth2AccessToken token;

    public LoginoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (externalListener != null) {
                    externalListener.onClick(v);
                }
                if (LoginState()) {
                    token = null;
                    if (logoutListener != null) {
                        logoutListener.onComplete("{\"result\":\"true\"}");
                    }
                } else if (authListener != null) {
                    authListener.onCancel();
                }
            }
        });
    }

    public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener listener) {
        authListener = listener;
    }

    public void setLogoutListener(RequestListener listener) {
        logoutListener = listener;
    }

    public void setLogoutInfo(Oauth2AccessToken accessToken, RequestListener listener) {
        token = accessToken;
        logoutListener = listener;
    }

    public void setExternalOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Whether a valid token is held, so that a tap signs out. */
    public boolean LoginState() {
        return token != null && token.isSessionValid();
    }
}
