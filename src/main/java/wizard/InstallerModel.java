/*
 * Runs the wizard's flow. check fetches the release description as JSON, compares its version code
 * with the installed package's, and reports the outcome as a State. install downloads the file
 * from the last check, compares its SHA-256 with the description and passes the file to the
 * Installer, whose results come back through a. Work runs on one background thread in submission
 * order, and states reach the observer through a main-thread Handler. The busy flag is set on the
 * main thread when check passes its permission test or install starts. done clears it when it
 * posts the final state, while post delivers intermediate states and leaves it set.
 */
package wizard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.t;

import io.timelimit.installer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Checks the release server for the newest release, downloads, verifies and installs it. Network
 * and file work runs off the main thread; each state reaches the observer on the main thread.
 */
public final class InstallerModel implements t {
    private final Context context;
    private final t observer;
    private final Installer installer;
    /**
     * States from the worker and from a are delivered through this handler, so the observer and
     * busy are touched on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so a check and a download never run at the same time.
     */
    private final Executor worker = Executors.newSingleThreadExecutor();
    /** True while a check, download or install runs; used on the main thread only. */
    private boolean busy;
    /**
     * Written by the worker before done posts the check's final state, so an install started after
     * that state is shown sees it. It stays null until a check succeeds.
     */
    private Info info;

    public InstallerModel(Context context, t observer) {
        this.context = context;
        this.observer = observer;
        // The receiver is registered on the application context rather than on the activity that
        // is passed in.
        installer = new Installer(context.getApplicationContext(), this);
    }

    public void check() {
        // Returns at once while a check or install is running, so onResume may call it on every
        // resume.
        if (busy) {
            return;
        }
        // Without the permission, only MissingInstallPermission is shown and busy stays false, so
        // the next resume checks again.
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            observer.a(new State.MissingInstallPermission());
            return;
        }
        busy = true;
        // Delivered directly rather than posted, so the screen shows it before check returns.
        observer.a(new State.CheckingForUpdates());
        String url = context.getString(R.string.release_info_url);
        worker.execute(() -> {
            State state;
            try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
                // With \A as the delimiter, next returns the whole body as one token. An empty
                // body makes next throw, which ends in UpdateCheckFailure.
                Info info = new Info(new JSONObject(scanner.useDelimiter("\\A").next()));
                long installed;
                try {
                    installed = context.getPackageManager().getPackageInfo(info.packageName, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed counts as -1, so any release code of 0 or
                    // more is offered as an update.
                    installed = -1;
                }
                this.info = info;
                // For example, installed 2 and release 2 give AlreadyInstalled, while installed 1
                // and release 2 give UpdateAvailable.
                state = installed >= info.versionCode ? new State.AlreadyInstalled() : new State.UpdateAvailable(info);
            } catch (Exception e) {
                state = new State.UpdateCheckFailure(e);
            }
            done(state);
        });
    }

    /** Downloads the offered release, verifies its SHA-256 and installs it. */
    public void install() {
        if (busy) {
            return;
        }
        // busy is set on the main thread before the work is queued, so a second click before the
        // worker starts is ignored.
        busy = true;
        // Read on the main thread so the worker uses the info from the last check. If no check has
        // succeeded, it is null, info.url throws, and the catch reports InstallingFailed.
        Info info = this.info;
        worker.execute(() -> {
            try {
                // Every install writes the same cache file and overwrites any earlier download.
                File file = new File(context.getCacheDir(), "update.apk");
                URLConnection connection = new URL(info.url).openConnection();
                // The length is -1 when the server sends none. Then the first state has null
                // progress and no percentages follow.
                long length = connection.getContentLengthLong();
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                post(new State.DownloadingUpdate(length > 0 ? 0 : null));
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int percent = 0;
                    // Stops at end of stream, where read returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        digest.update(buffer, 0, n);
                        done += n;
                        // A state is posted only when the whole percentage changes. For 100000
                        // bytes read in full 8192-byte chunks: 8192*100/100000 = 8, then 16, and
                        // so on up to 100, so at most 100 progress states follow the first.
                        if (length > 0 && done * 100 / length != percent) {
                            percent = (int) (done * 100 / length);
                            post(new State.DownloadingUpdate(percent));
                        }
                    }
                }
                // %064x writes the digest as lower-case hex padded to 64 characters, keeping the
                // leading zeros that BigInteger drops. The comparison is case-sensitive.
                if (!String.format("%064x", new BigInteger(1, digest.digest())).equals(info.sha256)) {
                    throw new DigestMismatchException();
                }
                // Posted without clearing busy, so a check stays ignored until the installer's
                // final result reaches a.
                post(new State.InstallingUpdate());
                installer.install(file);
            } catch (Exception e) {
                // Download, digest and session errors, including DigestMismatchException, all end
                // the install here and clear busy.
                done(new State.InstallingFailed(e));
            }
        });
    }

    /** Receives the installer's results. */
    @Override
    public void a(Object result) {
        // A user action is an intermediate state: it is posted without clearing busy, because the
        // final status is still to come.
        if (result instanceof Installer.Result.UserAction) {
            post(new State.LaunchIntent(((Installer.Result.UserAction) result).intent));
        } else {
            // Installer reports only Success, UserAction or a Failure subclass, so every other
            // result here is a Failure.
            done(result instanceof Installer.Result.Success ? new State.InstallationFinished()
                    : new State.InstallingFailed(new InstallFailedException((Installer.Result.Failure) result)));
        }
    }

    private void post(State state) {
        main.post(() -> observer.a(state));
    }

    /** Hands on the state that ends a check, download or install. */
    private void done(State state) {
        main.post(() -> {
            // busy is cleared before the observer runs, so an action started in response to this
            // state is not ignored.
            busy = false;
            observer.a(state);
        });
    }

    /** The newest release, as the release server describes it. */
    public static final class Info {
        public final String packageName;
        public final long versionCode;
        public final String versionName;
        public final String url;
        public final String sha256;

        /**
         * A missing key or a wrong type makes JSONObject throw, so no partly filled Info is
         * created.
         */
        public Info(JSONObject json) throws Exception {
            packageName = json.getString("packageName");
            versionCode = json.getLong("versionCode");
            versionName = json.getString("versionName");
            url = json.getString("url");
            sha256 = json.getString("sha256");
        }
    }

    /**
     * Thrown when the downloaded file's digest differs from sha256, and reported as
     * InstallingFailed.
     */
    public static final class DigestMismatchException extends Exception {
    }

    /**
     * Carries the installer's failure kind, so the screen can show its reason.
     */
    public static final class InstallFailedException extends Exception {
        public final Installer.Result.Failure failure;

        public InstallFailedException(Installer.Result.Failure failure) {
            this.failure = failure;
        }
    }

    public interface State {
        final class MissingInstallPermission implements State {
        }

        final class CheckingForUpdates implements State {
        }

        final class UpdateCheckFailure implements State {
            public final Exception exception;

            public UpdateCheckFailure(Exception exception) {
                this.exception = exception;
            }
        }

        final class AlreadyInstalled implements State {
        }

        final class UpdateAvailable implements State {
            public final Info info;

            public UpdateAvailable(Info info) {
                this.info = info;
            }
        }

        final class DownloadingUpdate implements State {
            /** A percentage, or null when the length is unknown. */
            public final Integer progress;

            public DownloadingUpdate(Integer progress) {
                this.progress = progress;
            }
        }

        final class InstallingUpdate implements State {
        }

        final class LaunchIntent implements State {
            public final Intent intent;
            /**
             * The one mutable field, false at first. In WizardTest, the same LaunchIntent observed
             * twice starts its intent only once.
             */
            public boolean handled;

            public LaunchIntent(Intent intent) {
                this.intent = intent;
            }
        }

        final class InstallingFailed implements State {
            public final Exception exception;

            public InstallingFailed(Exception exception) {
                this.exception = exception;
            }
        }

        final class InstallationFinished implements State {
        }
    }
}
