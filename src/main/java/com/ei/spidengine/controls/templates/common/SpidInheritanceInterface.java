package com.ei.spidengine.controls.templates.common;

/**
 * Implemented by the Spid templates, which also serve as plain templates.
 */
public interface SpidInheritanceInterface {
    /**
     * @return true to display the Spid content found in the arguments, false to behave like the
     * plain template.
     */
    boolean willDisplayASpidView();
}
