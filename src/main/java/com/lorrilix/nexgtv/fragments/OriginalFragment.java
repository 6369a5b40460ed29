/*
 * Fetches the Original content tabs from the server and shows each tab as a page in a tabbed view
 * pager. onCreateView sets up analytics and the action bar, finds the views and sends the tab
 * request if the device is online; otherwise it shows the no-internet empty state. The reply comes
 * back through onResponse or onError. onResponse parses it with Jackson into AssetMenuTabsModel
 * and then does one of three things: builds the pager through initViewPager, clears preferences
 * and restarts at SplashActivity, or shows an empty state. hitOriginalFilterService lets the host
 * re-run the same request.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lorrilix.nexgtv.adapters.OriginalContainerAdapter;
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

/**
 * This class loads the Original content tabs from server dynamically.
 */
public class OriginalFragment extends BasePagerFragment implements ApiResponseListener {

    /**
     * Empty-state panel and its message. They are shown when the device is offline, the tab list
     * is empty, the server returns an unhandled code, or onError fires.
     */
    LinearLayout lin_empty_state;
    TextView empty_state_text;
    AssetMenuTabsModel assetMenuTabsModel;
    List<MenuTabModel> menuList = new ArrayList<MenuTabModel>();
    String[] list;
    private ObjectMapper objectMapper;
    /**
     * Kept as a field and refilled on every request. The same three keys are overwritten each
     * time, so repeated calls send identical query values.
     */
    private HashMap<String, String> params = new HashMap<>();
    private OriginalContainerAdapter adapter;
    private Activity activity;
    private ProgressBar bar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exclusive_container, container, false);

        activity = getActivity();

        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.original));

        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(this.getClass().getSimpleName());

        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();

        bar = (ProgressBar) view.findViewById(R.id.pbar);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        // Cleared before any tabs exist. The strip is bound to the pager only later, in
        // initViewPager.
        tabs.hasChild = false;
        ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);

        // Offline at creation shows the inline empty state. hitWebservice makes its own second
        // check and shows a toast instead.
        if (AppUtils.isInternetOn(activity))
            hitWebservice();
        else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        return view;
    }

    // Get request for the Original menu tabs with catalogue id
    private void hitWebservice() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            bar.setVisibility(View.VISIBLE);
            // The stored language and genre only decide MainActivity's filter flag; they are not
            // added to the request parameters.
            final String language = AppSharedPrefrence.getString(activity, "originallanguage");
            final String genre = AppSharedPrefrence.getString(activity, "originalgenre");
            // A trimmed value of five characters or fewer counts as no filter. For example, a
            // six-character language marks a filter as applied even if the genre is empty.
            if (language.trim().length() > 5 || genre.trim().length() > 5)
                ((MainActivity) activity).isFilterApplied(true);
            else
                ((MainActivity) activity).isFilterApplied(false);

            params.put("content_type", "original");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catID);

            Map<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            // The authorization header carries the stored OTP session id, read fresh on each
            // request.
            headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

            // This fragment is passed as the listener, so the result arrives in onResponse or
            // onError. Neither callback checks the request code 1.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path,
                    params, headers, this,
                    "Live_Tv_Menu", 1);
        } else {
            AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
        }
    }

    private void updateActionBarUI() {
        // Update Action bar colours and title, hiding the spinner, menus and filter icon
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
            ((MainActivity) activity).setScreenTitle(getString(R.string.original));
            ((MainActivity) activity).hideScreenDropdown();
            ((MainActivity) activity).showActionBarMenus(false);
            ((MainActivity) activity).filterIcon(false);
        }
    }

    /**
     * menuList must be non-empty, because the first tab's name is read directly below; onResponse
     * only calls this when size is greater than zero.
     */
    private void initViewPager(final List<MenuTabModel> menuList) {
        adapter = new OriginalContainerAdapter(getChildFragmentManager(), menuList);

        pager.setAdapter(adapter);

        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));

        // Keeps about half of the tabs alive off-screen. For example, 5 tabs give 5 / 2 = 2 pages
        // on each side, while a single tab gives 0.
        pager.setOffscreenPageLimit(menuList.size() / 2);

        tabs.setViewPager(pager);

        // Seeds both screen stacks with the first tab's name, because the pager opens on page 0
        // and onPageSelected is not fired for that initial page.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);

        FirebaseAnalyticsTracker.getInstance(activity).
                trackScreenView(this.getClass().getSimpleName());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabs.updateTabStyles(true);
                // Drops the newest screensStrings entry, if there is one, before the selected
                // tab's name is added below. With an empty list nothing is removed.
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }

                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);

                FirebaseAnalyticsTracker.getInstance(activity).
                        trackScreenView(OriginalFragment.this.getClass().getSimpleName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.original));
    }

    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.original));
    }

    /**
     * Builds the tag from the pager's view id and the current page index. findFragmentByTag
     * returns null if no child fragment carries that tag.
     */
    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
    }

    public void hitOriginalFilterService() {
        hitWebservice();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The reply can arrive after the fragment has been detached or the activity is closing;
        // touching views or resources then would fail, so the reply is ignored.
        if (!isAdded() || activity.isFinishing())
            return;

        try {
            objectMapper = new ObjectMapper();
            assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);
            // Code 200 with at least one tab builds the pager. Code 200 with an empty result shows
            // the "nothing" message instead.
            if (assetMenuTabsModel.error_code == 200) {
                tabs.setVisibility(View.VISIBLE);
                lin_empty_state.setVisibility(View.GONE);
                List<MenuTabModel> menuList = assetMenuTabsModel.result;
                if (menuList.size() > 0) {
                    initViewPager(menuList);
                    tabs.setVisibility(View.VISIBLE);
                } else {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }

            } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                // Codes 220 and 201 wipe every stored preference and restart at SplashActivity,
                // finishing the current activity.
                AppSharedPrefrence.clearAllPrefs(activity);
                startActivity(new Intent(activity, SplashActivity.class));
                activity.finish();
            } else {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
            }
        } catch (IOException e) {
            // A parse failure is only logged. No pager or empty state is shown, but the progress
            // bar below is still hidden.
            e.printStackTrace();
        }
        // Runs after every branch of the try, including a caught parse failure.
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String error, int requestCode) {
        // Same detachment guard as onResponse. After it, every error shows a fixed "No records
        // found." text, whatever the error string says.
        if (activity.isFinishing() || !isAdded())
            return;
        bar.setVisibility(View.GONE);
        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText("No records found.");

    }
}
