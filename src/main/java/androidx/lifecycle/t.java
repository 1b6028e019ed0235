package androidx.lifecycle;

/** Observer of a value. */
public interface t {
    void a(Object value);
}
