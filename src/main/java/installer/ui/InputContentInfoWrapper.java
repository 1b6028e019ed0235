/*
 * Keeps a keyboard's InputContentInfo in an Impl that the outer wrapper holds. Impl forwards
 * requestPermission to that object, and unwrap returns the same object it was built with.
 */
package installer.ui;

import android.view.inputmethod.InputContentInfo;

/** Wraps the content info that a keyboard commits. */
public final class InputContentInfoWrapper {
    public final Impl impl;

    public InputContentInfoWrapper(Impl impl) {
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

        public InputContentInfo unwrap() {
            return info;
        }
    }
}
