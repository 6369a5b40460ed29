/*
 * Lays out one card per header, each holding a two-column grid of the channels in one group of the
 * map. Unlike the all-channel list it keeps the caller's header order without sorting, and it has
 * no error catching during bind. The card height is computed from the inner adapter's item count
 * so the whole grid fits inside the card. Section labels are the full header strings.
 */
package com.lorrilix.nexgtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.ChannelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> implements SectionIndexer {
    private List<String> SECTION_HEADER;
    private Activity activity;
    private Map<String, ArrayList<ChannelModel>> map;

    public ChannelListAdapter(Activity ourActivity, List<String> sectionHeader, Map<String, ArrayList<ChannelModel>> mMap) {
        SECTION_HEADER = sectionHeader;
        this.activity = ourActivity;
        this.map = mMap;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.extra_nested_recycler_view, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The group is picked by its place in the map's iteration order while the title comes from
        // the header list, so the two match only if the map iterates in header order; the values
        // must also be ArrayList instances.
        final ArrayList<ChannelModel> lists = (ArrayList<ChannelModel>) map.values().toArray()[position];
        holder.header.setText(SECTION_HEADER.get(position));
        // A new layout manager and inner adapter are set on every bind, so recycled cards drop the
        // previous group's grid.
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        ChannelListInnerGridAdapter adapter = new ChannelListInnerGridAdapter(lists, activity);
        holder.recyclerView.setAdapter(adapter);
        // The height goes on the card's params and requestLayout applies it; the cast needs the
        // card to be the item's root view.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();
        params.height = getRowHeight(adapter);
        holder.linearLayout.requestLayout();
    }

    @Override
    public int getItemCount() {
        return SECTION_HEADER.size();
    }

    @Override
    public Object[] getSections() {

        // Unlike the all-channel list, each section label here is the whole header string, not its
        // first letter.
        String[] sections = new String[SECTION_HEADER.size()];
        for (int i = 0; i < SECTION_HEADER.size(); i++)
            sections[i] = SECTION_HEADER.get(i);
        return sections;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView header;
        private LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.exclusive_cardview);
            recyclerView = itemView.findViewById(R.id.extra_inner_recycler_view);
            header = itemView.findViewById(R.id.tv_header);
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * Positions past the end map to the last section; smaller positions map to the section with
     * the same index.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position >= SECTION_HEADER.size())
            position = SECTION_HEADER.size() - 1;
        return position;
    }


    // Height of a row: grid rows of two items plus a fixed header.
    private int getRowHeight(RecyclerView.Adapter adapter) {
        // Worked example at density 2 (320 dpi) with a 100 dp rowHeight and 3 channels: 200 px / 2
        // gives 100 dp, rows = 1 + 1 = 2, the grid is 200 dp = 400 px, and the 25 dp header adds
        // 50 px, so the card is 450 px tall.
        int itemHeight = (int) (activity.getResources().getDimension(R.dimen.rowHeight) / activity.getResources().getDisplayMetrics().density);
        int mainValue = adapter.getItemCount() / 2;
        int extraValue = adapter.getItemCount() % 2;
        int totalRow = mainValue + extraValue;
        int columnHeight = (int) convertDpToPixel(totalRow * itemHeight, activity);
        int headerValue = 25;
        int headerHeight = (int) convertDpToPixel(headerValue, activity);
        return columnHeight + headerHeight;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Every section index maps to position 0.
        return 0;
    }
}
