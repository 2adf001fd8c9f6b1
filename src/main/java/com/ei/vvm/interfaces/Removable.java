/*
 * Single-method contract for anything that can be asked to remove itself.
 */
package com.ei.vvm.interfaces;

public interface Removable {
    void remove();
}
