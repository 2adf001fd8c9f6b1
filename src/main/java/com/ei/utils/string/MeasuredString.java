package com.ei.utils.string;

/**
 * A string with its width in pixels, as measured by {@link StringCutter}.
 */
public class MeasuredString
{
    public String string;

    /**
     * Width of string in pixels, not its character count.
     */
    public int length;
}
