/*
 * Shows exclusive content as swipeable tabs, with the tab list fetched from the server.
 * onCreateView sets up analytics, the action bar and the views, then requests the tab list if the
 * device is online; hitExclusiveFilterService repeats that request. onResponse builds the pager
 * and tab strip from the returned menu tabs, sends the user to the splash screen on two specific
 * error codes, or shows an empty-state message. Each tab change updates the application's
 * analytics screen list and logs a screen view. The pager and tabs fields are inherited from
 * BasePagerFragment.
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
import com.lorrilix.nexgtv.adapters.ExclusiveContainerAdapter;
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

public class ExclusiveFragment extends BasePagerFragment implements ApiResponseListener {

    private ExclusiveContainerAdapter adapter;
    private ProgressBar bar;
    private Activity activity;
    private HashMap<String, String> params = new HashMap<>();
    private ObjectMapper objectMapper;
    /**
     * Replaced by each successfully parsed response and kept afterwards.
     */
    AssetMenuTabsModel assetMenuTabsModel;
    List<MenuTabModel> menuList = new ArrayList<>();
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    String[] list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRootView = inflater.inflate(R.layout.fragment_exclusive_container, container, false);

        activity = getActivity();
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.exclusive));
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(this.getClass().getSimpleName());
        // Clears the analytics child list before the first tab name is pushed in initViewPager.
        NexgTvApplication.getInstance().clearChildList();

        // Sets up MainActivity's toolbar, drawer colour and tabs for this screen before the views
        // are looked up.
        updateActionBarUI();

        bar = (ProgressBar) fragmentRootView.findViewById(R.id.pbar);
        pager = (MyViewPager) fragmentRootView.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) fragmentRootView.findViewById(R.id.tabs);
        empty_state_text = (TextView) fragmentRootView.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) fragmentRootView.findViewById(R.id.empty_state);

        TextView emptyTextview = (TextView) fragmentRootView.findViewById(R.id.emptyText);
        emptyTextview.setVisibility(View.GONE);
        tabs.hasChild = false;

        pager.setVisibility(View.VISIBLE);
        // The progress bar shows from the start, and onResponse and onError hide it.
        bar.setVisibility(View.VISIBLE);

        // When offline, the empty state shows the no-internet text and no request is made.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }


        return fragmentRootView;
    }

    private void hitWebservice() {

        // Connectivity is checked again because hitExclusiveFilterService calls this method
        // directly; an offline call only shows a toast.
        if (NetworkConnection.getInstance().isConnected(activity)) {

            bar.setVisibility(View.VISIBLE);

            String lang = AppSharedPrefrence.getString(activity, "exclusivelanguage");
            String genre = AppSharedPrefrence.getString(activity, "exclusivegenre");
            // A language or genre preference longer than five characters after trimming tells
            // MainActivity that a filter is applied. For example, "  ab  " trims to 2 characters
            // and counts as no filter.
            if (lang.trim().length() > 5 || genre.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }
            // The same params map is reused, so repeated calls overwrite these keys.
            params.put("content_type", "exclusive");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catID);
            Map<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // The "Live_Tv_Menu" tag and request code 1 go to ApiCall, and the result comes back
            // through onResponse or onError.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, headers, this, "Live_Tv_Menu", 1);
        } else {
            AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
        }
    }

    private void updateActionBarUI() {

        // The calls below cast the host to MainActivity, so this screen needs a MainActivity host.
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
            ((MainActivity) activity).hideBottomTab();
            ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
            ((MainActivity) activity).hideScreenDropdown();
            ((MainActivity) activity).showActionBarMenus(false);

        }
    }

    private void initViewPager(final List<MenuTabModel> menuList) {

        // The child fragment manager makes the tab pages belong to this fragment, which is where
        // getCurrentFragment looks for them.
        adapter = new ExclusiveContainerAdapter(getChildFragmentManager(), menuList);

        pager.setAdapter(adapter);
        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps half the tab count alive on each side of the current page. For example, 6 tabs
        // give a limit of 3, and with 1 tab the result 0 is raised by ViewPager to its minimum of
        // 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        tabs.setViewPager(pager);

        // onResponse calls this only with a non-empty list, so the first tab's name is always
        // there for the first analytics entry.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(this.getClass().getSimpleName());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

                // Refreshes the tab strip styles for the newly selected page.
                tabs.updateTabStyles(true);

                // Removes the last entry of the application's screensStrings list, if it has one,
                // before the selected tab's name is added below.
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }

                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(ExclusiveFragment.this.getClass().getSimpleName());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the title again once the activity exists, as updateActionBarUI already did.
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));

        }
    }

    public void setFragmentTitle() {

        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));

        }
    }

    public Fragment getCurrentFragment() {
        // This matches the tag format FragmentPagerAdapter gives its pages, "android:switcher:"
        // plus the pager view id plus the position.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
    }

    /**
     * Reloads the tabs. This rereads the language and genre preferences for the filter flag and,
     * on success, builds a new pager adapter.
     */
    public void hitExclusiveFilterService() {
        hitWebservice();
    }

    @Override
    public void onResponse(String response, int requestCode) {

        // Responses for a detached fragment or a finishing activity are ignored.
        if (isAdded() && !activity.isFinishing()) {
            try {
                objectMapper = new ObjectMapper();
                assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);

                if (assetMenuTabsModel.error_code == 200) {
                    tabs.setVisibility(View.VISIBLE);
                    lin_empty_state.setVisibility(View.GONE);

                    List<MenuTabModel> menuTabModel = assetMenuTabsModel.result;
                    // initViewPager reads the first tab, so it runs only when there is at least
                    // one tab.
                    if (menuTabModel.size() > 0) {
                        initViewPager(menuTabModel);
                        tabs.setVisibility(View.VISIBLE);
                    } else {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }

                } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                    // Error codes 220 and 201 clear every stored preference, open the splash
                    // screen and finish this activity.
                    AppSharedPrefrence.clearAllPrefs(activity);
                    startActivity(new Intent(activity, SplashActivity.class));
                    activity.finish();
                } else {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.tv_no_record));
                }
            } catch (IOException e) {
                // A parse failure changes no view except the progress bar, which is hidden below.
                e.printStackTrace();
            }

            // Runs after every handled response, including a parse failure.
            bar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onError(String response, int requestCode) {
        // Shows the no-record text; tabs built by an earlier response stay in place.
        if (!activity.isFinishing() && isAdded()) {
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.tv_no_record));
        }
    }

}
