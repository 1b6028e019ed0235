package g0;

import android.os.Build;
import android.view.ContentInfo;
import android.view.View;

public final class ContentReceiver {
    /** Hands the payload to the view; gives the part that it did not take, null when it took all. */
    public static ContentPayload receive(View view, ContentPayload payload) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return payload;
        }
        ContentInfo rest = view.performReceiveContent(payload.info);
        return rest == null ? null : new ContentPayload(rest);
    }
}
