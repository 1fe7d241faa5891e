package app.util;

/**
 * Stand-in for the decoder of the hidden {@code agent} entry of an agent build. It is deliberately
 * not a working decoder: without an {@code agent} entry (every build here) nothing calls it, and a
 * call fails so that its callers take their own fallback path.
 */
public class TextDecoder {
    public static String decode(String text) {
        throw new UnsupportedOperationException("agent entry decoding is not available");
    }
}
