package androidx.activity;

public final class h_2 {
    public static StringBuilder b(String start) {
        return new StringBuilder(start);
    }
}
