/*
 * Loads the spotlight menu tabs from a GET request and shows them as a swipeable pager with a tab
 * strip, or an empty-state message when there is no network, no tabs or an error reply.
 * onCreateView starts the request, and the ApiResponseListener callbacks onResponse and onError
 * then update the same view fields. onResponse either builds the pager, sends the user back to the
 * splash screen after clearing preferences, or shows the server's message. Screen names are pushed
 * to the application's analytics stack and to Firebase once at startup, again for the first tab,
 * and again on every tab change.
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
import com.lorrilix.nexgtv.adapters.SpotlightContainerAdapter;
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

/*
Spotlight Main Fragment.
*/

public class SpotlightContainerFragment extends BasePagerFragment implements ApiResponseListener {
    private Activity activity;
    private View view;

    /**
     * Reused on every request, so each call to hitWebservice overwrites the same three keys rather
     * than adding new ones.
     */
    private HashMap<String, String> params = new HashMap<>();

    private ProgressBar bar;

    private ObjectMapper objectMapper;

    AssetMenuTabsModel assetMenuTabsModel;

    LinearLayout lin_empty_state;

    TextView empty_state_text;

    private PagerSlidingTabStrip tabs;

    private SpotlightContainerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_spotlight_container, container, false);
        activity = getActivity();

        //Google Analytics
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.spotlight));
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(this.getClass().getSimpleName());

        // Runs before any tab name is added in initViewPager, so the child list holds only this
        // screen's tabs.
        NexgTvApplication.getInstance().clearChildList();    // cleares childlist before starting every new screen

        empty_state_text = view.findViewById(R.id.empty_text);

        lin_empty_state = view.findViewById(R.id.empty_state);

        bar = view.findViewById(R.id.pbar);

        // With no connection the request is never made, and the pager and tabs stay without an
        // adapter while the empty state shows the no-internet text.
        if (AppUtils.isInternetOn(activity)) {
            hitWebservice();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }

        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);
        tabs.hasChild = false;

        return view;
    }

    /*
    hit webservice for Spotlight main tabs menu
     */
    private void hitWebservice() {
        // Runs on first load and again through hitSpotLightFilterService, so the filter flag and
        // parameters are rebuilt from preferences each time.
        if (NetworkConnection.getInstance().isConnected(activity)) {

            bar.setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);
            String language = AppSharedPrefrence.getString(activity, "spotlightlanguage");
            String genername = AppSharedPrefrence.getString(activity,"spotlightgenre");
            // A language or genre value counts as a filter only when it is longer than five
            // characters after trimming, so a six-character value sets the flag and a
            // five-character one clears it.
            if(language.trim().length() > 5 || genername.trim().length() > 5){
                ((MainActivity)activity).isFilterApplied(true);
            }else{
                ((MainActivity)activity).isFilterApplied(false);
            }

            params.put("type", "spotlight");
            params.put("plateform", "mobile_app");
            params.put("catlogue",AppConstants.catID);

            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("appinventiv", "lorrilix");
            headerParams.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

            // The fragment passes itself as the listener, so the reply arrives in onResponse or
            // onError; the request code 1 is not checked there.
            ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_TABS.path, params, headerParams, this,
                    "Spotlight_Menu", 1);

        } else {
            ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.emptyText)).setText(getResources().getString(R.string.nonetworkconnection));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the title once the hosting activity exists, since the title belongs to that
        // activity.
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.spotlight));
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // A reply can arrive after the fragment is detached or the activity is closing, and
        // touching views or resources then could fail, so the whole reply is dropped in that case.
        if (isAdded() && !activity.isFinishing()) {
            try {
                objectMapper = new ObjectMapper();
                assetMenuTabsModel = objectMapper.readValue(response, AssetMenuTabsModel.class);

                // Only code 200 builds the pager, codes 220 and 201 end the session, and any other
                // code shows the server's error_message.
                if (assetMenuTabsModel.error_code == 200) {

                    lin_empty_state.setVisibility(View.GONE);
                    tabs.setVisibility(View.VISIBLE);
                    List<MenuTabModel> menuList = assetMenuTabsModel.result;      // menu tabs from the response.

                    // An empty tab list shows the empty state instead of a pager, so
                    // menuList.get(0) in initViewPager is only reached with at least one tab.
                    if (menuList.size() > 0) {
                        initViewPager(menuList);             //initialise the view pager with the assetmenutabs.

                    } else {

                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));

                    }

                } else if (assetMenuTabsModel.error_code == 220 || assetMenuTabsModel.error_code == 201) {

                    // Stored data is wiped before the splash screen opens, so the new screen
                    // starts with empty preferences, and finishing the activity keeps back
                    // navigation from returning here.
                    AppSharedPrefrence.clearAllPrefs(activity);      // clears all the shared prefrences

                    Intent intent = new Intent(activity, SplashActivity.class);    // intent for the splash screen.
                    startActivity(intent);                                          // start the respected intent
                    activity.finish();                                               // finish the current activity.


                } else {

                    tabs.setVisibility(View.INVISIBLE);
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(assetMenuTabsModel.error_message);

                    ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);

                }

                // Hides the progress bar for every branch that parses, including the one that has
                // already started the splash screen.
                bar.setVisibility(View.GONE);

            } catch (IOException e) {
                // A reply that cannot be parsed into AssetMenuTabsModel gets the same empty state
                // as an empty tab list.
                e.printStackTrace();

                tabs.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.GONE);

                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));

                ((TextView) view.findViewById(R.id.emptyText)).setVisibility(View.GONE);

            }

        }
    }

    /**
     * Lets the host restore the spotlight title, for example when this fragment becomes visible
     * again.
     */
    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.spotlight));
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        // Failed requests get the same generic empty text as an empty tab list, not the response
        // text.
        if (isAdded() && !activity.isFinishing()) {

            ((TextView) view.findViewById(R.id.tv_view_guide)).setVisibility(View.INVISIBLE);

            tabs.setVisibility(View.INVISIBLE);             //hide tab strip.

            bar.setVisibility(View.GONE);                       //hide progress bar

            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.nothing));

        }
    }

    /*
    initialise the view pager tabs
    @param:Asset menu tabs list
     */
    private void initViewPager(final List<MenuTabModel> menuList) {
        // Tabs are created through the child fragment manager, so their fragments belong to this
        // fragment rather than to the activity.
        adapter = new SpotlightContainerAdapter(getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);

        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));

        // Keeps about half the tabs alive off screen: eight tabs keep four, five keep two, and one
        // tab gives zero, which ViewPager raises to its minimum of one.
        pager.setOffscreenPageLimit(menuList.size() / 2);

        // Turns 4 dp into pixels for the current screen, so a density of 2.0 gives an 8-pixel gap
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The pager must have its adapter before the strip is bound, since the strip reads its
        // tabs from the pager.
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();

        //GA

        NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(0).menu_name);
        // Page zero is shown first without an onPageSelected call, so its name is recorded here by
        // hand.
        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(0).menu_name);
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(this.getClass().getSimpleName());

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabs.updateTabStyles(true);

                //Google Analytics
                if (NexgTvApplication.getInstance().screensStrings.size() > 0) {
                    // Drops the last screen name before the selected tab's name is added, so
                    // switching tabs replaces that name instead of stacking one per swipe.
                    NexgTvApplication.getInstance().screensStrings.remove(NexgTvApplication.getInstance().screensStrings.size() - 1);
                }

                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(menuList.get(position).menu_name);
                NexgTvApplication.getInstance().addChildScreenNameToExistingGAStack(menuList.get(position).menu_name);
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(SpotlightContainerFragment.this.getClass().getSimpleName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Public way for the host to reload the tabs, for example after the spotlight language or
     * genre preferences change.
     */
    public void hitSpotLightFilterService(){
        hitWebservice();
    }
}
