/*
 * Wraps an input connection so that content committed by an input method is first offered to the
 * observer's view. The wrapped connection gets it only when that offer is abandoned or the view
 * leaves part of it unused. The content's description and URI become a one-item ClipData. The link
 * URI and extras are attached through a builder chosen by SDK level, and the result is handed to
 * ContentReceiver.receive.
 */
package installer.ui;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import g0.ContentReceiver;

public final class CommitContentConnection extends InputConnectionWrapper {
    public final CommitContentListener target;

    public CommitContentConnection(InputConnection connection, WizardStateObserver wizardStateObserver) {
        // Passing false makes the wrapper immutable, so setTarget cannot later swap the wrapped
        // connection.
        super(connection, false);
        // The concrete observer is required because commitContent casts target back to it to read
        // its view field.
        target = wizardStateObserver;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        InputContentInfoWrapper wrapper = inputContentInfo == null ? null
                : new InputContentInfoWrapper(new InputContentInfoWrapper.Impl(inputContentInfo));
        View view = (View) ((WizardStateObserver) target).view;
        boolean consumed = false;
        // Labelled block: break insert abandons delivery with consumed still false, so the call
        // falls through to the wrapped connection.
        insert: {
            Bundle shallowCopy;
            // This flag asks for a read permission on the content URI.
            if ((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    wrapper.impl.requestPermission();
                } catch (Exception e) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                    break insert;
                }
                InputContentInfo unwrapped = wrapper.impl.unwrap();
                // The caller's bundle is copied rather than changed, or a new one is made when
                // none was given, so the unwrapped info can be added under the androidx key.
                shallowCopy = bundle == null ? new Bundle() : new Bundle(bundle);
                shallowCopy.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", unwrapped);
            } else {
                shallowCopy = bundle;
            }
            ClipData clipData = new ClipData(wrapper.impl.info.getDescription(),
                    new ClipData.Item(wrapper.impl.info.getContentUri()));
            g0.ContentPayload.Builder builder;
            // ContentInfo exists only from Android 12 (S), so older releases use the legacy
            // builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder = new g0.ContentPayload.PlatformBuilder(clipData, ContentInfo.SOURCE_INPUT_METHOD);
            } else {
                builder = new g0.ContentPayload.LegacyBuilder(clipData, ContentInfo.SOURCE_INPUT_METHOD);
            }
            builder.setLinkUri(wrapper.impl.info.getLinkUri());
            builder.setExtras(shallowCopy);
            // A null remainder means the view took all of the content.
            if (ContentReceiver.receive(view, builder.build()) == null) {
                consumed = true;
            }
        }
        if (consumed) {
            return true;
        }
        // The wrapped connection always receives the original, uncopied arguments, not the copied
        // bundle.
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
