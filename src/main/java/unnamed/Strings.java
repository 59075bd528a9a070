/*
 * Static helpers, used across the app, for strings, logging, lookup tables and parsing skip-marker
 * JSON. Most are short joins of text and numbers. The helpers that take a StringBuilder append to
 * that same builder, so the caller's builder is changed too.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

import androidx.media3.common.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class Strings {
    /**
     * Holds the digits 1 to 9 in order and is filled once when the class loads.
     */
    public static final int[] oneToNine;

    /**
     * Reads one JSON value. If it is an object, known keys are copied into a new TrackSet. For any
     * other value, the value is skipped and an empty TrackSet is returned.
     */
    public static TrackSet parseSkipTimes(LimitedReader source) throws IOException {
        TrackSet trackSet = new TrackSet();
        JsonReader reader = new JsonReader(source);
        if(reader.isBeginObject()) {
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                switch(name) {
                    case "no_outro": {
                        if(reader.isPrimitiveValue()) {
                            // The flag is set only when the value reads as the text "true".
                            // Objects and arrays are skipped and leave the flag unchanged.
                            trackSet.active = "true".equals(reader.nextValueString());
                        }
                        else {
                            reader.skipValue();
                        }

                        break;
                    }
                    case "post_credits": {
                        // Each of the four time-range keys fills its own slot. If a key repeats,
                        // the last value wins.
                        trackSet.fourth = PlaylistUtils2.parseTimeRange(reader);
                        break;
                    }
                    case "outro": {
                        trackSet.third = PlaylistUtils2.parseTimeRange(reader);
                        break;
                    }
                    case "recap": {
                        trackSet.second = PlaylistUtils2.parseTimeRange(reader);
                        break;
                    }
                    case "intro": {
                        trackSet.first = PlaylistUtils2.parseTimeRange(reader);
                        break;
                    }
                    default: {
                        // Unknown keys are skipped so that the reader stays in step with the rest
                        // of the object.
                        reader.skipValue();
                        break;
                    }
                }
            }

            // Closes the object so the reader is left after it for the caller.
            reader.endObject();
            return trackSet;
        }

        reader.skipValue();
        return trackSet;
    }

    public static GradientDrawable createColorDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }

    /**
     * An offset of 1 returns the last element. An offset of 0 or one larger than the size is out
     * of range.
     */
    public static Object fromEnd(ArrayList list, int offset) {
        return list.get(list.size() - offset);
    }

    /**
     * Keeps text from start up to endTrim characters before the end. For example, "abcdef" with
     * start 1 and endTrim 2 gives "bcd".
     */
    public static String trimEnds(int endTrim, int start, String text) {
        return text.substring(start, text.length() - endTrim);
    }

    public static String concatIntAndString(int number, String text) {
        return number + text;
    }

    /**
     * Appends to the caller's builder and returns its full contents, including anything it already
     * held.
     */
    public static String appendIntAndString(int number, String text, StringBuilder builder) {
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static String appendInt(String text, int number) {
        return new StringBuilder(text).append(number).toString();
    }

    public static String joinWithInt(String prefix, int number, String suffix) {
        return new StringBuilder(prefix).append(number).append(suffix).toString();
    }

    public static String concatStrings(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendLongAndString(StringBuilder builder, long number, String text) {
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static String appendTwoAndString(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static void putTwo(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
    }

    /**
     * Adds the exception's simple class name and the suffix to the caller's builder, then logs the
     * whole builder.
     */
    public static void logException(Exception exception, StringBuilder builder, String suffix) {
        builder.append(exception.getClass().getSimpleName());
        builder.append(suffix);
        AppUtil.logInfo(builder.toString());
    }

    public static void logRuntimeException(RuntimeException exception, StringBuilder builder, String suffix) {
        builder.append(exception.getClass().getSimpleName());
        builder.append(suffix);
        AppUtil.logInfo(builder.toString());
    }

    /**
     * Logs at warning level under the given tag.
     */
    public static void logWarningWithNumber(String message, int number, String tag) {
        Log.w(tag, new StringBuilder(message).append(number).toString());
    }

    public static void logWarningWithText(String message, String text, String tag) {
        Log.w(tag, new StringBuilder(message).append(text).toString());
    }

    public static void logAppendedLong(StringBuilder builder, long number, String suffix) {
        builder.append(number);
        builder.append(suffix);
        AppUtil.logInfo(builder.toString());
    }

    public static void logAppended(StringBuilder builder, String text) {
        builder.append(text);
        AppUtil.logInfo(builder.toString());
    }

    public static void logAppendedTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        AppUtil.logInfo(builder.toString());
    }

    public static String concatPair(String first, String second) {
        return first + second;
    }

    public static String buildThree(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    static  {
        oneToNine = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    /**
     * Changes a 1-based value to 0-based, so 1 gives 0. A value of 0 is rejected by throwing a
     * NullPointerException.
     */
    public static int toZeroBased(int value) {
        if(value == 0) {
            throw null;
        }

        return value - 1;
    }

    /**
     * Maps screen codes 1 to 5 to their names. Any other code throws a NullPointerException.
     */
    public static String screenName(int screen) {
        switch(screen) {
            case 5: {
                return "AO_VIVO";
            }
            case 4: {
                return "FILMES";
            }
            case 3: {
                return "INICIAL";
            }
            case 2: {
                return "CADASTRO";
            }
            case 1: {
                return "ESPERAR";
            }
        }

        throw null;
    }

    /**
     * Maps status codes 1 to 9 to their names. Unlike screenName, an unknown code returns the text
     * "null" instead of throwing.
     */
    public static String accessStatusName(int status) {
        switch(status) {
            case 9: {
                return "DEMO";
            }
            case 8: {
                return "DESATUALIZADO";
            }
            case 7: {
                return "SEM_CONFIRMAR";
            }
            case 6: {
                return "SEM_INTERNET";
            }
            case 5: {
                return "BLOQUEADO";
            }
            case 4: {
                return "VENCIDO";
            }
            case 3: {
                return "PROVISORIO";
            }
            case 2: {
                return "TESTE";
            }
            case 1: {
                return "ATIVO";
            }
        }

        return "null";
    }
}
