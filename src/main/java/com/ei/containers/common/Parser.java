package com.ei.containers.common;

/**
 * Reads a Container from text.
 */
public interface Parser {

    /**
     * @param source the text to read.
     * @return the Container, or null when the source does not match.
     */
    Container parse(String source);
}
