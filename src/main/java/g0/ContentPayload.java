/*
 * Holds content handed to a view, built through one of two builders that share the Builder
 * interface. On SDK 31 and up, PlatformBuilder delegates to the platform's ContentInfo.Builder and
 * wraps the built ContentInfo, copying its fields into the public ones. Below that, LegacyBuilder
 * keeps the values itself and builds with a null info. ContentReceiver reads info only on SDK 31
 * and up, where it hands it to the view.
 */
package g0;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/** Content handed to a view: a clip, its source, a link URI and extras. */
public final class ContentPayload {
    public final ClipData clip;
    public final int source;
    public final Uri linkUri;
    public final Bundle extras;
    /** The platform's payload on SDK 31 and up; null below. */
    public final ContentInfo info;

    /**
     * Package-private, so payloads are created only by the builders and by ContentReceiver in this
     * package.
     */
    ContentPayload(ClipData clip, int source, Uri linkUri, Bundle extras, ContentInfo info) {
        this.clip = clip;
        this.source = source;
        this.linkUri = linkUri;
        this.extras = extras;
        this.info = info;
    }

    /**
     * Copies each field out of the platform object and keeps the object too, so on this path info
     * is never null.
     */
    ContentPayload(ContentInfo info) {
        this(info.getClip(), info.getSource(), info.getLinkUri(), info.getExtras(), info);
    }

    public interface Builder {
        void setLinkUri(Uri linkUri);

        void setExtras(Bundle extras);

        ContentPayload build();
    }

    /** Builds on android.view.ContentInfo, SDK 31 and up. */
    public static final class PlatformBuilder implements Builder {
        private final ContentInfo.Builder builder;

        public PlatformBuilder(ClipData clip, int source) {
            builder = new ContentInfo.Builder(clip, source);
        }

        @Override
        public void setLinkUri(Uri linkUri) {
            builder.setLinkUri(linkUri);
        }

        @Override
        public void setExtras(Bundle extras) {
            builder.setExtras(extras);
        }

        @Override
        public ContentPayload build() {
            return new ContentPayload(builder.build());
        }
    }

    /** Builds the payload on older SDKs. */
    public static final class LegacyBuilder implements Builder {
        private final ClipData clip;
        private final int source;
        /**
         * The link URI and extras stay null until they are set, and build passes them on as they
         * are.
         */
        private Uri linkUri;
        private Bundle extras;

        public LegacyBuilder(ClipData clip, int source) {
            this.clip = clip;
            this.source = source;
        }

        @Override
        public void setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
        }

        @Override
        public void setExtras(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public ContentPayload build() {
            // No platform object exists on older SDKs, so info is null.
            return new ContentPayload(clip, source, linkUri, extras, null);
        }
    }
}
