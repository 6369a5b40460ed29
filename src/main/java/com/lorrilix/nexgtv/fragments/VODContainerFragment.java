/*
 * Loads the VOD menu tabs from a web service and turns them into a swipeable tab pager inside
 * MainActivity. onCreateView resets the analytics screen stack, styles the host action bar and
 * starts the request through hitWebservice. The fragment is its own ApiResponseListener, so the
 * reply comes back to onResponse or onError. onResponse parses the JSON with Jackson and then
 * either builds the pager, sends the user back to the splash screen, or shows an empty-state
 * message. onResponse and initViewPager use tabs and pager, which onCreateView assigns only after
 * it has started the request.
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
import com.lorrilix.nexgtv.adapters.VodContainerAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every cast of the host assumes it is a MainActivity, whose action bar, filter icon and title
 * this fragment drives.
 */
public class VODContainerFragment extends BasePagerFragment implements ApiResponseListener {

    private Activity activity;
    private View view;
    private VodContainerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    LinearLayout lin_empty_state;
    TextView empty_state_text;
    private ProgressBar bar;
    /**
     * The same map is reused on every reload, and each call puts the same three keys again, so
     * values are overwritten rather than added.
     */
    private HashMap<String, String> params = new HashMap<>();
    private Boolean isRegistered = false;
    AssetMenuTabsModel assetMenuTabsModel;
    /**
     * This is rebuilt on every response rather than created once.
     */
    private ObjectMapper objectMapper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = layoutInflater.inflate(R.layout.fragment_vod_container, container, false);
        activity = getActivity();
        // Starts a fresh analytics screen stack named after the VOD tab and clears its child list;
        // initViewPager and page changes later push tab names onto it.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_vod));
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();

        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        bar = view.findViewById(R.id.pbar);

        // This is a first connectivity check that chooses the empty state; hitWebservice checks
        // again through NetworkConnection before sending.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }

        // pager is inherited from BasePagerFragment and is assigned here, after the request has
        // already been started.
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);
        tabs.hasChild = false;
        return view;
    }


    /**
     * Sends the tabs request; hitVodFilterService also calls this to reload after the user changes
     * a filter.
     */
    private void hitWebservice() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            bar.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
            // The host's filter flag is set when the trimmed stored language or genre is longer
            // than five characters. For example, a five-character value leaves the flag false and
            // a six-character one sets it true.
            String mLangauge = AppSharedPrefrence.getString(activity, "vodlanguage");
            String mGenre = AppSharedPrefrence.getString(activity, "vodgenre");
            if (mLangauge.trim().length() > 5 || mGenre.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }
            params.put("type", "vod");
            params.put("plateform", "mobile_app");
            // The catalogue id comes from a shared static in AppConstants, so it must be set
            // before this runs.
            params.put("catlogue", AppConstants.catID);

            Map<String, String> header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            // The stored OTP session id is sent as the authorization header; a server reply of 220
            // or 201 sends the user back through the splash screen.
            header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // The request is tagged "Movies_Menu" with request code 1; onResponse and onError do
            // not look at the code.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, header, this, "Movies_Menu", 1);
        } else {
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setText(getResources().getString(R.string.nonetworkconnection));
        }
    }


    /**
     * Hides the action bar spinner and screen dropdown, applies the VOD colours and makes sure the
     * bottom tab bar is shown.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).hideScreenDropdown();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The reply can arrive after the fragment is detached or the host is closing; touching
        // resources or views then would fail, so the reply is dropped.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        try {
            objectMapper = new ObjectMapper();
            assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);

            // A code of 200 means success. An empty result list still shows the tab strip, but
            // with the "nothing" message instead of a pager.
            if (assetMenuTabsModel.error_code == 200) {
                lin_empty_state.setVisibility(View.GONE);
                tabs.setVisibility(View.VISIBLE);
                List<MenuTabModel> menu_tabs = assetMenuTabsModel.result;
                if (menu_tabs.size() > 0) {
                    initViewPager(menu_tabs);
                } else {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }
            } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                AppSharedPrefrence.clearAllPrefs(activity);
                startActivity(new Intent(activity, SplashActivity.class));
                activity.finish();
            } else {
                tabs.setVisibility(View.INVISIBLE);
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(assetMenuTabsModel.error_message);
                ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
            }
            // The progress bar is hidden for every parsed reply, including the 220/201 branch.
            bar.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
        }
    }


    /**
     * Sets the same title as onActivityCreated, for callers that bring this fragment back into
     * view.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // This is the same detached-fragment guard as in onResponse.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        tabs.setVisibility(View.INVISIBLE);
        bar.setVisibility(View.GONE);
        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText(getResources().getString(R.string.nothing));

    }

    /**
     * Called only from onResponse with a non-empty list, so reading element 0 below is safe.
     */
    private void initViewPager(final List<MenuTabModel> menuList) {
        adapter = new VodContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tabs alive on each side: 6 tabs give 3, and 5 give 2. With one tab the
        // value is 0, which ViewPager raises to its default of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        // Converts 4dp into pixels for the page gap; on a screen with density 2.0 this gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        // Tabs flagged "Browse Category" hide the host's filter icon, and every other tab shows
        // it.
        if (menuList.get(0).menu_fix_flag.equalsIgnoreCase("Browse Category")) {
            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);
        }
        // Pushes the first tab's name onto both analytics stacks, because onPageSelected does not
        // fire for the page shown first.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (menuList.get(position).menu_fix_flag.equalsIgnoreCase("Browse Category")) {
                    ((MainActivity) activity).filterIcon(false);
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
                tabs.updateTabStyles(true);

                // Drops the last screen name before pushing the new tab's name, so swiping
                // replaces the current tab entry instead of piling up entries.
                if (NexgTvApplication.getInstance().screensStrings.size() > 0)
                    NexgTvApplication.getInstance().screensStrings.remove
                            (NexgTvApplication.getInstance().screensStrings.size() - 1);

                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(VODContainerFragment.class.getSimpleName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void hitVodFilterService() {
        hitWebservice();
    }

    public void hideFilterIcon() {
        // Finds the child fragment for the visible page under the tag form android:switcher:<pager
        // id>:<position>. The icon is hidden only when that page is a VODCategoryFragment, and is
        // otherwise left as it is.
        Fragment mVODCategoryFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (mVODCategoryFragment != null && mVODCategoryFragment instanceof VODCategoryFragment) {
            ((MainActivity) activity).filterIcon(false);
        }
    }

}
