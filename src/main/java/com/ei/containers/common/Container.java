package com.ei.containers.common;

/**
 * Container
 */
public abstract class Container {

    /**
     * Format Container value using a Formatter.
     * 
     * @param formatter
     *            Formatter to format the string.
     * @param specifiers
     *            Specifiers to send to the formatter.
     * @return Formatted string.
     */
    public String format(Formatter formatter, String... specifiers) {
        // The formatter receives this container itself and does the type check.
        return formatter.format(this, specifiers);
    }

    /**
     * Format Container value using a Formatter.
     * 
     * @param formatter
     *            Formatter to format the string.
     * @return Formatted string.
     */
    public String format(Formatter formatter) {
        // Passes a null specifier array, so formatters reached this way must not read specifiers
        // without checking for null.
        return format(formatter, (String[]) null);
    }
}
