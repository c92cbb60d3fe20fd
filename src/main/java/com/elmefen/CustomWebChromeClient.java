package com.elmefen;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * A web page's file chooser: the page's pending upload and the photo a camera took for it,
 * which SocialMediaUtil.onActivityResult (request code 2888) hands back to the page.
 */
public class CustomWebChromeClient extends WebChromeClient {
    public static ValueCallback<Uri> mUploadMessage;
    public static Uri mCapturedImageURI;
}
