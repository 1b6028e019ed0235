package wizard;

import android.view.View;
import android.widget.TextView;

/** What the wizard screen shows: a progress kind, two texts and up to two actions. */
public final class WizardScreen {
    public abstract static class Progress {
        public static final class Indeterminate extends Progress {
            public static final Indeterminate INSTANCE = new Indeterminate();
        }

        public static final class Idle extends Progress {
            public static final Idle INSTANCE = new Idle();
        }

        public static final class Determinate extends Progress {
            /** A percentage, or null when it is unknown. */
            public final Integer value;

            public Determinate(Integer value) {
                this.value = value;
            }
        }
    }

    public static final class Action {
        public final String label;
        public final Runnable onClick;

        public Action(String label, Runnable onClick) {
            this.label = label;
            this.onClick = onClick;
        }
    }

    public static final class Content {
        public final Progress progress;
        public final CharSequence text1;
        public final CharSequence text2;
        public final Action button1;
        public final Action button2;

        /**
         * The mask selects defaults: bit 1 gives Idle progress, bits 4, 8 and 16 give no text2,
         * button1 and button2.
         */
        public Content(Progress progress, CharSequence text1, CharSequence text2, Action button1, Action button2,
                int mask) {
            this.progress = (mask & 1) != 0 ? Progress.Idle.INSTANCE : progress;
            this.text1 = text1;
            this.text2 = (mask & 4) != 0 ? null : text2;
            this.button1 = (mask & 8) != 0 ? null : button1;
            this.button2 = (mask & 16) != 0 ? null : button2;
        }
    }

    /** Sets the text; hides the view when there is none. */
    public static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
