/*
 * Drives MainActivity's wizard under Robolectric. screen reads the shown state back as text, and
 * await pumps the main looper while the worker runs. status fakes installer results by sending the
 * status broadcast. serve starts a local server that offers a 100000-byte zero-filled APK as
 * version 2.0, code 2, of com.example.app. The tests render each state directly, grant the
 * permission, recover from a failed check, and download a release whose checksum first fails and
 * then matches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import databinding.WizardBinding;

import installer.ui.WizardStateObserver;

import io.timelimit.installer.MainActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import wizard.InstallerModel.State;

/** Drives the wizard through MainActivity against the stub release server. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Built but not created, so start can set the permission before setup's first onResume runs
     * the check.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private HttpServer server;
    private Path apk;
    private final StringBuilder seen = new StringBuilder();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve() throws Exception {
        apk = Files.createTempFile("release", ".apk");
        // 100000 zero bytes. With 8192-byte reads, the first percentage shown is 8.
        Files.write(apk, new byte[100_000]);
        server = ReleaseServer.start(ReleaseServer.PORT, apk, "com.example.app", 2, "2.0");
    }

    private MainActivity start(boolean permitted) {
        shadowOf(controller.get().getPackageManager()).setCanRequestPackageInstalls(permitted);
        return controller.setup().get();
    }

    /** The screen as text1|text2|button1|button2|progress child; hidden views are empty. */
    static String screen(MainActivity activity) {
        WizardBinding wizard = activity.binding.wizard;
        StringBuilder screen = new StringBuilder();
        for (android.widget.TextView view : new android.widget.TextView[] {
                wizard.text1, wizard.text2, wizard.button1, wizard.button2}) {
            // Buttons are TextViews too. A hidden view adds an empty field, so e.g. "Retry|View"
            // means both buttons are shown.
            screen.append(view.getVisibility() == View.VISIBLE ? view.getText() : "").append('|');
        }
        int child = wizard.progressSwitcher.getDisplayedChild();
        // Child 1 is written as "1:" plus the bar's progress, e.g. "1:40". Any other child is
        // written as its index.
        return screen.append(child == 1 ? "1:" + wizard.progressBar.root.getProgress() : child).toString();
    }

    /** Runs the main looper's tasks one by one until the screen shows the text; screens seen meanwhile go to seen. */
    private String await(MainActivity activity, String text) throws InterruptedException {
        // Stops after 5000 steps at most. It sleeps 2 ms only when the looper is idle, which gives
        // the worker time to post.
        for (int i = 0; i < 5000 && !screen(activity).contains(text); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(2);
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Records every screen along the way, so progress steps can be checked afterwards.
            seen.append(screen(activity)).append('\n');
        }
        return screen(activity);
    }

    private void status(MainActivity activity, int status, Intent intent) {
        // Uses the action the Installer registered for. idle then runs onReceive and the state the
        // model posts.
        activity.sendBroadcast(new Intent("io.timelimit.installer.INSTALL_STATUS").setPackage(activity.getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(Intent.EXTRA_INTENT, intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rendersEveryState() throws Exception {
        // Starts without the permission, so no check runs and the states below come only from this
        // observer.
        MainActivity activity = start(false);
        WizardStateObserver observer = new WizardStateObserver(activity);
        observer.a(new State.CheckingForUpdates());
        assertEquals("Checking for updates…||||0", screen(activity));
        observer.a(new State.DownloadingUpdate(40));
        assertEquals("Downloading the update…||||1:40", screen(activity));
        observer.a(new State.AlreadyInstalled());
        assertEquals("The current release is already installed.||Install again||2", screen(activity));
        observer.a(new State.UpdateCheckFailure(new IOException("down")));
        assertEquals("The update check failed.||Retry|View|2", screen(activity));
        observer.a(new State.InstallingFailed(new IOException()));
        assertEquals("Installing failed.||Retry|View|2", screen(activity));
        // Each failure status of the installer shows its own reason.
        String[] reasons = {"aborted", "blocked", "incompatible with this device", "invalid package", "not enough storage",
            "error 9"};
        int[] statuses = {PackageInstaller.STATUS_FAILURE_ABORTED, PackageInstaller.STATUS_FAILURE_BLOCKED,
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE, PackageInstaller.STATUS_FAILURE_INVALID,
            PackageInstaller.STATUS_FAILURE_STORAGE, 9};
        for (int i = 0; i < reasons.length; i++) {
            // Each status goes through the model's receiver and becomes InstallingFailed. Status 9
            // becomes Other and is shown as "error 9".
            status(activity, statuses[i], null);
            assertEquals("Installing failed.|Reason: " + reasons[i] + "|Retry|View|2", screen(activity));
        }
        // button2 is View. The last failure came from the installer, so the dialog shows an
        // InstallFailedException.
        activity.binding.wizard.button2.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("InstallFailedException"));
        Intent confirm = new Intent("confirm");
        State.LaunchIntent launch = new State.LaunchIntent(confirm);
        observer.a(launch);
        // Observed twice, yet only one activity is started, as the null check after it shows.
        observer.a(launch);
        assertEquals("Installing the update…||||0", screen(activity));
        assertEquals(confirm, shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
        observer.a(new State.InstallationFinished());
        assertEquals("The installation is finished.||||2", screen(activity));
    }

    @Test
    public void grantingThePermissionRunsTheCheck() throws Exception {
        serve();
        MainActivity activity = start(false);
        assertEquals("This app needs permission to install apps.||Grant permission||2", screen(activity));
        activity.binding.wizard.button1.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:io.timelimit.installer", settings.getDataString());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // onResume now finds the permission. check shows CheckingForUpdates synchronously, so no
        // looper step is needed before the next assertion.
        controller.pause().resume();
        assertEquals("Checking for updates…||||0", screen(activity));
        assertEquals("Version 2.0 is available.||Install||2", await(activity, "Version"));
    }

    @Test
    public void checkFailsWithoutServerAndRetries() throws Exception {
        // No server is running yet, so the connection is refused and View shows a
        // ConnectException.
        MainActivity activity = start(true);
        assertEquals("The update check failed.||Retry|View|2", await(activity, "failed"));
        activity.binding.wizard.button2.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("ConnectException"));
        serve();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.app";
        // The installed code 2 equals the release's code 2, so the retried check reports
        // AlreadyInstalled.
        installed.setLongVersionCode(2);
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // button1 is Retry, so the check runs again, now with the server up.
        activity.binding.wizard.button1.performClick();
        assertEquals("The current release is already installed.||Install again||2", await(activity, "already"));
        // "Install again" starts the download. The wait ends at InstallingUpdate, before any
        // installer result.
        activity.binding.wizard.button1.performClick();
        assertEquals("Installing the update…||||0", await(activity, "Installing the"));
    }

    @Test
    public void downloadsVerifiesAndInstalls() throws Exception {
        serve();
        MainActivity activity = start(true);
        await(activity, "Version");
        byte[] release = Files.readAllBytes(apk);
        // The served file becomes one byte while the description keeps the checksum of the
        // original bytes, so verification fails and the reason names the checksum.
        Files.write(apk, new byte[] {1});
        activity.binding.wizard.button1.performClick();
        assertTrue(await(activity, "Reason").contains("does not match its checksum"));
        Files.write(apk, release);
        // button1 is Retry on the failure screen. The original bytes now match.
        activity.binding.wizard.button1.performClick();
        assertEquals("Installing the update…||||0", await(activity, "Installing the"));
        // seen must hold a downloading screen at 1:8, which is 8192*100/100000, and a later one at
        // 1:100.
        assertTrue(seen.toString(), seen.toString().matches("(?s).*Downloading the update…\\|+1:8\n.*1:100\n.*"));
        // Checks while the install runs are ignored.
        controller.pause().resume();
        // busy is still set after InstallingUpdate, so the resume's check is ignored.
        assertEquals("Installing the update…||||0", screen(activity));
        Intent confirm = new Intent("confirm");
        // A pending user action starts the confirmation intent while the install stays busy.
        status(activity, PackageInstaller.STATUS_PENDING_USER_ACTION, confirm);
        assertEquals(confirm, shadowOf(activity).getNextStartedActivity());
        status(activity, PackageInstaller.STATUS_SUCCESS, null);
        assertEquals("The installation is finished.||||2", screen(activity));
        controller.pause().resume();
        // done has cleared busy by now, so the screen stays finished only because MainActivity's
        // finished flag keeps onResume from checking again.
        assertEquals("The installation is finished.||||2", screen(activity));
    }
}
