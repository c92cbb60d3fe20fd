// Stand-in for the Weibo SDK, which no registry serves; it behaves as on a phone without the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * With no Weibo app there is nothing to register with or send to: requests fail, an
 * authorisation is cancelled, and the offer to download the app is declined.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NoWeiboApp();
    }

    private static class NoWeiboApp implements IWeiboShareAPI {
        private IWeiboDownloadListener downloadListener;

        public boolean registerApp() {
            return false;
        }

        public boolean isWeiboAppInstalled() {
            return false;
        }

        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        public int getWeiboAppSupportAPI() {
            return -1;
        }

        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            return false;
        }

        public boolean sendRequest(Activity activity, BaseRequest request) {
            return sendRequest(request);
        }

        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
            listener.onCancel();
            return false;
        }

        public boolean sendRequest(BaseRequest request) {
            if (downloadListener != null) {
                downloadListener.onCancel();
            }
            return false;
        }

        public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            downloadListener = listener;
        }
    }
}
