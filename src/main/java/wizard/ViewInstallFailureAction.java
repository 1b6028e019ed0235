/*
 * Shows the failed install's exception in the dialog that ViewCheckFailureAction.show builds. The
 * state passed in must be an InstallingFailed, or run throws ClassCastException.
 */
package wizard;

import io.timelimit.installer.MainActivity;

/** Shows the exception of a failed download or install. */
public final class ViewInstallFailureAction implements Runnable {
    private final MainActivity activity;
    private final InstallerModel.State state;

    public ViewInstallFailureAction(MainActivity activity, InstallerModel.State state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        ViewCheckFailureAction.show(activity, ((InstallerModel.State.InstallingFailed) state).exception);
    }
}
