/*
 * Hosts the movie section: it fetches the movie menu tabs from a web service and shows one pager
 * page per tab, or an empty-state message instead. onCreateView resets the analytics screen stack,
 * styles the host toolbar and starts the request when the device is online. The request's result
 * comes back through onResponse or onError, and a successful, non-empty tab list is handed to
 * initViewPager. initViewPager binds the pager to the tab strip and keeps the host's filter icon
 * and the analytics screen stack in step with the selected page. hitMoviesFilterService lets the
 * host run the same request again.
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
import com.lorrilix.nexgtv.adapters.MoviesContainerAdapter;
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
 * Receives the menu request's result as its ApiResponseListener; the view fields it uses are set
 * in onCreateView before any request is made.
 */
public class MoviesContainerFragment extends BasePagerFragment implements ApiResponseListener {
    private View view;
    private PagerSlidingTabStrip tabs;
    private MoviesContainerAdapter adapter;

    TextView empty_state_text;
    LinearLayout lin_empty_state;
    /**
     * Kept as a field and refilled on every request; each call puts the same three keys, so a
     * repeat request overwrites them rather than adding entries.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    AssetMenuTabsModel assetMenuTabsModel;
    private ObjectMapper objectMapper;
    private Activity activity;
    private ProgressBar bar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_movies_container, container, false);
        activity = getActivity();
        // Starts a new analytics screen stack named after the movies tab, and the next calls log
        // the screen and clear child entries, so that earlier screens do not carry into this
        // section.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_movies));
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(this.getClass().getSimpleName());
        NexgTvApplication.getInstance().clearChildList();
        updateActionBarUI();
        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        bar = view.findViewById(R.id.pbar);
        // Offline at creation, the fragment shows the no-internet message and sends no request, so
        // no tabs appear until hitWebservice runs again.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);
        // The tab strip is configured without child tabs here; its pager and colours are bound
        // later, in initViewPager, once the tab list has arrived.
        tabs.hasChild = false;

        return view;
    }

    /**
     * Runs a second connectivity check through NetworkConnection, so hitMoviesFilterService gets
     * the same offline handling as the first load.
     */
    private void hitWebservice() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            bar.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);

            // Reads the saved language and genre filters on every call, so a repeat request picks
            // up filters changed since the last one.
            String lang = AppSharedPrefrence.getString(activity, "movielanguage");
            String genre = AppSharedPrefrence.getString(activity, "moviegenre");

            // A stored filter longer than 5 characters counts as an applied filter
            if (lang.trim().length() > 5 || genre.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }

            params.put("type", "movie");
            params.put("plateform", "mobile_app");
            // The catalogue id comes from the shared AppConstants.catID value at the moment of the
            // call.
            params.put("catlogue", AppConstants.catID);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("appinventiv", "example_app");
            // The session id saved in preferences is sent as the authorization header.
            headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

            // The "Movies_Menu" tag and request code 1 are passed along with this listener; the
            // reply arrives in onResponse or onError.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, headers, this, "Movies_Menu", 1);
        } else {
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setText(getResources().getString(R.string.nonetworkconnection));
        }
    }

    private void updateActionBarUI() {
        // Hides the action-bar spinner and screen dropdown, shows the bottom tabs and applies the
        // movie colours to the status bar and toolbar.
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_movies_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_movies));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).hideScreenDropdown();
        }
    }

    @Override
    public void onResponse(String apiResponse, int code) {
        // Both guards drop a late reply: getResources and the child fragment manager need the
        // fragment to be attached, and a finishing activity has no screen left to update.
        if (isAdded()) {
            if (activity.isFinishing()) {
                return;
            } else {
                try {
                    objectMapper = new ObjectMapper();
                    assetMenuTabsModel = objectMapper.readValue(apiResponse, AssetMenuTabsModel.class);
                    // Code 200 with a non-empty result builds the pager; 200 with zero tabs shows
                    // the "nothing" message, which also guarantees that initViewPager always gets
                    // at least one tab.
                    if (assetMenuTabsModel.error_code == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        tabs.setVisibility(View.VISIBLE);
                        List<MenuTabModel> menuTabModelList = assetMenuTabsModel.result;
                        if (menuTabModelList.size() > 0)
                            initViewPager(menuTabModelList);
                        else {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.nothing));
                        }
                    } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                        // Codes 220 and 201 wipe every saved preference and restart at the splash
                        // screen, finishing this activity.
                        AppSharedPrefrence.clearAllPrefs(activity);
                        startActivity(new Intent(activity, SplashActivity.class));
                        activity.finish();
                    } else {
                        tabs.setVisibility(View.INVISIBLE);
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                        ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
                    }
                    // The progress bar is hidden on every branch that parses; the catch block
                    // hides it as well when parsing fails.
                    bar.setVisibility(View.GONE);
                } catch (IOException e) {
                    // A reply that cannot be parsed is shown the same way as an error code: tabs
                    // hidden and the "nothing" message displayed.
                    e.printStackTrace();
                    tabs.setVisibility(View.INVISIBLE);
                    bar.setVisibility(View.GONE);
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                    ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
                }

            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_movies));
        }
    }

    /**
     * Public so that the host can set the movies title again outside onActivityCreated; the title
     * is the same in both places.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.tab_movies));
        }
    }


    @Override
    public void onError(String error, int code) {
        // Same guards as onResponse; on failure the tabs and guide label are hidden and the
        // "nothing" message is shown.
        if (isAdded()) {
            if (activity.isFinishing()) {
                return;
            } else {
                ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
            }
        }
    }


    private void initViewPager(final List<MenuTabModel> menuList) {
        adapter = new MoviesContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);

        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Keeps about half the tabs alive off screen, for example 5 tabs give a limit of 2; with 1
        // tab the result is 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuList.size() / 2);
        // 4 dp turned into pixels for the current screen, for example 8 px at a density of 2.0,
        // cut down to a whole number by the cast.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        // The first tab sets the filter icon before any page change fires: tabs flagged "Browse
        // Category" hide it, and all others show it.
        if (menuList.get(0).menu_fix_flag.equalsIgnoreCase("Browse Category")) {
            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);
        }

        // Records the first tab's name as the current child and screen in the analytics stack,
        // since onPageSelected only fires on later page changes.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(this.getClass().getSimpleName());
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
                // Pops the previous tab's screen name before pushing the new one, so the stack
                // ends with just the current tab; the size check stops an empty stack being
                // indexed at -1.
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }

                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(MoviesContainerFragment.class.getSimpleName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Repeats the whole menu request; the filters are read again in hitWebservice.
     */
    public void hitMoviesFilterService() {
        hitWebservice();
    }

    public void hideFilterIcon() {
        // Tag under which the pager adapter stores the page fragment
        Fragment fragment = getChildFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        // Hides the filter icon only when the visible page is a MovieCategoryFragment; on other
        // pages the icon is left as it is.
        if (fragment != null && fragment instanceof MovieCategoryFragment) {
            ((MainActivity) activity).filterIcon(false);
        }
    }

}
