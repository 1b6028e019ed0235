/*
 * Declares one callback method, a, which takes no arguments and returns nothing.
 */
package androidx.fragment.app;

public interface b0_2 {
    void a();
}
