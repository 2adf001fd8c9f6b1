/*
 * Draws a titled table whose headers and rows come from subclasses as String arrays.
 * inflateAndFillView inflates the table layout, sets the title and fills table_content_holder_VG;
 * iterable tables keep appending header and row blocks until either getter returns null. The type
 * of the inflated header row layout decides how headers render. A row that is not a TableRow makes
 * displayHeaders stack them, while a TableRow makes displayRows lay them out as columns.
 * Expandable tables show or hide their content when the title is tapped, through
 * onExpandStateChanged.
 */
package com.ei.detail;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.ei.R;

import java.util.ArrayList;

public abstract class EIDetailTable extends EIDetailElement {

    protected View inflatedView;
    protected View.OnClickListener onClickListener;
    protected TextView titleTV;
    protected ViewGroup tableContentHolderVG;
    protected String title;
    /**
     * Boxed flags are unboxed during inflation and clicks, so they must hold a value there.
     */
    protected Boolean isExpandable;
    protected Boolean isExpanded;

    // Construction

    public EIDetailTable(String title) {

        // The base layout id is 0 because inflation uses getTableLayoutId instead.
        super(null, null, 0);

        this.title = title;
        this.isExpandable = false;
        this.isExpanded = true;
    }

    public EIDetailTable(String title, Boolean isExpandable, Boolean isExpanded) {

        super(null, null, 0);

        this.title = title;
        this.isExpandable = isExpandable;
        this.isExpanded = isExpanded;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }


    @Override
    public View getInflatedView() {

        return inflatedView;
    }

    public abstract String[] getTableHeaders();

    public abstract ArrayList<String[]> getTableRows();

    /**
     * When true, getTableHeaders and getTableRows are called again after each block and must
     * eventually return null, or inflation never ends.
     */
    public boolean isIterable() {

        return false;
    }

    public int getTableLayoutId() {

        return R.layout.lisa_table_layout;
    }

    public int getHeaderRowLayoutId() {

        return R.layout.lisa_table_header_row_layout;
    }

    public int getHeaderItemLayoutId() {

        return R.layout.lisa_table_header_item_layout;
    }

    public int getRowLayoutId() {

        return R.layout.lisa_table_row_layout;
    }

    public int getItemLayoutId() {

        return R.layout.lisa_table_item_layout;
    }

    /**
     * Null keeps the header item layout's style; a style id is applied to every stacked header
     * after the first.
     */
    public Integer getHeaderSubtitleStyle() {

        return null;
    }

    @Override
    public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder) {

        inflatedView = inflater.inflate(getTableLayoutId(), holder, false);

        titleTV = (TextView) inflatedView.findViewById(R.id.table_title_TV);

        // With a null title the title view keeps whatever visibility the layout gives it.
        if (title != null) {

            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        }

        tableContentHolderVG = (ViewGroup) inflatedView.findViewById(R.id.table_content_holder_VG);

        String[] headers = getTableHeaders();
        ArrayList<String[]> rows = getTableRows();

        if (isIterable()) {

            while (headers != null && rows != null) {

                displayHeaders(inflater, tableContentHolderVG, headers);
                displayRows(inflater, tableContentHolderVG, rows, headers);

                headers = getTableHeaders();
                rows = getTableRows();
            }
        }
        else {

            // Called once even with null headers or rows; both display methods skip null input.
            displayHeaders(inflater, tableContentHolderVG, headers);
            displayRows(inflater, tableContentHolderVG, rows, headers);
        }

        // Tables that cannot expand keep their content visible whatever isExpanded holds.
        if (isExpandable) {

            titleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggled in place, so the state survives across taps and matches the next
                    // onExpandStateChanged call.
                    isExpanded = !isExpanded;

                    onExpandStateChanged(isExpanded, false);
                }
            });
        }

        // Applies the initial state with firstInflation true, e.g. isExpanded false hides the
        // content right away.
        if (isExpandable)
            onExpandStateChanged(isExpanded, true);

        if (onInflateListener != null)
            onInflateListener.onElementInflated(this, inflatedView);

        return inflatedView;
    }

    /**
     * Only acts when the header row is not a TableRow. Headers are stacked as a title line and
     * subtitle lines: with a subtitle style, every header after the first takes that style and
     * loses its top spacing. When more than one header exists, the first loses its bottom spacing.
     * With no subtitle style, every header loses its bottom spacing whenever there are at least
     * two.
     */
    private void displayHeaders(LayoutInflater inflater, ViewGroup viewGroup, String[] headers) {

        if (headers != null) {

            ViewGroup headersRowVG = (ViewGroup) inflater.inflate(getHeaderRowLayoutId(), viewGroup, false);

            if (!(headersRowVG instanceof TableRow)) {

                for (String header : headers) {

                    TextView headerItemTV = (TextView) inflater.inflate(getHeaderItemLayoutId(), headersRowVG, false);
                    headerItemTV.setText(header);

                    if (header != headers[0] && getHeaderSubtitleStyle() != null) {

                        headerItemTV.setTextAppearance(headerItemTV.getContext(), getHeaderSubtitleStyle());

                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) headerItemTV.getLayoutParams();
                        marginParams.topMargin = 0;

                        headerItemTV.setPadding(headerItemTV.getPaddingLeft(), 0, headerItemTV.getPaddingRight(), headerItemTV.getPaddingBottom());

                        headerItemTV.setLayoutParams(marginParams);
                    }
                    else if (headers.length > 1 && headerItemTV.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) headerItemTV.getLayoutParams();
                        marginParams.bottomMargin = 0;

                        headerItemTV.setPadding(headerItemTV.getPaddingLeft(), headerItemTV.getPaddingTop(), headerItemTV.getPaddingRight(), 0);

                        headerItemTV.setLayoutParams(marginParams);
                    }

                    headersRowVG.addView(headerItemTV, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                }

                viewGroup.addView(headersRowVG, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void displayRows(LayoutInflater inflater, ViewGroup viewGroup, ArrayList<String[]> rows, String[] headers) {

        // Width 0 with weight 1 gives every column an equal share of the row, e.g. three cells
        // each take a third.
        TableRow.LayoutParams firstColumnParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
        TableRow.LayoutParams secondAndFurtherColumnParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);

        ViewGroup headersRowVG = (ViewGroup) inflater.inflate(getHeaderRowLayoutId(), viewGroup, false);

        // Column headers are drawn here only for TableRow header layouts, the case displayHeaders
        // skips.
        if (headersRowVG instanceof TableRow && headers != null) {

            for (String header : headers) {

                TextView headerItemTV = (TextView) inflater.inflate(getHeaderItemLayoutId(), headersRowVG, false);
                headerItemTV.setText(header);

                TableRow.LayoutParams params;

                // The first column is left-aligned and the rest right-aligned; data rows follow
                // the same rule.
                if (header == headers[0]) {

                    params = firstColumnParams;
                    headerItemTV.setGravity(Gravity.LEFT);
                }
                else {

                    params = secondAndFurtherColumnParams;
                    headerItemTV.setGravity(Gravity.RIGHT);
                }

                headersRowVG.addView(headerItemTV, params);
            }

            viewGroup.addView(headersRowVG, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        }

        if (rows != null) {

            for (String[] row : rows) {

                // Null rows are skipped; each row gets as many cells as it has entries, whatever
                // the header count.
                if (row != null) {

                    ViewGroup rowVG = (ViewGroup) inflater.inflate(getRowLayoutId(), viewGroup, false);

                    for (String data : row) {

                        TextView itemTV = (TextView) inflater.inflate(getItemLayoutId(), rowVG, false);
                        itemTV.setText(data);

                        TableRow.LayoutParams params;

                        if (data == row[0]) {

                            params = firstColumnParams;
                            itemTV.setGravity(Gravity.LEFT);
                        }
                        else {

                            params = secondAndFurtherColumnParams;
                            itemTV.setGravity(Gravity.RIGHT);
                        }

                        rowVG.addView(itemTV, params);
                    }

                    viewGroup.addView(rowVG, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    /**
     * Only stores the listener; nothing in this class attaches it to a view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {

        this.onClickListener = onClickListener;
    }

    /**
     * firstInflation is true only for the call made during inflation; this base version ignores it
     * and just toggles the content holder.
     */
    protected void onExpandStateChanged(boolean expanded, boolean firstInflation) {

        if (expanded)
            tableContentHolderVG.setVisibility(View.VISIBLE);
        else
            tableContentHolderVG.setVisibility(View.GONE);
    }
}
