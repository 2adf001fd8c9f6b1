package com.ei.cache;

/**
 * Marks an object held by an activity field whose fields are kept in the saved instance state
 * through their getters and setters.
 */
public interface EICache {
}
