/*
 * Shows a grid of spotlight, exclusive or original content, loaded page by page from a listing
 * request or once from a search query, and gates adult items behind a date-of-birth check and a
 * 4-digit PIN before asking the host MainActivity to play. onCreateView reads the arguments, fires
 * the first request, wires the shared MoviesContentModel into the adapter and loads the cached
 * profile. onResponse then handles listing results (request code 1) and profile updates (request
 * code 4). Scrolling to the end fetches the next page, and pull-to-refresh clears the list and
 * reloads page 1. The params map, the pin and dob fields and showModel are state shared across
 * these callbacks.
 */
package com.lorrilix.nexgtv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.SpotlightOptionsItemsAdapter;
import com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.MoviesContentModel;
import com.lorrilix.nexgtv.models.MoviesModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SpotlightContentFragment extends Fragment implements ApiResponseListener,
        SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    private GridView mlistView;
    private ObjectMapper objectMapper;
    private SpotlightOptionsItemsAdapter mAdapter;
    private ProgressBar bar;
    private Activity activity;
    /**
     * Pagination state: currentPage is the last page requested and totalPageCount is derived from
     * the first response, so paging stops once currentPage reaches it.
     */
    private int clickedItemPosition = 0;

    //Pagination storings
    private int limit = 10;
    private int currentPage = 1;
    private int totalPageCount = 1;
    /**
     * Query parameters reused by every listing and search request; entries persist between calls
     * and are overwritten key by key.
     */
    HashMap<String, String> params = new HashMap<>();

    private MoviesContentModel moviesContentModel;
    private String type;
    private String from;
    private String tab;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private String module;
    private String name, mobile, dob, email, pin;
    private AssetResponseModel assetResponseModel;
    private int pos;

    public SpotlightContentFragment() {
    }

    /**
     * Seeds the tab filter, but in category mode onCreateView replaces it with the value taken
     * from the arguments.
     */
    public SpotlightContentFragment(String headerTabFilter) {
        params.put("header_tab_filter", headerTabFilter);
    }


    SwipeRefreshLayout swipeRefreshLayout;

    private String search_name;

    /**
     * A non-null search text switches onCreateView to a single search request and makes
     * pull-to-refresh only stop the spinner.
     */
    public SpotlightContentFragment(String searchText, String dataForSearchData) {
        this.search_name = searchText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_spotlight_content, container, false);
        activity = getActivity();
        mlistView = (GridView) view.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        bar = (ProgressBar) view.findViewById(R.id.bar);
        // Category mode needs "header_tab_filter", "type" and "from" arguments; if any is missing,
        // the toLowerCase call throws, the catch below swallows it and no request is sent.
        if (search_name == null) {
            try {
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();

                // module prefixes the stored preference keys read for language and genre, e.g.
                // "exclusive" reads "exclusivelanguage" and "exclusivegenre".
                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                } else if (from.equalsIgnoreCase("original")) {
                    module = "original";
                } else {
                    module = "spotlight";
                }

                // Type "all" sends an empty tab filter instead of the tab name.
                if (type.equalsIgnoreCase("all")) {
                    params.put("header_tab_filter", "");
                } else {
                    params.put("header_tab_filter", tab);
                }

                getDataForSelectedCategory();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            getDataForSearchData();
        }
        // The adapter holds this same model instance, so appending to it in onResponse and calling
        // notifyDataSetChanged refreshes the grid.
        moviesContentModel = new MoviesContentModel();
        mAdapter = new SpotlightOptionsItemsAdapter(activity, moviesContentModel, type);
        mlistView.setAdapter(mAdapter);
        empty_state_text= (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state= (LinearLayout) view.findViewById(R.id.empty_state);

        String userProfileInfoString = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (userProfileInfoString != null) {
            try {
                JSONObject mJsonReponse = new JSONObject(userProfileInfoString);
                // Error codes "200" and "212" both count as a usable profile here; other codes
                // leave name, dob, pin and the other fields null.
                if(mJsonReponse.getString("error_code").equals("200") || mJsonReponse.getString("error_code").equals("212")) {
                    name = mJsonReponse.getJSONObject("result").getString("first_name");
                    mobile = mJsonReponse.getJSONObject("result").getString("mobile");
                    dob = mJsonReponse.getJSONObject("result").getString("dob");
                    email = mJsonReponse.getJSONObject("result").getString("email");
                    // pin is optional; if it is absent it stays null, which checkUserPinAvailable
                    // treats as having no PIN yet.
                    if (mJsonReponse.getJSONObject("result").has("pin")) {
                        pin = mJsonReponse.getJSONObject("result").getString("pin");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Kept in a field so that a later profile-update response can reopen the PIN
                // confirmation for the same item.
                showModel = moviesContentModel.getResult().get(position);

                // Passes the selected item's charge code, packs and id to the host activity before
                // any playback call is made from this fragment.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).charge_code = showModel.code;
                    ((MainActivity) activity).packs = showModel.getPacks();
                    ((MainActivity) activity).asset_id = showModel._id;
                    ((MainActivity) activity).isResume = false;
                    ((MainActivity) activity).currentTab = "8";
                    ((MainActivity) activity).iv_clicked_image = view.findViewById(R.id.thumbnail);
                }

                // Adult items branch: no stored birth date opens the date picker, an adult birth
                // date goes on to the PIN step, and any other case shows the refusal dialog.
                // Non-adult items go straight to playback.
                if (showModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob == null || dob.equalsIgnoreCase("")) {
                        setUSerDate(showModel);
                    } else {
                        if (AppUtils.isAdult(dob)) {
                            checkUserPinAvailable(showModel);
                        } else {
                            ageValidationfailedDialog();
                        }
                    }

                } else {
                    ((MainActivity) activity).getVideoUrlFromChargeCode();//spotlight content
                }
            }
        });

        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With threshold 0, the next page is requested only when scrolling stops with the
                // last item visible, e.g. count 10 and last visible position 9 gives 9 >= 9.
                int threshold = 0;
                int count = mlistView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mlistView.getLastVisiblePosition() >= count - 1 - threshold) {
                        // Returns early once the last known page is loaded; otherwise it advances
                        // currentPage and requests that page, whose result is appended.
                        if (currentPage < totalPageCount) {

                        } else {
                            return;
                        }
                        if (currentPage < totalPageCount) {
                            currentPage = currentPage + 1;
                            getDataForSelectedCategory(currentPage);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        return view;
    }

    private MoviesModel showModel;

    /**
     * Opens the age dialog preset to today's date; the chosen date comes back through onDateSet.
     */
    private void setUSerDate(MoviesModel showModel) {
        Calendar cal = Calendar.getInstance();

        AgeConfirmationDialog.newInstance(this, cal.get(cal.YEAR), cal.get(cal.MONTH),
                cal.get(cal.DAY_OF_MONTH)).show(activity.getFragmentManager(), "Datepickerdialog");
    }

    /**
     * A null or empty cached PIN leads to PIN creation; otherwise the user must enter the existing
     * PIN.
     */
    private void checkUserPinAvailable(MoviesModel showModel) {

        if (pin == null || pin.equalsIgnoreCase("")) {
            createNewPinDialog();
        } else {
            confirmPinDialog(showModel);
        }
    }

    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);

        TextView tv_age_failed_ok = (TextView) age_failed_dialog.findViewById(R.id.tv_age_failed_ok);

        tv_age_failed_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });

        age_failed_dialog.show();
    }

    /**
     * Creating a PIN only sends it in a profile update; the cached pin field changes only when
     * that response (request code 4) is parsed.
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView tv_done = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_skip = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be exactly 4 characters long and equal; length is the only
                // format check applied.
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        // Marks this flow so that the profile-update response starts playback
                        // directly instead of asking for the new PIN again.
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

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();

    }

    /**
     * Compares the typed PIN with the cached pin case-insensitively; a match starts playback
     * through the host activity and closes the dialog.
     */
    private void confirmPinDialog(final MoviesModel showModel) {
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);


        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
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
     * Tells the request-code-4 handler whether the update came from creating a PIN (play now) or
     * from entering a birth date (ask for the PIN).
     */
    private Boolean isPinCreated = false;

    /**
     * Uses a local map so the shared listing params stay untouched; null values are left out, so a
     * null PIN from onDateSet sends only the profile fields. The result arrives in onResponse as
     * request code 4.
     */
    private void getDataForUpdateProfile(String PIN) {
        bar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        if (PIN != null) {
            params.put("pin", PIN);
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
        HashMap<String, String> headrs = new HashMap<>();
        headrs.put("appinventiv", "examplevendor");
        headrs.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, headrs, this, "ProfileActivity", 4);

    }


    /**
     * Set by onRefresh so the centre progress bar stays hidden while the swipe spinner shows; it
     * is cleared after one use.
     */
    private Boolean isPullToRefresh = false;

    /**
     * Always asks for page 1, which is why onRefresh resets currentPage before calling it. Any
     * keys left in params from earlier calls are sent again.
     */
    public void getDataForSelectedCategory() {

        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;
        params.put("type", "spotlight");
        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        params.put("page_no", "" + 1);
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headers, this, "playlist", 1);

    }

    /**
     * Same request as the no-argument version but for the given page, and it shows no progress bar
     * while loading.
     */
    public void getDataForSelectedCategory(int page) {
        params.put("type", "spotlight");
        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        params.put("page_no", "" + page);
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headers, this, "playlist", 1);

    }

    /**
     * Search sends the text with the fixed type, platform and catalogue keys; it sets no genre,
     * language, limit or page, so only values already in params go out.
     */
    public void getDataForSearchData() {
        bar.setVisibility(View.VISIBLE);
        params.put("search_text", search_name);
        params.put("type", "spotlight");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headers, this, "playlist", 1);
    }

    @Override
    public void onResponse(String result, int requestCode) {

        // Callbacks can arrive after the fragment is detached or the activity is closing; in that
        // case the views are left alone.
        if (isAdded()) {
            if (!activity.isFinishing()) {

                if (requestCode == 1) {
                    objectMapper = new ObjectMapper();
                    try {
                        lin_empty_state.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        MoviesContentModel model = objectMapper.readValue(result, MoviesContentModel.class);
                        if (model.getError_code() == 200) {
                            // The page total is computed only while the list is empty, i.e. from
                            // the first page's count. Example: count 25 with limit 10 gives 25/10
                            // = 2, remainder 5 adds one, so 3 pages; a count of 10 or less gives
                            // 1.
                            if (moviesContentModel.getResult().size() == 0) {
                                if (model.count <= limit) {
                                    totalPageCount = 1;
                                } else {
                                    totalPageCount = model.count / limit;
                                    int mod = model.count % limit;
                                    if (mod > 0) {
                                        totalPageCount++;
                                    }
                                }
                            }
                            // Results are appended, so later pages extend the list that onRefresh
                            // cleared.
                            moviesContentModel.addDataToList(model.getResult());

                            mAdapter.notifyDataSetChanged();
                            if (moviesContentModel.getResult().size() == 0) {
                                lin_empty_state.setVisibility(View.VISIBLE);
                                empty_state_text.setText("No records found.");
                            }
                        } else {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("No records found.");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("No records found.");
                    }

                } else if (requestCode == 4) {
                    if (result != null) {
                        try {
                            // The raw response is cached as the profile before its error code is
                            // checked.
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, result);
                            JSONObject mJsonReponse = new JSONObject(result);
                            // Only "200" is accepted here, unlike the 200 or 212 check used on the
                            // cached profile.
                            if (mJsonReponse.getString("error_code").equals("200")) {
                                name = mJsonReponse.getJSONObject("result").getString("first_name");
                                mobile = mJsonReponse.getJSONObject("result").getString("mobile");
                                dob = mJsonReponse.getJSONObject("result").getString("dob");
                                if (mJsonReponse.getJSONObject("result").has("pin")) {
                                    pin = mJsonReponse.getJSONObject("result").getString("pin");
                                    // After the update, an adult birth date with a non-blank PIN
                                    // plays at once if the PIN was just created, otherwise asks to
                                    // confirm it; a blank or missing PIN opens PIN creation.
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
                                    createNewPinDialog();
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs for both request codes so the progress bar and the swipe spinner always
                // stop after a handled response.
                bar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // In category mode the list is cleared and paging restarts from page 1; search mode only
        // stops the spinner.
        if (search_name == null) {
            if (moviesContentModel != null) {
                moviesContentModel.getResult().clear();
                mAdapter.notifyDataSetChanged();
            }
            swipeRefreshLayout.setRefreshing(true);
            isPullToRefresh = true;
            currentPage = 1;
            getDataForSelectedCategory();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(String result, int requestCode) {

        // The empty state is shown only when nothing is loaded yet, so a failed later page keeps
        // the items already in the grid.
        if (!activity.isFinishing()) {
            if (isAdded()) {
                if (requestCode == 1) {
                    if (moviesContentModel != null && moviesContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                    }
                    empty_state_text.setText("No records found.");
                }
                bar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

        }
    }

    @Override
    public void onDateSet(AgeConfirmationDialog dialog, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // Calendar months are zero-based, so the month is shifted by one, e.g. 5 March 2000
        // arrives as month 2 and is stored as "2000 3 5". The profile update with a null PIN then
        // runs even after the refusal dialog; its response decides which PIN dialog follows.
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;
        if (!AppUtils.isAdult(dob)) {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);

    }
}
