/*
 * Checks under Robolectric what happens when a keyboard commits content through
 * CommitContentConnection. The content should reach an EditText's receive-content listener as a
 * ContentInfo carrying the URI, description label, link URI, input-method source and extras. The
 * connection's answer should follow whether the listener took the content.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

import installer.ui.CommitContentConnection;
import installer.ui.WizardStateObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardContentTest {
    /**
     * Payloads collect across calls: index 0 holds the first commit and index 1 the second.
     */
    private final List<ContentInfo> received = new ArrayList<>();
    private boolean take;

    /**
     * Builds a fresh view on each call. Its listener records every payload and either takes all of
     * it (take true, returns null) or hands all of it back.
     */
    private boolean commit(int flags, Bundle extras) {
        EditText view = new EditText(RuntimeEnvironment.getApplication());
        view.setOnReceiveContentListener(new String[] {"image/*"}, (v, payload) -> {
            received.add(payload);
            return take ? null : payload;
        });
        InputContentInfo info = new InputContentInfo(Uri.parse("content://images/1"),
                new ClipDescription("picture", new String[] {"image/png"}), Uri.parse("https://example.com/1"));
        // The wrapped connection answers false, so true means that the view took the content.
        CommitContentConnection connection = new CommitContentConnection(new InputConnectionWrapper(null, false) {
            @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
                return false;
            }
        }, new WizardStateObserver(view));
        return connection.commitContent(info, flags, extras);
    }

    @Test
    public void viewReceivesCommittedContent() {
        Bundle extras = new Bundle();
        extras.putString("key", "value");
        take = true;
        // With flag 1, the payload's extras carry the caller's key plus an INPUT_CONTENT_INFO
        // entry, while the caller's own Bundle is left without that entry.
        assertTrue(commit(1, extras));
        ContentInfo payload = received.get(0);
        assertEquals(Uri.parse("content://images/1"), payload.getClip().getItemAt(0).getUri());
        assertEquals("picture", payload.getClip().getDescription().getLabel());
        assertEquals(Uri.parse("https://example.com/1"), payload.getLinkUri());
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.getSource());
        assertEquals("value", payload.getExtras().getString("key"));
        assertTrue(payload.getExtras().containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        assertFalse(extras.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        // Without flag 1 the extras go on as given; a view that keeps nothing leaves the answer to the wrapped connection.
        take = false;
        assertFalse(commit(0, extras));
        assertEquals(extras, received.get(1).getExtras());
    }
}
