/*
 * Asks the activity's model to install the release from the last check. The model ignores the call
 * while a check or install is running.
 */
package wizard;

import io.timelimit.installer.MainActivity;

/** Installs the offered release again. */
public final class AlreadyInstalledAction implements Runnable {
    private final MainActivity activity;

    public AlreadyInstalledAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.model.install();
    }
}
