/*
 * Opens the system settings screen where the user can let this app install apps, aimed at this app
 * through a package: URI such as package:io.timelimit.installer. MainActivity's onResume checks
 * again when the user returns.
 */
package wizard;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import io.timelimit.installer.MainActivity;

/** Opens the system screen that lets this app install packages. */
public final class GrantPermissionAction implements Runnable {
    private final MainActivity activity;

    public GrantPermissionAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
