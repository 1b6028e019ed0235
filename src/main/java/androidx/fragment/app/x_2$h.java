package androidx.fragment.app;

public final class x_2$h implements b0_2 {

    public final n_2 val$b;

    public x_2$h(n_2 host) {
        // No check here; a null only fails later, when a() runs.
        this.val$b = host;
    }

    // Fails with a NullPointerException if the captured value is null.
    @Override
    public final void a() {
        val$b.getClass();
    }
}
