/*
 * Lists mobisode assets from a catalogue API, either for a header tab with stored genre and
 * language filters and page-by-page loading, or for one search text, and gates adult items behind
 * an age and PIN check. onActivityCreated reads the arguments, fires the first list request, binds
 * the adapter to the shared moviesContentModel, loads the cached profile and installs the click
 * and scroll listeners. Every reply arrives in onResponse: request code 1 carries a list page and
 * code 5 a profile update. The field params map is reused by all list requests. Non-adult items
 * play at once; an adult item goes through a date dialog, a create-PIN dialog or a confirm-PIN
 * dialog before MainActivity.getVideoUrlFromChargeCode is called.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.MobisodesOptionsItemsAdapter;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobisodesFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener{

    /**
     * Non-null only when built through the one-argument constructor; it switches the fragment into
     * search mode, where no tab arguments are read and pull-to-refresh does nothing.
     */
    private String search_name;
    private Activity activity;
    private ObjectMapper objectMapper;
    /**
     * Page size sent as "limit" and the divisor used to turn the server's total count into a page
     * count.
     */
    private int limit = 10;
    /**
     * One-based page counter, raised by the scroll listener before each next-page request and set
     * back to 1 by onRefresh.
     */
    private int currentPage = 1;
    /**
     * Set from the first page's reply; the scroll listener stops requesting pages once currentPage
     * reaches it.
     */
    private int totalPageCount = 1;
    private MoviesContentModel moviesContentModel;
    private AssetResponseModel assetResponseModel;
    /**
     * module is "exclusive", "original" or "mobisodes" and prefixes the shared-preference keys
     * that hold the genre and language filters; pin stays null when the cached profile has no
     * "pin" key.
     */
    private String module, from, type, tab, name, mobile, dob, email, pin;
    /**
     * Last clicked item, kept so the profile-update reply can still open the confirm-PIN dialog
     * for it.
     */
    MoviesModel showModel;
    /**
     * Shared by every list request; keys are overwritten but never removed, so a value put
     * earlier, such as header_tab_filter, is sent again with later pages.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    private MobisodesOptionsItemsAdapter mAdapter;
    private int clickedItemPosition = 0;
    /**
     * Set only after a new PIN is entered, so the profile-update reply plays the video directly
     * instead of asking for the PIN again.
     */
    private Boolean isPinCreated = false;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");

    // Required Empty Constructor
    public MobisodesFragment() {

    }

    /**
     * Used for search mode; the no-argument constructor leaves search_name null and selects tab
     * mode.
     */
    public MobisodesFragment(String search_name) {
        this.search_name = search_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Depends on the base class having created swipeRefreshLayout, bar, mlistView and the
     * empty-state views before this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        swipeRefreshLayout.setOnRefreshListener(this);

        moviesContentModel = new MoviesContentModel();
        if (search_name == null) {
            try {
                // Each argument is lowercased; a missing argument throws, and the catch below then
                // skips both the first request and the action bar update.
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();
                // Example: from "Original" gives module "original", so filters are read from the
                // keys "originallanguage" and "originalgenre".
                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                }
                else if (from.equalsIgnoreCase("original")) {
                    module = "original";
                } else module = "mobisodes";

                // For this one fixed tab id the filter is sent as an empty string; any other tab
                // id is sent as it is.
                if (tab.equalsIgnoreCase("5682cc23cc95b319a65da892")) {
                    params.put("header_tab_filter", "");
                }
                else {
                    params.put("header_tab_filter", tab);
                }
                getDataForSelectedTab();
                updateActionBarUI();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getDataForSearchData();
        }
        // The progress bar stays visible until onResponse or onError hides it.
        bar.setVisibility(View.VISIBLE);
        // The adapter holds the same model instance that replies append to, so
        // notifyDataSetChanged is enough to show new rows.
        mAdapter = new MobisodesOptionsItemsAdapter(activity, moviesContentModel, this, type);
        mlistView.setAdapter(mAdapter);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screen_width = displayMetrics.widthPixels;

        float density = displayMetrics.density;

        String userData = AppSharedPrefrence.getString(getActivity(),
                AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);

        if (userData != null) {
            try {
                JSONObject jObj = new JSONObject(userData);
                // The profile is read only when the cached reply's error_code is "200" or "212";
                // otherwise name, dob and pin stay unset.
                if (jObj.getString("error_code").equals("200") || jObj.getString("error_code").equals("212")) {

                    name = jObj.getJSONObject("result").getString("first_name");
                    mobile = jObj.getJSONObject("result").getString("mobile");
                    dob = jObj.getJSONObject("result").getString("dob");
                    email = jObj.getJSONObject("result").getString("email");
                    if (jObj.getJSONObject("result").has("pin")) {
                        pin = jObj.getJSONObject("result").getString("pin");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes straight into the appended result list, so rows and model
                // entries must stay in the same order.
                showModel = moviesContentModel.getResult().get(position);

                ((MainActivity) activity).charge_code = showModel.code;
                ((MainActivity) activity).packs = showModel.getPacks();
                ((MainActivity) activity).asset_id = showModel._id;

                ((MainActivity) activity).isResume = false;

                ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);

                // An adult item with a known dob goes to the PIN check or the failure dialog; with
                // no dob the user is asked for a birth date first, and the profile-update reply
                // continues the flow.
                if (showModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob != null && !dob.equalsIgnoreCase("")) {

                        if (AppUtils.isAdult(dob)) {
                            checkUserPinAvailable(showModel);
                        }
                        else {
                            ageValidationfailedDialog();
                        }
                    }
                    else {
                        setUSerDate(showModel);
                    }
                }
                else {
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }
            }
        });

        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next page is requested once the list settles with the last visible row within
                // two of the end; with 10 rows that means position 8 or 9.
                int threshold = 2;
                int count = mlistView.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    {
                        if (mlistView.getLastVisiblePosition() >= count - threshold) {
                            if (currentPage < totalPageCount) {
                                if (currentPage < totalPageCount) {
                                    // The counter rises before the request, so the reply is
                                    // appended as the next page.
                                    currentPage++;
                                    getDataForSelectedTab(currentPage);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Opens the birth-date dialog at today's date and caps it at today; the chosen date comes back
     * through onDateSet.
     */
    private void setUSerDate(MoviesModel showModel) {

        Calendar now = Calendar.getInstance();

        AgeConfirmationDialog age = AgeConfirmationDialog.newInstance(this,
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        age.show(activity.getFragmentManager(), "Datepickerdialog");
        age.setMaxDate(now);
    }

    /**
     * A non-empty cached PIN means the user must confirm it; otherwise a new PIN has to be
     * created.
     */
    private void checkUserPinAvailable(MoviesModel showModel) {
        if (pin != null && !pin.equalsIgnoreCase("")) {

            confirmPinDialog(showModel);
        }
        else {
            createNewPinDialog();
        }
    }

    private void ageValidationfailedDialog() {
        Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);

        TextView tv_ok = age_failed_dialog.findViewById(R.id.tv_age_failed_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });

        age_failed_dialog.show();
    }

    /**
     * Both fields must hold exactly four characters and match; then the flag is set before the
     * profile update so its reply starts playback, while Skip just closes without playing.
     */
    private void createNewPinDialog() {
        Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);

        TextView tvDone = crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tvSkip = crete_pin_dialog.findViewById(R.id.tv_skip);
        EditText et_new_pin = crete_pin_dialog.findViewById(R.id.et_new_pin);
        EditText et_new_pin_confirm = crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    }
                    else {
                        AppUtils.showToast(activity, getResources().getString(R.string.pin_not_match));
                    }
                }
                else {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_four_digit));
                }
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });

        crete_pin_dialog.show();
    }

    /**
     * The entered PIN is compared with the cached pin ignoring case; only a match plays the item
     * stored in MainActivity by the click handler.
     */
    private void confirmPinDialog(MoviesModel showModel) {
        Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);

        TextView tvDone = confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tvCancel = confirm_pin_dialog.findViewById(R.id.tv_cancel);
        EditText et_confirm_pin = confirm_pin_dialog.findViewById(R.id.et_confirm_pin);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                        confirm_pin_dialog.cancel();
                    }
                    else {
                        AppUtils.showToast(activity, getResources().getString(R.string.enter_pin_does_not_match));
                    }
                }
                else {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_four_digit));
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_pin_dialog.cancel();
            }
        });

        confirm_pin_dialog.show();
    }

    /**
     * Only non-null values are sent, so a null enteredpin, as passed from onDateSet, updates the
     * profile without touching the PIN; the reply returns with request code 5.
     */
    private void getDataForUpdateProfile(String enteredpin) {
        bar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        if (enteredpin != null) {
            params.put("pin", enteredpin);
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

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "acmemedia");
        headers.put("authorization", AppSharedPrefrence.getString(activity,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path,
                params, headers, this, "ProfileActivity", 5);
    }

    /**
     * Hides the action bar spinner and colours the status bar and toolbar and sets the title by
     * from: "exclusive" and "original" use the home colours, anything else the movies colours.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            if (from.equalsIgnoreCase("exclusive")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
            }
            else if (from.equalsIgnoreCase("original")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).setScreenTitle(getString(R.string.original));
            }
            else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_movies_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_movies));
                ((MainActivity) activity).setScreenTitle(getString(R.string.mobisodes));
            }

        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // List replies are handled only while the fragment is attached and its activity is not
        // finishing.
        if (requestCode == 1) {
            if (isAdded() && !activity.isFinishing()) {
                objectMapper = new ObjectMapper();
                try {
                    MoviesContentModel responseData = objectMapper.readValue(response, MoviesContentModel.class);
                    if (responseData.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        // The page count is worked out only while the list is empty, that is for
                        // the first page after a start or refresh.
                        if (moviesContentModel.getResult().size() == 0) {
                            if (responseData.count <= limit) totalPageCount = 1;
                            else {
                                // Ceiling division: with count 23 and limit 10, 23 / 10 gives 2
                                // and the remainder 3 adds one, so 3 pages; a count of 10 or less
                                // gives 1 page.
                                totalPageCount = responseData.count / limit;
                                if (responseData.count % limit > 0) {
                                    totalPageCount++;
                                }
                            }
                        }

                        // Pages are appended, not replaced, so clearing happens only in onRefresh
                        // and getDataForSearchData.
                        moviesContentModel.addDataToList(responseData.getResult());
                        mAdapter.notifyDataSetChanged();
                        // An empty list after appending means neither this page nor any earlier
                        // one had results, so the empty-state message is shown.
                        if (moviesContentModel.getResult().size() == 0){
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText("why dont you try looking for mobisodes in other tabs?");
                        }
                    }
                    else {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("why dont you try looking for mobisodes in other tabs?");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == 5){

            try {
                if (response != null) {

                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("error_code").equals("200")) {
                        // A successful update replaces the cached profile, so later visits read
                        // the new dob and pin.
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        name = jObj.getJSONObject("result").getString("first_name");
                        mobile =jObj.getJSONObject("result").getString("mobile");
                        dob = jObj.getJSONObject("result").getString("dob");
                        if (jObj.getJSONObject("result").has("pin")) {
                            pin = jObj.getJSONObject("result").getString("pin");

                            // An empty dob, or a dob that fails the adult check, ends the flow
                            // here with no further dialog.
                            if (!dob.equalsIgnoreCase("")) {

                                if (AppUtils.isAdult(dob)) {
                                    if (pin != null && !pin.trim().equalsIgnoreCase("")) {
                                        // A PIN the user just created plays the video at once; a
                                        // PIN already on the profile must be confirmed first.
                                        if (isPinCreated) {
                                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                                        }
                                        else {
                                            confirmPinDialog(showModel);
                                        }
                                    }
                                    else {
                                        createNewPinDialog();
                                    }
                                }
                            }

                        }
                        else {
                            createNewPinDialog();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Runs for every request code, hiding the progress bar and stopping the refresh spinner.
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(String error, int requestCode) {
        // Does nothing once the fragment is detached or its activity is finishing; only a failed
        // list request shows the empty state.
        if (isAdded() && !activity.isFinishing()) {
            bar.setVisibility(View.GONE);
            if (requestCode == 1) {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("why dont you try looking for mobisodes in other tabs?");
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts a new search by clearing earlier results; the request carries the search text and no
     * page number of its own.
     */
    public void getDataForSearchData() {

        if (moviesContentModel != null)
            moviesContentModel.getResult().clear();

        params.put("type", "mobisode");
        params.put("search_text", search_name);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "acmemedia");
        headers.put("authorization", AppSharedPrefrence.getString(activity,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headers, this, "Movies", 1);
    }

    /**
     * Loads the first page for the current tab and tells MainActivity whether a filter is active.
     */
    public void getDataForSelectedTab() {
        String language = AppSharedPrefrence.getString(activity, module+"language");
        String genre = AppSharedPrefrence.getString(activity, module+"genre");



        // The filter counts as not applied only when both stored strings are at most five
        // characters after trimming.
        if (language.trim().length() <= 5 && genre.trim().length() <= 5) {
            ((MainActivity) activity).isFilterApplied(false);
        }
        else {
            ((MainActivity) activity).isFilterApplied(true);
        }

        params.put("type", "mobisode");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        // Always requests page 1; later pages go through the overload below.
        params.put("page_no", "1");

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "acmemedia");
        headers.put("authorization", AppSharedPrefrence.getString(activity,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headers, this, "Movies", 1);
    }

    /**
     * Same request as the first-page method but for the given page, and without updating the
     * filter indicator.
     */
    public void getDataForSelectedTab(int page_no) {
        String language = AppSharedPrefrence.getString(activity, module+"language");
        String genre = AppSharedPrefrence.getString(activity, module+"genre");

        params.put("type", "mobisode");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        params.put("page_no", ""+page_no);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "acmemedia");
        headers.put("authorization", AppSharedPrefrence.getString(activity,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headers, this, "Movies", 1);


    }
    /**
     * In tab mode this clears the list and page counter and reloads page 1, so the next reply
     * recomputes totalPageCount; in search mode it only stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (search_name == null) {
            if (moviesContentModel != null) {
                moviesContentModel.getResult().clear();
                mAdapter.notifyDataSetChanged();
            }
            // Reloading starts again from the first page
            currentPage = 1;
            swipeRefreshLayout.setRefreshing(true);
            getDataForSelectedTab();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Lets other screens redraw the rows after changing data the adapter reads.
     */
    public void notifyAdapter(){
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds dob as year, month and day separated by spaces; the dialog was started with
     * Calendar.MONTH, which counts from 0, so 1990, 0, 5 becomes "1990 1 5".
     */
    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        dob = year+ " " + (monthOfYear+1)+ " " +dayOfMonth;

        if (!AppUtils.isAdult(dob)) {
            ageValidationfailedDialog();
        }

        // The dob is sent even when the adult check fails; the reply under request code 5 then
        // decides whether a PIN dialog follows.
        getDataForUpdateProfile(null);
    }
}
