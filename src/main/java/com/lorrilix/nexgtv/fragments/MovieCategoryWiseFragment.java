/*
 * Shows one movie category either as a grid of its subcategories or as a paged grid of its movies,
 * and gates adult titles behind a date-of-birth check and a four-digit PIN. The category list and
 * position come from the constructor or from the saved arguments. The entry's subcategory_count
 * then picks the first GET request: "0" loads movies (request code 2), and any other value loads
 * subcategories (code 1). Every server reply arrives in onResponse, which branches on the request
 * code; code 4 is the profile update that stores a new PIN or date of birth. The shared params map
 * carries category_code and paging keys between requests, and the action-bar spinner starts a new
 * load when a sibling category is picked.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.CategorySwitcherSpinnerAdapter;
import com.lorrilix.nexgtv.adapters.MoviesOptionsItemsAdapter;
import com.lorrilix.nexgtv.adapters.VodCategoryContentItemsAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.CategoriesModel;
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

public class MovieCategoryWiseFragment extends Fragment implements ApiResponseListener,
        SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    /**
     * Used as the back-stack name when a subcategory tap pushes a child fragment.
     */
    private String module = "movie";
    private Activity activity;
    /**
     * The movie tapped most recently, kept so that the code-4 response can open the PIN
     * confirmation for it after a profile update.
     */
    MoviesModel moviesModel;
    private AssetResponseModel assetResponseModel;
    /**
     * Request parameters shared by every category and movie load. category_code is set first, then
     * each load adds its own keys. Keys stay from one load to the next unless the spinner clears
     * the map.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Set when the user creates a PIN here, so the code-4 response starts playback at once instead
     * of asking for the PIN again.
     */
    private Boolean isPinCreated = false;
    private ObjectMapper objectMapper;
    /**
     * The list whose entry at pos this screen represents. Unlike categoriesModel, it is never
     * replaced by a subcategory response, so the spinner and the subcategory_count checks keep
     * reading the sibling list.
     */
    private CategoriesModel parentCategoriesModel;

    // category list
    private CategoriesModel categoriesModel;
    /**
     * Adapter for the subcategory grid. It is rebuilt on each code-1 response.
     */
    private VodCategoryContentItemsAdapter categoryAdapter;

    // movie list
    private MoviesContentModel moviesContentModel;
    /**
     * Adapter for the movie grid. It is created on page 1 and only notified when later pages are
     * appended.
     */
    private MoviesOptionsItemsAdapter moviesOptionsItemsAdapter;

    /**
     * pos is the index given at creation; GAPos follows the spinner selection, starts equal to
     * pos, and is read by the code-1 response.
     */
    private int pos, GAPos;
    ProgressBar bar;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    GridView categoryListView, noCategoryListView;
    SwipeRefreshLayout categorySwipeRefreshLayout, noCategorySwipeRefreshLayout;
    /**
     * 1-based page of movies loaded last. The scroll listener increments it before requesting the
     * next page.
     */
    private int currentPage = 1;
    /**
     * Derived from the first page's count at 10 items per page. It stays 1 until a first page
     * arrives.
     */
    private int totalPageCount = 1;

    private int childListSize = -1;
    /**
     * Profile values parsed from the stored profile JSON. A null or empty pin means no PIN has
     * been set, and a null or empty dob sends the user to the date picker.
     */
    private String name, mobile, dob, pin, email;

    //EMPTY CONSTRUCTOR REQUIRED

    public MovieCategoryWiseFragment() {
    }

    /**
     * Needs pos to be a valid index into categoriesModel.getResult(), otherwise the get call
     * throws. Both fields and both indexes start from the same list and position.
     */
    public MovieCategoryWiseFragment(CategoriesModel categoriesModel, int pos) {
        this.categoriesModel = categoriesModel;
        parentCategoriesModel = categoriesModel;
        this.pos = pos;
        GAPos = pos;
        params.put("category_code", this.categoriesModel.getResult().get(pos).category_code);
        // The system recreates a fragment with the empty constructor and these arguments.
        Bundle arguments = new Bundle();
        // The cast back to CategoriesModel in onCreateView restores the same list after
        // recreation.
        arguments.putSerializable("categories", categoriesModel);
        arguments.putInt("pos", pos);
        setArguments(arguments);

    }

    /**
     * Inflates the layout and restores the category state if the fragment was recreated. It then
     * binds the views and starts the first load. It also reads the stored profile and wires the
     * tap and scroll handlers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_movie_category_wise, container, false);

        activity = getActivity();
        // True only after recreation through the empty constructor. When the fragment is built
        // with the two-argument constructor, these fields are already set and the arguments are
        // not read again.
        if (parentCategoriesModel == null && getArguments() != null) {
            categoriesModel = parentCategoriesModel = (CategoriesModel) getArguments().getSerializable("categories");
            pos = GAPos = getArguments().getInt("pos");
            params.put("category_code", categoriesModel.getResult().get(pos).category_code);
        }

        childListSize = NexgTvApplication.getInstance().childScreensStrings.size();


        bar = (ProgressBar) view.findViewById(R.id.bar);
        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        categorySwipeRefreshLayout = view.findViewById(R.id.category_swipe_refresh_layout);
        noCategorySwipeRefreshLayout = view.findViewById(R.id.no_category_swipe_refresh_layout);
        categoryListView = (GridView) view.findViewById(R.id.categoryListView);
        noCategoryListView = (GridView) view.findViewById(R.id.noCategoryListView);

        // Both pull-to-refresh layouts call the same onRefresh, which decides what to reload by
        // checking which grid is visible.
        categorySwipeRefreshLayout.setOnRefreshListener(this);
        noCategorySwipeRefreshLayout.setOnRefreshListener(this);

        //Hide Actionbar Category Header dropdown
        updateActionBarUI();


        // Example: an entry with subcategory_count "3" goes to getDataForSelectedCategory (code
        // 1), and one with "0" goes to the movie list (code 2). With no model at all, a movie load
        // is sent with no category_code in params.
        if (parentCategoriesModel != null && parentCategoriesModel.getResult() != null) {
            if (parentCategoriesModel.getResult().get(pos).subcategory_count.equalsIgnoreCase("0")) {
                getDataForCategoryContent();
            } else {
                getDataForSelectedCategory();
            }
        } else {
            getDataForCategoryContent();
        }

        String data = null;

        // Profile fields are taken only when error_code is "200" or "212". They are read in order,
        // and getString throws on a missing key, so a missing "mobile" leaves dob and email null
        // after the catch.
        if ((data = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO)) != null) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.getString("error_code").equals("200") ||
                        json.getString("error_code").equals("212")) {
                    name = json.getJSONObject("result").getString("first_name");
                    mobile = json.getJSONObject("result").getString("mobile");
                    dob = json.getJSONObject("result").getString("dob");
                    email = json.getJSONObject("result").getString("email");
                    // The pin key is optional. When it is absent, pin stays null and an adult
                    // title leads to the create-PIN dialog.
                    if (json.getJSONObject("result").has("pin")) {
                        pin = json.getJSONObject("result").getString("pin");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                // Adds a new instance of this fragment on top for the tapped subcategory.
                // categoriesModel now holds the code-1 subcategory list, so position indexes that
                // list in the child.
                if (activity instanceof MainActivity) {
                    ((AppCompatActivity) activity).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.content_frame, new MovieCategoryWiseFragment(categoriesModel, position))
                            .addToBackStack(module).commitAllowingStateLoss();
                }


            }
        });

        noCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes the combined result list, which grows as pages are appended.
                // The MainActivity fields set here are what getVideoUrlFromChargeCode and the
                // later PIN paths rely on.
                moviesModel = moviesContentModel.getResult().get(position);
                ((MainActivity) activity).charge_code = moviesModel.code;
                ((MainActivity) activity).packs = moviesModel.getPacks();
                ((MainActivity) activity).asset_id = moviesModel._id;
                ((MainActivity) activity).isResume = false;
                ((MainActivity) activity).currentTab = "3";
                ((MainActivity) activity).iv_clicked_image = view.findViewById(R.id.thumbnail);
                // For titles marked adult: a known dob leads to the PIN check if the user is
                // adult, or to the failure dialog if not. An unknown dob opens the date picker
                // first. Other titles play at once.
                if (moviesModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob != null && !dob.equalsIgnoreCase("")) {
                        if (AppUtils.isAdult(dob)) {
                            //18+
                            checkUserPinAvailable(moviesModel);
                        } else {
                            ageValidationfailedDialog();
                        }

                    } else {
                        //date dialog setup
                        setUSerDate(moviesModel);
                    }
                } else {
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }


            }
        });
        noCategoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The next page loads when the scroll settles with the last row visible. Example:
                // 10 rows give count 10, which triggers when getLastVisiblePosition() is 9 or
                // more. currentPage is incremented before the request, so the response sees a page
                // above 1 and appends.
                int threshold = 1;
                int count = noCategoryListView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (noCategoryListView.getLastVisiblePosition() >= count - threshold) {
                        if (currentPage < totalPageCount) {
                            if (currentPage < totalPageCount) {
                                currentPage++;
                                getDataForSelectedTab(currentPage);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });

        return view;
    }


    /**
     * Opens the age dialog starting at today's date. The chosen date comes back through onDateSet.
     */
    private void setUSerDate(MoviesModel moviesModel) {


        Calendar now = Calendar.getInstance();
        int year_now = now.get(Calendar.YEAR); // current year
        int month = now.get(Calendar.MONTH); // current month
        int day = now.get(Calendar.DAY_OF_MONTH); // current day


        AgeConfirmationDialog dpd = AgeConfirmationDialog.newInstance(this, year_now, month, day);
        // Shown through the activity's platform FragmentManager, not the support one used for the
        // fragment transactions above.
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");


    }

    /**
     * Routes an adult user with a known dob: a stored non-empty PIN must be confirmed, otherwise a
     * new PIN is requested.
     */
    private void checkUserPinAvailable(MoviesModel moviesModel) {
        if (pin != null && !pin.equalsIgnoreCase("")) {
            //PIN available
            confirmPinDialog(moviesModel);
        } else {
            //PIN not available
            createNewPinDialog();
        }


    }

    /**
     * Only informs the user; dismissing it does nothing else.
     */
    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        TextView tv_age_failed_ok = age_failed_dialog.findViewById(R.id.tv_age_failed_ok);

        tv_age_failed_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });
        age_failed_dialog.show();


    }

    /**
     * Both fields must have exactly four characters and be equal. Example: "1234" and "1234" send
     * the profile update, while "1234" and "123" only show a toast. The dialog closes before the
     * reply arrives, and playback waits for the code-4 response.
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
            public void onClick(View v) {

                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText()
                        .toString().length() == 4) {
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm
                            .getText().toString())) {
                        //PIN matched
                        isPinCreated = true;
                        // The new PIN goes to the server together with the known name, dob and
                        // email. The local pin field changes only when the reply is parsed.
                        getDataForUpdateProfile(et_new_pin.getText().toString());


                        crete_pin_dialog.cancel();

                    } else {
                        // PIN not matched
                        AppUtils.showToast(activity, "PIN not matched");
                    }

                } else {
                    // FIll PIN
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                }


            }
        });
        // Skipping closes the dialog without creating a PIN, so playback does not start.
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });
        crete_pin_dialog.show();
    }

    /**
     * Checks the entered PIN against the pin field. On a match it starts playback of the title
     * whose codes were set on MainActivity when it was tapped.
     */
    private void confirmPinDialog(MoviesModel moviesModel) {

        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView tv_done = confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tv_cancel = confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = confirm_pin_dialog.findViewById(R.id.et_confirm_pin);

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (et_confirm_pin.getText().toString().length() == 4) {
                    // pin is non-empty here, because this dialog opens only from
                    // checkUserPinAvailable with a non-empty pin or from the code-4 response after
                    // a non-blank pin was parsed.
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        //PIN matched
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                        confirm_pin_dialog.cancel();

                    } else {
                        // PIN not matched
                        AppUtils.showToast(activity, "Enter PIN does not matched");
                    }

                } else {
                    // FIll PIN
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
     * Builds its own parameter map, which hides the shared params field, and includes only
     * non-null values. It is called with the new PIN from createNewPinDialog, or with null from
     * onDateSet to send just the chosen dob. The reply comes back as request code 4.
     */
    private void getDataForUpdateProfile(String pin) {
        bar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        if (pin != null) {
            params.put("pin", pin);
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

        HashMap<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        // The session id stored under OTP_SESSION_ID is sent as the authorization header, as in
        // every request here.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity,
                ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, MovieCategoryWiseFragment.this, "ProfileActivity",
                4);
    }

    /**
     * Loads the subcategories of the entry whose category_code is already in params. The reply
     * comes back as request code 1 with the tag "playlist".
     */
    public void getDataForSelectedCategory() {

        bar.setVisibility(View.VISIBLE);

        params.put("type", "movie");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> mapheader = new HashMap<>();
        mapheader.put("appinventiv", "lorrilix");
        mapheader.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        ApiCall.getInstance().makeGetRequest(activity,
                ApiConstants.API_ADDRESS.CATEGORY.path, params, mapheader,
                MovieCategoryWiseFragment.this, "playlist", 1);

    }

    /**
     * Loads the first page of movies. Resetting currentPage to 1 makes onResponse replace the list
     * instead of appending. The limit of 10 matches the page size used to derive totalPageCount.
     */
    public void getDataForCategoryContent() {
        bar.setVisibility(View.VISIBLE);

        currentPage = 1;

        String movieLanguage = AppSharedPrefrence.getString(activity, "vodlanguage");
        String movieGenre = AppSharedPrefrence.getString(activity, "vodgenre");


        params.put("type", "movie");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "10");
        params.put("page_no", "1");
        Map<String, String> mapheader = new HashMap<>();
        mapheader.put("appinventiv", "lorrilix");
        mapheader.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity,
                ApiConstants.API_ADDRESS.URL.path, params, mapheader,
                MovieCategoryWiseFragment.this, "movie", 2);
    }

    /**
     * Loads a given page into the shared params. It leaves currentPage as it is, because the
     * scroll listener has already advanced it. Unlike the first-page load, it does not show the
     * progress bar.
     */
    public void getDataForSelectedTab(int page) {


        String movieLanguage = AppSharedPrefrence.getString(activity, "movielanguage");
        String movieGenre = AppSharedPrefrence.getString(activity, "moviegenre");


        params.put("type", "movie");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "10");
        params.put("page_no", "" + page);
        Map<String, String> mapheader = new HashMap<>();
        mapheader.put("appinventiv", "lorrilix");
        mapheader.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity,
                ApiConstants.API_ADDRESS.URL.path, params, mapheader,
                MovieCategoryWiseFragment.this, "movie", 2);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is captured again here because the spinner setup below casts it to
        // MainActivity.
        activity = getActivity();


        if (!activity.isFinishing()) {
            // The spinner is shown only when there is a non-empty sibling list to fill it.
            if (parentCategoriesModel != null && parentCategoriesModel.getResult().size() > 0) {

                setCategorySwitcherDropDown();

            }
        }
    }


    /**
     * Repeats the spinner setup done in onActivityCreated, using the activity captured earlier.
     */
    public void setFragmentTitle() {
        if (!activity.isFinishing()) {
            if (parentCategoriesModel != null && parentCategoriesModel.getResult().size() > 0) {

                setCategorySwitcherDropDown();

            }
        }
    }

    /**
     * Fills the action-bar spinner with the sibling categories. A selection reported by the
     * spinner runs onItemSelected, which clears params and loads content for that entry. The loop
     * at the end selects the row whose name matches the entry at pos.
     */
    private void setCategorySwitcherDropDown() {


        ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.VISIBLE);
        CategorySwitcherSpinnerAdapter categorySwitcherSpinnerAdapter = new
                CategorySwitcherSpinnerAdapter(activity, R.layout.spinner_rows,
                parentCategoriesModel.getResult(), null);
        ((MainActivity) activity).getSpinnnerInActionBar().setAdapter(categorySwitcherSpinnerAdapter);
        ((MainActivity) activity).getSpinnnerInActionBar().setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                        ((MainActivity) activity).getSpinnnerInActionBar().getBackground()
                                .setColorFilter(
                                        getResources().getColor(R.color.den_theme), PorterDuff.Mode
                                                .SRC_ATOP);


                        // a spinner built anew (a recreated screen) selects before its row is laid out
                        if (parent.getChildAt(0) != null) {
                            // Tints the text of the first row, which the spinner uses to show the
                            // current selection.
                            TextView textv = (TextView) ((RelativeLayout) parent.getChildAt(0))
                                    .findViewById(R.id.tv_category_item);
                            textv.setTextColor(getResources().getColor(R.color.den_theme));
                        }
                        // The code-1 response checks subcategory_count at GAPos, so it must follow
                        // the selection.
                        GAPos = position;


                        // Clearing drops keys such as page_no and limit from an earlier load. Only
                        // the new category_code remains before the load adds its own keys.
                        params.clear();
                        params.put("category_code", parentCategoriesModel.getResult()
                                .get(position).category_code);

                        // Same rule as in onCreateView: "0" loads movies, and any other count
                        // loads subcategories.
                        if (parentCategoriesModel.getResult().get(position).subcategory_count
                                .equalsIgnoreCase("0")) {
                            getDataForCategoryContent();
                        } else {
                            getDataForSelectedCategory();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Names are compared ignoring case, so if two siblings share the entry's name, the later
        // index is the one left selected. An empty name selects nothing.
        for (int i = 0; i < parentCategoriesModel.getResult().size(); i++) {
            if (parentCategoriesModel.getResult().get(pos).category_name.length() > 0 &&
                    parentCategoriesModel.getResult().get(pos).category_name.equalsIgnoreCase(
                            parentCategoriesModel.getResult().get(i).category_name)) {
                ((MainActivity) activity).getSpinnnerInActionBar().setSelection(i);
            }
        }
    }

    /**
     * Hides the spinner while the view is built. It is shown again in onActivityCreated when a
     * sibling list exists.
     */
    private void updateActionBarUI() {

        if (activity instanceof AppCompatActivity && categoriesModel != null) {

            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
        }
    }


    @Override
    public void onResponse(String resp, int requestCode) throws IOException {
        // Replies that arrive after the fragment is detached or the activity is finishing are
        // ignored, because the views and activity they touch would no longer be usable.
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();

            if (requestCode == 1) {
                // category list

                try {
                    // A subcategory reply is applied only if the current entry (GAPos) still has
                    // subcategories. If the user has switched to a movie-only entry, a late reply
                    // is dropped. The outer catch covers an index or null failure here.
                    if (parentCategoriesModel == null || !parentCategoriesModel.getResult().get(GAPos).subcategory_count
                            .equalsIgnoreCase("0")) {

                        noCategoryListView.setVisibility(View.GONE);
                        noCategorySwipeRefreshLayout.setVisibility(View.GONE);
                        categoryListView.setVisibility(View.VISIBLE);
                        categorySwipeRefreshLayout.setVisibility(View.VISIBLE);

                        try {
                            // categoriesModel is replaced by the subcategory list, which later
                            // grid taps pass to the child fragment.
                            categoriesModel = objectMapper.readValue(resp, CategoriesModel.class);
                            categoryAdapter = new VodCategoryContentItemsAdapter(activity,
                                    categoriesModel);
                            categoryListView.setAdapter(categoryAdapter);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The refresh indicator stops even when parsing fails, because the parse
                        // exception is caught above.
                        categorySwipeRefreshLayout.setRefreshing(false);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (requestCode == 2) {
                // movie list
                noCategoryListView.setVisibility(View.VISIBLE);
                noCategorySwipeRefreshLayout.setVisibility(View.VISIBLE);
                categoryListView.setVisibility(View.GONE);
                categorySwipeRefreshLayout.setVisibility(View.GONE);

                try {
                    MoviesContentModel page = objectMapper.readValue(resp, MoviesContentModel.class);
                    // A page above 1 comes from scrolling and is appended. Page 1 replaces the
                    // list and sets the page total. Example: count 23 gives (23+9)/10 = 3 pages,
                    // while count 0 gives 0, so scrolling never asks for more.
                    if (currentPage > 1) {
                        // a later page goes below the rows already shown
                        moviesContentModel.addDataToList(page.getResult());
                        moviesOptionsItemsAdapter.notifyDataSetChanged();
                    } else {
                        moviesContentModel = page;
                        totalPageCount = (page.count + 9) / 10;
                        moviesOptionsItemsAdapter = new MoviesOptionsItemsAdapter(activity, moviesContentModel, MovieCategoryWiseFragment.this, "all");
                        noCategoryListView.setAdapter(moviesOptionsItemsAdapter);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Stops the movie refresh indicator whether or not parsing succeeded.
                noCategorySwipeRefreshLayout.setRefreshing(false);
            } else if (requestCode == 4) {
                //profile info update

                try {
                    if (resp != null) {
                        JSONObject json = new JSONObject(resp);
                        // Only error_code "200" is kept. The reply becomes the stored profile, and
                        // name, mobile and dob are taken from it.
                        if (json.getString("error_code").equals("200")) {
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, resp);

                            name = json.getJSONObject("result").getString("first_name");
                            mobile = json.getJSONObject("result").getString("mobile");
                            dob = json.getJSONObject("result").getString("dob");
                            // Next step after an update, for an adult dob: a blank pin opens the
                            // create dialog, a PIN just created starts playback, and otherwise the
                            // remembered movie asks for PIN confirmation. A reply without a pin
                            // key also opens the create dialog. A non-adult or empty dob stops
                            // here.
                            if (json.getJSONObject("result").has("pin")) {
                                pin = json.getJSONObject("result").getString("pin");
                                if (!dob.equalsIgnoreCase("")) {
                                    if (AppUtils.isAdult(dob)) {
                                        if (pin.trim().isEmpty()) {
                                            createNewPinDialog();
                                        } else if (isPinCreated) {
                                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                                        } else {
                                            confirmPinDialog(moviesModel);
                                        }

                                    }
                                }

                            } else {
                                createNewPinDialog();
                            }


                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Hides the progress bar after any handled response, including the code-4 profile
            // update.
            bar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onError(String error, int requestCode) {
        if (requestCode == 1) {
            categorySwipeRefreshLayout.setRefreshing(false);
        } else if (requestCode == 2) {
            noCategorySwipeRefreshLayout.setRefreshing(false);
        }

        bar.setVisibility(View.GONE);
    }

    /**
     * Reloads whichever grid is visible. The current list is emptied and its adapter notified, so
     * the grid clears while the reload runs. A movie refresh starts again at page 1.
     */
    @Override
    public void onRefresh() {
        if (categorySwipeRefreshLayout.getVisibility() == View.VISIBLE) {
            if (categoriesModel != null) {
                categoriesModel.getResult().clear();
                if (categoryAdapter != null) {
                    categoryAdapter.notifyDataSetChanged();
                }
            }
            categorySwipeRefreshLayout.setRefreshing(true);
            getDataForSelectedCategory();
        } else {
            if (moviesContentModel != null) {
                moviesContentModel.getResult().clear();
                // Never null at this point, because it is created in the same step that first sets
                // moviesContentModel.
                moviesOptionsItemsAdapter.notifyDataSetChanged();
            }
            noCategorySwipeRefreshLayout.setRefreshing(true);
            getDataForCategoryContent();
        }

    }

    /**
     * Builds dob as "year month day" with a 1-based month. Example: picking 5 March 1990 gives
     * monthOfYear 2 and the string "1990 3 5". An under-age date shows the failure dialog. Either
     * way the dob is sent without a PIN, and the code-4 response decides what happens next.
     */
    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int
            dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;
        if (AppUtils.isAdult(dob)) {

        } else {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);


    }

}
