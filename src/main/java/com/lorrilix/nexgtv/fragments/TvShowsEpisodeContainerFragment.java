/*
 * Shows one TV show as a tabbed pager and, after hitServiceOnEpisodeBasis returns, as a list of
 * matching episodes that takes the pager's place. The tab titles come from a string array,
 * filtered by the show's episode and season counts. The show model and source come from the
 * constructor or, after recreation, from the arguments bundle. Tapping an episode copies its
 * charge code, id and packs into MainActivity fields and asks it to resolve the video URL. Page
 * changes set the activity's isEpisode flag and swap the analytics screen name.
 */
package com.lorrilix.nexgtv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.TvShowEpisodeOptionsItemsAdapter;
import com.lorrilix.nexgtv.adapters.TvShowsEpisodeContainerAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.TvShowEpisodeContentModel;
import com.lorrilix.nexgtv.models.TvShowEpisodeModel;
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.MyViewPager;
import com.lorrilix.nexgtv.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * File Description
 * TVShow Episode Container Fragment
 * This is a fragment that have Two Ui. Initially it shows the tabs
 * and the episode list comes on calling service hitServiceOnEpisodeBasis.
 * In this fragment slider Tabs and view pager are loaded Dynamically
 *****/
@SuppressLint("ValidFragment")
public class TvShowsEpisodeContainerFragment extends BasePagerFragment implements ApiResponseListener {
    private Activity activity;
    private TvShowsEpisodeContainerAdapter adapter;
    private ObjectMapper objectMapper;
    private AssetResponseModel assetResponseModel;
    private ProgressBar bar;
    private PagerSlidingTabStrip tabs;
    private View view;
    private ListView listView;
    /**
     * Holds the tab titles in display order. initViewPager and both page callbacks index into it
     * by pager position.
     */
    private List<String> menuList = new ArrayList<>();
    private TvShowModel model;
    /**
     * Holds the last parsed episode response. The list's click handler indexes getResult() of this
     * response by row position.
     */
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    /**
     * The full episode_menu_tab array. Entry 2 marks the seasons tab in the page callbacks.
     */
    private String[] list;
    private LinearLayout lin_pager, lin_list;
    private TvShowEpisodeOptionsItemsAdapter mAdapter;
    private TvShowEpisodeModel episodeModel;
    private String from;
    /**
     * A new map is created on every episode request, so no filter from an earlier search carries
     * over.
     */
    private HashMap<String, String> params;

    /**
     * Used when the system recreates the fragment. onCreateView then restores model and from from
     * the arguments.
     */
    public TvShowsEpisodeContainerFragment() {
    }

    /**
     * model and from are only set through this constructor, which also keeps them in the arguments
     * for an instance the system recreates through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public TvShowsEpisodeContainerFragment(TvShowModel model, String from) {
        this.model = model;
        this.from = from;
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        args.putString("from", from);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tv_show_episode_container, container, false);
        activity = getActivity();
        // The arguments are read only when the constructor did not already set the model.
        if (model == null && getArguments() != null) {
            model = (TvShowModel) getArguments().getSerializable("model");
            from = getArguments().getString("from");
        }

        // Any exception during setup is printed, and the view is returned as far as it was built.
        // A NumberFormatException from a non-numeric count also ends up here.
        try {
            if (model.tvshow_name != null) {
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(model.tvshow_name);
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());
                NexgTvApplication.getInstance().clearChildList();
            }
            listView = (ListView) view.findViewById(R.id.listView);
            lin_pager = (LinearLayout) view.findViewById(R.id.lin_pager);
            lin_list = (LinearLayout) view.findViewById(R.id.lin_list);
            bar = (ProgressBar) view.findViewById(R.id.pbar);

            pager = (MyViewPager) view.findViewById(R.id.pager);
            tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

            lin_pager.setVisibility(View.VISIBLE);
            tabs.hasChild = false;

            pager.setVisibility(View.VISIBLE);
            if (from.equalsIgnoreCase("exclusive") || from.equalsIgnoreCase("original")) {
                tabs.setBackgroundColor(getResources().getColor(R.color.den_theme));
            } else {
                tabs.setBackgroundColor(getResources().getColor(R.color.den_theme));
            }
            tabs.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
            list = getResources().getStringArray(R.array.episode_menu_tab);
            // A view built again (after Back) fills the tab titles afresh.
            menuList.clear();
            // Worked examples: total_episode "12" and total_season "0" give tabs list[0] and
            // list[1]. "0" and "3" give list[1] and list[2]. A null count skips its tab.
            if (model.total_episode != null && Integer.parseInt(model.total_episode) > 0) {
                if (model.total_episode != null) {
                    menuList.add(list[0]);
                }
            }
            menuList.add(list[1]);
            if (model.total_season != null && Integer.parseInt(model.total_season) > 0) {
                menuList.add(list[2]);
            }

            // menuList always holds at least list[1], so initViewPager's get(0) is never on an
            // empty list.
            initViewPager(menuList);
            // The row position picks the episode from the response the adapter was built from. Its
            // data is placed on MainActivity fields before getVideoUrlFromChargeCode, which runs
            // last and may read them.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    if (activity instanceof MainActivity) {
                        episodeModel = tvShowEpisodeContentModel.getResult().get(position);
                        ((MainActivity) activity).charge_code = episodeModel.code;
                        ((MainActivity) activity).asset_id = episodeModel._id;
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).currentTab = "4";
                        ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                        ((MainActivity) activity).packs = episodeModel.getPacks();
                        ((MainActivity) activity).getVideoUrlFromChargeCode();

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    /**
     * The title is set only when both model and tvshow_name are present.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            if (model != null && model.tvshow_name != null) {
                ((MainActivity) activity).setScreenTitle(model.tvshow_name);
            }
        }

    }

    /**
     * Expects model to be set; only the name is null-checked.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            if (model.tvshow_name != null) {
                ((MainActivity) activity).setScreenTitle(model.tvshow_name);
            }
        }
    }

    /**
     * The show model is passed to the adapter along with the titles, so each tab page can work on
     * this show.
     */
    private void initViewPager(final List<String> menuList) {
        adapter = new TvShowsEpisodeContainerAdapter(
                getChildFragmentManager(), menuList, model);
        pager.setAdapter(adapter);
        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Examples: 3 tabs give a limit of 1, and 2 tabs also give 1. One tab gives 0, which
        // ViewPager raises to 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        tabs.setViewPager(pager);


        // The first tab's name is pushed here because ViewPager does not call onPageSelected for
        // the page it shows first.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0));
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0));
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());

        // The listener is added rather than set. Each onCreateView inflates a new pager, so only
        // one listener is attached per pager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This callback runs repeatedly while the user drags, with position being the page at
            // the left edge. isEpisode therefore follows that page even before a selection
            // settles.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The seasons tab (list[2]) marks the episode flag false.
                if (menuList.get(position).equals(list[2])) {
                    ((MainActivity) activity).isEpisode = false;
                } else {
                    ((MainActivity) activity).isEpisode = true;

                }
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs for the new selection, then sets isEpisode by the same
                // seasons-tab test used while scrolling.
                tabs.updateTabStyles(true);
                if (menuList.get(position).equals(list[2])) {
                    ((MainActivity) activity).isEpisode = false;
                } else {

                    ((MainActivity) activity).isEpisode = true;
                }
                (NexgTvApplication.getInstance().screensStrings).remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                // The previous tab's name was removed just above, without a size check; this
                // assumes the stack is non-empty, which initViewPager's push makes true.
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position));
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position));
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(TvShowsEpisodeContainerFragment.this.getClass().getSimpleName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * An empty episode or season is left out of the query, and so is a date that is blank after
     * trimming. show_id is always sent. For example, ("3", "", "") sends type, plateform,
     * catlogue, episode_no=3 and show_id. Episode and season are not trimmed, so a value of " "
     * would still be sent.
     */
    public void hitServiceOnEpisodeBasis(String episode, String season, String broadCastDate) {
        bar.setVisibility(View.VISIBLE);
        params = new HashMap<>();
        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        if (!episode.equalsIgnoreCase("")) {
            params.put("episode_no", episode);
        }
        if (!season.equalsIgnoreCase("")) {
            params.put("season_no", season);
        }
        if (broadCastDate.trim().length() > 0) {
            params.put("broadcast_date", broadCastDate);
        }
        params.put("show_id", model._id);
        Map<String, String> header = new HashMap<>();
        header.put("appinventiv","lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity,AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        // Request code 1 matches the only code onResponse handles.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, header, this, "Tvshow", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                if (isAdded() && !activity.isFinishing()) {
                    objectMapper = new ObjectMapper();
                    try {
                        tvShowEpisodeContentModel = objectMapper.readValue(response, TvShowEpisodeContentModel.class);
                        // A positive count swaps the pager for the episode list. Zero or a parse
                        // failure shows a toast and leaves the pager in place.
                        if (tvShowEpisodeContentModel.count > 0) {
                            listView.setVisibility(View.VISIBLE);
                            lin_pager.setVisibility(View.GONE);
                            lin_list.setVisibility(View.VISIBLE);
                            mAdapter = new TvShowEpisodeOptionsItemsAdapter(activity, tvShowEpisodeContentModel, model);
                            listView.setAdapter(mAdapter);
                        } else {
                            AppUtils.showToast(activity, "No episode found");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.showToast(activity, "No episode found");
                    }
                }
            }
            // The bar is hidden whenever the fragment is still attached, whatever the request
            // code.
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // A failed request only stops the progress bar. The current view stays as it was and no
        // message is shown.
        bar.setVisibility(View.GONE);
    }

    /**
     * Reverses the swap made in onResponse, bringing back the tab pager.
     */
    public void hideSearchListView() {
        listView.setVisibility(View.GONE);
        lin_pager.setVisibility(View.VISIBLE);
        lin_list.setVisibility(View.GONE);
    }

    /**
     * Returns true while the episode list is showing, letting a caller tell which of the two views
     * is on screen.
     */
    public Boolean isSearchListVisible() {
        if (listView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }

    }
}
