/*
 * Fetches a browse-all-channel list and shows it as a sectioned list, with one section per inner
 * result list headed by the channel name of that list's first show, and a fast scroller whose
 * indicator shows those headers. A constructor puts the category code into params and the
 * arguments, and onCreateView wires the views and the scroller. onActivityCreated then adds
 * type=epg and calls hitWebservice, which adds the platform, the catalogue and, outside a
 * category, the saved genre and language before a GET request with this fragment as listener.
 * onResponse parses the JSON with Jackson and builds the adapter or shows the empty state, and
 * onError shows the empty state. Pull-to-refresh and the category spinner call hitWebservice again
 * with the same params map.
 */
package com.lorrilix.nexgtv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.AllChannelListAdapter;
import com.lorrilix.nexgtv.adapters.CategorySwitcherSpinnerAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AllChannelResponseModel;
import com.lorrilix.nexgtv.models.CategoriesContentModel;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Serves as the listener for every request it sends (onResponse or onError) and for the swipe
 * gesture (onRefresh).
 */
public class AllChannelFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    VerticalRecyclerViewFastScroller fastScroller;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    /**
     * Hidden in onCreateView and shown only after a response with error_code 200.
     */
    SectionTitleIndicator sectionTitleIndicator;
    private RecyclerView recyclerView;
    private RelativeLayout parentLayout;
    private ProgressBar bar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ObjectMapper objectMapper;
    private TextView emptyText;
    private Activity activity;

    /**
     * getAllSections clears and refills this one list and returns it, so every call hands the same
     * list object to its caller.
     */
    public List<String> SECTION_HEADER = new ArrayList<>();
    private String category_name = "";
    private LinkedHashMap<String, ArrayList<ChannelModel>> map;

    /**
     * Query parameters for every request; the map lives as long as the fragment, so keys from
     * earlier calls stay unless a later put overwrites them.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Stays true until a response or error shows there are no rows. While false,
     * setRecyclerViewLayoutManager only gives a new list view its layout manager.
     */
    Boolean hasItem = true;
    /**
     * Read only in onCreateView to choose the argument passed to filterIcon.
     */
    Boolean isFilter = false;
    /**
     * True for the category constructors; false after the no-argument constructor until
     * onCreateView finds arguments. While false, hitWebservice also sends the saved genre and
     * language.
     */
    Boolean fromCategory = true;
    /**
     * When non-empty, setFragmentTitle shows a category spinner instead of a plain title.
     */
    private List<CategoriesContentModel> categoriesContentModels;

    /**
     * Clears fromCategory so a listing without a category sends the saved genre and language
     * filters.
     */
    public AllChannelFragment() {
        //Required empty public constructor
        params.clear();
        fromCategory = false;
    }

    @SuppressLint("ValidFragment")
    public AllChannelFragment(String category_id, String category_name) {
        this.params.put("category_code", category_id);
        this.category_name = category_name;
        Bundle args = new Bundle();
        args.putString("category_code", category_id);
        args.putString("category_name", category_name);
        setArguments(args);
    }

    /**
     * Same as the two-string constructor, plus the category list that turns the title into a
     * switcher spinner.
     */
    public AllChannelFragment(List<CategoriesContentModel> categoriesContentModels, String category_id, String category_name) {
        this.categoriesContentModels = categoriesContentModels;
        this.params.put("category_code", category_id);
        this.category_name = category_name;
        isFilter = false;
        fromCategory = true;
        Bundle args = new Bundle();
        args.putString("category_code", category_id);
        args.putString("category_name", category_name);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_guide_music, container, false);
        activity = getActivity();
        // A category fragment recreated through the no-argument constructor takes its category
        // back from the arguments.
        if (!fromCategory && getArguments() != null) {
            params.put("category_code", getArguments().getString("category_code"));
            category_name = getArguments().getString("category_name");
            fromCategory = true;
        }
        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        recyclerView = view.findViewById(R.id.extra_recycler_view);
        fastScroller = view.findViewById(R.id.fast_scroller);
        sectionTitleIndicator = view.findViewById(R.id.fast_scroller_section_title_indicator);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Both stay hidden until a response with rows arrives, so an empty or failed load never
        // shows a handle.
        fastScroller.setVisibility(View.GONE);
        sectionTitleIndicator.setVisibility(View.GONE);
        fastScroller.setHandleColor(getResources().getColor(R.color.den_theme));
        // Connect the recycler to the scroller (to let the scroller scroll the list)
        fastScroller.setRecyclerView(recyclerView);

        // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());

        // Connect the section indicator to the scroller
        sectionTitleIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.den_theme));
        sectionTitleIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));

        fastScroller.setSectionIndicator(sectionTitleIndicator);
        // On a freshly inflated view the list has no layout manager yet, so this call always
        // installs one.
        setRecyclerViewLayoutManager(recyclerView);
        parentLayout = view.findViewById(R.id.fl_parent);
        bar = view.findViewById(R.id.bar);
        parentLayout.setBackgroundColor(Color.WHITE);
        // MULTIPLY tints the spinner's existing drawable rather than replacing it.
        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DDDCE2"),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        if (isFilter){
            ((MainActivity)activity).filterIcon(true);
        }else
            ((MainActivity)activity).filterIcon(false);

        // Only a category's code is put into params before this point, and "type" is
        // added later in onActivityCreated. So here size() is at most 1, and setFragmentTitle is
        // not reached from this check.
        if (params.size() > 1) {
            setFragmentTitle();
        }

        return view;
    }

    /**
     * Installs a new LinearLayoutManager and scrolls to the first fully visible row of the old
     * one. For example, on a new view there is no manager, so the position is 0. The cast holds
     * because only LinearLayoutManager is ever set here.
     */
    public void setRecyclerViewLayoutManager(RecyclerView mRecyclerView) {
        if (hasItem || mRecyclerView.getLayoutManager() == null) {
            int scrollPosition = 0;
            // If a layout manager has already been set, get current scroll position.
            if (mRecyclerView.getLayoutManager() != null) {
                scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                        .findFirstCompletelyVisibleItemPosition();
            }
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.scrollToPosition(scrollPosition);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        activity = getActivity();
        params.put("type", "epg");
        hitWebservice(activity);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Shows the bar, reports the filter state to MainActivity, completes params and sends a GET
     * with request code 1. The result comes back through onResponse or onError.
     */
    public void hitWebservice(Activity activity) {
        bar.setVisibility(View.VISIBLE);
        this.activity = activity;

        String language = AppSharedPrefrence.getString(activity, "tvguidelanguage");
        String genre = AppSharedPrefrence.getString(activity, "tvguidegenre");
        // A filter counts as applied when either saved value, trimmed, is longer than 5
        // characters: a trimmed length of 6 gives true, and lengths of 5 or less for both give
        // false.
        if (language.trim().length()>5 || genre.trim().length()>5){
            ((MainActivity)this.activity).isFilterApplied(true);
        }else
            ((MainActivity)this.activity).isFilterApplied(false);

        // Only a non-category listing sends these, and each call overwrites the previous values.
        if (!fromCategory) {
            this.params.put("genre", genre);
            this.params.put("language", language);
        }

        // Fixed keys put on every call; because they overwrite, repeated refreshes do not grow the
        // map.
        this.params.put("plateform", "mobile_app");
        this.params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        // The session id saved in preferences is sent as the authorization header on each request.
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.BROWSE_ALL_CHANNEL.path, this.params, headers, this,
                "Channel", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (!activity.isFinishing() && isAdded()) {
            try {
                objectMapper = new ObjectMapper();
                AllChannelResponseModel allChannelResponseModel = objectMapper.readValue(response, AllChannelResponseModel.class);
                if (allChannelResponseModel.error_code == 200) {
                    HashMap<String, List<ShowModel>> section2Items = new HashMap<>();
                    // For the result [[A shows],[B shows]] this gives {A: first list, B: second
                    // list}. If two inner lists share a first channel name, the later one replaces
                    // the earlier one in the map while the header list keeps both names.
                    section2Items = getSectionItemsWithHeader(allChannelResponseModel.result);

                    // getAllSections runs a second time here and refills the same header list that
                    // the map was built from.
                    AllChannelListAdapter adapter = new AllChannelListAdapter(activity, getAllSections(allChannelResponseModel.result), section2Items);
                    recyclerView.setAdapter(adapter);
                    // Both are shown before the size check; the empty branch below hides only the
                    // scroller again.
                    fastScroller.setVisibility(View.VISIBLE);
                    sectionTitleIndicator.setVisibility(View.VISIBLE);

                    if (allChannelResponseModel.result.size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("No record found.");
                        hasItem = false;
                        fastScroller.hasItem = false;
                        fastScroller.setVisibility(View.GONE);
                    } else {
                        lin_empty_state.setVisibility(View.GONE);
                        fastScroller.setVisibility(View.VISIBLE);
                        hasItem = true;
                        fastScroller.hasItem = true;
                    }
                }
            } catch (IOException e) {
                // Jackson parse and mapping failures are IOExceptions, so a malformed body falls
                // through to the empty state.
                e.printStackTrace();
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("No record found.");
                hasItem = false;
                fastScroller.hasItem = false;
                fastScroller.setVisibility(View.GONE);
            }
            // Runs after success, parse failure and non-200 codes alike, ending both the bar and
            // the pull-to-refresh spinner.
            bar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Does nothing unless the host is an AppCompatActivity; it then casts the host to
     * MainActivity. A category list takes priority over a plain name, and an empty name sets no
     * title.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            if (categoriesContentModels != null && categoriesContentModels.size() > 0) {
                setCategorySwitcherDropDown();
            } else {
                if (!category_name.equalsIgnoreCase("")) {
                    ((MainActivity) activity).setScreenTitle(category_name);
                }
            }
        }
    }

    /**
     * Shows and tints the action-bar spinner, fills it from categoriesContentModels and selects
     * the row whose name matches category_name.
     */
    private void setCategorySwitcherDropDown() {
        ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.VISIBLE);
        ((MainActivity) activity).getSpinnnerInActionBar().getBackground()
                .setColorFilter(getResources().getColor(R.color.den_theme), PorterDuff.Mode.SRC_ATOP);
        CategorySwitcherSpinnerAdapter mAdapter = new CategorySwitcherSpinnerAdapter(
                activity, R.layout.spinner_rows, categoriesContentModels, null);
        ((MainActivity) activity).getSpinnnerInActionBar().setAdapter(mAdapter);
        ((MainActivity) activity).getSpinnnerInActionBar().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Child 0 is the spinner's displayed row; its text and the spinner background
                    // get the theme colour.
                    if ((TextView) ((RelativeLayout) parent.getChildAt(0)).findViewById(R.id.tv_category_item) != null) {
                        ((TextView) ((RelativeLayout) parent.getChildAt(0)).findViewById(R.id.tv_category_item))
                                .setTextColor(getResources().getColor(R.color.den_theme));
                        ((MainActivity) activity).getSpinnnerInActionBar().getBackground()
                                .setColorFilter(getResources().getColor(R.color.den_theme), PorterDuff.Mode.SRC_ATOP);
                    }
                    // Choosing a row replaces category_code in the shared params and refetches.
                    // Selections made through setSelection below also arrive here.
                    params.put("category_code", categoriesContentModels.get(position).category_code);

                    bar.setVisibility(View.VISIBLE);
                    hitWebservice(activity);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Every match calls setSelection, so with duplicate names the last one wins; an empty
        // category_name selects nothing.
        for (int i = 0; i < categoriesContentModels.size(); i++) {
            if (category_name.length() > 0 && category_name.equalsIgnoreCase(categoriesContentModels.get(i).category_name)) {
                ((MainActivity) activity).getSpinnnerInActionBar().setSelection(i);
            }
        }
    }

    @Override
    public void onError(String error, int requestCode) {

        if (!activity.isFinishing() && isAdded()) {
            hasItem = false;
            fastScroller.hasItem = false;
            fastScroller.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText("No record found.");

        }
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Takes the channel name of each inner list's first show. An empty inner list throws at get(0)
     * and the catch ends the loop, so [[A...],[],[C...]] gives ["A"].
     */
    private List<String> getAllSections(List<List<ShowModel>> list) {
        SECTION_HEADER.clear();
        try {
            for (int i = 0; i < list.size(); i++) {
                List<ShowModel> showModelList = list.get(i);
                SECTION_HEADER.add(showModelList.get(0).channel_name);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return SECTION_HEADER;
    }

    /**
     * Pairs header i with inner list i. Because the headers stop at the first empty inner list,
     * any lists after it get no entry.
     */
    private HashMap<String, List<ShowModel>> getSectionItemsWithHeader(List<List<ShowModel>> list) {
        HashMap<String, List<ShowModel>> sectionItems = new HashMap<>();
        List<String> headers = getAllSections(list);
        for (int i = 0; i < headers.size(); i++) {
            sectionItems.put(headers.get(i), list.get(i));
        }
        return sectionItems;
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        hitWebservice(activity);
    }

}
