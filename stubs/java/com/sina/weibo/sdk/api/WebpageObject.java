// Stand-in for the Weibo SDK, which no registry serves; it behaves as on a phone without the Weibo app.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public byte[] thumbData;
}
