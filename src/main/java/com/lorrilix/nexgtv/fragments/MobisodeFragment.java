/*
 * Shows a two-level browser of video content: a grid of subcategories or a paged grid of videos.
 * Requests go through ApiCall, and the results come back to onResponse or onError tagged with
 * request code 1 (categories), 2 (content pages), 3 (asset) or 4 (profile update). The shared
 * params map carries category_code and the genre, language and paging filters from one request to
 * the next. Tapping a subcategory pushes a new instance of this fragment, whose action-bar spinner
 * switches between the sibling categories. Tapping a video sets playback fields on the hosting
 * MainActivity. For adult items it first checks the date of birth and then the PIN, asking for a
 * birth date or a new PIN through the profile-update call when either is missing.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.lorrilix.nexgtv.activities.NumberValidation;
import com.lorrilix.nexgtv.adapters.CategorySwitcherSpinnerAdapter;
import com.lorrilix.nexgtv.adapters.VodCategoryContentItemsAdapter;
import com.lorrilix.nexgtv.adapters.VodOptionsItemsAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.CategoriesContentModel;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.models.VodContentModel;
import com.lorrilix.nexgtv.models.VodModel;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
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

/**
 * Acts as its own callback for API responses, swipe-to-refresh and the birth-date picker. Most
 * paths cast the host to MainActivity, so the fragment expects to live inside one.
 */
public class MobisodeFragment extends Fragment implements ApiResponseListener,
        SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {

    /**
     * Centre progress bar, shown while a request runs unless a pull-to-refresh started it; every
     * handled response or error hides it again.
     */
    ProgressBar bar;
    TextView empty_state_text;
    /**
     * Empty-state block, shown with the "nothing" text when a grid ends up with no items or the
     * first content page fails.
     */
    LinearLayout lin_empty_state;
    /**
     * The two swipe layouts wrap the two grids and are switched in pairs; onRefresh decides which
     * list to reload by which one is visible.
     */
    SwipeRefreshLayout categorySwipeRefreshLayout;
    SwipeRefreshLayout noCategorySwipeRefreshLayout;
    GridView categoryListView; //When we have some subcategories
    GridView noCategoryListView; //When no sub categories

    /**
     * Handed to VodOptionsItemsAdapter; the value "all" makes the two-argument constructor leave
     * headerTab empty.
     */
    private String type = "all";
    /**
     * Prefix for the preference keys holding the genre and language filters, so "exclusive" reads
     * "exclusivelanguage" and "exclusivegenre".
     */
    private String module = "mobisodes";
    /**
     * Shared by every category and content GET request. The category_code put here by the
     * constructor survives between calls; only the spinner's selection handler clears the map.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Page size sent as "limit", and also the divisor used when onResponse works out
     * totalPageCount.
     */
    private int limit = 10;
    /**
     * currentPage is the last page requested; totalPageCount is computed from the count in the
     * first page's response and caps the scroll loading.
     */
    private int currentPage = 1;
    private int totalPageCount = 1;
    /**
     * Set when the user creates a PIN, so the profile-update response plays the video at once
     * instead of asking to confirm the PIN just typed.
     */
    private Boolean isPinCreated = false;
    /**
     * Sent as header_tab_filter on every list request; it stays "" when the fragment is built with
     * type "all".
     */
    private String headerTab = "";
    private int childListSize = -1;
    private String title = "Mobisodes";
    private Boolean isPullToRefresh = false;
    /**
     * categoriesModel is what the subcategory grid shows and is replaced by each category
     * response. parentCategoriesModel keeps the list passed in, feeds the spinner, and is null
     * when there is none.
     */
    private CategoriesModel categoriesModel, parentCategoriesModel;
    private VodCategoryContentItemsAdapter categoryAdapter;
    private VodContentModel vodContentModel;
    private VodOptionsItemsAdapter vodAdapter;
    private Activity activity;

    private AssetResponseModel assetResponseModel;
    /**
     * The video last tapped in the content grid; the 219 branch of the asset response and the PIN
     * dialogs opened from the profile response use it.
     */
    VodModel vodModel;

    private ObjectMapper objectMapper;
    /**
     * Profile values read from the cached profile JSON and refreshed by profile-update responses;
     * dob and pin decide the adult gating.
     */
    private String name, dob, mobile, email, pin;
    private String search_name;
    /**
     * pos is the index, in the parent list, of the category this fragment was built for. GAPos
     * follows the spinner selection so that onResponse can tell whether a category reply still
     * applies.
     */
    private int pos, GAPos;
    /**
     * Lower-cased "from" argument; it picks the module and, in updateActionBarUI, the toolbar
     * colours and title.
     */
    private String from;

    /**
     * Used without a parent list; onCreateView then expects a "from" string in the arguments
     * before it makes the first load, and both sit in the same try block.
     */
    public MobisodeFragment() {

    }

    /**
     * This constructor is used when we need sub category
     */
    public MobisodeFragment(CategoriesModel categoriesModel, int pos, String from, String headerTab, String type) {

        // The parent copy is kept because categoriesModel is overwritten by the first category
        // response, while the spinner must go on listing the siblings.
        this.categoriesModel = categoriesModel;
        parentCategoriesModel = categoriesModel;

        this.pos = pos;
        GAPos = pos;

        this.from = from; //This is to set the module used in param
        this.headerTab = headerTab; //This is used to set the param
        this.type = type;

        // The chosen category's code goes into params now, so the first request from onCreateView
        // is already filtered by it.
        params.put("category_code", categoriesModel.getResult().get(pos).category_code);

    }

    /**
     * This constructor is when we don't need sub category
     */
    public MobisodeFragment(String type, String headerTab) {

        // With type "all" the header tab is ignored and header_tab_filter is sent as an empty
        // string.
        this.type = type;
        if (!this.type.equalsIgnoreCase("all"))
            this.headerTab = headerTab;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both grids; only one of them is made visible, once the first response
        // arrives.
        View view = inflater.inflate(R.layout.fragment_vod, container, false);
        activity = getActivity();
        childListSize = NexgTvApplication.getInstance().childScreensStrings.size();
        bar = view.findViewById(R.id.bar);
        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        categorySwipeRefreshLayout = view.findViewById(R.id.category_swipe_refresh_layout);
        noCategorySwipeRefreshLayout = view.findViewById(R.id.no_category_swipe_refresh_layout);
        categoryListView = view.findViewById(R.id.categoryListView);
        noCategoryListView = view.findViewById(R.id.noCategoryListView);
        categorySwipeRefreshLayout.setOnRefreshListener(this);
        noCategorySwipeRefreshLayout.setOnRefreshListener(this);
        // The model and adapter exist before any request, because content responses append into
        // vodContentModel and the adapter reads that same list.
        vodContentModel = new VodContentModel();
        vodAdapter = new VodOptionsItemsAdapter(activity, vodContentModel, this, type);
        noCategoryListView.setAdapter(vodAdapter);

        try {

            // Any "from" value other than exclusive or original maps to the mobisodes module.
            if (categoriesModel == null) {
                from = getArguments().getString("from").toLowerCase();

                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                } else if (from.equalsIgnoreCase("original")) {
                    module = "original";
                } else
                    module = "mobisodes";

            } else if (getArguments() != null) {
                from = getArguments().getString("from").toLowerCase();

                if (from.equalsIgnoreCase("exclusive")) {
                    module = "exclusive";
                } else if (from.equalsIgnoreCase("original")) {
                    module = "original";
                } else
                    module = "mobisodes";
            } else
                module = "mobisodes";
            /*Set screen title and toolbar colours*/
            updateActionBarUI();
        /*Now call the API to get the data for category. Here checking that categoriesModel is null or not
                  * If this is the normal scenario and this module is on home screen tab then the model will come as null
                  * But If this module is used as a child in VOD tab, then we will get the list of categories in which
                  * the selected category has child categories*/

            if (parentCategoriesModel == null) {
                // With no parent list the categories are requested at once. For a leaf category
                // (subcategory_count "0") nothing is requested here; the content load comes from
                // the spinner's selection handler set up in onActivityCreated.
                getDataForSelectedCategory();
            } else {

                //Here checking that whether the selected category have sub categories or not
                if (!parentCategoriesModel.getResult().get(pos).subcategory_count.equalsIgnoreCase("0"))
                    getDataForSelectedCategory();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cached profile JSON. Error codes 200 and 212 both count as a valid profile; a missing
        // key throws JSONException and leaves the fields after it null.
        String user_profile_info = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);

        if (user_profile_info != null) {
            try {
                JSONObject object = new JSONObject(user_profile_info);
                if (object.getString("error_code").equals("200") ||
                        object.getString("error_code").equals("212")) {
                    name = object.getJSONObject("result").getString("first_name");
                    mobile = object.getJSONObject("result").getString("mobile");
                    dob = object.getJSONObject("result").getString("dob");
                    email = object.getJSONObject("result").getString("email");

                    // The PIN is optional; without it an adult item leads to the create-PIN dialog
                    // instead of the confirm dialog.
                    if (object.getJSONObject("result").has("pin")) {
                        pin = object.getJSONObject("result").getString("pin");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Pushes a new instance for the tapped subcategory, passing the latest category list as
        // its parent so its spinner lists these siblings. The transaction uses add, not replace,
        // so this fragment stays underneath on back stack "vod".
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).filterIcon(false);
                    AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    Bundle bundle = new Bundle();
                    bundle.putString("from", from);

                    MobisodeFragment innerFragment = new MobisodeFragment(categoriesModel, position, from, headerTab, type); //Calling same fragment: e.g. for mobisode under vod
                    innerFragment.setArguments(bundle);

                    appCompatActivity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_frame, innerFragment)
                            .addToBackStack("vod").commitAllowingStateLoss();
                }
            }
        });

        noCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // The position indexes vodContentModel, which backs vodAdapter. The playback
                // fields on MainActivity are set before any gating, so a later
                // getVideoUrlFromChargeCode call plays this item.
                vodModel = vodContentModel.getResult().get(position);
                ((MainActivity) activity).charge_code = vodModel.code;
                ((MainActivity) activity).asset_id = vodModel._id;
                ((MainActivity) activity).isResume = false;
                ((MainActivity) activity).iv_clicked_image = v.findViewById(R.id.thumbnail);

                ((MainActivity) activity).packs = vodModel.getPacks();

                // Non-adult items play at once. Adult items need a stored dob that passes
                // AppUtils.isAdult and then a PIN; with no dob the birth-date picker is shown
                // first.
                if (vodModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob != null && !dob.equalsIgnoreCase("")) {
                        // dob is year first, like the one onDateSet stores, for example "1990 5
                        // 12". The whole date counts, so someone whose eighteenth birthday is
                        // still to come this year does not pass.
                        if (AppUtils.isAdult(dob)) {
                            checkUserPinAvailable(vodModel);
                        } else {
                            ageValidationfailedDialog();
                        }
                    } else
                        setUSerDate(vodModel);
                } else {
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }
            }
        });

        // Loads the next page when scrolling stops near the end of the grid.
        noCategoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Example: with 10 items and the last visible position at 8, 8 >= 10 - 2, so page
                // 2 is requested if totalPageCount is above 1.
                int threshold = 2;
                int count = noCategoryListView.getCount();
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (noCategoryListView.getLastVisiblePosition() >= count - threshold) {
                            // Load the next page
                            if (currentPage < totalPageCount) {
                                if (currentPage < totalPageCount) {
                                    currentPage++;
                                    getDataForCategoryContent(currentPage);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }

    /**
     * Opens the birth-date picker at today's date, with today as the latest selectable date so no
     * future birthday can be chosen; the choice arrives in onDateSet.
     */
    private void setUSerDate(VodModel vodModel) {

        Calendar now = Calendar.getInstance();
        com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog dpd = com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog.newInstance(
                MobisodeFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
        dpd.setMaxDate(now);

    }

    /**
     * A non-empty stored PIN must be confirmed; otherwise the user is asked to create one.
     */
    private void checkUserPinAvailable(VodModel vodModel) {

        if (pin != null && !pin.equalsIgnoreCase("")) {
            confirmPinDialog(vodModel);
        } else {
            createNewPinDialog();
        }
    }

    /**
     * Shown when the date of birth is under the adult age; its only button closes it.
     */
    private void ageValidationfailedDialog() {
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        TextView ok = age_failed_dialog.findViewById(R.id.tv_age_failed_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                age_failed_dialog.cancel();
            }
        });

        age_failed_dialog.show();

    }

    /**
     * Asks for a new PIN twice. When the two entries match it saves the PIN through the profile
     * update with isPinCreated set, so the response starts playback; Skip closes the dialog
     * without playing.
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView done = crete_pin_dialog.findViewById(R.id.tv_done);
        TextView skip = crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the length is checked here. Example: "1234" and "1243" pass this step and
                // then fail the equality check with the "PIN not matched" toast.
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {

                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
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

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crete_pin_dialog.cancel();
            }
        });

        crete_pin_dialog.show();

    }

    private void confirmPinDialog(final VodModel vodModel) {
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView done = confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView cancel = confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = confirm_pin_dialog.findViewById(R.id.et_confirm_pin);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (et_confirm_pin.getText().toString().length() == 4) {

                        // Compared with the PIN cached from the profile; on a match the item
                        // already stored on MainActivity by the grid click is played.
                        if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {

                            ((MainActivity) activity).getVideoUrlFromChargeCode();

                            confirm_pin_dialog.cancel();
                        } else {
                            AppUtils.showToast(activity, "Enter PIN does not matched");
                        }
                    } else {
                        AppUtils.showToast(activity, "Please enter 4 digit PIN.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm_pin_dialog.cancel();
            }
        });

        confirm_pin_dialog.show();
    }

    /**
     * POSTs only the non-null profile fields (mobile is never sent), tagged with request code 4,
     * whose response is handled in onResponse.
     */
    private void getDataForUpdateProfile(String pin) {
        bar.setVisibility(View.VISIBLE);
        // The update has a map of its own, so the shared params keep the category_code set by the
        // constructor or switcher, and the list requests never carry the profile fields.
        HashMap<String, String> params = new HashMap<>();
        if (pin != null)
            params.put("pin", pin);
        if (name != null)
            params.put("first_name", name);
        if (dob != null)
            params.put("dob", dob);
        if (email != null)
            params.put("email", email);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "examplevendor");
        // The authorization header is the OTP session id kept in shared preferences, the same as
        // on the list requests.
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, headers, this, "ProfileActivity", 4);

    }


    /**
     * This is where the categories are getting populated
     */
    public void getDataForSelectedCategory() {
        //Changing the visibility here in order to manage the progress bar when pull to refresh called
        if (!isPullToRefresh)
            bar.setVisibility(View.VISIBLE);
        // Resetting the flag here means only the one request started by a refresh skips the centre
        // bar.
        isPullToRefresh = false;
        // Every filter is rewritten on each call, so a changed genre or language preference
        // applies to the next request, while category_code is left as it is.
        params.put("header_tab_filter", headerTab);
        String pref_language = AppSharedPrefrence.getString(activity, module + "language");
        String pref_genre = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("type", "mobisode");
        params.put("genre", pref_genre);
        params.put("language", pref_language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);


        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // Request code 1: the response rebuilds the subcategory grid.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path, params, headers, this, "playlist", 1);

    }

    /**
     * Starts the content list from page 1. Callers clear vodContentModel first, so onResponse
     * treats the reply as a first page and recomputes totalPageCount.
     */
    public void getDataForCategoryContent() {
        if (!isPullToRefresh)
            bar.setVisibility(View.VISIBLE);

        isPullToRefresh = false;
        // Reset so the scroll listener pages forward from the start again.
        currentPage = 1;
        params.put("header_tab_filter", headerTab);
        String pref_language = AppSharedPrefrence.getString(activity, module + "language");
        String pref_genre = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("type", "mobisode");
        params.put("genre", pref_genre);
        params.put("language", pref_language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        params.put("page_no", "1");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headers, this, "vod", 2);

    }

    /**
     * Fetches a later page. The scroll listener has already advanced the field currentPage, and
     * the reply is appended to the items already loaded.
     */
    public void getDataForCategoryContent(int currentPage) {

        params.put("header_tab_filter", headerTab);
        String pref_language = AppSharedPrefrence.getString(activity, module + "language");
        String pref_genre = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("type", "mobisode");
        params.put("genre", pref_genre);
        params.put("language", pref_language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        // page_no comes from the parameter, which shadows the field of the same name.
        params.put("page_no", currentPage + "");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headers, this, "vod", 2);

    }

    /**
     * Re-reads the host activity and sets up the action bar: a category switcher when there is a
     * parent list, otherwise the stored title, which updateActionBarUI may have changed from
     * "Mobisodes".
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        if (search_name == null && !activity.isFinishing()) {
            /*Set the title on action bar with the changes in drop-down list if required. This variable contains the model if the selected category is the part of parent category i.e. user clicked on a parent category
             * then a drop down(Spinner) need to be added for switching the sub categories*/
            if (parentCategoriesModel != null) {
                // With an empty parent list the action bar is left unchanged.
                if (parentCategoriesModel.getResult().size() > 0) {
                    setCategorySwitcherDropDown();
                }
            } else {
                ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
                ((MainActivity) activity).setScreenTitle(title);
            }
        }
    }

    /**
     * Same action-bar logic as onActivityCreated, for callers outside the lifecycle, except that
     * without a parent list it shows the tab_vod string instead of the title field.
     */
    public void setFragmentTitle() {
        if (search_name == null && !activity.isFinishing()) {
            /*Set the title on action bar with the changes in drop-down list if required. This variable contains the model if the selected category is the part of parent category i.e. user clicked on a parent category
             * then a drop down(Spinner) need to be added for switching the sub categories*/
            if (parentCategoriesModel != null) {
                if (parentCategoriesModel.getResult().size() > 0) {
                    setCategorySwitcherDropDown();
                }
            } else {
                //Here this module is used directly in home screen

                ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
                ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_vod));
            }
        }
    }

    /**
     * Fills the action-bar spinner with the parent's categories. Each selection reloads this
     * fragment's grid for that category, either its subcategories or its videos.
     */
    private void setCategorySwitcherDropDown() {
    /*Sub categories are switched through a drop-down in the action bar*/
        try {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.VISIBLE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;

            ((MainActivity) activity).getSpinnnerInActionBar().setDropDownWidth(deviceWidth - 150);

            CategorySwitcherSpinnerAdapter dataAdapter = new CategorySwitcherSpinnerAdapter(this.activity,
                    R.layout.spinner_rows, parentCategoriesModel.getResult(), null);

            ((MainActivity) activity).getSpinnnerInActionBar().setAdapter(dataAdapter);
            ((MainActivity) activity).getSpinnnerInActionBar().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        ((MainActivity) activity).getSpinnnerInActionBar().getBackground().setColorFilter(getResources().getColor(R.color.den_theme), PorterDuff.Mode.SRC_ATOP);

                        if (((RelativeLayout) adapterView.getChildAt(0)).findViewById(R.id.tv_category_item) != null) {
                            TextView tv = ((RelativeLayout) adapterView.getChildAt(0)).findViewById(R.id.tv_category_item);

                            tv.setTextColor(getResources().getColor(R.color.den_theme));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // GAPos is updated before the request so onResponse judges the category reply
                    // against the new selection.
                    GAPos = position;
                    // Clearing drops the previous category_code and any page or limit values; the
                    // load methods put the filters back.
                    params.clear();
                    params.put("category_code", parentCategoriesModel.getResult().get(position).category_code);
                    if (parentCategoriesModel.getResult().get(position).subcategory_count.equalsIgnoreCase("0")) {

                        // Emptying the list makes the content response count as a first page and
                        // recompute totalPageCount instead of appending to the old category's
                        // videos.
                        if (vodContentModel != null)
                            vodContentModel.getResult().clear();

                        getDataForCategoryContent();

                    }
                    else
                        getDataForSelectedCategory();

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            //Select the spinner item matching the current category
            for (int i = 0; i < parentCategoriesModel.getResult().size(); i++) {

                // Selects the entry whose name matches the category at pos. When several names
                // match, the last one wins; an empty name selects nothing.
                if (parentCategoriesModel.getResult().get(pos).category_name.length() > 0 && parentCategoriesModel.getResult().get(pos).category_name.equalsIgnoreCase(parentCategoriesModel.getResult().get(i).category_name))
                    ((MainActivity) activity).getSpinnnerInActionBar().setSelection(i);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the spinner when a category list was passed in (onActivityCreated may show it again),
     * and applies the VOD colours and title for the exclusive and original sources.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            if(categoriesModel != null) { //For the 1st screen when we are coming from category list item which is present in another tab
                ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);

            }
            if (this.from != null) {
                if (this.from.equalsIgnoreCase("exclusive")) {
                    ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
                    ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
                    ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
                    // Stored so that onActivityCreated shows the same title again.
                    title = getString(R.string.exclusive);

                } else if (this.from.equalsIgnoreCase("original")) {
                    ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
                    ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
                    ((MainActivity) activity).setScreenTitle(getString(R.string.original));
                    title = getString(R.string.original);
                }
            }
        }
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {

        // Replies that arrive after the fragment is detached or the activity is finishing are
        // dropped.
        if (isAdded() && !activity.isFinishing()) {

            objectMapper = new ObjectMapper();

            /*Now set the adapter according to the data we got. We will create another model
             * which have field to check that whether it has a child items or not*/
            if (requestCode == 1) {
                // Since && binds tighter than ||, category results are shown when there is no
                // parent list or when the category at GAPos still has subcategories. A reply that
                // arrives after the user switched to a leaf category is ignored.
                if (parentCategoriesModel == null || parentCategoriesModel != null && parentCategoriesModel.getResult().size() > 0 && !parentCategoriesModel.getResult().get(GAPos).subcategory_count.equalsIgnoreCase("0")) {
                    noCategoryListView.setVisibility(View.GONE);
                    bar.setVisibility(View.GONE);
                    lin_empty_state.setVisibility(View.GONE);
                    noCategorySwipeRefreshLayout.setVisibility(View.GONE);

                    categoryListView.setVisibility(View.VISIBLE);
                    categorySwipeRefreshLayout.setVisibility(View.VISIBLE);

                    try {
                        // A parse failure keeps the previous adapter; an empty result shows the
                        // empty state over the grid.
                        categoriesModel = objectMapper.readValue(response, CategoriesModel.class);
                        categoryAdapter = new VodCategoryContentItemsAdapter(activity, categoriesModel);
                        categoryListView.setAdapter(categoryAdapter);

                        if (categoriesModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.nothing));
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    categorySwipeRefreshLayout.setRefreshing(false);
                }
            } else if (requestCode == 2) {
                // Code 2 shows the content grid and hides the subcategory grid.
                bar.setVisibility(View.GONE);
                noCategoryListView.setVisibility(View.VISIBLE);
                noCategorySwipeRefreshLayout.setVisibility(View.VISIBLE);

                categoryListView.setVisibility(View.GONE);
                categorySwipeRefreshLayout.setVisibility(View.GONE);

                try {
                    VodContentModel model = objectMapper.readValue(response, VodContentModel.class);
                    if (model.getError_code() == 200) {

                        lin_empty_state.setVisibility(View.GONE);
                        // Pages are counted only while the list is empty, that is, on a first
                        // page. A count of 25 with limit 10 gives 25 / 10 = 2, plus 1 for the
                        // remainder, so 3; a count of 10 or less gives 1.
                        if (vodContentModel.getResult().size() == 0) {
                            if (model.count <= limit) {
                                totalPageCount = 1;
                            } else {
                                totalPageCount = model.count / limit;
                                if (model.count % limit > 0) {
                                    totalPageCount++;
                                }
                            }
                        }

                    }

                    // The items are appended whatever the error code was; an empty list afterwards
                    // shows the empty state.
                    vodContentModel.addDataToList(model.getResult());
                    vodAdapter.notifyDataSetChanged();

                    if (vodContentModel.getResult().size() == 0) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }

                noCategorySwipeRefreshLayout.setRefreshing(false);
            } else if (requestCode == 3) {
                // Asset reply, keyed on error_code: 200 opens the player view, 214 opens number
                // validation, 219 opens pack selection for the tapped item, and 220 renews the
                // session. The activities are started from the host activity with request code
                // 7004, so their results go there.
                JSONObject json;
                int code;
                try {
                    json = new JSONObject(response);
                    code = json.getInt("error_code");
                    if (code == 200) {

                        assetResponseModel = objectMapper.readValue(response, AssetResponseModel.class);

                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).openDraggableView(assetResponseModel.result, assetResponseModel.assetData);
                        }

                    } else if (code == 214) {

                        Intent intent_myContry = new Intent(getActivity(), NumberValidation.class);
                        activity.startActivityForResult(intent_myContry, 7004);

                    } else if (code == 219) {
                        Intent intent = new Intent(getActivity(), SelectPackActivity.class);
                        intent.putExtra("charge_code", vodModel.code);
                        intent.putExtra("packs", vodModel.getPacks());
                        activity.startActivityForResult(intent, 7004);

                    } else if (code == 220) {
                        ((MainActivity) activity).getUserSessionID();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 4) {


                // On 200 the whole reply is cached as the new profile info, so the next
                // onCreateView reads it, and name, mobile and dob are refreshed.
                if (response != null) {
                    try {


                        JSONObject object = new JSONObject(response);
                        if (object.getString("error_code").equals("200")) {
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                            name = object.getJSONObject("result").getString("first_name");
                            mobile = object.getJSONObject("result").getString("mobile");
                            dob = object.getJSONObject("result").getString("dob");

                            if (object.getJSONObject("result").has("pin")) {
                                pin = object.getJSONObject("result").getString("pin");
                                // For an adult with a non-empty PIN, playback starts at once if
                                // the PIN was just created, otherwise the confirm dialog opens; an
                                // empty PIN opens the create dialog. An empty or under-age dob
                                // goes no further.
                                if (!dob.equalsIgnoreCase("")) {
                                    if (AppUtils.isAdult(dob)) {
                                        if (pin != null && !pin.trim().equalsIgnoreCase("")) {
                                            if (isPinCreated) {
                                                ((MainActivity) activity).getVideoUrlFromChargeCode();
                                            } else {
                                                confirmPinDialog(vodModel);
                                            }
                                        } else {
                                            createNewPinDialog();
                                        }
                                    }

                                }

                            } else {
                                // A profile reply without a pin field leads to the create-PIN
                                // dialog.
                                createNewPinDialog();
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            // The centre bar is hidden after every handled reply, whatever the request code.
            bar.setVisibility(View.GONE);
        }

    }

    /**
     * Stops the refresh spinner for a failed category request. For a failed content request the
     * empty state appears only when nothing has loaded yet, so a failed later page keeps the
     * videos already shown.
     */
    @Override
    public void onError(String error, int requestCode) {
        if (!activity.isFinishing() && isAdded()) {
            if (requestCode == 1) {
                categorySwipeRefreshLayout.setRefreshing(false);
            } else if (requestCode == 2) {
                if (vodContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                    noCategorySwipeRefreshLayout.setRefreshing(false);
                }
            }
            bar.setVisibility(View.GONE);
        }

    }

    /**
     * Reloads whichever grid is visible. Its list is emptied first because responses rebuild or
     * append to it, and an empty content list makes the reply recompute the page count.
     */
    @Override
    public void onRefresh() {
        if (search_name == null) {
            // Keeps the centre bar hidden, since the swipe layout shows its own spinner.
            isPullToRefresh = true;
            if (categorySwipeRefreshLayout.getVisibility() == View.VISIBLE) {
                if (categoriesModel != null) {
                    categoriesModel.getResult().clear();
                    if (categoryAdapter != null)
                        categoryAdapter.notifyDataSetChanged();
                }
                categorySwipeRefreshLayout.setRefreshing(true);
                getDataForSelectedCategory();
            } else {
                if (vodContentModel != null) {
                    vodContentModel.getResult().clear();
                    vodAdapter.notifyDataSetChanged();
                }
                noCategorySwipeRefreshLayout.setRefreshing(true);
                getDataForCategoryContent();
            }
        } else {
            // With a search name set, refreshing is not supported and the spinner is stopped at
            // once.
            noCategorySwipeRefreshLayout.setRefreshing(false);
        }


    }

    /**
     * The end-date values supplied by the picker are not used here.
     */
    @Override
    public void onDateSet(com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

        // monthOfYear is zero-based, as in Calendar, hence the + 1: 3 January 2001 gives "2001 1
        // 3".
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;

        if (!AppUtils.isAdult(dob)) {
            ageValidationfailedDialog();
        }

        // The date is saved even when it fails the age check; the request code 4 reply then
        // continues the gating with the stored PIN.
        getDataForUpdateProfile(null);

    }

}
