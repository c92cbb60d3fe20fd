/*
 * Keeps a small account record as JSON in DayDayCook/userlog.txt, under the app's internal files
 * directory. writeLog overwrites the whole file with the given text, and callers pass it either
 * initLog()'s default record or prepareLog()'s snapshot of values from the DayDayCook application
 * object. readLog parses the file into a map with Gson. If the file is missing, readLog writes the
 * default record and returns null. if_log_file_exist lets callers check for the file before
 * reading.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Log_read_write_handler {

    private Context context;
    private String filename = "DayDayCook_account_log";

    public Log_read_write_handler(Context context) {
        this.context = context;
    }

    /**
     * Same as calling the constructor; it adds no setup of its own.
     */
    public static Log_read_write_handler newInstance(Context context){
        Log_read_write_handler lrwh = new Log_read_write_handler(context);
        return lrwh;
    }

    public void writeLog(String input){
        try {
            // A failed mkdir is not checked here; createNewFile then fails, and its exception goes
            // to the outer catch.
            final File myDir = new File(context.getFilesDir(), "DayDayCook");

            if (!myDir.exists()) {
                myDir.mkdir();
            }
            File myfile=new File(myDir, "userlog.txt");
            boolean isSuccess = true;
            if (!myfile.exists()) {
                isSuccess = myfile.createNewFile();
            }
            if (isSuccess) {
                FileOutputStream outputStream = null;
                try {

                    // Opening without append replaces the old contents, so each write stores a
                    // full record.
                    outputStream = new FileOutputStream(myfile);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                    outputStreamWriter.write(input);
                    outputStreamWriter.close();
                    outputStream.close();
                } catch (Exception e) {
                    Log.w("Write file ",e.toString());
                } finally {
                    // Runs when write threw before the explicit closes; closing a stream that is
                    // already closed is harmless.
                    if (outputStream != null) {
                        try { outputStream.close(); } catch (Exception e) { }
                    }
                }
            }else {
                Log.w("Write file ","fail to create file");
            }
        } catch (Exception e) {
            Log.w("write exception",e.toString());
        }
    }

    public Map<String, String> readLog(){
        File dir = new File(context.getFilesDir(), "DayDayCook");
        File file = new File(dir, "userlog.txt");
        String result = "";
        if(dir.exists() && file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file.getPath());
                // Each line is appended back with "\n", so the stored JSON text ends with a
                // newline, which the JSON check ignores.
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(fileInputStream, "utf-8"), 8);
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = bufReader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                bufReader.close();
                fileInputStream.close();
                result = builder.toString();
            } catch (Exception e) {
                // On a read failure, result keeps its initial value, which fails the JSON check,
                // so the empty map is returned.
                Log.e("read_write_handling ", e.toString());
            } finally {
                if (fileInputStream != null) {
                    try { fileInputStream.close(); } catch (Exception e) { }
                }
            }

            // This empty LinkedHashMap is returned whenever the text is not valid JSON; otherwise
            // Gson's result replaces it.
            Map<String, String> map = new LinkedHashMap<String, String>();

            if(isJSONValid(result)) {
                Gson gson = new Gson();
                map = gson.fromJson(result, new TypeToken<Map<String, Object>>() {
                }.getType());
            }

            return map;
        }else {
            // Missing file: the defaults are written so the next call finds a file, but this call
            // returns null, so callers must handle null on first use.
            Log_read_write_handler.this.writeLog(Log_read_write_handler.this.initLog());
            return  null;
        }
    }

    /**
     * Default record: every value is a string, login_times is "0" and global_language is "tc".
     * Unlike prepareLog, it has no app_version or app_os keys.
     */
    public String initLog(){
        Map<String, String> init_info = new LinkedHashMap<String, String>();
        init_info.put("userID", "");
        init_info.put("userName", "");
        init_info.put("password", "");
        init_info.put("global_language", "tc");
        init_info.put("login_times", "0");
        init_info.put("phoneNumber", "");

        Gson gson = new Gson();

        return gson.toJson(init_info);
    }

    public String prepareLog(){
        DayDayCook ddc = (DayDayCook)context.getApplicationContext();
        Map<String, String> init_info = new LinkedHashMap<String, String>();
        // String.valueOf stores each value as text, so numbers become digits and a null object
        // becomes the text "null".
        init_info.put("userID", String.valueOf(ddc.get_userID()));
        init_info.put("userName", String.valueOf(ddc.get_userName()));
        init_info.put("password", String.valueOf(ddc.get_password()));
        init_info.put("global_language", String.valueOf(ddc.get_global_language()));
        init_info.put("app_version", String.valueOf(ddc.get_app_version()));
        init_info.put("app_os", String.valueOf(ddc.get_app_os()));
        init_info.put("login_times", String.valueOf(ddc.get_login_times()));
        init_info.put("phoneNumber", String.valueOf(ddc.getPhoneNumber()));

        Gson gson = new Gson();

        return gson.toJson(init_info);
    }

    /**
     * Checks the directory first, so a missing directory gives false without looking for the file.
     */
    public boolean if_log_file_exist(){
        File dir = new File(context.getFilesDir(), "DayDayCook");
        if(dir.exists()){
            File file = new File(dir, "userlog.txt");
            return (file.exists());
        }else
            return false;

    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array, and returns false only
     * when both parsers throw.
     */
    private static boolean isJSONValid(String testString){
        try {
            new JSONObject(testString);
        } catch(JSONException ex) {
            try {
                new JSONArray(testString);
            } catch(JSONException ex1) {
                return false;
            }
        }
        return true;

    }
}
