package installer.ui;

import android.view.inputmethod.InputContentInfo;

/** Wraps the content info that a keyboard commits. */
public final class InputContentInfoWrapper {
    public final Object impl;

    public InputContentInfoWrapper(Object impl) {
        this.impl = impl;
    }

    public static final class Impl {
        public final InputContentInfo info;

        public Impl(InputContentInfo info) {
            this.info = info;
        }

        public void requestPermission() {
            info.requestPermission();
        }

        public Object unwrap() {
            return info;
        }
    }
}
