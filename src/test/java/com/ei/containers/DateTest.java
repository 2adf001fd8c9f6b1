/*
 * Checks Date.parse on each accepted input form by formatting every result in one full pattern,
 * and checks that two near-miss forms give null.
 */
package com.ei.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTest {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void parsesEachSupportedForm() {
        // Each pair is an input and its expected full form. Fields the input lacks take defaults:
        // a time alone lands on 1970-01-01, and a year-month lands on the 1st at midnight. The
        // slash form reads the day before the month.
        String[][] cases = {
                {"201411", "2014-11-01 00:00:00"},
                {"11:54", "1970-01-01 11:54:00"},
                {"11:54:03", "1970-01-01 11:54:03"},
                {"20141101", "2014-11-01 00:00:00"},
                {"2014-11-01", "2014-11-01 00:00:00"},
                {"20141101115403", "2014-11-01 11:54:03"},
                {"2014-11-01T11:54:03", "2014-11-01 11:54:03"},
                {"01/11/2014 11:54:03", "2014-11-01 11:54:03"},
        };
        for (String[] c : cases) {
            Date date = Date.parse(c[0]);
            assertEquals(c[0], c[1], date == null ? null : date.format(FULL));
        }
    }

    @Test
    public void rejectsMalformedDates() {
        assertNull(Date.parse("2014/11/01"));
        assertNull(Date.parse("2014-11-01 11:54"));
    }
}
