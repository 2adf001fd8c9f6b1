/*
 * Declares a public helper class that has no fields or methods.
 */
package com.ei.vvm.helpers;

public class ICCIDHelper {
}
