/*
 * View type constants for recycler adapters, all negative and grouped by hundreds, plus a check
 * for the paging rows.
 */
package com.ei.views.recycler;

public class RecyclerViewType {

    public static boolean isPagingType(int viewType) {
        // Only the loading and loading-error types count as paging; for example
        // isPagingType(-1503) is true, while VIEW_TYPE_EMPTY, -1501, gives false.
        return viewType == VIEW_TYPE_LOADING || viewType == VIEW_TYPE_LOADING_ERROR;
    }

    public static final int VIEW_TYPE_EMPTY = -1501;
    public static final int VIEW_TYPE_LOADING_ERROR = -1502;
    public static final int VIEW_TYPE_LOADING = -1503;
    public static final int VIEW_TYPE_SECTION = -1500;

    /**
     * Eleven numbered generic types count down from -5501 to -5511.
     */
    public static final int VIEW_TYPE_1 = -5501;
    public static final int VIEW_TYPE_2 = -5502;
    public static final int VIEW_TYPE_3 = -5503;
    public static final int VIEW_TYPE_4 = -5504;
    public static final int VIEW_TYPE_5 = -5505;
    public static final int VIEW_TYPE_6 = -5506;
    public static final int VIEW_TYPE_7 = -5507;
    public static final int VIEW_TYPE_8 = -5508;
    public static final int VIEW_TYPE_9 = -5509;
    public static final int VIEW_TYPE_10 = -5510;
    public static final int VIEW_TYPE_11 = -5511;

    public static final int VIEW_TYPE_HEADER = -5600;
    public static final int VIEW_TYPE_FOOTER = -5700;

    public static final int VIEW_TYPE_SELECT_ALL = -5800;

}
