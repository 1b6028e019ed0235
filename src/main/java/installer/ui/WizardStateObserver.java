/*
 * Draws the installer model's current state onto the main activity's wizard screen. Each state
 * passed to a(Object) may first trigger a one-off side effect. It is then mapped to a
 * WizardScreen.Content with a progress mode, two text slots and two button slots. That content is
 * written into the wizard binding's progress switcher, progress bar, both text views and both
 * buttons. The same object is the listener given to CommitContentConnection, which reads its view
 * field. The activity's binding must be set before any state arrives, or the call throws.
 */
package installer.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.lifecycle.t;

import databinding.MainBinding;
import databinding.WizardBinding;

import io.timelimit.installer.MainActivity;
import io.timelimit.installer.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import wizard.ActionClickListener;
import wizard.AlreadyInstalledAction;
import wizard.GrantPermissionAction;
import wizard.InstallUpdateAction;
import wizard.Installer;
import wizard.InstallerModel;
import wizard.RetryCheckAction;
import wizard.RetryInstallAction;
import wizard.ViewCheckFailureAction;
import wizard.ViewInstallFailureAction;
import wizard.WizardScreen;

public final class WizardStateObserver implements CommitContentListener, t {
    /**
     * Cast to MainActivity on every state, so the object stored here must be the activity.
     */
    public final KeyEvent.Callback view;

    public WizardStateObserver(KeyEvent.Callback view) {
        this.view = view;
    }

    @Override
    public final void a(Object obj) {
        MainActivity mainActivity = (MainActivity) view;
        InstallerModel.State state = (InstallerModel.State) obj;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // Kept in a variable because a LaunchIntent state both starts its intent here and is later
        // drawn as the installing screen.
        boolean isLaunchIntent = state instanceof InstallerModel.State.LaunchIntent;
        if (isLaunchIntent) {
            InstallerModel.State.LaunchIntent launchIntent = (InstallerModel.State.LaunchIntent) state;
            // The handled flag lives on the state object itself, so redelivering the same
            // LaunchIntent redraws the screen without starting the activity again.
            if (!launchIntent.handled) {
                mainActivity.startActivity(launchIntent.intent);
                launchIntent.handled = true;
            }
        } else if (state instanceof InstallerModel.State.InstallationFinished) {
            // The activity is marked finished here, and the state still gets its own content in
            // the final else below.
            mainActivity.setFinished(true);
        }
        // Each branch assigns content exactly once; a state matching no branch reaches the final
        // else and throws NoWhenBranchMatchedException.
        WizardScreen.Content content;
        if (state instanceof InstallerModel.State.MissingInstallPermission) {
            String text = mainActivity.getString(R.string.state_missing_install_permission_text);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state…_install_permission_text)");
            String actionText = mainActivity.getString(R.string.state_missing_install_permission_action);
            Intrinsics.checkNotNullExpressionValue(actionText, "getString(R.string.state…nstall_permission_action)");
            GrantPermissionAction grantPermissionAction = new GrantPermissionAction(mainActivity);
            WizardScreen.Action action = new WizardScreen.Action(actionText, grantPermissionAction);
            content = new WizardScreen.Content(null, text, null, action, null, 21);
        } else if (state instanceof InstallerModel.State.CheckingForUpdates) {
            WizardScreen.Progress.Indeterminate indeterminate = WizardScreen.Progress.Indeterminate.INSTANCE;
            String text = mainActivity.getString(R.string.state_checking_for_updates_text);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state…hecking_for_updates_text)");
            content = new WizardScreen.Content(indeterminate, text, null, null, null, 28);
        } else if (state instanceof InstallerModel.State.UpdateCheckFailure) {
            String text = mainActivity.getString(R.string.state_update_check_failure_text);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state…pdate_check_failure_text)");
            String retryText = mainActivity.getString(R.string.state_failure_action_retry);
            Intrinsics.checkNotNullExpressionValue(retryText, "getString(R.string.state_failure_action_retry)");
            RetryCheckAction retryCheckAction = new RetryCheckAction(mainActivity);
            WizardScreen.Action retryAction = new WizardScreen.Action(retryText, retryCheckAction);
            String viewText = mainActivity.getString(R.string.state_failure_action_view);
            Intrinsics.checkNotNullExpressionValue(viewText, "getString(R.string.state_failure_action_view)");
            ViewCheckFailureAction viewCheckFailureAction = new ViewCheckFailureAction(mainActivity, state);
            WizardScreen.Action viewAction = new WizardScreen.Action(viewText, viewCheckFailureAction);
            content = new WizardScreen.Content(null, text, null, retryAction, viewAction, 5);
        } else if (state instanceof InstallerModel.State.AlreadyInstalled) {
            String text = mainActivity.getString(R.string.state_current_release_already_installed_text);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state…e_already_installed_text)");
            String actionText = mainActivity.getString(R.string.state_current_release_already_installed_action);
            Intrinsics.checkNotNullExpressionValue(actionText, "getString(R.string.state…already_installed_action)");
            AlreadyInstalledAction alreadyInstalledAction = new AlreadyInstalledAction(mainActivity);
            WizardScreen.Action action = new WizardScreen.Action(actionText, alreadyInstalledAction);
            content = new WizardScreen.Content(null, text, null, action, null, 21);
        } else if (state instanceof InstallerModel.State.UpdateAvailable) {
            // The update's version name is substituted into the format string.
            String text = mainActivity.getString(R.string.state_update_available_text,
                    ((InstallerModel.State.UpdateAvailable) state).info.versionName);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state…, state.info.versionName)");
            String actionText = mainActivity.getString(R.string.state_update_available_action);
            Intrinsics.checkNotNullExpressionValue(actionText, "getString(R.string.state_update_available_action)");
            InstallUpdateAction installUpdateAction = new InstallUpdateAction(mainActivity);
            WizardScreen.Action action = new WizardScreen.Action(actionText, installUpdateAction);
            content = new WizardScreen.Content(null, text, null, action, null, 21);
        } else if (state instanceof InstallerModel.State.DownloadingUpdate) {
            String text = mainActivity.getString(R.string.state_downloading_update_text);
            // Boxed Integer, so the download progress may be null; the display step below handles
            // that case.
            Integer progress = ((InstallerModel.State.DownloadingUpdate) state).progress;
            WizardScreen.Progress.Determinate determinate = new WizardScreen.Progress.Determinate(progress);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state_downloading_update_text)");
            content = new WizardScreen.Content(determinate, text, null, null, null, 28);
        } else if (state instanceof InstallerModel.State.InstallingUpdate || isLaunchIntent) {
            String text = mainActivity.getString(R.string.state_installing_update_text);
            WizardScreen.Progress.Indeterminate indeterminate = WizardScreen.Progress.Indeterminate.INSTANCE;
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state_installing_update_text)");
            content = new WizardScreen.Content(indeterminate, text, null, null, null, 28);
        } else if (state instanceof InstallerModel.State.InstallingFailed) {
            String text = mainActivity.getString(R.string.state_installing_failed_text1);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state_installing_failed_text1)");
            InstallerModel.State.InstallingFailed failed = (InstallerModel.State.InstallingFailed) state;
            Exception exception = failed.exception;
            String reason;
            // Only the two known exception types produce a reason; any other exception leaves
            // reason null, so details below is null too.
            if (exception instanceof InstallerModel.DigestMismatchException) {
                reason = mainActivity.getString(R.string.state_installing_failed_reason_digest);
            } else if (!(exception instanceof InstallerModel.InstallFailedException)) {
                reason = null;
            } else {
                Installer.Result.Failure failure = ((InstallerModel.InstallFailedException) exception).failure;
                // Failure singletons are compared by equality, while Other carries a code and is
                // matched by type; a failure of any other kind throws
                // NoWhenBranchMatchedException.
                if (Intrinsics.areEqual(failure, Installer.Result.Failure.Aborted.INSTANCE)) {
                    reason = mainActivity.getString(R.string.state_installing_failed_reason_aborted);
                } else if (Intrinsics.areEqual(failure, Installer.Result.Failure.Blocked.INSTANCE)) {
                    reason = mainActivity.getString(R.string.state_installing_failed_reason_blocked);
                } else if (Intrinsics.areEqual(failure, Installer.Result.Failure.Incompatible.INSTANCE)) {
                    reason = mainActivity.getString(R.string.state_installing_failed_reason_incompatible);
                } else if (Intrinsics.areEqual(failure, Installer.Result.Failure.Invalid.INSTANCE)) {
                    reason = mainActivity.getString(R.string.state_installing_failed_reason_invalid);
                } else if (!Intrinsics.areEqual(failure, Installer.Result.Failure.Storage.INSTANCE)) {
                    if (!(failure instanceof Installer.Result.Failure.Other)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    // The numeric code is turned into a string for the format argument, so a code
                    // of 3 is inserted as "3".
                    reason = mainActivity.getString(R.string.state_installing_failed_reason_other,
                            String.valueOf(((Installer.Result.Failure.Other) failure).code));
                } else {
                    reason = mainActivity.getString(R.string.state_installing_failed_reason_storage);
                }
            }
            // The reason is wrapped in a second format string; for a digest mismatch, details is
            // text2 formatted with the digest reason, and for an unrecognised exception it stays
            // null.
            String details = reason != null ? mainActivity.getString(R.string.state_installing_failed_text2, reason) : null;
            String retryText = mainActivity.getString(R.string.state_failure_action_retry);
            Intrinsics.checkNotNullExpressionValue(retryText, "getString(R.string.state_failure_action_retry)");
            RetryInstallAction retryInstallAction = new RetryInstallAction(mainActivity);
            WizardScreen.Action retryAction = new WizardScreen.Action(retryText, retryInstallAction);
            String viewText = mainActivity.getString(R.string.state_failure_action_view);
            Intrinsics.checkNotNullExpressionValue(viewText, "getString(R.string.state_failure_action_view)");
            // The view action receives the failure state itself, as ViewCheckFailureAction does
            // for check failures.
            ViewInstallFailureAction viewInstallFailureAction = new ViewInstallFailureAction(mainActivity, state);
            WizardScreen.Action viewAction = new WizardScreen.Action(viewText, viewInstallFailureAction);
            content = new WizardScreen.Content(null, text, details, retryAction, viewAction, 1);
        } else {
            // Any state type not matched above throws here, so a new state class needs its own
            // branch before this else.
            if (!(state instanceof InstallerModel.State.InstallationFinished)) {
                throw new NoWhenBranchMatchedException();
            }
            String text = mainActivity.getString(R.string.state_installation_finished_text);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.state…stallation_finished_text)");
            content = new WizardScreen.Content(null, text, null, null, null, 29);
        }
        MainBinding binding = mainActivity.binding;
        // binding is a late-initialized property; while it is unset,
        // throwUninitializedPropertyAccessException always throws, so the throw null after it is
        // never reached.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        WizardBinding wizardBinding = binding.wizard;
        Intrinsics.checkNotNullExpressionValue(wizardBinding, "binding.wizard");
        // The switcher's child order is fixed by the mapping below: 0 for Indeterminate, 1 for
        // Determinate, 2 for Idle. Any other progress value throws, so the layout must keep its
        // children in this order.
        ViewAnimator viewAnimator = wizardBinding.progressSwitcher;
        WizardScreen.Progress progress = content.progress;
        int displayedChild;
        if (Intrinsics.areEqual(progress, WizardScreen.Progress.Indeterminate.INSTANCE)) {
            displayedChild = 0;
        } else if (progress instanceof WizardScreen.Progress.Determinate) {
            displayedChild = 1;
        } else {
            if (!Intrinsics.areEqual(progress, WizardScreen.Progress.Idle.INSTANCE)) {
                throw new NoWhenBranchMatchedException();
            }
            displayedChild = 2;
        }
        viewAnimator.setDisplayedChild(displayedChild);
        ProgressBar progressBar = wizardBinding.progressBar.root;
        // The range is reset to 0..100 on every call, so a determinate value such as 40 fills 40%
        // of the bar.
        progressBar.setMin(0);
        progressBar.setMax(100);
        WizardScreen.Progress progressMode = content.progress;
        Integer value;
        // A Determinate mode whose value is null still shows switcher child 1, but it leaves the
        // bar indeterminate instead of calling setProgress.
        if (progressMode instanceof WizardScreen.Progress.Determinate
                && (value = ((WizardScreen.Progress.Determinate) progressMode).value) != null) {
            // An indeterminate bar ignores setProgress, so it is made determinate first.
            progressBar.setIndeterminate(false);
            progressBar.setProgress(value.intValue());
        } else {
            progressBar.setIndeterminate(true);
        }
        TextView textView = wizardBinding.text1;
        Intrinsics.checkNotNullExpressionValue(textView, "binding.text1");
        WizardScreen.showText(textView, content.text1);
        TextView textView2 = wizardBinding.text2;
        Intrinsics.checkNotNullExpressionValue(textView2, "binding.text2");
        WizardScreen.showText(textView2, content.text2);
        // Each state redraws both buttons from scratch, so whether a button shows depends only on
        // the current content.
        Button button = wizardBinding.button1;
        Intrinsics.checkNotNullExpressionValue(button, "binding.button1");
        WizardScreen.Action action = content.button1;
        if (action == null) {
            // A missing action frees the button's space; otherwise the button gets the action's
            // label and click handler.
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(action.label);
            button.setOnClickListener(new ActionClickListener(action));
        }
        // Handled like button1; setOnClickListener replaces any earlier listener, so a reused
        // button never runs a previous state's action. A hidden button keeps its old listener but
        // cannot be clicked while GONE.
        Button button2 = wizardBinding.button2;
        Intrinsics.checkNotNullExpressionValue(button2, "binding.button2");
        WizardScreen.Action action2 = content.button2;
        if (action2 == null) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setVisibility(View.VISIBLE);
            button2.setText(action2.label);
            button2.setOnClickListener(new ActionClickListener(action2));
        }
    }
}
