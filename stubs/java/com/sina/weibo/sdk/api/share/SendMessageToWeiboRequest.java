// Stand-in for the Weibo SDK, which no registry serves; it behaves as on a phone without the Weibo app.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
