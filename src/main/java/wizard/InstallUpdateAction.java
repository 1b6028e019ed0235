/*
 * Asks the activity's model to download, verify and install the release from the last check. The
 * call is ignored while the model is busy.
 */
package wizard;

import io.timelimit.installer.MainActivity;

/** Downloads and installs the offered release. */
public final class InstallUpdateAction implements Runnable {
    private final MainActivity activity;

    public InstallUpdateAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.model.install();
    }
}
