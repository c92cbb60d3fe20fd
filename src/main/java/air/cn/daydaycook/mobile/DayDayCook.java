/*
 * Holds the session for the whole app in the Application instance. onCreate starts the image
 * loader and then fills the language and user fields from the map returned by
 * Log_read_write_handler; screens then read and change those fields through the accessors. The
 * class only reads the log; its setters change memory alone. isLoginSuccess(boolean) is the one
 * setter with side effects, either counting a login or wiping the user and premium fields. Fonts
 * are loaded from assets once per name and cached, and the two display-option sets are built on
 * first use and reused.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: the language, the signed-in user and the premium state that every screen
 * reads, the fonts and the image loader. The language and the user are kept in the log file
 * (Log_read_write_handler) and read back when the application starts; a missing log means the
 * app runs for the first time.
 */
public class DayDayCook extends Application {

    /**
     * Used when there is no log or the log has no language key.
     */
    private String global_language = "tc";
    private String userID = "";
    private String userName = "";
    private String password = "";
    private String phoneNumber = "";
    /**
     * Restored from the log, then raised by one on each successful sign-in.
     */
    private int login_times = 0;
    private boolean loginSuccess = false;
    /**
     * Not restored from the log, so it starts at 0 on every launch until set_account_type is
     * called.
     */
    private int account_type = 0;
    private boolean premium_state = false;
    /**
     * Decided only by whether readLog returned null, not by the log's content.
     */
    private boolean firstTimeRunningApps = false;
    private boolean adsShouldBeShown = true;
    /**
     * The activity registered last, kept so the next componentInit can unregister it.
     */
    private Activity componentActivity;
    private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
    private DisplayImageOptions image_display;
    private DisplayImageOptions avatar_display;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the log is read and uses get_image_display as the loader's default options.
        imageLoaderInit();
        Map<String, String> log = new Log_read_write_handler(this).readLog();
        firstTimeRunningApps = log == null;
        if (log != null) {
            global_language = read(log, "global_language", global_language);
            userID = read(log, "userID", "");
            userName = read(log, "userName", "");
            password = read(log, "password", "");
            phoneNumber = read(log, "phoneNumber", "");
            try {
                // "3" gives 3, a missing key gives "0" and so 0, and a non-number such as "abc"
                // also gives 0.
                login_times = Integer.parseInt(read(log, "login_times", "0"));
            } catch (NumberFormatException e) {
                login_times = 0;
            }
            // Signed-in state comes only from a non-empty userID. The password is not checked, and
            // the premium state is not restored.
            loginSuccess = !userID.isEmpty();
        }
    }

    private static String read(Map<String, String> log, String key, String fallback) {
        Object value = log.get(key);
        // A key present with a null value falls back just like a missing key.
        return value == null ? fallback : String.valueOf(value);
    }

    /** Registers the running screen for the application's component callbacks (low memory, configuration). */
    public void componentInit(Activity activity) {
        // Only one screen receives the callbacks at a time. Passing the same activity again
        // unregisters it and registers it anew.
        if (componentActivity != null) {
            unregisterComponentCallbacks(componentActivity);
        }
        componentActivity = activity;
        registerComponentCallbacks(activity);
    }

    public void imageLoaderInit() {
        // The loader is a process-wide singleton that may be initialised only once, so repeated
        // calls do nothing.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(get_image_display()).build());
        }
    }

    public DisplayImageOptions get_image_display() {
        if (image_display == null) {
            image_display = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_loading)
                    .showImageForEmptyUri(R.drawable.image_fail)
                    .showImageOnFail(R.drawable.image_fail)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        return image_display;
    }

    public DisplayImageOptions get_avatar_display() {
        // Shows the loading image both for an empty URI and on failure, and sets no image for
        // while loading.
        if (avatar_display == null) {
            avatar_display = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.image_loading)
                    .showImageOnFail(R.drawable.image_loading)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        return avatar_display;
    }

    /** The font in assets/fonts/&lt;name&gt;.otf (or .ttf); the default font when there is none. */
    public Typeface getTypeface(String name) {
        // Failures are cached as Typeface.DEFAULT too, so a missing font is looked up and logged
        // only once per name.
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            for (String extension : new String[]{".otf", ".ttf"}) {
                try {
                    // createFromAsset throws when the asset is missing, so .otf is tried first,
                    // then .ttf, stopping at the first that loads.
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/" + name + extension);
                    break;
                } catch (RuntimeException e) {
                    Log.w("DayDayCook", "no font " + name + extension);
                }
            }
            typeface = typeface != null ? typeface : Typeface.DEFAULT;
            typefaces.put(name, typeface);
        }
        return typeface;
    }

    public int getFontSize() {
        return 14;
    }

    public String get_app_version() {
        return "2.8";
    }

    public String get_app_os() {
        return "android";
    }

    public String get_global_language() {
        return global_language;
    }

    public void set_global_language(String global_language) {
        this.global_language = global_language;
    }

    public String get_userID() {
        return userID;
    }

    public void set_userID(String userID) {
        this.userID = userID;
    }

    public String get_userName() {
        return userName;
    }

    public void set_userName(String userName) {
        this.userName = userName;
    }

    public String get_password() {
        return password;
    }

    public void set_password(String password) {
        this.password = password;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    /** A sign-in counts one more login; a sign-out (or a failed sign-in) forgets the user. */
    public void isLoginSuccess(boolean loginSuccess) {
        // Passing true twice counts two logins. Passing false keeps phoneNumber and login_times
        // but clears the user and premium fields.
        this.loginSuccess = loginSuccess;
        if (loginSuccess) {
            login_times++;
        } else {
            userID = "";
            userName = "";
            password = "";
            account_type = 0;
            premium_state = false;
        }
    }

    public int get_login_times() {
        return login_times;
    }

    /** 1 member, 2 premium member, 3 premium through phone verification. */
    public void set_account_type(int account_type) {
        this.account_type = account_type;
    }

    public boolean get_is3Premium() {
        // Only type 3 counts here; the premium_state flag is kept separately and is not derived
        // from the type.
        return account_type == 3;
    }

    public void set_premium_state(boolean premium_state) {
        this.premium_state = premium_state;
    }

    public boolean get_premium_state() {
        return premium_state;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAndroidID(Activity activity) {
        // Read from the system settings of the given activity's content resolver; the result is a
        // per-device value, not the app's user ID.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isFirstTimeRunningApps() {
        return firstTimeRunningApps;
    }

    public boolean isAdsShouldBeShown() {
        return adsShouldBeShown;
    }

    public void isAdsShouldBeShown(boolean adsShouldBeShown) {
        this.adsShouldBeShown = adsShouldBeShown;
    }
}
