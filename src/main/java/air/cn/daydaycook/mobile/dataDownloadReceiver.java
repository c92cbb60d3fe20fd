/*
 * Receives the broadcasts sent by dataDownloadHelper and hands each response to a registered
 * listener, remembering the request that produced the most recent one.
 */
package air.cn.daydaycook.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class dataDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "Data Download Receiver";
    private OnDataReceiveListener onDataReceiveListener;
    private String request;
    @Override
    public void onReceive(Context context, Intent intent) {

        try{
            request = intent.getStringExtra(dataDownloadHelper.REQUEST_TAG);
            Bundle dataPassed = intent.getBundleExtra(dataDownloadHelper.BROADCAST_TAG);
            Serializable serializable;
            if(dataPassed != null) {
                // A bundle that is present but lacks this entry yields null, and null is passed to
                // the listener as is.
                serializable = (Serializable) dataPassed.getSerializable(dataDownloadHelper.BROADCAST_TAG);
            }
            //in case the bundle is missing
            else{
                serializable = new LinkedHashMap<String, Object>();
            }
            // Without a listener the response is dropped, and a listener set later does not see
            // earlier broadcasts.
            if(onDataReceiveListener != null){
                onDataReceiveListener.OnDataReceive(serializable);
            }
        }
        catch(Exception e){
            Log.e(TAG, e.toString());
        }
    }

    public interface OnDataReceiveListener{
        void OnDataReceive(Object data);
    }


    /**
     * Request text of the last broadcast received, or null before any has arrived.
     */
    public String getRequest(){
        return request;
    }

    public void setOnDataReceiveListener(OnDataReceiveListener on_data_receive_listener){
        onDataReceiveListener = on_data_receive_listener;
    }
}
