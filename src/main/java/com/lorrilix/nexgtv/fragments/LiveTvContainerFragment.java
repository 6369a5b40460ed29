/*
 * Fetches the live TV menu tabs from the server and turns them into a swipeable tab strip of child
 * pages, with an empty state for no network, no tabs or a failed request. onCreateView starts the
 * analytics stack, styles the action bar and sends the request, and the reply arrives at
 * onResponse or onError as this fragment is the listener. onResponse parses the JSON with Jackson
 * and then builds the pager, resets the session back to the splash screen, or shows the server's
 * message. initViewPager ties the adapter and tab strip to the pager and keeps MainActivity's
 * filter icon and the app's analytics screen stack in step with the selected tab.
 * hitLiveTvFilterService reruns the same request, which reads the stored language and genre
 * filters again.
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
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.SplashActivity;
import com.lorrilix.nexgtv.adapters.LiveTvContainerAdapter;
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

public class LiveTvContainerFragment extends BasePagerFragment implements ApiResponseListener {


    private LiveTvContainerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private Activity activity;
    private View view;
    private ProgressBar bar;
    private ObjectMapper objectMapper;
    AssetMenuTabsModel assetMenuTabsModel;
    /**
     * Shared by every request from this fragment; the same three keys are overwritten on each
     * call.
     */
    private HashMap<String, String> params = new HashMap<>();

    LinearLayout lin_empty_state;
    TextView empty_state_text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_live_tv_container,
                container, false);
        activity = getActivity();

        // A new analytics stack is started and child entries are cleared so that names pushed by
        // initViewPager begin from this screen.
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_live_tv));
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());
        NexgTvApplication.getInstance().clearChildList();


        updateActionBarUI();

        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        // Connectivity is checked twice: a failure here fills lin_empty_state, while a failure
        // inside hitWebservice fills the separate emptyText view.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();

        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.hasChild = true;
        TextView tv_view_guide = view.findViewById(R.id.tv_view_guide);
        // Opens the TV guide through MainActivity and switches the navigation icon to the
        // hamburger drawable.
        tv_view_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof AppCompatActivity) {
                    MainActivity act = (MainActivity) activity;
                    act.loadTVGuideFragment();
                    act.setNavigationIcon(getResources().getDrawable(R.drawable.ic_title_hamburger_menu), false);
                }
            }
        });


        return view;
    }

    private void hitWebservice() {
        if (NetworkConnection.getInstance().isConnected(activity)) {
            String language = AppSharedPrefrence.getString(activity, "livetvlanguage");
            String genre = AppSharedPrefrence.getString(activity, "livetvgenre");
            // A filter counts as applied when either stored value is longer than five characters
            // after trimming, so a 5-character value does not count and a 6-character one does.
            if (language.trim().length() > 5 || genre.trim().length() > 5) {
                ((MainActivity) activity).isFilterApplied(true);
            } else {
                ((MainActivity) activity).isFilterApplied(false);
            }

            // The progress bar stays visible until onResponse or onError hides it.
            bar.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
            params.put("type", "livetv");
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catID);
            Map<String, String> header_params = new HashMap<>();
            header_params.put("appinventiv", "lorrilix");
            // The stored OTP session id is sent as the authorization header.
            header_params.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

            // Request id 1 with this fragment as listener; onResponse and onError receive the
            // result but do not read the id.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, header_params, this, "Live_Tv_Menu", 1);


        } else {
            //Show no internet screen
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setText(getResources().getString(R.string.nonetworkconnection));
        }

    }

    /**
     * Styles the shared toolbar and status bar in live TV colours, hides the action bar spinner
     * and dropdown, and shows the bottom tabs.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_live_tv_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_live_tv));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).hideScreenDropdown();
        }
    }


    @Override
    public void onResponse(String result, int request_id) {
        // The reply can arrive after the fragment is detached or the activity is closing;
        // getResources() on a detached fragment throws IllegalStateException, so the whole reply
        // is dropped then.
        if (isAdded() && !activity.isFinishing()) {
            try {
                objectMapper = new ObjectMapper();
                assetMenuTabsModel = objectMapper.readValue(result, AssetMenuTabsModel.class);
                // 200 is success, 220 or 201 ends the session, and any other code shows the
                // server's error_message.
                if (assetMenuTabsModel.error_code == 200) {
                    lin_empty_state.setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.VISIBLE);
                    tabs.setVisibility(View.VISIBLE);
                    List<MenuTabModel> menuTabModel = assetMenuTabsModel.result;
                    if (menuTabModel.size() > 0) {
                        initViewPager(menuTabModel);

                    } else {
                        //Show empty screen
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));

                    }

                } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {
                    // Session no longer valid: clear stored data and restart from splash
                    AppSharedPrefrence.clearAllPrefs(activity);
                    // finish() removes this activity, so going back from the splash screen does
                    // not return to this screen.
                    startActivity(new Intent(activity, SplashActivity.class));
                    activity.finish();
                } else {
                    // Show the server's error message in the empty state
                    ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
                    tabs.setVisibility(View.INVISIBLE);
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(assetMenuTabsModel.error_message);
                    ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
                }
                // Runs after all three branches, so the progress bar is hidden whatever code came
                // back.
                bar.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
                ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
                ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
            }

        }
    }

    /**
     * The title is set here and again in setFragmentTitle, so other code can restore it when this
     * screen becomes visible again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_live_tv));
        }
    }

    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_live_tv));
        }
    }

    /**
     * Same empty state as a parse failure, but emptyText keeps whatever visibility it had.
     */
    @Override
    public void onError(String error, int request_id) {
        if (isAdded() && !activity.isFinishing()) {
            ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);
            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));
        }
    }

    /**
     * menuTabModel must be non-empty, because get(0) is read below; onResponse only calls this
     * when size() > 0.
     */
    private void initViewPager(final List<MenuTabModel> menuTabModel) {

        adapter = new LiveTvContainerAdapter(getChildFragmentManager(), menuTabModel);
        pager.setAdapter(adapter);
        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // Integer division keeps half the tabs alive: 5 tabs give 2 and 1 tab gives 0, which
        // ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(menuTabModel.size() / 2);
        // 4 dp converted to pixels for the current screen, for example 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // Called after setAdapter, so the strip is bound to a pager that already has its pages.
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        // ViewPager does not call onPageSelected for the first page when the adapter is set, so
        // the filter icon is set here for tab 0, hidden when that tab is "Browse Channel".
        if (menuTabModel.get(0).menu_fix_flag.equalsIgnoreCase("Browse Channel")) {
            ((MainActivity) activity).filterIcon(false);
        } else {
            ((MainActivity) activity).filterIcon(true);
        }
        // The first tab's name goes onto both analytics stacks, below the live TV entry pushed in
        // onCreateView.
        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuTabModel.get(0).menu_name);
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuTabModel.get(0).menu_name);
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());

        // Set, not added: the pager is set up again on each filter reload.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (menuTabModel.get(position).menu_fix_flag.equalsIgnoreCase("Browse Channel")) {
                    ((MainActivity) activity).filterIcon(false);
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }

                tabs.updateTabStyles(true);

                // The last screen name is popped before the new tab's name is pushed, so switching
                // tabs replaces the tab entry instead of stacking one per visit; the size check
                // avoids remove(-1) on an empty list.
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuTabModel.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuTabModel.get(position).menu_name);
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(LiveTvContainerFragment.this.getClass().getSimpleName());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Public entry used when the live TV filters change; it reruns the request with the newly
     * stored language and genre.
     */
    public void hitLiveTvFilterService() {
        hitWebservice();
    }
}
