/*
 * Wraps the caller's adapter so that each added header fills one whole row before the items, and
 * maps click positions back to the caller's. The wrapper reads the header list and the column
 * count each time it is asked, so its cell arithmetic is headers times columns. addHeaderView
 * notifies it when a header is added, and onMeasure notifies it when the column count changes, so
 * the grid lays out again. The header container and its placeholders size themselves from the
 * grid's measured inner width and the header's measured height.
 */
package com.lorrilix.nexgtv.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows header views above its items, each header across the full width. A header
 * takes one row: its first cell holds the header and the other cells of the row hold invisible
 * place holders of the same height. Positions handed to the item click listener are positions in
 * the caller's adapter, without the header cells; taps on a header are not reported.
 * getCount() and getLastVisiblePosition() keep counting the header cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Header containers in display order; header i fills cells i*columns up to i*columns+columns-1
     * of the wrapper adapter.
     */
    private final List<HeaderContainer> headerViews = new ArrayList<>();
    private ListAdapter originalAdapter;
    private HeaderGridAdapter headerAdapter;
    /**
     * Column count seen at the last measure. It starts at -1 so the first measure always records
     * the real count.
     */
    private int measuredColumns = -1;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a header above the items (and above headers added later).
     */
    public void addHeaderView(View view) {
        HeaderContainer container = new HeaderContainer(getContext());
        // A view without layout params is given full width and its own height, so the container
        // can stretch it across the row.
        if (view.getLayoutParams() == null) {
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            container.addView(view);
        }
        // GridView children need AbsListView layout params, so the container carries those rather
        // than FrameLayout ones.
        container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerViews.add(container);
        // Headers added before setAdapter need no notify, because the wrapper made there reads
        // headerViews whenever it counts.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the previous caller adapter first, so its later changes no longer refresh
        // this grid.
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        originalAdapter = adapter;
        if (adapter == null) {
            headerAdapter = null;
            super.setAdapter(null);
        } else {
            headerAdapter = new HeaderGridAdapter(adapter);
            super.setAdapter(headerAdapter);
        }
    }

    /**
     * The listener gets the item's position in the caller's adapter; header cells are skipped.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: two headers and three columns make six header cells, so grid position 7
                // reaches the listener as item 1; positions below 6 turn negative and are dropped.
                int itemPosition = position - getHeaderCellCount();
                if (originalAdapter != null && itemPosition >= 0 && itemPosition < originalAdapter.getCount()) {
                    // The id passed on comes from the wrapper, which equals the caller adapter's
                    // id for item cells.
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto-fit columns the count is known only now; the header rows depend on it.
        int columns = getColumns();
        // Notifying only on a change keeps repeated measures from rebuilding the cells on each
        // pass.
        if (columns != measuredColumns) {
            measuredColumns = columns;
            if (headerAdapter != null && !headerViews.isEmpty()) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    private int getColumns() {
        int columns = getNumColumns();
        // GridView can report zero or less, for example auto-fit before its columns are worked
        // out. Treating that as one column keeps the header arithmetic and the division in getView
        // valid.
        return columns > 0 ? columns : 1;
    }

    private int getHeaderCellCount() {
        return headerViews.size() * getColumns();
    }

    /**
     * Holds a header; measured and placed across the grid's whole inner width.
     */
    private class HeaderContainer extends FrameLayout {

        HeaderContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The cell width GridView offers is one column, so the grid's inner width is used
            // instead and the header spans every column. Example: a 1080 px grid with 24 px
            // padding on each side measures the header at exactly 1032 px.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            // Before the grid itself is measured this width is not positive, and the offered spec
            // is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int realLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft();
            // Whatever x GridView gave this first-column cell, the container is shifted so its
            // left edge sits at the grid's left padding, in line with the width measured above.
            if (realLeft != getLeft()) {
                offsetLeftAndRight(realLeft - getLeft());
            }
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Invisible cell beside a header, as tall as the header so the next row starts below it.
     */
    private static class HeaderPlaceholder extends View {
        private final View header;

        HeaderPlaceholder(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is the column width GridView offers. Height is the header's last measured
            // height, which is 0 until the header has been measured.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * The caller's adapter behind the header cells.
     */
    private class HeaderGridAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        /**
         * Forwards changes of the caller's adapter as changes of this wrapper, so the grid redraws
         * with the header cells still in front.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? null : adapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? -1 : adapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any header makes this false, because isEnabled reports header cells as disabled.
            return headerViews.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells report disabled; item cells ask the caller's adapter at the shifted
            // position.
            return position >= headerCells && adapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            // Ignored header cells are outside the type count, so the caller's count is reported
            // unchanged.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            // Header cells are never recycled into item rows.
            return position < headerCells ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                    : adapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                int columns = getColumns();
                // Example: with three columns, position 4 belongs to header 4/3 = 1 and is its
                // second cell (4 % 3 = 1), so it gets a placeholder; position 3 would return
                // header 1's container itself.
                HeaderContainer header = headerViews.get(position / columns);
                if (position % columns == 0) {
                    // The same container instance is returned each time; convertView is not used
                    // for header cells.
                    return header;
                }
                // A fresh placeholder is made on each call, since ignored view types are not
                // recycled.
                return new HeaderPlaceholder(parent.getContext(), header);
            }
            return adapter.getView(position - headerCells, convertView, parent);
        }

        @Override
        public boolean isEmpty() {
            // Any header keeps the grid from counting as empty, even when the caller has no items.
            return headerViews.isEmpty() && adapter.isEmpty();
        }
    }
}
