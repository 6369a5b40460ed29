/*
 * Runs the home tab: it loads a paged list of shows from the server into a grid topped by a
 * "resume watching" card, and hands a tapped show to MainActivity for playback, first checking
 * date of birth and a four digit PIN for adult items. Every request goes through ApiCall with this
 * fragment as listener, and onResponse branches on apiId: 1 is the home list, 3 is a profile
 * update and 5 is the video data behind the resume card. The list model, the paging counters and
 * the isPagination/isPullToRefresh flags are shared between the request methods and the reply
 * handler. Playback state (charge code, asset id, resume progress, isResume) is held in
 * MainActivity fields that are set here before getVideoUrlFromChargeCode is called.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.SplashActivity;
import com.lorrilix.nexgtv.adapters.HomeOptionsItemsAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetModel;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.HomeContentModel;
import com.lorrilix.nexgtv.models.HomeModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.GridViewWithHeaderAndFooter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for tab clicks, API replies, pull to refresh and the age dialog's
 * date choice, so all of these callbacks share the fields below.
 */
public class HomeFragment extends Fragment implements  View.OnClickListener, ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    private Activity activity;
    private View mView;
    ProgressBar bar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Prefix for the preference keys that hold this screen's filters, giving keys such as module +
     * "language".
     */
    private String module = "home";
    private HomeContentModel homeContentModel;
    private HomeOptionsItemsAdapter adapter;
    GridViewWithHeaderAndFooter mlistView;
    /**
     * One request map shared by both home-list methods, which rewrite every key on each call;
     * getVideoDataFromChargeCode empties it.
     */
    HashMap<String, String> params = new HashMap<>();
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private View headerView;
    /**
     * Page size: it is sent as "limit" and is also the divisor when the page count is worked out
     * from the server's total.
     */
    private int limit = 10;
    /**
     * One-based index of the last page requested; the scroll listener increments it and
     * hitServiceForHome() resets it to 1.
     */
    private int currentPage = 1;
    private int totalPageCount = 1;
    boolean loadingMore = false;
    private FrameLayout fl_resume;
    /**
     * Set once the user creates a PIN, so the profile-update reply plays the video straight away
     * instead of asking for the PIN again.
     */
    private Boolean isPinCreated = false;
    private AssetResponseModel assetResponseModel;
    private AssetResponseModel assetResumeModel;
    private ObjectMapper objectMapper;
    private ProgressBar showProgress, thumbnailProgressBar;
    private TextView tvStartTime, tvEndTime, tv_title, tv_marked_watched;
    private NetworkImageView channelLogo;
    private Button bt_resume;
    private ImageView thumbnailIV;
    /**
     * Profile fields read from the stored profile JSON or from a profile-update reply; dob can
     * also come from the date picker and is used for the adult check.
     */
    private String name, mobile, dob, pin, email;

    private Boolean isHeaderAdded = false;

    /**
     * Makes hitServiceForHome skip the centre progress bar, because the swipe spinner already
     * shows the load.
     */
    private Boolean isPullToRefresh = false;
    /**
     * Tells onResponse to append the incoming page instead of replacing the list.
     */
    private Boolean isPagination = false;
    /**
     * True while a resume-card request is pending or shown, so an empty list does not bring up the
     * empty-state text.
     */
    private Boolean isHeader = false;
    /**
     * Last tapped item; the profile-update reply needs it to open the PIN confirmation for that
     * show.
     */
    private HomeModel showModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        activity = getActivity();
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tab_home));
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());
        // The header is inflated without a parent so it can be attached to the grid as a header
        // view; its resume frame stays hidden until an apiId 5 reply arrives.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_resume_on_home, null);
        fl_resume = headerView.findViewById(R.id.fl_resume);
        bar = (ProgressBar) mView.findViewById(R.id.bar);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        empty_state_text = (TextView) mView.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) mView.findViewById(R.id.empty_state);
        mlistView = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.listView);
        swipeRefreshLayout.setOnRefreshListener(this);

        updateActionBarUI();

        // Without a connection no request is sent and only the empty state with the offline
        // message is shown.
        if (AppUtils.isInternetOn(activity)) {
            bar.setVisibility(View.VISIBLE);
            hitServiceForHome();
        } else {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(getResources().getString(R.string.no_internet_connection));
        }

        homeContentModel = new HomeContentModel();
        // The resume header is registered before the adapter is attached to the grid.
        mlistView.addHeaderView(headerView);
        adapter = new HomeOptionsItemsAdapter(activity, homeContentModel);
        mlistView.setAdapter(adapter);


        ((RelativeLayout) mView.findViewById(R.id.tab_top_exclusive)).setOnClickListener(this);
        ((RelativeLayout) mView.findViewById(R.id.tab_top_spotlight)).setOnClickListener(this);
        ((RelativeLayout) mView.findViewById(R.id.tab_top_original)).setOnClickListener(this);
        ((ImageView) mView.findViewById(R.id.iv_quicky)).setOnClickListener(this);

        // Profile JSON that was saved earlier under USER_PROFILE_INFO; it supplies name, mobile,
        // dob, email and the optional pin.
        String userInfo = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        ((MainActivity) activity).charge_code = AppSharedPrefrence.getString(getActivity(), "charge_code");
        // Progress is stored as a string: "" gives 0 and "12345" gives 12345, while a value that
        // fails to parse throws, is caught, and also gives 0.
        try {
            if (AppSharedPrefrence.getString(getActivity(), "resumeProgress").equalsIgnoreCase("")) {
                ((MainActivity) activity).resumeProgress = 0;
            } else {
                ((MainActivity) activity).resumeProgress = Long.parseLong(AppSharedPrefrence.getString(getActivity(), "resumeProgress"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            ((MainActivity) activity).resumeProgress = 0;
        }


        if (userInfo != null) {
            try {
                JSONObject json = new JSONObject(userInfo);
                // Only codes 200 and 212 carry a usable result. Fields are read in order, so a
                // missing "dob" throws and leaves dob and email null while name and mobile are
                // already set; pin is read only when present.
                if (json.getString("error_code").equals("200") || json.getString("error_code").equals("212")) {
                    name = json.getJSONObject("result").getString("first_name");
                    mobile = json.getJSONObject("result").getString("mobile");
                    dob = json.getJSONObject("result").getString("dob");
                    email = json.getJSONObject("result").getString("email");
                    if (json.getJSONObject("result").has("pin")) {
                        pin = json.getJSONObject("result").getString("pin");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // A tap copies the item's charge code, packs and id into MainActivity and marks the play
        // as not a resume, then either plays it or runs the adult checks.
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity instanceof MainActivity) {
                    try {
                        // The tapped position is used directly as the index into the loaded result
                        // list.
                        showModel = homeContentModel.getResult().get(position);
                        ((MainActivity) activity).charge_code = showModel.code;
                        ((MainActivity) activity).packs = showModel.getPacks();
                        ((MainActivity) activity).asset_id = showModel._id;
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).currentTab = "1";


                        ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);

                        // A missing or non-"yes" flag plays at once. For "yes", a known adult dob
                        // goes on to the PIN step, a dob under age shows the failure dialog, and
                        // an empty dob opens the date picker.
                        if (showModel.is_adult != null) {
                            if (showModel.is_adult.equalsIgnoreCase("yes")) {
                                if (dob != null && !dob.equalsIgnoreCase("")) {


                                    if (AppUtils.isAdult(dob)) {
                                        checkUserPinAvailable(showModel);
                                    } else {
                                        ageValidationfailedDialog();
                                    }

                                } else {
                                    setUSerDate(showModel);
                                }
                            } else {
                                ((MainActivity) activity).getVideoUrlFromChargeCode();
                            }
                        } else {
                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With a threshold of 1 the next page loads only when the last item is visible;
                // for example, with a count of 21 the last visible position must be at least 20.
                int threshold = 1;
                int count = mlistView.getCount();

                // load the next page once scrolling stops at the end of the list
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mlistView.getLastVisiblePosition() >= count
                            - threshold) {
                        // Paging stops at the server's page count; with totalPageCount 3, pages 2
                        // and 3 are requested and after that nothing more.
                        if (currentPage < totalPageCount && currentPage < totalPageCount) {
                            currentPage++;
                            // Set before the request so onResponse appends this page instead of
                            // clearing the list.
                            isPagination = true;
                            hitServiceForHome(currentPage);
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return mView;
    }


    /**
     * Full reload from page 1: it clears the pagination flag and shows the centre bar unless the
     * call came from pull to refresh, then resets that flag for the next call.
     */
    public void hitServiceForHome() {
        isPagination = false;
        if (!isPullToRefresh)
            bar.setVisibility(View.VISIBLE);
        currentPage = 1;
        isPullToRefresh = false;
        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");

        // A filter counts as applied when either saved value is longer than five characters after
        // trimming; "Hindi" does not count, while "Hindi,English" does, and MainActivity is told
        // either way.
        if ((language.trim().length() > 5) || (genre.trim().length() > 5)) {
            ((MainActivity) activity).isFilterApplied(true);
        } else
            ((MainActivity) activity).isFilterApplied(false);


        // The keys are kept exactly as the server receives them, and the paged variant sends the
        // same set.
        params.put("genre", genre);
        params.put("language", language);
        params.put("home", "1");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        params.put("page_no", "1");

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("appinventiv", "lorrilix");
        // Each request sends the stored OTP session id as its authorization header.
        headerParams.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // apiId 1 sends the reply to the list branch of onResponse, which replaces the list
        // because isPagination is false.
        ApiCall.getInstance()
                .makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headerParams, this, "LiveTv", 1);

    }

    /**
     * Paged request: the caller has already advanced currentPage. This method only sets page_no
     * and does not touch the progress bar or the paging flags.
     */
    private void hitServiceForHome(int page) {

        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");

        if ((language.trim().length() > 5) || (genre.trim().length() > 5)) {
            ((MainActivity) activity).isFilterApplied(true);
        } else
            ((MainActivity) activity).isFilterApplied(false);

        params.put("genre", genre);
        params.put("language", language);
        params.put("home", "1");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        params.put("page_no", String.valueOf(page));
        loadingMore = true;

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("appinventiv", "lorrilix");
        headerParams.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance()
                .makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headerParams, this, "LiveTv", 1);

    }

    @Override
    public void onClick(View v) {
        // Each top tab resets the navigation icon, marks itself selected and asks MainActivity to
        // swap in its fragment; the quicky icon switches fragments without changing the tab
        // selection.
        switch (v.getId()) {
            case R.id.tab_top_exclusive:
                ((MainActivity) activity).setNavigationIcon(getResources().getDrawable(R.drawable.ic_title_hamburger_menu), false);
                changeSelectedTabColor(0);
                ((MainActivity) activity).loadNonStopNewsFragment();
                break;

            case R.id.tab_top_spotlight:
                ((MainActivity) activity).setNavigationIcon(getResources().getDrawable(R.drawable.ic_title_hamburger_menu), false);
                changeSelectedTabColor(2);
                ((MainActivity) activity).loadSpotlightFragment();
                break;

            case R.id.tab_top_original:
                ((MainActivity) activity).setNavigationIcon(getResources().getDrawable(R.drawable.ic_title_hamburger_menu), false);
                changeSelectedTabColor(1);
                ((MainActivity) activity).loadOriginalFragment();
                break;

            case R.id.iv_quicky:
                ((MainActivity) activity).setNavigationIcon(getResources().getDrawable(R.drawable.ic_title_hamburger_menu), false);
                ((MainActivity) activity).loadQuickyFragment();
                break;

        }

    }

    /**
     * Position 0 selects exclusive, 1 original and 2 spotlight; any other value leaves all three
     * tabs as they are.
     */
    private void changeSelectedTabColor(int position) {
        switch (position) {
            case 0:
                ((RelativeLayout) mView.findViewById(R.id.tab_top_exclusive)).setSelected(true);
                ((RelativeLayout) mView.findViewById(R.id.tab_top_spotlight)).setSelected(false);
                ((RelativeLayout) mView.findViewById(R.id.tab_top_original)).setSelected(false);
                break;

            case 1:
                ((RelativeLayout) mView.findViewById(R.id.tab_top_exclusive)).setSelected(false);
                ((RelativeLayout) mView.findViewById(R.id.tab_top_spotlight)).setSelected(false);
                ((RelativeLayout) mView.findViewById(R.id.tab_top_original)).setSelected(true);
                break;

            case 2:
                ((RelativeLayout) mView.findViewById(R.id.tab_top_exclusive)).setSelected(false);
                ((RelativeLayout) mView.findViewById(R.id.tab_top_spotlight)).setSelected(true);
                ((RelativeLayout) mView.findViewById(R.id.tab_top_original)).setSelected(false);
                break;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen title is set once the host activity exists.
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle("Den TV");
    }

    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle("");
    }

    /**
     * Applies the home tab styling: it hides the action-bar spinner, colours the status bar and
     * toolbar, and shows the bottom tabs and menus.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
            ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
            ((MainActivity) activity).showBottomTab();
            ((MainActivity) activity).showActionBarMenus(true);
        }
    }


    @Override
    public void onResponse(String response, int apiId) {
        // Replies that arrive after the fragment is detached or the activity is finishing are
        // dropped, because the branches below touch views, resources and startActivity.
        if (isAdded() && !activity.isFinishing()) {

            if (apiId == 1) {
                // The mapper created here is reused later by the apiId 5 branch to parse the
                // resume data.
                objectMapper = new ObjectMapper();
                try {
                    lin_empty_state.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);
                    HomeContentModel responseData = objectMapper.readValue(response, HomeContentModel.class);

                    if (responseData.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);

                        // The page count is worked out only while the list is still empty. A count
                        // of 25 with limit 10 gives 25/10 = 2 plus 1 for the remainder, so 3; a
                        // count of 10 or 0 gives 1.
                        if (homeContentModel.getResult().size() == 0) {
                            if (responseData.count <= limit)
                                totalPageCount = 1;
                            else {
                                totalPageCount = responseData.count / limit;
                                if (responseData.count % limit > 0)
                                    totalPageCount = totalPageCount + 1;
                            }
                        }

                        // The resume card is hidden on every list reply and is shown again only by
                        // a successful apiId 5 reply.
                        fl_resume.setVisibility(View.GONE);


                        // A fresh load or refresh replaces the old items, while a paged reply is
                        // added after them.
                        if (homeContentModel != null && !isPagination) {
                            if (homeContentModel.getResult().size() > 0) {
                                homeContentModel.getResult().clear();
                            }
                        }
                        homeContentModel.addDataToList(responseData.getResult());
                        adapter.notifyDataSetChanged();

                        // The resume card is requested only when a saved charge code exists, does
                        // not contain "LIV", and saved progress is above zero; in that case
                        // isHeader keeps the empty-state text hidden.
                        if (!(((MainActivity) activity).charge_code.equalsIgnoreCase("")) && !(((MainActivity) activity).charge_code.contains("LIV")) && ((MainActivity) activity).resumeProgress > 0) {

                                getVideoDataFromChargeCode(((MainActivity) activity).charge_code);
                                isHeader = true;

                        } else {
                            isHeader = false;

                        }


                        if (homeContentModel.getResult().size() == 0 && !isHeader) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("No record found");
                        }

                    } else if (responseData.getError_code() == 220 || responseData.getError_code() == 201) {

                        AppSharedPrefrence.clearAllPrefs(activity);
                        startActivity(new Intent(activity, SplashActivity.class));
                        activity.finish();
                    } else {
                        // For any other code the empty state appears only if nothing has been
                        // loaded yet, so pages already on screen stay visible.
                        if (homeContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("No record found");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (apiId == 3) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);

                        if (json.getString("error_code").equals("200")) {
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                            name = json.getJSONObject("result").getString("first_name");
                            mobile = json.getJSONObject("result").getString("mobile");
                            dob = json.getJSONObject("result").getString("dob");
                            if (json.getJSONObject("result").has("pin")) {
                                pin = json.getJSONObject("result").getString("pin");

                                // An adult with a PIN plays at once if the PIN was just created
                                // here, and otherwise is asked to confirm it. An adult without a
                                // PIN is asked to create one, and an empty or under-age dob stops
                                // the flow.
                                if (!dob.equalsIgnoreCase("")) {
                                    if (AppUtils.isAdult(dob)) {
                                        if (pin != null && !pin.trim().equalsIgnoreCase("")) {
                                            if (isPinCreated) {
                                                ((MainActivity) activity).getVideoUrlFromChargeCode();
                                            } else {
                                                confirmPinDialog(showModel);
                                            }
                                        } else {
                                            createNewPinDialog();
                                        }
                                    }
                                }
                            } else {
                                // A result with no "pin" key goes straight to creating a PIN,
                                // without the dob check.
                                createNewPinDialog();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                try {
                    // apiId 5 carries the resume video data; only error_code 200 fills and shows
                    // the card, and parse failures are caught and logged.
                    if (apiId == 5 && new JSONObject(response).getInt("error_code") == 200) {
                        isHeaderAdded = true;
                        assetResumeModel = objectMapper.readValue(response, AssetResponseModel.class);
                        fl_resume.setVisibility(View.VISIBLE);
                        showCurretShowUi(headerView);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every reply path ends by clearing both progress indicators.
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);

        }
    }


    /**
     * Fills the resume card from the asset data in the apiId 5 reply and wires its resume and
     * mark-watched actions.
     */
    private void showCurretShowUi(View headerView) {
        final AssetModel object = assetResumeModel.assetData;
        showProgress = (ProgressBar) headerView.findViewById(R.id.progressBar);
        thumbnailProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_thumbnail);
        tvStartTime = (TextView) headerView.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) headerView.findViewById(R.id.tv_end_time);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_marked_watched = (TextView) headerView.findViewById(R.id.tv_marked_watch);
        channelLogo = (NetworkImageView) headerView.findViewById(R.id.iv_channel_logo);
        thumbnailIV = (ImageView) headerView.findViewById(R.id.thumbnail);
        bt_resume = (Button) headerView.findViewById(R.id.button);

        ImageLoader loader = NexgTvApplication.getInstance().getImageLoader();
        // Percentage is saved progress times 100 divided by the duration in milliseconds, cast to
        // int before the division; progress 300000 against 600000 gives 50.
        showProgress.setProgress((int) ((((MainActivity) activity).resumeProgress) * 100) / (AppUtils.getDurationInMilliSeconds(object.hours, object.min, object.sec)));
        tvStartTime.setText("00:00");
        // The end time joins hours, min and sec with colons as they come, with no padding added
        // here.
        tvEndTime.setText(object.hours + ":" + object.min + ":" + object.sec);
        tv_title.setText(object.name);
        // The thumbnail loads through the shared image loader; its spinner hides when a bitmap
        // arrives or the load fails.
        loader.get(object.image, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {
                    thumbnailIV.setImageBitmap(response.getBitmap());
                    thumbnailProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                thumbnailProgressBar.setVisibility(View.INVISIBLE);
            }
        });


        // Resume playback marks isResume and clears the stored charge code and progress, so the
        // card does not come back on the next list load.
        bt_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).isResume = true;
                ((MainActivity) activity).charge_code = object.code;
                ((MainActivity) activity).asset_id = object._id;
                AppSharedPrefrence.putString(activity, "charge_code", "");
                AppSharedPrefrence.putCount(activity, "resumeProgress", 0);
                ((MainActivity) activity).getVideoUrlFromChargeCode();
            }
        });

        // Mark as watched clears the resume state in memory and in preferences, then hides the
        // card.
        tv_marked_watched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ((MainActivity) activity).resumeModel = null;
                ((MainActivity) activity).resumeProgress = 0;
                ((MainActivity) activity).charge_code = "";

                ((MainActivity) activity).isResume = false;
                AppSharedPrefrence.putString(activity, "charge_code", "");
                AppSharedPrefrence.putCount(activity, "resumeProgress", 0);
                fl_resume.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void onError(String error, int apiId) {

        // A failed list request shows the empty state only if nothing has been loaded yet; for any
        // request the spinners are cleared.
        if (isAdded() && !activity.isFinishing()) {
            if (apiId == 1) {
                if (homeContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("No record found");
                }
            }
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Opens the age date picker set to today, with today as the latest date allowed; the chosen
     * date comes back in onDateSet.
     */
    private void setUSerDate(HomeModel model) {
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int date = calender.get(Calendar.DATE);

        AgeConfirmationDialog dialog = AgeConfirmationDialog.newInstance(this, year, month, date);
        dialog.show(activity.getFragmentManager(), "Datepickerdialog");
        dialog.setMaxDate(calender);
    }

    /**
     * A stored non-empty PIN must be confirmed; otherwise the user is asked to create one.
     */
    private void checkUserPinAvailable(HomeModel model) {
        if (pin != null && !pin.equalsIgnoreCase("")) {
            confirmPinDialog(model);
        } else {
            createNewPinDialog();
        }
    }

    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);

        TextView tv_ok = ((TextView) age_failed_dialog.findViewById(R.id.tv_age_failed_ok));

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });

        age_failed_dialog.show();
    }

    /**
     * Both fields must be exactly four characters and match; "1234"/"1234" is accepted,
     * "1234"/"1243" shows a mismatch toast, and "123" shows the length toast.
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);

        TextView tv_done = ((TextView) crete_pin_dialog.findViewById(R.id.tv_done));
        TextView tv_skip = ((TextView) crete_pin_dialog.findViewById(R.id.tv_skip));

        final EditText et_new_pin = ((EditText) crete_pin_dialog.findViewById(R.id.et_new_pin));
        final EditText et_new_pin_confirm = ((EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm));

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if ((et_new_pin.getText().toString()).equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        // Marks the PIN as newly created and sends it in a profile update; the
                        // apiId 3 reply then starts playback.
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, "PIN not matched");
                    }
                } else {
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                }
            }
        });

        // Skip only closes the dialog, so no PIN is saved and playback does not start.
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });

        crete_pin_dialog.show();
    }

    private void confirmPinDialog(HomeModel model) {

        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);

        TextView tv_done = ((TextView) confirm_pin_dialog.findViewById(R.id.tv_done));
        TextView tv_cancel = ((TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel));

        final EditText et_confirm_pin = ((EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin));

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    // The entered value is compared with the PIN from the stored profile; a match
                    // starts playback and closes the dialog.
                    if (pin.equalsIgnoreCase((et_confirm_pin.getText().toString()))) {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                        confirm_pin_dialog.cancel();
                    } else {
                        AppUtils.showToast(activity, "Enter PIN does not matched");
                    }
                } else {
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_pin_dialog.cancel();
            }
        });

        confirm_pin_dialog.show();
    }


    /**
     * Sends a profile update with only the non-null fields. new_pin is null when it is called from
     * the date picker, so only the name, dob and email that are set are sent; the reply comes back
     * as apiId 3.
     */
    private void getDataForUpdateProfile(String new_pin) {
        bar.setVisibility(View.VISIBLE);
        // A local map, so the shared home-list params are left untouched.
        HashMap<String, String> params = new HashMap<>();

        if (new_pin != null) {
            params.put("pin", new_pin);
        }
        if (name != null) {
            params.put("first_name", name);
        }
        if (dob != null) {
            params.put("dob", dob);
        }
        if (email != null) {
            params.put("email", email);
        }

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("appinventiv", "lorrilix");
        headerParams.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance()
                .makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, headerParams, this, "ProfileActivity", 3);

    }

    public void getVideoDataFromChargeCode(String chargeCode) {
        // Emptying the shared map has no effect on later list loads, because both home-list
        // methods put every key back.
        params.clear();

        HashMap<String, String> newParams = new HashMap<>();
        newParams.put("charge_code", chargeCode);

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("appinventiv", "lorrilix");
        headerParams.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // apiId 5 sends the reply to the resume-card branch of onResponse.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.GETVIDEOURL.path, newParams, headerParams, this, "home", 5);
    }

    @Override
    public void onRefresh() {
        // Sets the pull-to-refresh flag before reloading, so hitServiceForHome leaves the centre
        // bar hidden and starts again from page 1.
        swipeRefreshLayout.setRefreshing(true);
        isPullToRefresh = true;
        isPagination = false;
        hitServiceForHome();
    }


    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // Builds dob as year, one-based month and day separated by spaces; choosing 5 March 1990
        // (monthOfYear 2) gives "1990 3 5".
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;

        // An under-age date shows the failure dialog, but the date is still saved through the
        // profile update below.
        if (!AppUtils.isAdult(dob)) {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);
    }
}
