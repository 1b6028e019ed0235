package installer.ui;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import g0.w_2;

/**
 * Hands rich content committed by the keyboard to the observer's view as a ClipData payload. When
 * the view does not take all of it, the wrapped connection handles the call.
 */
public final class CommitContentConnection extends InputConnectionWrapper {
    public final CommitContentListener target;

    public CommitContentConnection(InputConnection connection, WizardStateObserver wizardStateObserver) {
        // Passing false makes the wrapper immutable, so its target connection cannot be swapped
        // later.
        super(connection, false);
        target = wizardStateObserver;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        CommitContentListener retval = target;
        InputContentInfoWrapper wrapper = inputContentInfo == null ? null
                : new InputContentInfoWrapper(new InputContentInfoWrapper.Impl(inputContentInfo));
        View view = (View) ((WizardStateObserver) retval).view;
        boolean consumed = false;
        insert: {
            Bundle shallowCopy;
            // Flag 1 asks for a read permission on the content URI.
            if ((i & 1) != 0) {
                try {
                    ((InputContentInfoWrapper.Impl) wrapper.impl).requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    // Without the permission the content is not inserted, and the wrapped
                    // connection handles the call.
                    break insert;
                }
                InputContentInfo unwrapped = (InputContentInfo) ((InputContentInfoWrapper.Impl) wrapper.impl).unwrap();
                // The extras are copied so the caller's bundle is left unchanged when the content
                // info is added.
                shallowCopy = bundle == null ? new Bundle() : new Bundle(bundle);
                shallowCopy.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", unwrapped);
            } else {
                shallowCopy = bundle;
            }
            // The clip carries the content URI under its description; the link URI is attached as
            // well.
            ClipData clipData = new ClipData(((InputContentInfoWrapper.Impl) wrapper.impl).info.getDescription(),
                    new ClipData.Item(((InputContentInfoWrapper.Impl) wrapper.impl).info.getContentUri()));
            g0.c.b_2 bVar;
            if (Build.VERSION.SDK_INT >= 31) {
                bVar = new g0.c.a_2(clipData, 2);
            } else {
                bVar = new g0.c.c_2(clipData, 2);
            }
            bVar.a(((InputContentInfoWrapper.Impl) wrapper.impl).info.getLinkUri());
            bVar.setExtras(shallowCopy);
            // A null remainder means the view took all of the content.
            if (w_2.e(view, bVar.build()) == null) {
                consumed = true;
            }
        }
        if (consumed) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
