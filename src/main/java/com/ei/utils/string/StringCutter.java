/*
 * Wraps text into lines narrower than a pixel width. Each word is measured once with the given
 * Paint. Words are then joined with single spaces until the next word would reach the width, and
 * at that point the current line is stored and a new line starts. The lines end up in the holder's
 * cuttedStrings, which always gets at least one entry.
 */
package com.ei.utils.string;

import android.graphics.Paint;

public class StringCutter
{
    public static CuttedStringHolder cutString(final String inputString, final int width,
            final Paint paintForText)
    {
        final CuttedStringHolder csh = new CuttedStringHolder(inputString);

        computeAllStringsLength(csh, paintForText);

        if (csh.words.isEmpty())
        {
            csh.cuttedStrings.add("");
            return csh;
        }

        MeasuredString completeString = new MeasuredString();
        int i = 0;
        // The loop stops one short of the last word, which is handled below so the final line is
        // always added; an empty word list returns above with one empty line.
        for (; i < csh.words.size() - 1; i++)
        {
            // The test uses the stored line length plus the word length, without the joining
            // space, and requires it to be strictly below width. For example, with width 100, a
            // line of 60 and a word of 40, the sum is 100, which is not below 100, so the word
            // starts a new line.
            if (completeString.length + csh.words.get(i).length < width)
            {
                // The first word replaces the line's string instead of being appended, so the line
                // has no leading space.
                if (i != 0)
                {
                    completeString.string += " " + csh.words.get(i).string;
                } else
                {
                    completeString.string = csh.words.get(i).string;
                }
                // The joined line is measured again, so its length includes the spaces, and the
                // next test uses that length.
                completeString.length = computeLength(completeString.string, paintForText);
            } else
            {
                csh.cuttedStrings.add(completeString.string);
                // The word's own MeasuredString becomes the current line, so later appends change
                // that entry in csh.words as well.
                completeString = csh.words.get(i);
            }
        }
        // The last word goes through the same test, but the line is stored at once, so it is not
        // measured again.
        if (completeString.length + csh.words.get(i).length < width)
        {
            if (i != 0)
            {
                completeString.string += " " + csh.words.get(i).string;
            } else
            {
                completeString.string = csh.words.get(i).string;
            }
            csh.cuttedStrings.add(completeString.string);
        } else
        // adding last string in seperate line
        {
            csh.cuttedStrings.add(completeString.string);
            // The last word gets a line of its own even when it is wider than width by itself.
            csh.cuttedStrings.add(csh.words.get(i).string);
        }

        return csh;
    }


    /**
     * measureText returns a float, and the cast truncates it to whole pixels.
     */
    private static int computeLength(final String inputString, final Paint mTextPaint)
    {
        return (int) mTextPaint.measureText(inputString);
    }

    private static void computeAllStringsLength(CuttedStringHolder csh,
            final Paint mTextPaint)
    {
        for (MeasuredString string : csh.words)
        {
            string.length = computeLength(string.string, mTextPaint);
        }
    }
}
