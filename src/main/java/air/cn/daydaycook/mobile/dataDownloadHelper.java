/*
 * Runs one server GET request off the calling thread and reports the response by broadcast.
 * Callers start it through startService with the request text, and onStartCommand hands that text
 * to a new downloadThread. The thread waits half a second, performs the request and sends an
 * intent with action ACTION_TAG. The intent carries the response Bundle and the original request,
 * so a receiver can tell responses apart.
 */
package air.cn.daydaycook.mobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class dataDownloadHelper extends Service {

    private static final String TAG = "Data Download Helper";
    protected static final String BROADCAST_TAG = "DATA_DOWNLOAD_HELPER_SERVER_RESPOND";
    protected static final String ACTION_TAG = "DAYDAYCOOK_SERVER_DATA_DOWNLOAD";
    protected static final String REQUEST_TAG = "DATA_DOWNLOAD_HELPER_REQUEST";
    /**
     * Last request passed to startService; it is used when the service is restarted with a null
     * intent.
     */
    private static String request;
    private static ArrayList<String> requests = new ArrayList<String>();
    protected Boolean isStart;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * A null or empty request is refused with a log entry, and the service is not started.
     */
    public static void startService(Context context, String _request){
        if(_request != null && _request.length() > 0) {
            request = _request;
            context.startService(new Intent(context, dataDownloadHelper.class).putExtra(REQUEST_TAG, _request));
        }
        else{
            Log.e(TAG, " startup error");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null, so binding yields no binder and requests reach the service only through start
     * commands.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command gets its own thread, so several requests can run at the same time.
        downloadThread thread = new downloadThread(intent != null ? intent.getStringExtra(REQUEST_TAG) : request);
        thread.start();
        return super.onStartCommand(intent, flags, startId);
    }


    public class downloadThread extends Thread{
        private String request;

        public downloadThread(String request){
            this.request = request;
        }

        public void run(){
            try {
                Thread.sleep(500);
            }
            catch(Exception e){
                Log.e(TAG, e.toString());
            }
            makeRequestToServer(request);
        }
    }

    private void makeRequestToServer(String the_request){
        try {
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            // The response is cast to LinkedTreeMap so it can go into the Bundle as a
            // Serializable. On any failure nothing is broadcast, so listeners never hear back
            // about that request.
            LinkedTreeMap<String, Object> respond = (LinkedTreeMap<String, Object>) apiRequest_manager.execute("GET", the_request).get();
            Bundle respondPackage = new Bundle();
            respondPackage.putSerializable(BROADCAST_TAG, respond);
            Intent intent =new Intent();
            intent.setAction(ACTION_TAG);
            intent.putExtra(BROADCAST_TAG, respondPackage);
            intent.putExtra(REQUEST_TAG, the_request);
            sendBroadcast(intent);

        }
        catch(Exception e){
            Log.e(TAG, e.toString());

        }


    }


    public class ServiceBinder extends Binder{
        public dataDownloadHelper getService(){
            return dataDownloadHelper.this;
        }
    }



}
