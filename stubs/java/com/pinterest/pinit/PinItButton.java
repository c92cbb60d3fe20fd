// Stand-in for Pinterest's Pin It button, which no registry serves. As on a phone without the
// Pinterest app, a tap opens Pinterest's pin page for the link and image in the browser.
package com.pinterest.pinit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class PinItButton extends ImageView {

    private String imageUrl = "";
    private String url = "";

    public PinItButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Uri pin = Uri.parse("https://www.pinterest.com/pin/create/button/").buildUpon()
                        .appendQueryParameter("url", url).appendQueryParameter("media", imageUrl).build();
                Intent intent = new Intent(Intent.ACTION_VIEW, pin);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
