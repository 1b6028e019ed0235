package androidx.fragment.app;

/** The host type; none of its members is called. */
public class n_2 {
}
