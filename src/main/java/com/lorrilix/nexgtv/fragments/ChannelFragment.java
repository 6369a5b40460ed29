/*
 * Shows a sectioned, fast-scrollable list of live TV channels of one type, fetched from the server
 * and refreshable by a swipe. The type comes from the constructor or, when the system recreates
 * the fragment, from its arguments, and it travels with the platform and catalogue values in the
 * shared params map. onActivityCreated sends the first GET request and onRefresh sends it again.
 * onResponse or onError then update the list, the fast scroller and the empty view, and stop the
 * refresh spinner. onResponse groups channels by section name into a sorted header list and a
 * header-to-channels map for the adapter, and the hasItem flag it sets is read when a layout
 * manager is installed.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.ChannelListAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.ChannelResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ChannelFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Starts true; onResponse and onError copy each change into the fast scroller's own hasItem
     * flag, and setRecyclerViewLayoutManager reads it.
     */
    Boolean hasItem = true;
    List<String> HEADER;
    /**
     * getAllSections clears and refills this same list on every call, so the header list the
     * adapter receives is this object.
     */
    public List<String> SECTION_HEADER = new ArrayList<>();
    private ObjectMapper objectMapper;
    private Activity activity;
    private RecyclerView recyclerView;
    VerticalRecyclerViewFastScroller fastScroller;
    private LinkedHashMap<String, ArrayList<ChannelModel>> map;
    /**
     * Shared by every request; each call overwrites the same keys, so a "type" put in once stays
     * for later refreshes.
     */
    private HashMap<String, String> params = new HashMap<>();
    SectionTitleIndicator sectionTitleIndicator;
    SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_blank;
    private TextView tv_blank;
    String type = "";

    public ChannelFragment() {
    }

    /**
     * The type is also sent as the "type" request parameter, and kept in the arguments for a
     * fragment the system recreates through the no-argument constructor.
     */
    public ChannelFragment(String type) {
        this.type = type;
        params.put("type", type);
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRootView = inflater.inflate(R.layout.fragment_tv_guide_music, container, false);
        // A fragment recreated through the no-argument constructor starts with an empty type, so
        // the type is read back from the arguments and put into params again.
        if (type.isEmpty() && getArguments() != null) {
            type = getArguments().getString("type");
            params.put("type", type);
        }

        fastScroller = (VerticalRecyclerViewFastScroller) fragmentRootView.findViewById(R.id.fast_scroller);
        sectionTitleIndicator = (SectionTitleIndicator) fragmentRootView.findViewById(R.id.fast_scroller_section_title_indicator);

        recyclerView = (RecyclerView) fragmentRootView.findViewById(R.id.extra_recycler_view);
        // The scroller and its section indicator stay hidden until a response arrives.
        fastScroller.setVisibility(View.GONE);

        ll_blank = (LinearLayout) fragmentRootView.findViewById(R.id.empty_state);
        tv_blank = (TextView) fragmentRootView.findViewById(R.id.empty_text);

        sectionTitleIndicator.setVisibility(View.GONE);

        if (type.equalsIgnoreCase("tvshows")) {
            fastScroller.setHandleColor(getResources().getColor(R.color.den_theme));
        } else {
            fastScroller.setHandleColor(getResources().getColor(R.color.den_theme));
        }
        // The scroller is bound to the list and receives its scroll events, so the handle follows
        // the list position.
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());

        if (type.equalsIgnoreCase("tvshows")) {
            sectionTitleIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.den_theme));
        } else {
            sectionTitleIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.den_theme));
        }

        sectionTitleIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        fastScroller.setSectionIndicator(sectionTitleIndicator);

        // A new list view has no layout manager yet, so one is always installed here.
        setRecyclerViewLayoutManager(recyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) fragmentRootView.findViewById(R.id.swipe_refresh_layout);
        // A pull-to-refresh gesture calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);

        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is stored before the first request because hitWebservice and both callbacks use
        // it.
        activity = getActivity();
        hitWebservice();
    }

    private void hitWebservice() {

        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        // The session id stored in preferences goes in the authorization header, and request code
        // 1 is passed back to onResponse or onError.
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_CHANNEL.path, params, headers, this, "Channel", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Responses that arrive after the activity finishes or the fragment detaches are dropped,
        // since getResources needs an attached fragment.
        if (!activity.isFinishing() && isAdded()) {
            try {
                objectMapper = new ObjectMapper();
                ChannelResponseModel channelResponseModel = objectMapper.readValue(response, ChannelResponseModel.class);
                // Any error_code other than 200 leaves the list as it was and only stops the
                // refresh spinner below.
                if (channelResponseModel.error_code == 200) {
                    // Java evaluates the arguments left to right. The first argument is
                    // SECTION_HEADER, and the second call clears, refills and sorts that same
                    // list, so the adapter gets sorted headers in both places.
                    ChannelListAdapter channelListAdapter = new ChannelListAdapter(activity, getAllSections(channelResponseModel.result), getSectionItemsWithHeader(channelResponseModel.result));
                    recyclerView.setAdapter(channelListAdapter);

                    fastScroller.setVisibility(View.VISIBLE);
                    sectionTitleIndicator.setVisibility(View.VISIBLE);
                    // An empty result still installs an adapter, then shows the "nothing" text and
                    // hides the scroller it just showed.
                    if (channelResponseModel.result.size() == 0) {
                        ll_blank.setVisibility(View.VISIBLE);
                        tv_blank.setVisibility(View.VISIBLE);
                        tv_blank.setText(getResources().getString(R.string.nothing));

                        hasItem = false;
                        fastScroller.hasItem = false;
                        fastScroller.setVisibility(View.GONE);
                    } else {
                        ll_blank.setVisibility(View.GONE);
                        tv_blank.setVisibility(View.GONE);

                        fastScroller.setVisibility(View.VISIBLE);
                        hasItem = true;
                        fastScroller.hasItem = true;
                    }

                }
            } catch (IOException e) {
                // A response that cannot be parsed hides the scroller and the whole swipe layout.
                e.printStackTrace();

                hasItem = false;
                fastScroller.hasItem = false;
                fastScroller.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);
            }
            // Stops the spinner on every path that passes the attachment check, including a parse
            // failure and a non-200 code.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        // Once a failed load sets hasItem to false, later calls leave the existing layout manager
        // in place; a new list view still gets one.
        if (hasItem || recyclerView.getLayoutManager() == null) {
            int scrollPosition = 0;
            // If a layout manager has already been set, get current scroll position.
            if (recyclerView.getLayoutManager() != null) {
                // The cast holds because this method is the only place a layout manager is
                // installed, and it always installs a LinearLayoutManager.
                scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        // Shows the empty state and hides the scroller; any adapter set by an earlier response
        // stays on the list.
        if (!activity.isFinishing() && isAdded()) {

            swipeRefreshLayout.setRefreshing(false);
            hasItem = false;
            fastScroller.hasItem = false;
            fastScroller.setVisibility(View.GONE);
            ll_blank.setVisibility(View.VISIBLE);
            tv_blank.setVisibility(View.VISIBLE);
            tv_blank.setText(getResources().getString(R.string.nothing));
        }
    }

    /**
     * Collects section names in first-seen order and skips exact duplicates; for example, sections
     * A, B, A give [A, B].
     */
    private List<String> getAllSections(List<ChannelModel> channelList) {
        SECTION_HEADER.clear();
        for (int i = 0; i < channelList.size(); i++) {
            if (!SECTION_HEADER.contains(channelList.get(i).getChannelSection())) {
                SECTION_HEADER.add(channelList.get(i).getChannelSection());
            }
        }
        return SECTION_HEADER;
    }

    private Map<String, ArrayList<ChannelModel>> getSectionItemsWithHeader(List<ChannelModel> channelList) {
        Map<String, ArrayList<ChannelModel>> Data = new HashMap<>();
        List<String> HEADER = getAllSections(channelList);
        // Sorts the shared SECTION_HEADER list in place while ignoring case, so [news, Movies]
        // becomes [Movies, news].
        Collections.sort(HEADER, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        ArrayList<ChannelModel> ITEMS;
        for (int i = 0; i < HEADER.size(); i++) {
            ITEMS = new ArrayList<>();
            for (int j = 0; j < channelList.size(); j++) {
                // Matching ignores case, and every channel is scanned once per header, so the work
                // grows with headers times channels.
                if (channelList.get(j).getChannelSection().equalsIgnoreCase(HEADER.get(i))) {
                    ITEMS.add(channelList.get(j));
                }
            }
            Data.put(HEADER.get(i), ITEMS);
        }
        // TreeMap orders its keys with the case-sensitive String.compareTo, so "Zee" comes before
        // "abc" in this map even though the header list puts "abc" first.
        return new TreeMap<String, ArrayList<ChannelModel>>(Data);
    }

    @Override
    public void onRefresh() {

        // The spinner is switched on here as well, so a refresh started from code shows it too;
        // the response callbacks switch it off.
        swipeRefreshLayout.setRefreshing(true);
        hitWebservice();
    }

}
