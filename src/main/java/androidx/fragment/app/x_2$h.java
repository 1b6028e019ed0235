package androidx.fragment.app;

public final class x_2$h implements b0_2 {

    public final n_2 host;

    public x_2$h(n_2 host) {
        // No check here; a null only fails later, when a() runs.
        this.host = host;
    }

    // Fails with a NullPointerException if the host is null.
    @Override
    public final void a() {
        host.getClass();
    }
}
