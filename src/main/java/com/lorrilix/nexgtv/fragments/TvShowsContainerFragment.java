/*
 * Builds the TV-shows screen: it styles the host activity's toolbar, then, if a connection is
 * found, requests the menu tabs from the server and builds a tabbed pager from them. The fragment
 * is its own ApiResponseListener, so onResponse and onError receive the result of hitWebservice
 * and switch among the pager, the empty-state text and the progress bar. Analytics screen names
 * are pushed when the pager is built and swapped on each page change. hitTvShowFilterService lets
 * the activity send the request again, and that rebuilds the adapter and the page listener from
 * the new tab list.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.SplashActivity;
import com.lorrilix.nexgtv.adapters.TvShowsContainerAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetMenuTabsModel;
import com.lorrilix.nexgtv.models.MenuTabModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.MyViewPager;
import com.lorrilix.nexgtv.utils.NetworkConnection;
import com.lorrilix.nexgtv.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * File Description
 * TvShows Container Fragment
 * This is a fragment that have view pager, pager sliding tab strip,
 * progress bar etc. In this fragment tabs and view pager are loaded
 * Dynamically
 *****/
public class TvShowsContainerFragment extends BasePagerFragment implements ApiResponseListener {
    /**
     * Holds the most recently parsed tab response. Each call to onResponse replaces it.
     */
    AssetMenuTabsModel assetMenuTabsModel;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private TvShowsContainerAdapter adapter;
    private ObjectMapper objectMapper;
    private Activity activity;
    private ProgressBar bar;
    private PagerSlidingTabStrip tabs;
    private View view;
    /**
     * One map is shared by every request. hitWebservice writes the same three keys each time, so
     * repeated calls overwrite values instead of adding entries.
     */
    private HashMap<String, String> params = new HashMap<>();
    private Boolean isRegistered = false;

    /**
     * The order of steps matters here. activity is captured before updateActionBarUI reads it, and
     * the empty-state views and bar are looked up before hitWebservice, which uses them. When
     * offline, no request is sent and only the no-internet message is shown.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tv_shows_container, container, false);
        activity = getActivity();
        // These calls set the analytics screen naming for this tab before initViewPager adds the
        // first tab's name.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_tv_shows));
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        // There are two connectivity checks. If this one fails, lin_empty_state is shown. If the
        // NetworkConnection check inside hitWebservice fails, the separate emptyText view is shown
        // instead.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.hasChild = false;

        TextView tv_view_guide = (TextView) view.findViewById(R.id.tv_view_guide);
        // Tapping the guide text asks the host activity to switch to the TV guide fragment.
        tv_view_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof AppCompatActivity) {
                    ((MainActivity) activity).loadTVGuideFragment();
                }
            }
        });
        return view;
    }

    /**
     * Shows the bar and tells the activity whether a saved filter is active. It then sends a GET
     * with request code 1 and the session header, and the answer arrives in onResponse or onError.
     */
    private void hitWebservice() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            bar.setVisibility(View.VISIBLE);
            view.findViewById(R.id.emptyText).setVisibility(View.GONE);
            String language = AppSharedPrefrence.getString(activity, "tvshowlanguage");
            String genre = AppSharedPrefrence.getString(activity, "tvshowgenre");
            // A saved value counts as a filter only when it is longer than five characters after
            // trimming. For example, "abcdef" (6) sets the filter flag to true, while "abc" or ""
            // leaves it false.
            if (language.trim().length() > 5 || genre.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }
            params.put("type", "tvshows");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catID);
            Map<String, String> header = new HashMap<>();
            header.put("appinventiv","lorrilix");
            // The authorization header carries the session id stored in shared preferences.
            header.put("authorization", AppSharedPrefrence.getString(activity,AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

            // The request is tagged "Live_Tv_Menu" with code 1. onResponse does not check the
            // code, because this fragment sends only this one request.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, header, this, "Live_Tv_Menu", 1);
        } else {
            view.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setText(getResources().getString(R.string.nonetworkconnection));
        }
    }

    /**
     * Hides the action-bar spinner and screen dropdown, applies the TV-show colours to the status
     * bar and toolbar, shows the bottom tabs and sets the title.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_tv_show_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_tv_show));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_tv_shows));
            ((MainActivity) activity).hideScreenDropdown();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Callbacks can arrive after the fragment is detached or while the activity is finishing.
        // Both handlers skip their work then, because they touch resources and views.
        if (isAdded() && !activity.isFinishing()) {
            try {

                objectMapper = new ObjectMapper();

                assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);
                // There are three outcomes: 200 builds the tabs, 220 or 201 sends the user back to
                // the splash screen, and any other code shows the server's error_message.
                if (assetMenuTabsModel.error_code == 200) {
                    lin_empty_state.setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.VISIBLE);
                    tabs.setVisibility(View.VISIBLE);
                    List<MenuTabModel> list = assetMenuTabsModel.result;
                    // An empty result list shows the "nothing" state instead of building the
                    // pager, because initViewPager reads element 0.
                    if (list.size() > 0) {
                         initViewPager(list);
                    } else {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }
                } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                    // Every stored preference is cleared, then SplashActivity is started and this
                    // activity finished.
                    AppSharedPrefrence.clearAllPrefs(activity);
                    startActivity(new Intent(activity, SplashActivity.class));
                    activity.finish();
                } else {
                    ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
                    tabs.setVisibility(View.INVISIBLE);
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(assetMenuTabsModel.error_message);
                }
                // The bar is hidden after any parsed response. The catch below hides it separately
                // for a parse failure.
                bar.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();

                ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {

            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_tv_shows));
        }

    }

    /**
     * Public method that applies the same title onActivityCreated sets.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {

            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_tv_shows));
        }
    }

    /**
     * A failed request hides the guide and tabs and shows the same "nothing" message as a parse
     * failure.
     */
    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));
        }
    }

    /**
     * The adapter uses the child fragment manager, so the tab pages are nested inside this
     * fragment.
     */
    private void initViewPager(final List<MenuTabModel> menuList) {
        adapter = new TvShowsContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tabs alive on each side. For example, 6 tabs give a limit of 3 and 3 tabs
        // give 1. A single tab gives 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        // Converts 4 dp to pixels for the current screen. At a density of 2.0 this is 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();

        // ViewPager does not call onPageSelected for the page shown first. The first tab's flag
        // therefore sets the initial filter icon here: "Browse Channel" hides it and anything else
        // shows it.
        if (menuList.get(0).menu_fix_flag.equalsIgnoreCase("Browse Channel")) {
            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);
        }
        // The first tab's name seeds both analytics lists. onPageSelected later pops and replaces
        // the top entry.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());
        // Set, not added: the pager is set up again on each filter reload.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Each selected tab sets the filter icon by the same "Browse Channel" rule used
                // for the first tab.
                if (menuList.get(position).menu_fix_flag.equalsIgnoreCase("Browse Channel")) {
                    ((MainActivity) activity).filterIcon(false);
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }

                tabs.updateTabStyles(true);
                // replace the previous tab's screen name on the analytics stack
                if ((NexgTvApplication.getInstance().screensStrings).size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(TvShowsContainerFragment.this.getClass().getSimpleName());
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Public entry point that sends the tab request again, rebuilding the pager from the fresh
     * response.
     */
    public void hitTvShowFilterService() {
        hitWebservice();
    }

    /**
     * Finds the fragment of the current page. If that page is a ChannelFragment, the filter icon
     * is hidden. A page that has not been created yet yields null, and the icon is left unchanged.
     */
    public void hideTvShowFilterIcon() {
        // The tag follows the ViewPager fragment-adapter naming of "android:switcher:" plus the
        // view id plus the position.
        Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (page != null && page instanceof ChannelFragment) {
            ((MainActivity) activity).filterIcon(false);
        }
    }
}
