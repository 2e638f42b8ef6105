/*
 * Returns a new StringBuilder that already holds the value; a null value appends "null".
 */
package app.strings;

public final class StringBuilders {
    public static StringBuilder newBuilder(String value) {
        return new StringBuilder().append(value);
    }
}
