/*
 * The font name is chosen once in each constructor and then applied to the measuring and drawing
 * paints through the typeface cache of EITypefaceImplementation, which loads each named asset from
 * the fonts folder once. Parceling appends the name after the superclass data, and the Parcel
 * constructor reads it back in that same order.
 */
package com.ei.views.typeface;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.ei.R;

/**
 * A TextAppearanceSpan that also applies the custom font given by the appearance style.
 * The font name is kept when parceled.
 */
public abstract class EITypefacedTextAppearanceSpan extends TextAppearanceSpan {

    private final String fontName;

    public EITypefacedTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);
        fontName = getFontNameFromAppearance(context, appearance);
    }

    public EITypefacedTextAppearanceSpan(Context context, int appearance, int colorList) {
        super(context, appearance, colorList);
        fontName = getFontNameFromAppearance(context, appearance);
    }

    public EITypefacedTextAppearanceSpan(Parcel src) {
        super(src);
        fontName = src.readString();
    }

    public EITypefacedTextAppearanceSpan(String family, int style, int size, ColorStateList color, ColorStateList linkColor) {
        super(family, style, size, color, linkColor);
        // Here the family string itself serves as the custom font name.
        fontName = family;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fontName);
    }

    public String getFontName() {
        return fontName;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        applyCustomFont(ds, fontName);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        super.updateMeasureState(paint);
        // Applying the font to measurement as well as drawing keeps measured widths in step with
        // the drawn glyphs.
        applyCustomFont(paint, fontName);
    }

    private String getFontNameFromAppearance(Context context, int appearance) {
        int[] fontStyleAttrs = { R.attr.typeface, R.attr.textStyle };

        // The TypedArray's indexes follow the positions in fontStyleAttrs, so index i in the loop
        // reads the attribute at fontStyleAttrs[i].
        TypedArray ta = context.obtainStyledAttributes(appearance, fontStyleAttrs);

        String fontName = null;
        int fontStyle = 0;

        for (int i = 0; i < fontStyleAttrs.length; i ++) {

            if (fontStyleAttrs[i] == R.attr.typeface) {
                fontName = ta.getString(i);
            } else if (fontStyleAttrs[i] == R.attr.textStyle) {
                fontStyle = ta.getInt(i, fontStyle);
            }
        }

        ta.recycle();

        if(fontName == null) {
            EITypefaceInterface.EITypefaceType[] types = EITypefaceInterface.EITypefaceType.values();
            // A missing or negative style falls back to the first type; a textStyle of 2 picks
            // types[2], and a value past the last EITypefaceType throws
            // ArrayIndexOutOfBoundsException.
            EITypefaceInterface.EITypefaceType typeFaceType = types[fontStyle <= 0 ? 0 : fontStyle];
            // This runs inside the constructors, before subclass fields are initialized, so
            // implementations must not depend on them.
            fontName = getCustomFontName(typeFaceType);
        }

        return fontName;
    }

    private static void applyCustomFont(TextPaint paint, String fontName) {
        Typeface customFont = EITypefaceImplementation.getTypeFaceForName(fontName);

        // A null lookup leaves the typeface set by the superclass in place.
        if (customFont != null) {
            paint.setTypeface(customFont);
        }
    }

    protected abstract String getCustomFontName(EITypefaceInterface.EITypefaceType type);
}
