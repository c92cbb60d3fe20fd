// Stand-in for the Weibo SDK, which no registry serves; it behaves as on a phone without the Weibo app.
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
    public String transaction;
}
