/*
 * Supplies SectionAdapter with counts, headers and items by flattening the per-letter channel
 * lists, in SECTION_HEADER order, into one position range. Positions given to getItem and
 * getTypeFor count channels only, with no header rows, so both methods walk the sections and
 * subtract each section's size. Every header needs a list in SECTION_ITEMS, or these walks throw.
 */
package com.lorrilix.nexgtv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Channels in letter sections, as rows of logo cells laid out by SectionAdapter; url is the logo
 * shown until a channel's own one loads.
 */
public class BrowseChannelAdapter extends SectionAdapter {
    private Activity activity;
    private String url;

    public BrowseChannelAdapter(List<String> sections, HashMap<String, ArrayList<ChannelModel>> items, Activity activity,
                                LayoutInflater inflater, int rowID, int headerID, int itemHolderID, int resizeMode, String url) {
        super(sections, items, inflater, rowID, headerID, itemHolderID, resizeMode);
        this.activity = activity;
        this.url = url;
    }

    @Override
    public ChannelModel getItem(int position) {
        // Example with sections A (3 channels) and B (2): position 4 skips A's 3, leaving 1, and
        // returns B's second channel. A position of 5 or more returns null.
        for (String header : SECTION_HEADER) {
            ArrayList<ChannelModel> channels = SECTION_ITEMS.get(header);
            if (position < channels.size()) return channels.get(position);
            position -= channels.size();
        }
        return null;
    }

    @Override
    protected int getDataCount() {
        int total = 0;
        for (String header : SECTION_HEADER) total += SECTION_ITEMS.get(header).size();
        return total;
    }

    @Override
    protected int getCountInSection(int section) {
        return SECTION_ITEMS.get(SECTION_HEADER.get(section)).size();
    }

    @Override
    protected int getTypeFor(int position) {
        // Same walk, returning the section index instead. For position 4 with sizes 3 and 2, 4-3=1
        // stays non-negative and 1-2=-1 stops at section 1. A position past the end is reported as
        // the last section.
        for (int sec = 0; sec < SECTION_HEADER.size(); sec++) {
            position -= getCountInSection(sec);
            if (position < 0) return sec;
        }
        return SECTION_HEADER.size() - 1;
    }

    @Override
    protected int getSectionsCount() {
        return SECTION_HEADER.size();
    }

    @Override
    protected String getHeaderForSection(int section) {
        return SECTION_HEADER.get(section);
    }

    @Override
    protected void bindView(View view, int position) {
        ChannelModel channel = getItem(position);
        NetworkImageView logo = (NetworkImageView) view.findViewById(R.id.iv_channel_logo);
        // The placeholder shows while the logo is loading.
        logo.setDefaultImageResId(R.drawable.placeholder);
        // Channels without an image id use the shared url. The others get a URL built for a 60 by
        // 80 dp cell, converted to pixels for this screen's density.
        logo.setImageUrl(channel.image_public_id == null ? url : AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 60),
                AppUtils.dpToPx(activity, 80), channel.image_public_id), NexgTvApplication.getInstance().getImageLoader());
        // Gives each logo-only cell a readable name for accessibility services.
        logo.setContentDescription(channel.channel_name);
    }
}
