/*
 * Makes no assertions. It serves target/resources.ap_ as release 2.0, with version code 2, of
 * com.example.app, and prints each screen to standard output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import io.timelimit.installer.MainActivity;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric against the stub release server, grants the install permission
 * as the system's screen would, and prints each screen until it rests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HttpServer server = ReleaseServer.start(ReleaseServer.PORT, Path.of("target/resources.ap_"), "com.example.app", 2, "2.0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println(WizardTest.screen(activity));
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming runs onResume, which checks now that the permission is granted.
        controller.pause().resume();
        String last = "";
        // Polls 100 times, 20 ms apart, for about two seconds, and prints a screen only when it
        // differs from the one printed last.
        for (int i = 0; i < 100; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!last.equals(WizardTest.screen(activity))) {
                System.out.println(last = WizardTest.screen(activity));
            }
        }
        server.stop(0);
    }
}
