/*
 * Looks up the wizard layout's views once, by id, and keeps them in final fields: a ViewAnimator
 * whose shown child selects the progress kind, a horizontal progress bar, two texts and two
 * buttons.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import io.timelimit.installer.R;

/** Binds the views of the wizard layout. */
public final class WizardBinding {
    public final ViewAnimator progressSwitcher;
    public final ProgressBarBinding progressBar;
    public final TextView text1;
    public final TextView text2;
    public final Button button1;
    public final Button button2;

    public WizardBinding(View root) {
        progressSwitcher = root.findViewById(R.id.progress_switcher);
        // The progress bar gets its own small binding, whose root is the bar itself, so callers
        // reach it as progressBar.root.
        progressBar = new ProgressBarBinding(root.findViewById(R.id.progress_bar));
        text1 = root.findViewById(R.id.text1);
        text2 = root.findViewById(R.id.text2);
        button1 = root.findViewById(R.id.button1);
        button2 = root.findViewById(R.id.button2);
    }

    /** Binds the horizontal progress bar. */
    public static final class ProgressBarBinding {
        public final ProgressBar root;

        public ProgressBarBinding(ProgressBar root) {
            this.root = root;
        }
    }
}
