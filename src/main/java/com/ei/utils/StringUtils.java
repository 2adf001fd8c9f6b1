/*
 * Small String helpers for filling placeholders, capitalising a first letter and removing spaces.
 */
package com.ei.utils;

import java.util.regex.Matcher;

public class StringUtils {
    public static String fillCustomString(String toComplete, String toReplace, String... data) {
        // toReplace goes into the regex unquoted, and the + makes a run of adjacent placeholders
        // count as one, so fillString("%@%@ and %@", "a", "b") gives "a and b". Each data item
        // fills the first run left, and quoteReplacement keeps $ and \ in the data literal.
        String regularExpression = "(?:" + toReplace + ")+";
        for (String string : data)
            toComplete = toComplete.replaceFirst(regularExpression, Matcher.quoteReplacement(string));
        return toComplete;
    }

    public static String fillString(String toComplete, String... data) {
        return fillCustomString(toComplete, "%@", data);
    }

    public static String capitalizeFirstLetter(String input) {
        if (input != null && input.length() != 0) {
            if (input.length() == 1) {
                input = input.toUpperCase();
            } else {
                input = input.substring(0, 1).toUpperCase() + input.substring(1);
            }
        }
        return input;
    }

    public static String removeSpaces(String text) {
        if (text != null) {
            text = text.replace(" ", "");
        }
        return text;
    }
}
