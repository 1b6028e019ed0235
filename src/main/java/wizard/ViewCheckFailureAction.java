package wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import io.timelimit.installer.MainActivity;

/** Shows the exception of a failed update check. */
public final class ViewCheckFailureAction implements Runnable {
    private final MainActivity activity;
    private final InstallerModel.State state;

    public ViewCheckFailureAction(MainActivity activity, InstallerModel.State state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        show(activity, ((InstallerModel.State.UpdateCheckFailure) state).exception);
    }

    /** Shows the exception's stack trace in a dialog. */
    static void show(Context context, Exception exception) {
        new AlertDialog.Builder(context).setMessage(Log.getStackTraceString(exception)).show();
    }
}
