/*
 * Wraps a BigDecimal so that arithmetic runs under MathContext.DECIMAL64. Each operation returns a
 * new EIDecimal rounded to 16 significant digits with half-even rounding. The shared constants
 * ZERO, ONE and HUNDRED serve as operands and comparison bases, and EIDecimalUtils builds its sign
 * tests on compareTo.
 */
package com.ei.containers.amount;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

public class EIDecimal implements Comparable<EIDecimal>, Serializable
{

    public static final EIDecimal HUNDRED = new EIDecimal("100");
    public static final EIDecimal ZERO = new EIDecimal("0");
    public static final EIDecimal ONE = new EIDecimal("1");

    private final BigDecimal bigDecimal;

    public EIDecimal(String val)
    {
        // The string is rounded as it is parsed, so "1.23456789012345678" is stored as
        // 1.234567890123457.
        this.bigDecimal = new BigDecimal(val, MathContext.DECIMAL64);
    }

    public EIDecimal(BigDecimal bigDecimal)
    {
        // The value is stored as given, with no rounding to DECIMAL64.
        this.bigDecimal = bigDecimal;
    }

    public BigDecimal getBigDecimal()
    {
        return bigDecimal;
    }

    public EIDecimal subtract(EIDecimal subtrahend)
    {
        return new EIDecimal(bigDecimal.subtract(subtrahend.getBigDecimal(), MathContext.DECIMAL64));
    }

    public EIDecimal divide(EIDecimal divisor)
    {
        // Because precision is limited, a quotient that never terminates is rounded instead of
        // throwing: 1 / 3 gives 0.3333333333333333. A zero divisor still throws
        // ArithmeticException.
        return new EIDecimal(bigDecimal.divide(divisor.getBigDecimal(), MathContext.DECIMAL64));
    }

    public EIDecimal add(EIDecimal augend)
    {
        return new EIDecimal(bigDecimal.add(augend.getBigDecimal(), MathContext.DECIMAL64));
    }

    public EIDecimal multiply(EIDecimal multiplicand)
    {
        return new EIDecimal(bigDecimal.multiply(multiplicand.getBigDecimal(), MathContext.DECIMAL64));
    }

    public EIDecimal min(EIDecimal another)
    {
        return new EIDecimal(bigDecimal.min(another.getBigDecimal()));
    }

    public EIDecimal max(EIDecimal another)
    {
        return new EIDecimal(bigDecimal.max(another.getBigDecimal()));
    }

    public int intValue()
    {
        return bigDecimal.intValue();
    }

    public float floatValue()
    {
        return bigDecimal.floatValue();
    }

    @Override
    public int compareTo(EIDecimal another)
    {
        return bigDecimal.compareTo(another.getBigDecimal());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        EIDecimal eiDecimal = (EIDecimal) o;

        //noinspection SimplifiableIfStatement
        if (bigDecimal != null ? !bigDecimal.equals(eiDecimal.bigDecimal) : eiDecimal.bigDecimal != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return bigDecimal != null ? bigDecimal.hashCode() : 0;
    }
}
