/*
 * Runs the model's check again. It is ignored while a check or install is running.
 */
package wizard;

import io.timelimit.installer.MainActivity;

/** Checks for updates again. */
public final class RetryCheckAction implements Runnable {
    private final MainActivity activity;

    public RetryCheckAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.model.check();
    }
}
