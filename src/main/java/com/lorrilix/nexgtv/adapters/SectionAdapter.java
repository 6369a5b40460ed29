/*
 * Shows sectioned channel data as a grid of rows in a list, with a subclass supplying the section
 * sizes, the item-to-section mapping, the headers and the item binding. Each non-empty section
 * takes ceil(items / colCount) rows, and getCount and getView walk the sections in the same order
 * to turn a list row into the flat index of its first item. In MODE_VARY_COUNT the first inflated
 * row is watched until it is laid out, colCount is recomputed from its width and the list is
 * refreshed.
 */
package com.lorrilix.nexgtv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.ChannelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract public class SectionAdapter extends BaseAdapter {
    List<String> SECTION_HEADER ;
    HashMap<String , ArrayList<ChannelModel>> SECTION_ITEMS;

    /**
     * MODE_VARY_WIDTHS keeps colCount at the number of item views in the row layout;
     * MODE_VARY_COUNT replaces it with how many of those views fit across the measured row.
     */
    public static final int MODE_VARY_WIDTHS = 0;
    public static final int MODE_VARY_COUNT = 1;

    private LayoutInflater inflater;
    private int rowResID;
    private int headerID;
    private int itemHolderID;
    private int resizeMode;

    /**
     * Starts as the item holder's child count and can be changed once by layoutObserver.
     */
    private int colCount;
    /**
     * Read once at construction, so later changes in the subclass's section count are not seen by
     * getCount or getView.
     */
    private int sectionsCount;



    private ViewGroup measuredRow;

    public SectionAdapter(List<String> SECTION_HEADER , HashMap<String , ArrayList<ChannelModel>> SECTION_ITEM, LayoutInflater inflater, int rowID, int headerID, int itemHolderID) {
        this(SECTION_HEADER,SECTION_ITEM,inflater, rowID, headerID, itemHolderID, MODE_VARY_WIDTHS);
    }

    public SectionAdapter(List<String> SECTION_HEADER , HashMap<String , ArrayList<ChannelModel>> SECTION_ITEM, LayoutInflater inflater, int rowID, int headerID, int itemHolderID, int resizeMode) {
        this.inflater = inflater;
        this.rowResID = rowID;
        this.headerID = headerID;
        this.itemHolderID = itemHolderID;
        this.resizeMode = resizeMode;
        this.SECTION_ITEMS = SECTION_ITEM ;
        this.SECTION_HEADER = SECTION_HEADER;

        // This row is inflated only to check the layout IDs and count the item views; it is never
        // shown.
        View sampleRow = inflater.inflate(rowID, null);
        if (sampleRow == null) {
            throw new IllegalArgumentException("Invalid row layout ID provided.");
        }

        ViewGroup itemHolder = (ViewGroup) sampleRow.findViewById(itemHolderID);

        if (itemHolder == null) {
            throw new IllegalArgumentException("Item holder ID was not found in the row.");
        }

        if (itemHolder.getChildCount() == 0) {
            throw new IllegalArgumentException("Item holder does not contain any items.");
        }
        colCount = itemHolder.getChildCount();
        // This runs before the subclass constructor body, so the subclass's getSectionsCount can't
        // rely on fields that body sets.
        this.sectionsCount = getSectionsCount();
    }

    @Override
    public int getCount() {
        int total = 0;

        // Each non-empty section adds ceil(items / colCount) rows: with colCount 3, sections of 4
        // and 2 items give 2 + 1 = 3 rows, and empty sections add none.
        for (int sec = 0; sec < sectionsCount; sec++) {
            int items = getCountInSection(sec);
            if (items > 0)
                total += ((items - 1) / colCount + 1);

        }

        // With no items the list still reports one row; getView leaves rowCount at 0 for it, so
        // every item view is hidden.
        return total == 0 ? 1 : total;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = 0;
        int dataOffset = 0;
        int maxCount = 0;
        // items remaining from this row on; stays 0 when the row lies past the last section
        int rowCount = 0;

        // pos is the list row where the current section starts, and dataOffset is the flat index
        // of its first item.
        for (int sec = 0; sec < sectionsCount; sec++) {
            int dataCount = getCountInSection(sec);
            maxCount += dataCount;

            // With colCount 3 and sections of 4 and 2 items, row 1 falls in section 0, giving
            // dataOffset 1 * 3 = 3 and rowCount 4 - 3 = 1; row 2 skips section 0 (dataOffset 4,
            // pos 2) and matches section 1 with dataOffset 4 and rowCount 2.
            if (dataCount > 0 && position <= pos + ((dataCount - 1) / colCount)) {
                dataOffset += (position - pos) * colCount;
                rowCount = maxCount - dataOffset;
                break;
            } else {
                dataOffset += dataCount;
            }

            if (dataCount > 0) {
                pos += (dataCount - 1) / colCount + 1;
            }
        }

        // Only a freshly inflated row can become the measured row, and only the first one in
        // MODE_VARY_COUNT.
        if (convertView == null) {


            convertView = inflater.inflate(rowResID, parent, false);
            if (measuredRow == null && resizeMode == MODE_VARY_COUNT) {
                measuredRow = (ViewGroup) convertView;
                ViewTreeObserver vto = measuredRow.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(layoutObserver);
            }
        }

        // This row starts a section only when the item just before it maps to a different type;
        // rows inside a section hide the header.
        int prevType = -1;

        if (dataOffset > 0) {
            prevType = getTypeFor(dataOffset - 1);
        }

        if (getDataCount() > 0) {
            RelativeLayout header = (RelativeLayout) convertView.findViewById(headerID);
            TextView txt = (TextView) header.findViewById(R.id.bookRow_header);
            int type = getTypeFor(dataOffset);

            if (type != prevType) {
                txt.setVisibility(View.VISIBLE);
                header.setVisibility(View.VISIBLE);
                txt.setText(getHeaderForSection(type));
                header.setTag("Channel "+position);

                NetworkImageView topChannelLogo = (NetworkImageView) header.findViewById(R.id.top_channel_logo);
                if(topChannelLogo!=null) {
                    topChannelLogo.setImageUrl("http://epgops.ndtv.com/uploads/Channellogos/COLORS_HD.jpg", NexgTvApplication.getInstance().getImageLoader());
                }

            } else {
                txt.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
            }
        }

        customizeRow(position, convertView);

        ViewGroup holder = (ViewGroup) convertView.findViewById(itemHolderID);

        int columns = holder.getChildCount();
        // Cells beyond colCount or beyond rowCount are hidden, so the last row of a section never
        // shows the next section's items; INVISIBLE keeps their space so the columns stay aligned.
        for (int item = 0; item < columns; item++) {
            View view = holder.getChildAt(item);

            if (item < colCount && item < rowCount && view != null) {
                bindView(view, dataOffset + item);
                view.setVisibility(View.VISIBLE);
            } else {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }

            }
        }

        return convertView;
    }

    protected void customizeRow(int position, View view) {
        // override this to do custom touches before displaying view
    }

    /**
     * Runs after each layout pass until the row and its first item both have a width. For example,
     * a 1080 px row with 270 px items gives colCount 4. The listener then removes itself and
     * refreshes the list so the row math uses the new count.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (measuredRow != null) {
                int width = measuredRow.getWidth();
                ViewGroup itemHolder = (ViewGroup) measuredRow.findViewById(itemHolderID);

                int itemWidth = itemHolder.getChildAt(0).getWidth();

                if (width > 0 && itemWidth > 0) {
                    colCount = width / itemWidth;
                    ViewTreeObserver vto = measuredRow.getViewTreeObserver();
                    vto.removeGlobalOnLayoutListener(this);
                    notifyDataSetChanged();
                }
            }
        }
    };

    abstract protected int getDataCount();

    abstract protected int getCountInSection(int section);

    /**
     * getTypeFor maps a flat item index to the value that getView passes to getHeaderForSection,
     * and bindView receives the same flat index.
     */
    abstract protected int getTypeFor(int position);

    abstract protected int getSectionsCount();

    abstract protected String getHeaderForSection(int section);

    abstract protected void bindView(View view, int position);
}
