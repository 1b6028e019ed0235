package f2;

/** Thrown for a branch that no case matches. */
public final class b_2 extends RuntimeException {
}
