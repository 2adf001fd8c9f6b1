package com.ei.containers.common;

/**
 * Turns a Container value into text.
 */
public interface Formatter {

    /**
     * @param value      the value to format, usually the Container itself.
     * @param specifiers optional specifiers; may be null.
     * @return the formatted text, or null when the value is not of the expected type.
     */
    String format(Object value, String... specifiers);
}
