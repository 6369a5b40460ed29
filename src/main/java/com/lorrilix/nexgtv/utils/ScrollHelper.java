package com.lorrilix.nexgtv.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list or grid that sits inside a scrolling parent to the full height of its rows, so
 * that all rows show and the parent does the scrolling.
 */
public class ScrollHelper {

    /**
     * Sets the list's height to the sum of its measured rows and dividers.
     */
    public static void setListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout the width is 0, so rows are then measured unconstrained at their
        // natural width; with a width, AT_MOST lets row text wrap inside the padding.
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // A row built with no layout params gets the defaults a list row would have, so it can
            // be measured.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Dividers sit only between rows: 3 rows with 2 px dividers add 4 px, and an empty adapter
        // adds none. Padding is added because the row sum covers only content.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Sets the grid's height to fit all its rows, given its column count and a row height in dp.
     */
    public static void setGridViewSize(GridView gridView, int columns, int rowHeightDp) {
        ListAdapter adapter = gridView.getAdapter();
        // A zero or negative column count would divide by zero or give a negative row count, so
        // the height is then left as it is.
        if (adapter == null || columns <= 0) {
            return;
        }
        // Rounds up: 7 items in 3 columns give 3 rows; 0 items give 0 rows, leaving only the
        // padding.
        int rows = (adapter.getCount() + columns - 1) / columns;
        int rowHeight = AppUtils.dpToPx(gridView.getContext(), rowHeightDp);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Spacing goes only between rows: 3 rows of 100 px with 8 px spacing give 316 px, plus top
        // and bottom padding.
        params.height = rows * rowHeight + Math.max(0, rows - 1) * gridView.getVerticalSpacing()
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
        gridView.requestLayout();
    }
}
