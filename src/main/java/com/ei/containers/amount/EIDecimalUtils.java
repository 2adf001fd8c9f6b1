/*
 * Sign and order tests on EIDecimal, each made with a single compareTo against the other value or
 * against EIDecimal.ZERO. The "Superior" and "Inferior" forms include equality, and the "Strictly"
 * forms exclude it.
 */
package com.ei.containers.amount;

public class EIDecimalUtils
{
    public static boolean isEqualToZero(EIDecimal toCompare)
    {
        // compareTo ignores scale, so "0.00" counts as zero here even though equals would not
        // match it to ZERO.
        return EIDecimal.ZERO.compareTo(toCompare) == 0;
    }

    public static boolean isSuperiorToZero(EIDecimal toCompare)
    {
        return isSuperior(toCompare, EIDecimal.ZERO);
    }

    public static boolean isStrictlySuperiorToZero(EIDecimal toCompare)
    {
        return isStrictlySuperior(toCompare, EIDecimal.ZERO);
    }

    public static boolean isInferiorToZero(EIDecimal toCompare)
    {
        return isInferior(toCompare, EIDecimal.ZERO);
    }

    public static boolean isStrictlyInferiorToZero(EIDecimal toCompare)
    {
        return isStrictlyInferior(toCompare, EIDecimal.ZERO);
    }

    public static boolean isSuperior(EIDecimal left, EIDecimal right)
    {
        return left.compareTo(right) >= 0;
    }

    public static boolean isStrictlySuperior(EIDecimal left, EIDecimal right)
    {
        // Testing for exactly 1 relies on BigDecimal.compareTo returning only -1, 0 or 1.
        return left.compareTo(right) == 1;
    }

    public static boolean isStrictlyInferior(EIDecimal left, EIDecimal right)
    {
        return left.compareTo(right) == -1;
    }

    public static boolean isInferior(EIDecimal left, EIDecimal right)
    {
        return left.compareTo(right) <= 0;
    }

    public static boolean isEqualTo(EIDecimal left, EIDecimal right)
    {
        return left.compareTo(right) == 0;
    }
}
