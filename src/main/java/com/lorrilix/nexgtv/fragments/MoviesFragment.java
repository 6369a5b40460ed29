/*
 * Shows a paged list of movie assets from the server, either for a tab filter read from the
 * fragment arguments or for a search text given to the constructor. List requests use request code
 * 1 and go through ApiCall with this fragment as the listener. Each reply is appended to
 * moviesContentModel, which the adapter shares, and scrolling to the bottom asks for the next page
 * until the page count taken from the first reply is reached. Tapping an item copies its charge
 * code, packs and id onto MainActivity, then either starts playback or, for adult items, runs a
 * birth date and PIN gate. That gate may send a profile update with request code 5, whose reply is
 * saved to preferences and resumes the gate.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.MoviesOptionsItemsAdapter;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoviesFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    /**
     * Built over the same moviesContentModel instance, so appending to that model and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    private MoviesOptionsItemsAdapter mAdapter;
    /**
     * The lower-cased header_tab_filter argument, sent as the filter unless type is "all".
     */
    private String tab;
    private MoviesContentModel moviesContentModel;
    private ObjectMapper objectMapper;
    private Activity activity;
    /**
     * Prefix for the language and genre preference keys: "exclusive" or "original" when from says
     * so, otherwise "movie".
     */
    private String module;
    private String type;
    private String from;
    /**
     * Page size, sent as "limit" and used as the divisor when the page count is derived.
     */
    private int limit = 10;
    private int currentPage = 1;
    /**
     * Set only from the reply that arrives while the list is empty, and checked by the scroll
     * listener before it asks for another page.
     */
    private int totalPageCount = 1;
    /**
     * A non-null value puts the fragment in search mode: no tab arguments are read and
     * pull-to-refresh does nothing.
     */
    private String search_name;
    private AssetResponseModel assetResponseModel;

    /**
     * Field initializers run before a constructor body, so params already exists when the search
     * text goes in.
     */
    public MoviesFragment(String search_name) {
        this.search_name = search_name;
        params.put("search_text", search_name);
    }

    public MoviesFragment() {
    }
    /**
     * Shared by every list request; keys are overwritten on each call but never removed, so values
     * from earlier calls stay in later requests.
     */
    HashMap<String, String> params = new HashMap<>();
    private int clickedItemPosition = 0;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Loaded from the saved profile JSON and refreshed by a successful profile update reply. A
     * null pin means no PIN is known.
     */
    private String name, dob, mobile, email, pin;
    /**
     * Set when the create-PIN dialog submits, so the following update reply starts playback
     * without asking for the PIN again.
     */
    private Boolean isPinCreated = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    /**
     * The last tapped item, kept so the update reply can open the confirm dialog for it.
     */
    MoviesModel showModel;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        swipeRefreshLayout.setOnRefreshListener(this);
        moviesContentModel = new MoviesContentModel();

        if (search_name == null) {
            try {

                // All three arguments must be present; a missing one throws inside this try, which
                // leaves module and type null and sends no list request.
                tab = getArguments().getString("header_tab_filter").toLowerCase();
                type = getArguments().getString("type").toLowerCase();
                from = getArguments().getString("from").toLowerCase();
                // Example: from "Original" is lower-cased to "original", so module is "original"
                // and the preference keys read are "originallanguage" and "originalgenre".
                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                } else if (from.equalsIgnoreCase("original")) {
                    module = "original";
                } else {
                    module = "movie";
                }

                // Type "all" sends an empty filter rather than leaving the key out.
                if (type.equalsIgnoreCase("all")) {
                    params.put("header_tab_filter", "");
                } else {
                    params.put("header_tab_filter", tab);
                }

                updateActionBarUI();

                getDataForSelectedTab();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Search mode skips the action bar update, so type stays null when it is handed to the
            // adapter.
            getDataForSearchData();
        }

        bar.setVisibility(View.VISIBLE);

        mAdapter = new MoviesOptionsItemsAdapter(activity, moviesContentModel, this, type);
        mlistView.setAdapter(mAdapter);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        float densityDpi = displayMetrics.density;

        // The saved reply counts if error_code is "200" or "212"; pin is optional in it, while the
        // other four fields are read unconditionally.
        String userProfileInfoJson = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (userProfileInfoJson != null) {
            try {
                JSONObject object = new JSONObject(userProfileInfoJson);

                if (object.getString("error_code").equals("200") || object.getString("error_code").equals("212")) {

                    name = object.getJSONObject("result").getString("first_name");
                    mobile = object.getJSONObject("result").getString("mobile");
                    dob = object.getJSONObject("result").getString("dob");
                    email = object.getJSONObject("result").getString("email");
                    if (object.getJSONObject("result").has("pin"))
                        pin = object.getJSONObject("result").getString("pin");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the model's result list directly. The MainActivity fields
                // are set before the adult check because getVideoUrlFromChargeCode is called
                // without arguments on every path.
                showModel = moviesContentModel.getResult().get(position);
                ((MainActivity) activity).charge_code = showModel.code;
                ((MainActivity) activity).packs = showModel.getPacks();
                ((MainActivity) activity).asset_id = showModel._id;
                ((MainActivity) activity).isResume = false;
                ((MainActivity) activity).currentTab = "3";
                ((MainActivity) activity).iv_clicked_image = view.findViewById(R.id.thumbnail);
                // Only is_adult equal to "yes", in any case, goes through the gate; any other
                // value plays at once.
                if (showModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob != null && !dob.equalsIgnoreCase("")) {
                        // The whole birth date counts: eighteen years must have passed by today.
                        if (AppUtils.isAdult(dob)) {

                            checkUserPinAvailable(showModel);

                        } else {
                            ageValidationfailedDialog();

                        }
                    } else {

                        // With no birth date on file, the user picks one, and onDateSet carries
                        // the gate on from there.
                        setUSerDate(showModel);

                    }

                } else {
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }

            }
        });


        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int defaultListSize;
                // Index of the last row, so the check below is true once it is on screen.
                defaultListSize = mlistView.getCount() - 1;

                // load the next page once the list has settled on its last item
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mlistView.getLastVisiblePosition() >= defaultListSize) {
                        // Example: a count of 25 with a limit of 10 gives 3 pages, so pages 2 and
                        // 3 are requested and then no more.
                        if (currentPage < totalPageCount) {
                            currentPage++;
                            getDataForSelectedTab(currentPage);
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
     * Opens the picker at today's date and caps it at today, so no future date can be chosen; the
     * result arrives in onDateSet.
     */
    private void setUSerDate(MoviesModel model) {
        Calendar now = Calendar.getInstance();
        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(
                MoviesFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);

    }

    /**
     * A non-empty stored PIN must be entered; otherwise the user is asked to create one.
     */
    private void checkUserPinAvailable(MoviesModel model) {
        if (pin != null && !pin.equalsIgnoreCase("")
                ) {
        confirmPinDialog(model);
        } else {
            createNewPinDialog();
        }
    }


    /**
     * Its only button closes the dialog; nothing is played.
     */
    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        TextView tv_age_failed_ok = age_failed_dialog.findViewById(R.id.tv_age_failed_ok);
        tv_age_failed_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                age_failed_dialog.cancel();
            }
        });
        age_failed_dialog.show();

    }

    /**
     * Done needs both fields to hold exactly four characters and to be equal. It then sends the
     * new PIN with the current profile fields. Skip closes the dialog without saving a PIN or
     * playing.
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView tv_done = crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_skip = crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {

                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        // Set before the request, so the code 5 reply sees it and starts playback.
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
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();

    }


    /**
     * A four-character entry that matches the stored PIN starts playback and closes the dialog. A
     * mismatch shows a toast and leaves the dialog open for another try.
     */
    private void confirmPinDialog(MoviesModel model) {

        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = confirm_pin_dialog.findViewById(R.id.et_confirm_pin);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm_pin_dialog.cancel();
            }
        });
        confirm_pin_dialog.show();

    }




    /**
     * Fields that are null are left out. onDateSet passes a null PIN, so that update carries only
     * the name, birth date and email. Request code 5 routes the reply to the profile branch of
     * onResponse.
     */
    private void getDataForUpdateProfile(String newPin) {
        bar.setVisibility(View.VISIBLE);
        // The update has a map of its own: the shared params keep the list's tab filter and search
        // text, and the list requests never carry the profile fields.
        HashMap<String, String> params = new HashMap<>();
        if (newPin != null)
            params.put("pin", newPin);

        if (name != null)
            params.put("first_name", name);

        if (dob != null)
            params.put("dob", dob);
        if (email != null)
            params.put("email", email);


        HashMap<String, String> headerData = new HashMap<>();
        headerData.put("appinventiv", "lorrilix");
        // The session id saved under OTP_SESSION_ID is sent as the authorization header.
        headerData.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path,
                params, headerData, this, "ProfileActivity", 5);


    }

    /**
     * Hides the action bar spinner and sets colors and title from the from argument. The exclusive
     * and original screens hide the bottom tab; every other value shows it.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);

            if (from.equalsIgnoreCase("exclusive")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
            } else if (from.equalsIgnoreCase("original")) {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                ((MainActivity) activity).hideBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.original));
            } else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_movies_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_movies));
                ((MainActivity) activity).showBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.tab_movies));
            }
        }
    }

    @Override
    public void onResponse(String responseBody, int requestCode) {

        // Replies that arrive after the fragment is detached or the activity is finishing are
        // dropped before any view is touched.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }

        if (requestCode == 1) {
            objectMapper = new ObjectMapper();
            try {
                MoviesContentModel responseData = objectMapper.readValue(responseBody, MoviesContentModel.class);
                if (responseData.getError_code() == 200) {
                    lin_empty_state.setVisibility(View.GONE);

                    bar.setVisibility(View.GONE);

                    // The page count comes only from the reply that lands on an empty list.
                    // Example: a count of 23 with a limit of 10 gives 23 / 10 = 2, and the
                    // remainder of 3 makes it 3; a count of 10 gives 1.
                    if (moviesContentModel.getResult().size() == 0) {
                        if (responseData.count <= limit) {
                            totalPageCount = 1;
                        } else {
                            totalPageCount = responseData.count / limit;
                            if (responseData.count % limit > 0) {
                                totalPageCount++;
                            }
                        }
                    }

                    // Appends rather than replaces; clearing is left to the request methods and
                    // onRefresh.
                    moviesContentModel.addDataToList(responseData.getResult());

                    mAdapter.notifyDataSetChanged();

                    if (moviesContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("why dont you try looking for movies in other tabs?");
                    }

                } else {
                    // A non-200 code shows the empty state only when nothing is listed yet, so
                    // rows already shown stay visible.
                    if (moviesContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText("why dont you try looking for movies in other tabs?");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached after parse failures too, so the spinner and refresh indicator always stop.
            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
        else if (requestCode == 5) {
        if (responseBody != null) {
            try {
                JSONObject object = new JSONObject(responseBody);

                if (object.getString("error_code").equals("200")) {
                    // Only a successful reply replaces the saved profile; an error keeps it.
                    AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, responseBody);

                    // The email is not re-read here, so the value loaded earlier is kept.
                    name = object.getJSONObject("result").getString("first_name");
                    mobile = object.getJSONObject("result").getString("mobile");
                    dob = object.getJSONObject("result").getString("dob");
                    // The gate goes on only if the reply has a pin key and a non-empty birth date
                    // that passes the age check. A freshly created PIN plays at once, an older one
                    // must be confirmed for showModel, and an empty one reopens the create dialog.
                    if (object.getJSONObject("result").has("pin")) {
                        pin = object.getJSONObject("result").getString("pin");
                        if (!dob.equalsIgnoreCase("")) {
                            if (AppUtils.isAdult(dob)) {
                                if (pin != null && !pin.trim().equalsIgnoreCase("")
                                        ) {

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
                        // With no pin key in the reply, the user is asked to create one.
                        createNewPinDialog();
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
        // Runs for every request code that gets past the guard.
        bar.setVisibility(View.GONE);

    }

    @Override
    public void onError(String responseBody, int requestCode) {

        if (!isAdded() || activity.isFinishing()) {
            return;
        }

        // The empty state is shown only for a failed list request with nothing on screen; profile
        // update failures just stop the spinner.
        if (requestCode == 1 && moviesContentModel.getResult().size() == 0) {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText("why dont you try looking for movies in other tabs?");
        }
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Clears the list and sends the search text with type "movie". It puts no page_no or limit of
     * its own, so any values already in params from earlier calls go along.
     */
    public void getDataForSearchData() {

        if (moviesContentModel != null){

            moviesContentModel.getResult().clear();
        }

        bar.setVisibility(View.VISIBLE);

        moviesContentModel.getResult().clear();
        params.put("type", "movie");
        params.put("search_text", search_name);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headerData = new HashMap<>();
        headerData.put("appinventiv", "lorrilix");
        headerData.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headerData, this, "Movies", 1);


    }



    /**
     * Starts the tab list over at page 1. The spinner is skipped during pull-to-refresh because
     * the swipe indicator already shows, and the flag is reset so later calls show the spinner
     * again.
     */
    public void getDataForSelectedTab() {
        if (!isPullToRefresh)
            bar.setVisibility(View.VISIBLE);
        isPullToRefresh = false;
        // The list is cleared before the request, so the reply lands on an empty model and the
        // page count is computed again.
        moviesContentModel.getResult().clear();

        currentPage = 1;


        // Keys are the module followed by the field name, for example "movielanguage".
        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("type", "movie");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit",String.valueOf(limit));
        params.put("page_no","1");



        Map<String, String> headerData = new HashMap<>();
        headerData.put("appinventiv", "lorrilix");
        headerData.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headerData, this, "Movies", 1);


    }


    /**
     * Used by scrolling for page 2 onward. It re-puts the filter keys, which the user may have
     * changed since the first page.
     */
    public void getDataForSelectedTab(int pageNo) {



        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");

        params.put("type", "movie");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit",String.valueOf(limit));
        // The scroll listener has already raised currentPage before it passes the value in.
        params.put("page_no",""+pageNo);



        Map<String, String> headerData = new HashMap<>();
        headerData.put("appinventiv", "lorrilix");
        headerData.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headerData, this, "Movies", 1);

    }

    /**
     * In search mode the swipe only stops its indicator; the search is not sent again.
     */
    @Override
    public void onRefresh() {
        if (search_name == null) {

            // Clearing and notifying right away empties the visible list while the new first page
            // loads.
            if (moviesContentModel != null) {
                moviesContentModel.getResult().clear();
                mAdapter.notifyDataSetChanged();
            }

            swipeRefreshLayout.setRefreshing(true);
            // Set before the call so getDataForSelectedTab keeps the center spinner hidden.
            isPullToRefresh = true;
            getDataForSelectedTab();
            currentPage = 1;
        }
        else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Lets outside code refresh the rows after it changes the shared model.
     */
    public void notifyAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The end-date values from the picker are not used.
     */
    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // The month from the picker is zero-based, hence the +1. The year comes first, the form the
        // age checks read, for example "2001 3 7".
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;

        // A failed age check shows the dialog but still sends the update below. Its reply then
        // stops before the PIN step, because the same check fails again.
        if (!AppUtils.isAdult(dob)) {
            ageValidationfailedDialog();
        }

        // Sends the chosen birth date with no PIN; the code 5 reply decides whether to create or
        // confirm a PIN.
        getDataForUpdateProfile(null);
    }
}
