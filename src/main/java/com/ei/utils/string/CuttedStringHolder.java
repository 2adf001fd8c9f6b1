/*
 * Splits text on single spaces into MeasuredString words whose lengths the caller fills in, and
 * holds an empty list for the wrapped lines that StringCutter builds from them.
 */
package com.ei.utils.string;

import android.text.TextUtils;

import java.util.ArrayList;

public class CuttedStringHolder
{
    public ArrayList<String> cuttedStrings;

    public ArrayList<MeasuredString> words;

    public CuttedStringHolder(String inputString)
    {
        this.cuttedStrings = new ArrayList<String>();
        this.words = new ArrayList<MeasuredString>();

        // An empty input gives no words, while two spaces in a row give an empty-string word,
        // which the check below keeps.
        final String[] words = TextUtils.split(inputString, " ");
        new MeasuredString();

        for (final String aString : words)
        {
            if (!aString.equals(" "))
            {
                final MeasuredString measuredString = new MeasuredString();
                measuredString.string = aString;
                this.words.add(measuredString);
            }
        }
    }
}
