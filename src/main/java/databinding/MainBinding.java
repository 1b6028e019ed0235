/*
 * Inflates the main layout and binds it, building the wizard's bindings from the view with id
 * wizard inside the inflated root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import io.timelimit.installer.R;

/** Binds the views of the main layout. */
public final class MainBinding {
    public final View root;
    public final WizardBinding wizard;

    public MainBinding(View root) {
        this.root = root;
        wizard = new WizardBinding(root.findViewById(R.id.wizard));
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the root has no container until setContentView attaches it.
        return new MainBinding(inflater.inflate(R.layout.main, null));
    }
}
