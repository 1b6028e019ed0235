package g0;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/** Content handed to a view: a clip, its source, a link URI and extras. */
public final class c {
    public final ClipData clip;
    public final int source;
    public final Uri linkUri;
    public final Bundle extras;
    /** The platform's payload on SDK 31 and up; null below. */
    public final ContentInfo info;

    c(ClipData clip, int source, Uri linkUri, Bundle extras, ContentInfo info) {
        this.clip = clip;
        this.source = source;
        this.linkUri = linkUri;
        this.extras = extras;
        this.info = info;
    }

    c(ContentInfo info) {
        this(info.getClip(), info.getSource(), info.getLinkUri(), info.getExtras(), info);
    }

    public interface b_2 {
        void a(Uri linkUri);

        void setExtras(Bundle extras);

        c build();
    }

    /** Builds on android.view.ContentInfo, SDK 31 and up. */
    public static final class a_2 implements b_2 {
        private final ContentInfo.Builder builder;

        public a_2(ClipData clip, int source) {
            builder = new ContentInfo.Builder(clip, source);
        }

        @Override
        public void a(Uri linkUri) {
            builder.setLinkUri(linkUri);
        }

        @Override
        public void setExtras(Bundle extras) {
            builder.setExtras(extras);
        }

        @Override
        public c build() {
            return new c(builder.build());
        }
    }

    /** Builds the payload on older SDKs. */
    public static final class c_2 implements b_2 {
        private final ClipData clip;
        private final int source;
        private Uri linkUri;
        private Bundle extras;

        public c_2(ClipData clip, int source) {
            this.clip = clip;
            this.source = source;
        }

        @Override
        public void a(Uri linkUri) {
            this.linkUri = linkUri;
        }

        @Override
        public void setExtras(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public c build() {
            return new c(clip, source, linkUri, extras, null);
        }
    }
}
