package wizard;

import android.view.View;

/** Runs an action when its button is clicked. */
public final class ActionClickListener implements View.OnClickListener {
    private final WizardScreen.Action action;

    public ActionClickListener(WizardScreen.Action action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        action.onClick.run();
    }
}
