/*
 * Shows a plain text note under a detail: keeps its own text, layout id and inflated view,
 * inflates the layout and writes the text into text_TV. Sub-elements, buttons, click and enabled
 * handling of the base class are skipped. EIDetailElement.inflateAndFillView places these notes
 * after all other children of a holder.
 */
package com.ei.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;

public class EIDetailFooterNote extends EIDetailElement {

    protected String text;
    protected View inflatedView;
    protected int layoutId;

    public EIDetailFooterNote(String text, int layoutId) {

        super(null, null, layoutId);

        this.text = text;
        this.layoutId = layoutId;
    }

    // Getters / Setters

    public String getText() {

        return text;
    }

    @Override
    protected int getLayoutId() {

        return layoutId;
    }

    @Override
    public View getInflatedView() {

        return inflatedView;
    }

    @Override
    protected int getTextViewId() {

        return R.id.text_TV;
    }

    /**
     * Needs inflation first; a layout without text_TV just shows no text.
     */
    @Override
    public void fillDetail() {

        TextView textTV = (TextView) inflatedView.findViewById(getTextViewId());

        if (textTV != null)
            textTV.setText(text);
    }

    @Override
    public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder) {

        inflatedView = inflater.inflate(getLayoutId(), holder, false);

        fillDetail();

        if (onInflateListener != null)
            onInflateListener.onElementInflated(this, inflatedView);

        return inflatedView;
    }

}
