package com.ei.views.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.R;

import java.util.HashMap;

/**
 * Internal utility class used for styling views with {@code EITypeface} information.
 */
public class EITypefaceImplementation implements EITypefaceInterface {
	
	/**
	 * Initialize an empty cache of loaded {@code Typeface}s.
	 */
	private static HashMap<String, Typeface> loadedTypefaces = new HashMap<>();
	
	/**
	 * Styles a {@code TextView}. This method will attempt to use any
	 * custom attributes available in the {@link TextView}'s source XML to style it's {@link Typeface} and properties specified
	 * in the {@link EITypefaceInterface} corresponding to the {@link EITypefaceType} specified in the {@link AttributeSet}'s source
	 * XML.
	 * 
	 * @param textView The instance of {@link TextView} being styled.
	 * @param customFontHandler The instance containing details for your custom font file names.
	 * @param attrs The {@link AttributeSet} attached to the {@link TextView}'s declaration in it's XML.
	 * @param defStyleAttr Resource identifier for a default style attached to a set of 
	 * possible styling attributes in a View's theme.
	 * @param defStyleRes Resource identifier for an explicit style that should override
	 * any default values associated with the specified custom typeface.
	 */
    public void styleTextView(@NonNull TextView textView, EITypefaceInterface customFontHandler, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		// Skipped in the layout editor, since getTypeFaceForName loads assets through the
		// application context.
		if (!textView.isInEditMode()) {
			
			Context context = textView.getContext();
		
			String fontName = null;
			int typeFaceType = -1;
			
			TypedArray appearanceAttrs = context.obtainStyledAttributes(attrs, R.styleable.EITextViewAppearance, defStyleAttr, defStyleRes);
			// -1 means no textAppearance was given.
			int appearanceId = appearanceAttrs.getResourceId(R.styleable.EITextViewAppearance_textAppearance, -1);
			// Recycled right away, because only the resource id is needed after this.
			appearanceAttrs.recycle();
			
			TypedArray appearance = null;
			
			// The appearance style is read first so that the attributes on the view itself, read
			// next, override it.
			if (appearanceId != -1) {
				appearance = context.obtainStyledAttributes(appearanceId, R.styleable.EITextView);
			}
			
			if (appearance != null) {
				
				final int length = appearance.getIndexCount();

				for (int i = 0; i < length; ++i) {
			
					int attribute = appearance.getIndex(i);
			
					if (attribute == R.styleable.EITextView_typeface) {
						fontName = appearance.getString(attribute);
					}
					else if (attribute == R.styleable.EITextView_textStyle) {
						// -1 is kept as "unset" and becomes 0 later in setEITypefaceFromAttrs.
						typeFaceType = appearance.getInt(attribute, -1);
					}
				}
				
				appearance.recycle();
			}
			
			// This read comes second on purpose: a typeface or textStyle set directly on the view
			// replaces any value taken from its textAppearance.
			appearance = context.obtainStyledAttributes(attrs, R.styleable.EITextView, defStyleAttr, defStyleRes);
			
			final int length = appearance.getIndexCount();

			for (int i = 0; i < length; ++i) {
		
				int attribute = appearance.getIndex(i);
		
				if (attribute == R.styleable.EITextView_typeface) {
					fontName = appearance.getString(attribute);
				}
				else if (attribute == R.styleable.EITextView_textStyle) {
					typeFaceType = appearance.getInt(attribute, -1);
				}
			}

			appearance.recycle();
            
			// When neither the view nor its appearance names a font, the custom font handler
			// supplies one for the style.
			setEITypefaceFromAttrs(textView, customFontHandler, fontName, typeFaceType);
		}
	}
	
	/**
	 * Styles a {@code TextView} from a text appearance style. This method will attempt to use the
	 * custom attributes available in the given text appearance to style it's {@link Typeface} and properties specified
	 * in the {@link EITypefaceInterface} corresponding to the {@link EITypefaceType} specified in that text appearance.
	 * 
	 * @param textView The instance of {@link TextView} being styled.
	 * @param customFontHandler The instance containing details for your custom font file names.
	 * @param textAppearanceResId The resource identifier for the text appearance style corresponding
	 * to your {@link TextView}.
	 */
	public void styleTextViewTextAppearance(TextView textView, EITypefaceInterface customFontHandler, @StyleRes int textAppearanceResId){
		if (!textView.isInEditMode()) {
			Context context = textView.getContext();

			String fontName = null;
			int typeFaceType = -1;
			
			TypedArray appearance = context.obtainStyledAttributes(textAppearanceResId, R.styleable.EITextView);
			
			if (appearance != null) {
				final int length = appearance.getIndexCount();
				
				for (int i = 0; i < length; ++i) {
					int attribute = appearance.getIndex(i);
				
					if (attribute == R.styleable.EITextView_typeface) {
						fontName = appearance.getString(attribute);
					}
					else if (attribute == R.styleable.EITextView_textStyle) {
						typeFaceType = appearance.getInt(attribute, -1);
					}
				}
			}
			
			appearance.recycle();
		
			setEITypefaceFromAttrs(textView, customFontHandler, fontName, typeFaceType);
		}
	}
	
    /**
     * If the font exists in {@code loadedTypefaces} for the name {@code fontName} it is returned from there, otherwise it will attempt to return the {@code Typeface} resource under the assets folder for {@code fontName} and cache it for future use.
     * 
     * @param fontName The full name of the asset corresponding to the {@code Typeface} resource for your font asset file.
     * @return the desired {@code Typeface} reference.
     */
    public static Typeface getTypeFaceForName(String fontName) {
		// The cache is a static map with no lock and no eviction. Each font name is loaded from
		// assets once per process and reused afterwards.
		Typeface typeface = loadedTypefaces.get(fontName);
		if (typeface == null) {
			// The name is resolved under assets/fonts, so "a.ttf" is read from fonts/a.ttf. A file
			// that is missing makes createFromAsset throw.
			typeface = Typeface.createFromAsset(EIApplication.getResourcesContext().getAssets(), "fonts/" + fontName);
			loadedTypefaces.put(fontName, typeface);
		}
		return typeface;
	}
    
    /**
     * This method further determines how to properly configure the {@link TextView} with the {@link Typeface} specified in the
     * source xml for the {@link TextView} or as specified in the {@link EITypefaceInterface}.
     * 
     * @param textView The instance of {@link TextView} being styled.
     * @param instance The instance of customfont file names for your application.
     * @param fontName The font name that was found in the {@link TextView}'s source XML if available.
     * @param typeFaceType An integer value that corresponds to the ordinal value of an {@link EITypefaceType} 
     */
    private static void setEITypefaceFromAttrs(TextView textView, EITypefaceInterface instance, String fontName, int typeFaceType) {
    	// Negative values such as -1 (unset) become 0, the first EITypefaceType. Values above the
    	// last ordinal are not clamped and index out of bounds.
    	typeFaceType = typeFaceType > 0 ? typeFaceType : 0;
		
		EITypefaceType eiTypefaceType = EITypefaceType.values()[typeFaceType];
		
		// An explicit font name wins. The handler is asked only when no name was found.
		if (fontName == null) {
			if (instance != null) {
				fontName = instance.getCustomFont(eiTypefaceType);
			}
		}

		// If no font is found, the TextView keeps its current typeface.
		if (fontName != null) {
			Typeface typeface = getTypeFaceForName(fontName);
			textView.setTypeface(typeface);
		}
    }

	@Override
	public String getCustomFont(EITypefaceType type) {
		// This default handler supplies no fonts, so only explicit typeface attributes take
		// effect.
		return null;
	}
}
