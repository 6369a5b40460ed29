/*
 * Shows a scrolling list of live TV items for one tab, loaded page by page, or for a search text,
 * loaded with one request. For a tab, the arguments give the tab filter, the type and the source
 * screen, and the source picks the key prefix of the stored language and genre filters and the
 * action bar colours. Every request goes through ApiCall with request id 1, and onResponse appends
 * the parsed items to liveTvContentModel, the list that backs the adapter. The total page count is
 * worked out on the first load only. Scrolling near the end asks for the next page,
 * pull-to-refresh clears the list and reloads page 1, and tapping an item passes its id, code and
 * packs to MainActivity to fetch the video URL. The params map, currentPage and totalPageCount are
 * shared by all these paths.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.LiveTvOptionItemsAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.LiveTvContentModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LiveTvFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {
    private String from;
    private String module;
    private Activity activity;
    private LiveTvContentModel liveTvContentModel;
    private AssetResponseModel assetResponseModel;
    private LiveTvOptionItemsAdapter mAdapter;
    /**
     * Must match the "limit" value "10" sent in the requests, because the page count below divides
     * by this field.
     */
    private int limit = 10;         //Limit for each page
    private int currentPage = 1;     //1st Page
    private int totalPageCount = 1; //Initial assuming 1
    private ObjectMapper objectMapper;
    /**
     * Reused by every request; keys are only added or overwritten, so values put by one request
     * are still sent with later ones.
     */
    HashMap<String, String> params = new HashMap<>();
    ShowModel showModel;
    private int clickedItemPosition = 0;
    boolean loadingMore = false;
    private String tab;
    private String type;
    private String search_name;

    /**
     * The fragment manager needs a public no-argument constructor to recreate the fragment;
     * search_name then comes back from the arguments in onCreate.
     */
    public LiveTvFragment() {
    }

    /**
     * Search mode: with a non-null search_name, onActivityCreated skips reading arguments and tab
     * paging setup. The text is kept in the arguments for a fragment the system recreates.
     */
    public LiveTvFragment(String search_name) {
        this.search_name = search_name;
        params.put("search_text",search_name);
        Bundle args = new Bundle();
        args.putString("search_name", search_name);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the search text when the fragment was recreated through the no-argument
        // constructor.
        if (search_name == null && getArguments() != null) {
            search_name = getArguments().getString("search_name");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        swipeRefreshLayout.setOnRefreshListener(this);
        // A fresh, empty model, so the size() == 0 check in onResponse treats the first reply as
        // the first load.
        liveTvContentModel = new LiveTvContentModel();
        if (search_name == null) {
            // Any exception in this block, such as a missing argument, is printed and the rest of
            // the block is skipped.
            try {
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();
                // module becomes the key prefix for the stored filters: "exclusive" reads
                // "exclusivelanguage" and "exclusivegenre", and any other source reads the
                // "livetv" keys.
                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                } else if (from.equalsIgnoreCase("original")) {
                    module = "original";
                } else {
                    module = "livetv";
                }
                // Type "all" sends an empty header_tab_filter; any other type sends the lowercased
                // tab name.
                if (type.equalsIgnoreCase("all")) {
                    params.put("header_tab_filter", "");
                } else {
                    params.put("header_tab_filter", tab);
                }
                updateActionBarUI();
                bar.setVisibility(View.VISIBLE);
                getDataForSelectedTab(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            getDataForSearchData();
        }

        bar.setVisibility(View.VISIBLE);


        // In search mode type was never read from the arguments, so the adapter receives null.
        mAdapter = new LiveTvOptionItemsAdapter(activity, liveTvContentModel, this, type);
        mlistView.setAdapter(mAdapter);


        //Click on any asset event trigger here
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity instanceof MainActivity) {
                    // The tapped position is used directly as an index into the model list; the
                    // chosen item's fields are set on MainActivity before
                    // getVideoUrlFromChargeCode, which reads them.
                    showModel = liveTvContentModel.getResult().get(position);
                    ((MainActivity) activity).asset_id = showModel._id;
                    ((MainActivity) activity).charge_code = showModel.code;
                    ((MainActivity) activity).isResume = false;
                    ((MainActivity) activity).currentTab = "2";
                    ((MainActivity) activity).packs = showModel.getPacks();
                    ((MainActivity) activity).iv_clicked_image = view.findViewById(R.id.thumbnail);
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }
            }
        });



        //To load more items from server if any
        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int _totalItemCount = mlistView.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int _lastVisibleItem = mlistView.getLastVisiblePosition();
                    // The next page of a tab is loaded only when scrolling stops within two rows of
                    // the end and more pages remain; a search lists all its results at once. The
                    // inner check repeats this condition.
                    if (search_name == null && _lastVisibleItem >= _totalItemCount - 2 && currentPage < totalPageCount) {
                        if (currentPage < totalPageCount) {
                            currentPage++;
                            // currentPage is increased before the request; onError steps it back,
                            // so a failed page is asked for again by scrolling again.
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
     * Picks colours and title by source: "exclusive" and "original" use home colours and hide the
     * bottom tabs, and everything else uses live TV colours and shows them.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            if (from.equalsIgnoreCase("exclusive")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
            } else if (from.equalsIgnoreCase("original")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.original));
            } else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_live_tv_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_live_tv));
                ((MainActivity) activity).showBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.tab_live_tv));
            }
        }
    }

    @Override
    public void onResponse(String result, int request_id) {
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();
            // Every request in this fragment uses id 1, so search and tab replies are both handled
            // here.
            if (request_id == 1) {
                try {
                    LiveTvContentModel model = objectMapper.readValue(result, LiveTvContentModel.class);
                    if (model.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);

                        if (liveTvContentModel.getResult().size() == 0) {    // This is to make sure that below code will be executed only on first time load


                            // The page count is count / limit rounded up: a count of 25 gives
                            // 25/10 = 2 with remainder 5, so 3 pages, while a count of 10 or less,
                            // including 0, gives 1.
                            if (model.count <= limit)
                                totalPageCount = 1;
                            else {
                                totalPageCount = model.count / limit;
                                if (model.count % limit > 0) {
                                    totalPageCount++;
                                }
                            }
                        }

                        // Each page is appended in the order replies arrive, which keeps the
                        // adapter's list growing across scroll loads.
                        liveTvContentModel.addDataToList(model.getResult());
                        mAdapter.notifyDataSetChanged();

                        // Stops the pull-to-refresh spinner once a successful page arrives.
                        swipeRefreshLayout.setRefreshing(false);
                        if (liveTvContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.why_dont_you));
                        }


                    } else {
                        // A non-200 reply shows the empty state only when nothing is loaded yet;
                        // pages already shown stay in place.
                        if (liveTvContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.why_dont_you));
                        }
                    }
                } catch (IOException e) {
                    // A reply that cannot be parsed is only printed, and the list stays as it was.
                    e.printStackTrace();
                }

            }

            // Hides the progress bar for every reply that reaches this point, whatever the request
            // id.
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String error, int request_id) {
        if (isAdded() && !activity.isFinishing()) {
            if (request_id == 1) {
                if (liveTvContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("why dont you try looking for live tv in other tabs?");
                }
                // Steps back the page that the scroll listener added, but never below 1.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Clears the current items and asks for all matches to search_text with the same request id as
     * tab loads; no page_no or limit is put here.
     */
    public void getDataForSearchData() {
        bar.setVisibility(View.VISIBLE);

        if (liveTvContentModel != null) {
            liveTvContentModel.getResult().clear();
        }
        params.put("type", "livetv");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("search_text", search_name);
        Map<String, String> header_params = new HashMap<>();
        loadingMore = true;
        header_params.put("appinventiv", "lorrilix");
        header_params.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header_params, this, "LiveTv", 1);
    }




    /**
     * Used for the first load and for scroll paging; it does not clear the list, so its results
     * are appended to what is already there.
     */
    public void getDataForSelectedTab(int page_no) {

        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");


        params.put("type", "livetv");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "10");
        // The page number comes from the caller: 1 on the first load, and the incremented
        // currentPage when scrolling.
        params.put("page_no", Integer.toString(page_no));
        Map<String, String> header_params = new HashMap<>();
        loadingMore = true;
        header_params.put("appinventiv", "lorrilix");
        header_params.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header_params, this, "LiveTv", 1);
    }

    /**
     * Reload from page 1 for pull-to-refresh: the progress bar stays hidden during a pull because
     * the swipe spinner is already showing, and the flag is reset for the next call.
     */
    public void getDataForSelectedTab() {
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;
        currentPage = 1;
        // Cleared before the request, so onResponse sees an empty list and works out
        // totalPageCount again.
        liveTvContentModel.getResult().clear();

        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");


        params.put("type", "livetv");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "10");
        params.put("page_no", currentPage + "");
        Map<String, String> header_params = new HashMap<>();

        header_params.put("appinventiv", "lorrilix");
        header_params.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header_params, this, "LiveTv", 1);
    }

    /**
     * In search mode a pull is ignored and the spinner is stopped at once, since a search has no
     * paging to reset.
     */
    @Override
    public void onRefresh() {
        if (search_name == null) {
            if (liveTvContentModel != null) {
                // The list is emptied and redrawn right away so old items disappear while page 1
                // reloads.
                liveTvContentModel.getResult().clear();
                mAdapter.notifyDataSetChanged();
            }
            swipeRefreshLayout.setRefreshing(true);
            isPullToRefresh = true;
            currentPage = 1;
            getDataForSelectedTab();
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Lets other code redraw the list after it changes the shared model's items.
     */
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Always sets the live TV title, even when the list was opened from "exclusive" or "original".
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_live_tv));
        }
    }
}
