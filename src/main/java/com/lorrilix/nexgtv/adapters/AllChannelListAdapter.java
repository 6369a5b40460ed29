/*
 * Lays out one card per section key, each holding a two-column nested grid of the shows mapped to
 * that key. The constructor sorts the caller's header list, and that sorted order drives binding,
 * the item count and the section labels. On bind, the first show of a section supplies the
 * free/premium label, the logo URL and the channel data handed to MainActivity when "view all" is
 * tapped. The card height is computed from the inner adapter's item count, so the nested grid is
 * sized to fit all its rows. An exception during bind is printed and the row stays partly bound.
 */
package com.lorrilix.nexgtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AllChannelListAdapter extends RecyclerView.Adapter<AllChannelListAdapter.ViewHolder> implements SectionIndexer {
    private List<String> SECTION_HEADER;
    private Activity activity;
    private HashMap<String, List<ShowModel>> map;


    public AllChannelListAdapter(Activity ourActivity, List<String> sectionHeader, HashMap<String, List<ShowModel>> mMap) {
        // The sort works on the list object the caller passed, so the caller's list is reordered
        // as well; for example "abc" comes before "Zee" because case is ignored.
        Collections.sort(sectionHeader, new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj1.compareToIgnoreCase(obj2);

            }
        });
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
        try {
            // The cast needs the map values to be ArrayList instances; a header with no map entry
            // yields null, and the get(0) below then throws into the catch at the end.
            final ArrayList<ShowModel> lists = (ArrayList<ShowModel>) map.get(SECTION_HEADER.get(position));
            holder.header.setText(SECTION_HEADER.get(position));
            // Only the first show of the section decides the label; any availability other than
            // "free" (in any case) shows PREMIUM, and both branches use the same text color.
            if (lists.get(0).content_availability.equalsIgnoreCase("free")) {
                holder.type.setTextColor(activity.getResources().getColor(R.color.den_theme));
                holder.type.setText("FREE");
            } else {
                holder.type.setTextColor(activity.getResources().getColor(R.color.den_theme));
                holder.type.setText("PREMIUM");
            }
            holder.channelLogoIv.setVisibility(View.VISIBLE);
            // The logo is requested at 45 by 60 dp, converted to pixels for the current screen.
            String url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 45), AppUtils.dpToPx(activity, 60),
                    lists.get(0).image_public_id);
            Picasso.with(activity).load(url).fit().into(holder.channelLogoIv);
            // A fresh layout manager and inner adapter are made on every bind, so a recycled card
            // never keeps the grid of the section it showed before.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            AllChannelListInnerGridAdapter adapter = new AllChannelListInnerGridAdapter(lists, activity);
            holder.recyclerView.setAdapter(adapter);
            // The cast holds only when the card view is the item's root, whose params come from
            // the RecyclerView; requestLayout applies the new height.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();
            params.height = getRowHeight(adapter);
            holder.linearLayout.requestLayout();

            // The listener captures this bind's list and builds the ChannelModel from its first
            // show, mapping content_type to livetv_type.
            holder.viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity instanceof AppCompatActivity) {
                        MainActivity mContext = (MainActivity) activity;
                        ChannelModel data = new ChannelModel();
                        data.code = lists.get(0).code;
                        data.channel_code = lists.get(0).channel_code;
                        data.channel_name = lists.get(0).channel_name;
                        data.epg_id = lists.get(0).epg_id;
                        data.livetv_content_availability = lists.get(0).content_availability;
                        data.livetv_type = lists.get(0).content_type;
                        mContext.showChannelWeeklySchedule(data);
                    }
                }
            });
        } catch (Exception e) {
            // Errors are only printed, so a failing section still appears, with whatever fields
            // were set before the failure.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return SECTION_HEADER.size();
    }

    @Override
    public Object[] getSections() {

        // Each section label is the first character of the trimmed header, e.g. " Sony" gives "S";
        // a blank header makes substring throw.
        String[] sections = new String[SECTION_HEADER.size()];
        for (int i = 0; i < SECTION_HEADER.size(); i++)
            sections[i] = SECTION_HEADER.get(i).trim().substring(0, 1);
        return sections;
    }

    /**
     * The holder registers itself as the card's click listener, which makes the card clickable,
     * but its handler does nothing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecyclerView recyclerView;
        private TextView header;
        private TextView viewAll;
        private ImageView channelLogoIv;
        private LinearLayout linearLayout;
        private TextView type;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.exclusive_cardview);
            recyclerView = itemView.findViewById(R.id.extra_inner_recycler_view);
            header = itemView.findViewById(R.id.tv_header);
            channelLogoIv = itemView.findViewById(R.id.iv_channel_logo);
            viewAll = itemView.findViewById(R.id.tv_view_all);
            type = itemView.findViewById(R.id.tv_type);
            channelLogoIv.setVisibility(View.VISIBLE);
            viewAll.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Scales dp by densityDpi/160, e.g. 10 dp at 480 dpi gives 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end map to the last section; smaller positions map to the section
        // with the same index.
        if (position >= SECTION_HEADER.size())
            position = SECTION_HEADER.size() - 1;
        return position;
    }


    // Height of a row: grid rows of two items plus title, padding and logo.
    private int getRowHeight(RecyclerView.Adapter adapter) {
        // Dividing the pixel dimension by density turns it back into dp, truncated to an int,
        // before it is scaled to pixels again below.
        int itemHeight = (int) (activity.getResources().getDimension(R.dimen.h_channel_logo) / activity.getResources().getDisplayMetrics().density);
        // Rows of two round up: 5 items give 2 + 1 = 3 grid rows.
        int mainValue = adapter.getItemCount() / 2;
        int extraValue = adapter.getItemCount() % 2;
        int totalRow = mainValue + extraValue;
        int columnHeight = (int) (totalRow * (convertDpToPixel(itemHeight, activity)));
        int titleHeight = (int) (activity.getResources().getDimension(R.dimen.ts_actionbar_title) / activity.getResources().getDisplayMetrics().density);
        int textHeight = (int) convertDpToPixel(titleHeight, activity);
        int itemHeightChannel = (int) (activity.getResources().getDimension(R.dimen.m_channel) / activity.getResources().getDisplayMetrics().density);
        int paddingHeight = (int) convertDpToPixel(itemHeightChannel, activity);
        // Four paddings of the m_channel dimension are added around the header.
        int headerValue = paddingHeight * 4;
        int imageHeight = (int) convertDpToPixel((int) (activity.getResources().getDimension(R.dimen.h_channel_logo) / activity.getResources().getDisplayMetrics().density), activity);
        // For 3 grid rows the result is 3 logo heights for the grid, plus four paddings, the title
        // height and one more logo height for the header.
        return columnHeight + headerValue + textHeight + imageHeight;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Every section index maps to position 0.
        return 0;
    }
}
