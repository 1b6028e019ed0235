/*
 * Writes an APK file into a new PackageInstaller session and commits it with a broadcast
 * PendingIntent aimed at this package. The system's status broadcasts come back to this receiver.
 * The constructor registers the receiver at once, so install can be called right after
 * construction. Each status broadcast becomes a Result that is handed to the listener's a:
 * Success, UserAction carrying the confirmation intent, or a Failure. The named failures are
 * shared single instances, and Other keeps the raw code.
 */
package wizard;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;

import androidx.lifecycle.t;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** Installs an APK file with a PackageInstaller session and hands each status on as a Result. */
public final class Installer extends BroadcastReceiver {
    private final Context context;
    private final t listener;
    private final String action;

    public Installer(Context context, t listener) {
        this.context = context;
        this.listener = listener;
        // The action is the package name plus .INSTALL_STATUS, e.g.
        // io.timelimit.installer.INSTALL_STATUS as WizardTest sends it. The status intent in
        // install uses the same string, so the filter matches it.
        action = context.getPackageName() + ".INSTALL_STATUS";
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. The status still arrives because
        // the PendingIntent is sent as this app.
        context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
    }

    public void install(File file) throws IOException {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        // The session id is also used as the PendingIntent request code, so each session gets its
        // own PendingIntent.
        int id = packageInstaller.createSession(
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        // try-with-resources closes the session after commit, or when an exception is thrown
        // before commit. IOExceptions from the copy propagate to the caller.
        try (PackageInstaller.Session session = packageInstaller.openSession(id)) {
            // Writes the whole file as one entry named base.apk, from offset 0, and declares its
            // full length up front.
            try (OutputStream out = session.openWrite("base.apk", 0, file.length())) {
                Files.copy(file.toPath(), out);
                // fsync flushes the written bytes to storage before the stream closes and the
                // session is committed.
                session.fsync(out);
            }
            Intent status = new Intent(action).setPackage(context.getPackageName());
            // FLAG_MUTABLE lets the system add the status extras to the broadcast intent. Without
            // them, onReceive would drop the broadcast at its hasExtra check.
            session.commit(PendingIntent.getBroadcast(context, id, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the system's status reports carry a status.
        if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            return;
        }
        // hasExtra was checked just above, so the default value is never returned here.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
        listener.a(switch (status) {
            // The system's confirmation intent arrives in EXTRA_INTENT and is passed on without
            // being started.
            case PackageInstaller.STATUS_PENDING_USER_ACTION -> new Result.UserAction(
                    intent.getParcelableExtra(Intent.EXTRA_INTENT));
            case PackageInstaller.STATUS_SUCCESS -> new Result.Success();
            case PackageInstaller.STATUS_FAILURE_ABORTED -> Result.Failure.Aborted.INSTANCE;
            case PackageInstaller.STATUS_FAILURE_BLOCKED -> Result.Failure.Blocked.INSTANCE;
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> Result.Failure.Incompatible.INSTANCE;
            case PackageInstaller.STATUS_FAILURE_INVALID -> Result.Failure.Invalid.INSTANCE;
            case PackageInstaller.STATUS_FAILURE_STORAGE -> Result.Failure.Storage.INSTANCE;
            // Any other code, e.g. 9 in WizardTest, becomes Other, which keeps the raw number for
            // display.
            default -> new Result.Failure.Other(status);
        });
    }

    /**
     * A new Success and a new UserAction are created for each report, while each named failure
     * kind has one shared INSTANCE.
     */
    public interface Result {
        final class Success implements Result {
        }

        /** The user has to confirm the install in the activity that the intent starts. */
        final class UserAction implements Result {
            public final Intent intent;

            public UserAction(Intent intent) {
                this.intent = intent;
            }
        }

        abstract class Failure implements Result {
            public static final class Aborted extends Failure {
                public static final Aborted INSTANCE = new Aborted();
            }

            public static final class Blocked extends Failure {
                public static final Blocked INSTANCE = new Blocked();
            }

            public static final class Incompatible extends Failure {
                public static final Incompatible INSTANCE = new Incompatible();
            }

            public static final class Invalid extends Failure {
                public static final Invalid INSTANCE = new Invalid();
            }

            public static final class Storage extends Failure {
                public static final Storage INSTANCE = new Storage();
            }

            public static final class Other extends Failure {
                public final int code;

                public Other(int code) {
                    this.code = code;
                }
            }
        }
    }
}
