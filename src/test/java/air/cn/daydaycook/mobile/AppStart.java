package air.cn.daydaycook.mobile;

import android.content.Intent;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend stand-in and points the app at it, starts
 * the app from its launcher under Robolectric, then follows -Dtaps, comma separated: a view's id
 * name or a shown text taps it; id=text types the text into that field and presses its action;
 * start:Name starts that activity of the app, as the host can.
 * After each step it writes the screen to target/screens/stepN.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        server.settings().forEach(System::setProperty);
        AppHost host = new AppHost();
        host.launch();
        show(host, 0);
        String taps = System.getProperty("taps", "");
        int step = 1;
        for (String tap : taps.split(",")) {
            if (tap.startsWith("start:")) {
                System.out.println(tap.trim());
                host.start(new Intent(RuntimeEnvironment.getApplication(), Class.forName("air.cn.daydaycook.mobile." + tap.trim().substring(6))));
                show(host, step++);
            } else if (tap.contains("=")) {
                System.out.println("type " + tap.trim());
                host.type(tap.substring(0, tap.indexOf('=')).trim(), tap.substring(tap.indexOf('=') + 1));
                show(host, step++);
            } else if (!tap.trim().isEmpty()) {
                System.out.println("tap " + tap.trim());
                host.tap(tap.trim());
                show(host, step++);
            }
        }
        server.stop();
    }

    private static void dump(android.view.View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void show(AppHost host, int step) throws Exception {
        // images load on the image loader's own threads: give them a moment
        Thread.sleep(1500);
        host.settle();
        System.out.println("== step " + step + ": " + host.activity().getClass().getSimpleName()
                + " -> " + host.screenshot("step" + step));
        if (System.getProperty("tree") != null) {
            dump(host.activity().getWindow().getDecorView(), "");
        }
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
    }
}
