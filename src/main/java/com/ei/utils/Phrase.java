package com.ei.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the {key} placeholders of a text, e.g. Phrase.from("{number} messages").put("number", "3")
 * gives "3 messages". Placeholders without a value stay as they are.
 */
public class Phrase {

    private static final Pattern KEY = Pattern.compile("\\{(\\w+)\\}");

    private final CharSequence pattern;
    private final HashMap<String, CharSequence> values = new HashMap<>();

    private Phrase(CharSequence pattern) {
        this.pattern = pattern;
    }

    public static Phrase from(CharSequence pattern) {
        return new Phrase(pattern);
    }

    public Phrase put(String key, CharSequence value) {
        values.put(key, value);
        return this;
    }

    /**
     * @return the text with every known placeholder replaced by its value.
     */
    @Override
    public String toString() {
        Matcher matcher = KEY.matcher(pattern);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            CharSequence value = values.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value.toString() : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
