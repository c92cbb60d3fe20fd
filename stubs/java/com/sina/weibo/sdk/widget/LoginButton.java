// Stand-in for the Weibo SDK, which no registry serves; it behaves as on a phone without the Weibo app.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
