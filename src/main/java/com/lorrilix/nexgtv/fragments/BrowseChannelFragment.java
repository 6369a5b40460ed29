/*
 * Requests the channel list once the activity exists and shows it grouped by section in a
 * sectioned adapter. onActivityCreated stores the activity and the route parameter, then
 * hitWebservice adds the platform and catalogue parameters and issues a GET with service code 1.
 * onResponse parses the reply with Jackson and, when error_code is 200, builds the adapter from
 * the section names and the per-section channel lists. Replies that arrive after the fragment is
 * detached or while its activity is finishing are dropped.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.BrowseChannelAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.ChannelResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowseChannelFragment extends BaseListFragment implements ApiResponseListener {

    /**
     * Distinct section names in first-seen order; each call to getAllSections clears and refills
     * this same list.
     */
    public List<String> SECTION_HEADER = new ArrayList<>();
    /**
     * Handed unchanged to the adapter with every build.
     */
    String url = "http://epgops.ndtv.com/uploads/Channellogos/COLORS_HD.jpg";
    private ObjectMapper objectMapper;
    private BrowseChannelAdapter adapter;
    private Activity activity;
    /**
     * Filled partly in onActivityCreated and partly in hitWebservice before the request goes out.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        params.put("r", "webservice/channel");
        hitWebservice();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    private void hitWebservice() {
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        ApiCall.getInstance().makeGetRequest(activity, "", params, this, "Channel", 1);
    }

    @Override
    public void onResponse(String result, int serviceCode) {
        // Keeps a late reply from touching the list after the fragment has left the screen.
        if (!activity.isFinishing() && isAdded()) {

            try {
                objectMapper = new ObjectMapper();

                ChannelResponseModel channelResponseModel = objectMapper.readValue(result, ChannelResponseModel.class);

                // Any other code leaves the list without an adapter, and a parse failure is only
                // logged.
                if (channelResponseModel.error_code == 200) {
                    adapter = new BrowseChannelAdapter(getAllSections(channelResponseModel.result),
                            getSectionItemsWithHeader(channelResponseModel.result), getActivity(), LayoutInflater.from(getActivity())
                            , R.layout.row_channel_live_tv, R.id.rl_header, R.id.bookRow_itemHolder, 1, url);
                    mlistView.setAdapter(adapter);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, int serviceCode) {
        if (!activity.isFinishing() && isAdded()) {

        }
    }

    /**
     * Adds each section name once, keeping first-seen order; sections A, B, A give [A, B]. The
     * duplicate check uses contains, which matches case exactly.
     */
    private List<String> getAllSections(List<ChannelModel> channelModels) {

        SECTION_HEADER.clear();
        for (int i = 0; i < channelModels.size(); i++) {
            if (!SECTION_HEADER.contains(channelModels.get(i).getChannelSection())) {
                SECTION_HEADER.add(channelModels.get(i).getChannelSection());
            }
        }
        return SECTION_HEADER;
    }

    /**
     * Matching here ignores case while getAllSections does not, so sections "News" and "news"
     * become two keys that each collect the channels of both.
     */
    private HashMap<String, ArrayList<ChannelModel>> getSectionItemsWithHeader(List<ChannelModel> channelModels) {

        HashMap<String, ArrayList<ChannelModel>> sectionItems = new HashMap<>();
        // Refills SECTION_HEADER with the same names, so the list already passed to the adapter
        // keeps its content.
        List<String> key = getAllSections(channelModels);
        for (int i = 0; i < key.size(); i++) {

            ArrayList<ChannelModel> arrayList = new ArrayList<>();
            // Scans every channel once per section.
            for (int j = 0; j < channelModels.size(); j++) {
                if (channelModels.get(j).getChannelSection().equalsIgnoreCase(key.get(i))) {
                    arrayList.add(channelModels.get(j));

                }
            }
            sectionItems.put(key.get(i), arrayList);
        }
        return sectionItems;
    }
}
