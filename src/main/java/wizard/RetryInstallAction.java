/*
 * Runs the model's install again with the info from the last check. It is ignored while busy, e.g.
 * during a download.
 */
package wizard;

import io.timelimit.installer.MainActivity;

/** Downloads and installs the offered release again. */
public final class RetryInstallAction implements Runnable {
    private final MainActivity activity;

    public RetryInstallAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.model.install();
    }
}
