/*
 * Shows a paged list of TV shows, either for a channel passed in the arguments or for a tab
 * filtered by stored language and genre preferences. onActivityCreated reads the arguments, picks
 * the preference prefix, sends the first request and wires the adapter, click and scroll
 * listeners. Every request goes through ApiCall with this fragment as listener. onResponse parses
 * the JSON with Jackson and appends the rows to the one tvShowContentModel the adapter shows. The
 * scroll listener asks for the next page once the list stops at its end, and onRefresh clears the
 * rows and starts again from page one.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.TvShowOptionsItemsAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.TvShowContentModel;
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TvShowsFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Query parameters shared by every request; entries are overwritten but never removed, so a
     * header_tab_filter set at start goes out with every later page request too.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    private TvShowOptionsItemsAdapter mAdapter;
    private Activity activity;
    /**
     * Lowercased "type" argument, also passed to the adapter; the value "all" sends an empty tab
     * filter.
     */
    private String type = "";
    private TvShowContentModel tvShowContentModel;
    /**
     * Stays true in tab mode and turns false in channel mode, before the adapter that receives it
     * is built.
     */
    private Boolean isChannelImageShow = true;
    private ChannelModel channelModel;
    private ObjectMapper objectMapper;

    /**
     * Page size used both for the page-count arithmetic in onResponse and for the paged request.
     */
    private int limit = 10;
    /**
     * Paging state: the scroll listener requests another page only while currentPage is below
     * totalPageCount.
     */
    private int currentPage = 1;
    private int totalPageCount = 1;
    private String from, tab;
    boolean loadingMore = false;
    /**
     * Prefix for the preference keys of the filters, so "exclusive" reads "exclusivelanguage" and
     * "exclusivegenre".
     */
    private String module;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached because the listeners, the preference lookups and the casts to MainActivity all
        // use it.
        this.activity = getActivity();

        swipeRefreshLayout.setOnRefreshListener(this);
        // Created empty before any request, so onResponse and the adapter share this one instance
        // and each page is appended to it.
        tvShowContentModel = new TvShowContentModel();

        // A "channel" argument switches the fragment to channel mode; the tab arguments are then
        // not read at all.
        channelModel = (ChannelModel) getArguments().getSerializable("channel");

        if (channelModel != null) {

            isChannelImageShow = false;
            parentLayout.setPadding(20, 20, 20, 0);
            getDataforSelectedChannel(channelModel);
        } else {
            // If any of these string arguments is missing, toLowerCase throws; the catch only logs
            // it, and no tab request or action-bar update happens.
            try {
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();

                from = getArguments().getString("from").toLowerCase();
                // For example, from "Original" gives module "original", and any value other than
                // exclusive or original falls back to "tvshow".
                if (from.equalsIgnoreCase("exclusive")) module = "exclusive";
                else if (from.equalsIgnoreCase("original")) module = "original";
                else module = "tvshow";


                if(type.equalsIgnoreCase("all")){
                    params.put("header_tab_filter","");
                }
                else {
                    params.put("header_tab_filter", tab);
                }

                getDataForSelectedTab();
                updateActionBarUI();

            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
        // The adapter wraps the shared model, so the notifyDataSetChanged call in onResponse shows
        // the rows appended for each new page.
        mAdapter = new TvShowOptionsItemsAdapter(activity, tvShowContentModel, type, isChannelImageShow);
        mlistView.setAdapter(mAdapter);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        float densityDpi = displayMetrics.density;

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes straight into the loaded results; in channel mode from is
                // never set, so "tvshow" is passed instead.
                TvShowModel tvShowModel = tvShowContentModel.getResult().get(position);
                if(from!=null) {
                    ((MainActivity) activity).loadTvShowContentFragment(tvShowModel, from);
                }
                else {
                    ((MainActivity) activity).loadTvShowContentFragment(tvShowModel, "tvshow");
                }

            }
        });

        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // check state change is finished && last item is visible.
                // loadmore of your list;

                int lastInScreen;

                int count = mlistView.getCount();

                // Index of the last row: with 10 rows this is 9, so the check below fires only
                // when the final row is on screen.
                lastInScreen = --count;


                // Paging only starts once scrolling has come to rest, not on every scroll event.
                if (scrollState == SCROLL_STATE_IDLE && (mlistView.getLastVisiblePosition() >= lastInScreen)) {

                    if (currentPage < totalPageCount) {

                        if (currentPage < totalPageCount) {
                            // The page number is advanced before the request. With a count of 25
                            // the total is 3 pages, so pages 2 and 3 are asked for and then paging
                            // stops.
                            currentPage = currentPage + 1;
                            getDataForSelectedTab(currentPage);
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Sets a title only in channel mode, using the channel's name.
     */
    public void setFragmentTitle() {
        if (channelModel != null)
            ((MainActivity) activity).setScreenTitle(channelModel.channel_name);
    }

    /**
     * Always asks for page 1 with 10 rows and the channel's id and code; the reply comes back
     * through onResponse or onError with request code 1.
     */
    private void getDataforSelectedChannel(ChannelModel channelModel) {

        bar.setVisibility(View.VISIBLE);
        params.put("type", "tvshow");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("channel_id", channelModel._id.$id);
        params.put("channel_code", channelModel.code);
        params.put("limit", "10");
        params.put("page_no", "1");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "lorrilix");
        // The authorization header is the OTP session id kept in shared preferences.
        headers.put("authorization",AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.TVSHOW.path, params, headers, this, "LiveTv_TVShows", 1);

    }


    /**
     * Colours and the bottom tab follow from: exclusive and original hide the bottom tab and use
     * the home colours, and anything else shows it with the TV-show colours and title.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);

            if(from.equalsIgnoreCase("exclusive")){
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(
                        getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
            }

            else if(from.equalsIgnoreCase("original")){
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(
                        getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.original));
            }

            else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_tv_show_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(
                        getResources().getColor(R.color.tab_tv_show));
                ((MainActivity) activity).showBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.tab_tv_shows));
            }

        }
    }


    @Override
    public void onResponse(String response, int requestCode) {

        // Callbacks that arrive after the fragment is detached or the activity is finishing are
        // dropped, since the code below touches views.
        if (!this.isAdded() || activity.isFinishing()) {
            return;
        }

        objectMapper = new ObjectMapper();

        try {
            lin_empty_state.setVisibility(View.GONE);
            TvShowContentModel tvShowModels = objectMapper.readValue(response, TvShowContentModel.class);

            // Rows are appended only for error_code 200 with at least one result; any other reply
            // counts as no data.
            if (tvShowModels.getError_code() == 200 && tvShowModels.getResult().size() > 0) {
                lin_empty_state.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                // The page count is worked out only while no rows are loaded, which means the
                // first reply after start or refresh. It is a ceiling division: a count of 25 with
                // limit 10 gives 2, and the remainder of 5 raises it to 3; a count of 10 gives 1.
                if (tvShowContentModel.getResult().size() == 0) {
                    if (tvShowModels.count <= limit) {
                        totalPageCount = 1;
                    } else {
                        totalPageCount = tvShowModels.count / limit;
                        if (tvShowModels.count % limit > 0) {
                            totalPageCount = totalPageCount + 1;
                        }
                    }
                }
                tvShowContentModel.addDataToList(tvShowModels.getResult());
                mAdapter.notifyDataSetChanged();

                if (tvShowContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("why dont you try looking for tv shows in other tabs?");
                }
            } else {
                // The empty state appears only when nothing is loaded, so a failed later page
                // keeps the rows already shown.
                if (tvShowContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("why dont you try looking for tv shows in other tabs?");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after a parse failure as well, so the spinner and the refresh indicator are
        // cleared on every reply.
        swipeRefreshLayout.setRefreshing(false);
        bar.setVisibility(View.GONE);

    }



    @Override
    public void onError(String message, int requestCode) {
        if (!this.isAdded() || activity.isFinishing()) {
            return;
        }
        // Request code 1 is the code every request in this fragment uses.
        if (requestCode == 1) {
            if (tvShowContentModel.getResult().size() == 0) {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("why dont you try looking for tv shows in other tabs?");
            }
        }
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

    }

    public void getDataForSelectedTab() {

        // During pull-to-refresh the swipe indicator is already showing, so the progress bar is
        // skipped; the inherited flag is then reset for the next call.
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;

        // The filters come from the preferences under the module prefix set in onActivityCreated.
        String language = AppSharedPrefrence.getString(activity, this.module + "language");
        String genre = AppSharedPrefrence.getString(activity, this.module + "genre");

        params.put("genre", genre);
        params.put("language", language);
        params.put("type", "tvshow");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "10");
        // This variant always asks for the first page; later pages go through the overload that
        // takes a page number.
        params.put("page_no", "1");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.TVSHOW.path, params, headers, this, "LiveTv", 1);

    }

    /**
     * Paged request for the scroll listener: same filters and headers, with the page number given
     * by the caller and the page size from limit.
     */
    public void getDataForSelectedTab(int pageCount) {

        bar.setVisibility(View.VISIBLE);

        String language = AppSharedPrefrence.getString(activity, this.module+"language");
        String genre = AppSharedPrefrence.getString(activity, this.module+"genre");

        params.put("genre", genre);
        params.put("language", language);
        params.put("type", "tvshow");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "" + limit);
        params.put("page_no", "" + pageCount);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization",AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.TVSHOW.path, params, headers, this, "LiveTv", 1);

    }

    @Override
    public void onRefresh() {

        if(tvShowContentModel!=null) {
            // Clearing the rows makes onResponse's empty-list check work out totalPageCount again
            // from the fresh reply.
            tvShowContentModel.getResult().clear();
            mAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(true);
        // Set before the request so that getDataForSelectedTab does not also show the progress
        // bar.
        isPullToRefresh = true;
        if (channelModel != null) getDataforSelectedChannel(channelModel);
        else getDataForSelectedTab();
        // Reset after the request is sent, so scroll paging restarts by asking for page 2.
        currentPage = 1;
    }
}
