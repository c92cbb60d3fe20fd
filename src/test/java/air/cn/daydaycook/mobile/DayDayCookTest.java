/*
 * Checks that the application's saved state survives a simulated process restart. The first two
 * tests change the Robolectric-made application, write the user log through
 * Log_read_write_handler, then build a fresh DayDayCook with restart() and read the values back
 * from it. The log file's presence is what marks a first run. The fonts test works only on the
 * running application.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DayDayCookTest {

    /** Starts the application again, as after the process was killed: it reads the log file. */
    static DayDayCook restart() {
        DayDayCook app = new DayDayCook();
        // attach is not public, so it is called by reflection with the running application's base
        // context; the new instance then reaches the same files directory as the one Robolectric
        // made.
        ReflectionHelpers.callInstanceMethod(app, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        // onCreate runs only after attach, the order the platform uses, so its work has a context
        // behind it.
        app.onCreate();
        return app;
    }

    private static File log() {
        return new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DayDayCook"), "userlog.txt");
    }

    @Test
    public void firstRunIsToldByTheMissingLog() {
        DayDayCook first = (DayDayCook) RuntimeEnvironment.getApplication();
        // Robolectric has already run onCreate for this application: it reports a first run, yet
        // leaves the log behind, which is why the restart below sees a later run.
        assertTrue(first.isFirstTimeRunningApps());
        assertTrue(log().exists());
        assertEquals("tc", first.get_global_language());
        assertFalse(first.isLoginSuccess());
        assertFalse(restart().isFirstTimeRunningApps());
    }

    @Test
    public void signInAndLanguageSurviveARestartAndSignOutToo() {
        DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();
        ddc.set_userID("7");
        ddc.set_userName("amy");
        ddc.set_password(MD5_generator.getMD5("secret"));
        ddc.isLoginSuccess(true);
        ddc.set_global_language("en");
        Log_read_write_handler log = Log_read_write_handler.newInstance(ddc);
        log.writeLog(log.prepareLog());

        DayDayCook again = restart();
        assertTrue(again.isLoginSuccess());
        assertEquals("7", again.get_userID());
        assertEquals("amy", again.get_userName());
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", again.get_password());
        assertEquals("en", again.get_global_language());
        assertEquals(1, again.get_login_times());

        // account_setting's sign-out: the flag, then the log written again when it detaches
        ddc.isLoginSuccess(false);
        log.writeLog(log.prepareLog());
        DayDayCook third = restart();
        assertFalse(third.isLoginSuccess());
        // ddc itself still holds user id 7, yet a restart from the signed-out log brings back an
        // empty id, while the language carries over.
        assertEquals("", third.get_userID());
        assertEquals("en", third.get_global_language());
    }

    @Test
    public void fontsComeFromAssetsAndAMissingOneFallsBack() {
        DayDayCook ddc = (DayDayCook) RuntimeEnvironment.getApplication();
        // A second request for the same name returns the very same object, so fonts are cached; a
        // name with no asset yields Typeface.DEFAULT instead of failing.
        Typeface slab = ddc.getTypeface("RobotoSlab-Regular");
        assertSame(slab, ddc.getTypeface("RobotoSlab-Regular"));
        assertNotSame(Typeface.DEFAULT, ddc.getTypeface("ProximaNova-Semibold_0"));
        assertSame(Typeface.DEFAULT, ddc.getTypeface("NoSuchFont"));
    }
}
