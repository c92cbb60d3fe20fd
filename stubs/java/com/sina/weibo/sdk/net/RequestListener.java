// Stand-in for the Weibo SDK, which no registry serves; it behaves as on a phone without the Weibo app.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
