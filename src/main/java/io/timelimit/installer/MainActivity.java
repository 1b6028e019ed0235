package io.timelimit.installer;

import android.app.Activity;
import android.os.Bundle;

import databinding.MainBinding;

import installer.ui.WizardStateObserver;

import wizard.InstallerModel;

/** The wizard's only screen: shows each state of the model. */
public class MainActivity extends Activity {
    public MainBinding binding;
    public InstallerModel model;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        model = new InstallerModel(this, new WizardStateObserver(this));
    }

    /** Checks again whenever the screen comes back, e.g. from the permission settings. */
    @Override
    protected void onResume() {
        super.onResume();
        if (!finished) {
            model.check();
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
