/*
 * Shows video-on-demand content in two grids: a grid of categories, and a paged grid of titles
 * used for leaf categories and for search. Adult titles must pass an age and PIN check before the
 * hosting MainActivity is asked to play them. Constructors preload the shared params map with a
 * category code or a search text. onCreateView picks the module from the "from" argument, styles
 * the action bar and sends the first request. onResponse then routes each reply by request code (1
 * categories, 2 titles, 3 asset, 4 profile update) into the matching grid or dialog. The age gate
 * runs from the date picker to the profile update and then to PIN creation or confirmation,
 * carrying dob, pin and isPinCreated between steps.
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

import androidx.annotation.NonNull;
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

public class VODFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener,
        AgeConfirmationDialog.OnDateSetListener {
    /**
     * Title last tapped in the title grid; the replies for request codes 3 and 4 read its code and
     * packs again after the tap.
     */
    VodModel vodModel;
    GridView categoryListView;
    GridView noCategoryListView;
    /**
     * onResponse shows only one of these two layouts at a time, and onRefresh uses whichever is
     * visible to decide what to reload.
     */
    SwipeRefreshLayout categorySwipeRefreshLayout, noCategorySwipeRefreshLayout;
    ProgressBar bar;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private Activity activity;
    private VodContentModel vodContentModel;
    private CategoriesModel categoriesModel;
    private VodOptionsItemsAdapter vodAdapter;
    /**
     * type is handed to the title adapter; module prefixes the preference keys for the filters, so
     * module "exclusive" reads "exclusivelanguage" and "exclusivegenre".
     */
    private String type = "all", module = "vod";
    private AssetResponseModel assetResponseModel;
    private VodCategoryContentItemsAdapter categoryAdapter;

    private ObjectMapper objectMapper;
    /**
     * Shared by every list request, so a key put by one request (limit, page_no, search_text,
     * menu_through) stays in later requests until the spinner listener clears the map.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * limit is the page size sent as "limit"; currentPage and totalPageCount decide whether
     * scrolling to the end asks for another page.
     */
    private int limit = 10, currentPage = 1, totalPageCount = 1;
    private String name, mobile, dob, email, pin;
    /**
     * Set once the user creates a PIN in this screen, so the profile reply starts playback
     * directly instead of asking for the new PIN again.
     */
    private Boolean isPinCreated = false;
    private String headerTab = "";
    /**
     * The category list this screen was opened from; it fills the action-bar spinner and, indexed
     * by GAPos, decides whether a category reply is shown.
     */
    private CategoriesModel parentCategoriesModel;
    private int pos, childListSize = -1;
    private String title = "VoD";
    private Boolean fromBrowseCategory = false;
    /**
     * Index of the currently selected entry in parentCategoriesModel; it starts at pos and follows
     * the spinner selection.
     */
    int GAPos;
    private String from;
    /**
     * One-shot flag that keeps the centre progress bar hidden for a pull-to-refresh load; each
     * first-page load method resets it to false.
     */
    private Boolean isPullToRefresh = false;
    private String search_name;

    /**
     * Keeps the defaults: type "all", module "vod", no category. onCreateView then takes the
     * module from the "from" argument.
     */
    public VODFragment() {
    }

    /**
     * headerTab is kept only when type is not "all"; for "all" it stays empty, so
     * header_tab_filter is sent as an empty value.
     */
    public VODFragment(String type, String headerTab) {
        this.type = type;
        if (!this.type.equalsIgnoreCase("all"))
            this.headerTab = headerTab;
    }

    /**
     * Opens the entry at pos of categoriesModel. Both model fields start as the same list;
     * categoriesModel is later replaced by the category reply. For pos 2, category_code is that of
     * the third entry, and menu_through "vod" is preset.
     */
    public VODFragment(CategoriesModel categoriesModel, int pos, String from, String headerTab, String type, Boolean fromBrowseCategory) {
        this.categoriesModel = categoriesModel;
        this.parentCategoriesModel = categoriesModel;
        this.pos = pos;
        this.GAPos = pos;
        this.from = from;
        this.headerTab = headerTab;
        this.type = type;
        this.fromBrowseCategory = fromBrowseCategory;
        params.put("category_code", categoriesModel.getResult().get(pos).category_code);
        params.put("menu_through", "vod");
    }


    /**
     * Same as the six-argument form but without presetting menu_through; the what argument is not
     * stored. The category grid click uses this form. GAPos is copied after pos is set, so it
     * equals inPos.
     */
    public VODFragment(CategoriesModel categoriesModel, int inPos, String from, String headerTab, String type, String what, Boolean fromBrowseCategory) {
        this.categoriesModel = categoriesModel;
        this.parentCategoriesModel = categoriesModel;
        this.pos = inPos;
        this.GAPos = pos;
        this.from = from;
        this.headerTab = headerTab;
        this.fromBrowseCategory = fromBrowseCategory;
        this.type = type;
        params.put("category_code", categoriesModel.getResult().get(pos).category_code);
    }

    /**
     * Search mode: a non-null search_name sends onCreateView, onActivityCreated, setFragmentTitle
     * and onRefresh down their search branches.
     */
    public VODFragment(String name) {
        this.search_name = name;
        params.put("search_text", this.search_name);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vod, container, false);
        activity = getActivity();
        NexgTvApplication.getInstance();
        // Copied from the application's static child-screen list when the view is built.
        childListSize = NexgTvApplication.childScreensStrings.size();
        bar = view.findViewById(R.id.bar);
        empty_state_text = view.findViewById(R.id.empty_text);
        lin_empty_state = view.findViewById(R.id.empty_state);
        categorySwipeRefreshLayout = view.findViewById(R.id.category_swipe_refresh_layout);
        noCategorySwipeRefreshLayout = view.findViewById(R.id.no_category_swipe_refresh_layout);
        categoryListView = view.findViewById(R.id.categoryListView);
        noCategoryListView = view.findViewById(R.id.noCategoryListView);
        categorySwipeRefreshLayout.setOnRefreshListener(this);
        noCategorySwipeRefreshLayout.setOnRefreshListener(this);

        // The empty model is attached before any request, so each title reply is appended into the
        // same list the adapter already holds.
        vodContentModel = new VodContentModel();
        vodAdapter = new VodOptionsItemsAdapter(activity, vodContentModel, this, type);
        noCategoryListView.setAdapter(vodAdapter);

        // Search skips choosing the module and styling the action bar and goes straight to the
        // title request.
        if (search_name != null) {
            getDataForSearch();
        } else {
            // Any exception here, such as a missing "from" argument, abandons the initial load.
            // The profile read and the listener setup below still run.
            try {
                // The module is "exclusive" or "original" when "from" matches that word and "vod"
                // otherwise; only the branch with a category model checks for missing arguments.
                if (categoriesModel == null) {
                    from = getArguments().getString("from").toLowerCase();
                    if (from.equalsIgnoreCase("exclusive")) {
                        module = "exclusive";
                    } else if (from.equalsIgnoreCase("original")) {
                        module = "original";
                    } else {
                        module = "vod";
                    }
                } else {
                    if (getArguments() != null) {
                        from = getArguments().getString("from").toLowerCase();
                        if (from.equalsIgnoreCase("exclusive")) {
                            module = "exclusive";
                        } else if (from.equalsIgnoreCase("original")) {
                            module = "original";
                        } else {
                            module = "vod";
                        }
                    } else {
                        module = "vod";
                    }
                }
                updateActionBarUI();
                // With no parent list the categories are loaded. With a parent list they are
                // loaded only when the chosen entry's subcategory_count is not "0"; for a leaf
                // entry nothing is requested here.
                if (parentCategoriesModel == null) {
                    getDataForSelectedCategory();
                } else {
                    CategoriesContentModel categoriesContentModel = parentCategoriesModel.getResult().get(pos);
                    if (!categoriesContentModel.subcategory_count.equalsIgnoreCase("0")) {
                        getDataForSelectedCategory();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The profile is the JSON stored by an earlier profile reply. Its fields are read only
        // when error_code is "200" or "212", and pin only when present, so pin can stay null.
        String userProfileInfo = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (userProfileInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(userProfileInfo);
                if (jsonObject.getString("error_code").equals("200") ||
                        jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
                    if (jsonObject.getJSONObject("result").has("pin")) {
                        pin = jsonObject.getJSONObject("result").getString("pin");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A category tap pushes a child VODFragment for that entry on top of this one under the
        // back-stack name "vod". The "from" value is passed as an argument so the child uses the
        // same module. Only a MainActivity host reacts.
        categoryListView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).filterIcon(false);
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                Bundle bundle = new Bundle();
                bundle.putString("from", from);
                VODFragment vodFragment = new VODFragment(categoriesModel, position, from, headerTab, type, "", fromBrowseCategory);
                vodFragment.setArguments(bundle);
                appCompatActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, vodFragment)
                        .addToBackStack("vod")
                        .commitAllowingStateLoss();
            }
        });

        // A title tap copies the title's charge code, id, packs and thumbnail view onto
        // MainActivity, and marks the tab as "5" and not resuming, before any playback call is
        // made.
        noCategoryListView.setOnItemClickListener((parent, itemView, position, id) -> {
            vodModel = vodContentModel.getResult().get(position);
            ((MainActivity) activity).charge_code = vodModel.code;
            ((MainActivity) activity).asset_id = vodModel._id;
            ((MainActivity) activity).isResume = false;
            ((MainActivity) activity).currentTab = "5";
            ((MainActivity) activity).iv_clicked_image = itemView.findViewById(R.id.thumbnail);
            ((MainActivity) activity).packs = vodModel.getPacks();
            // Adult titles with a known dob go to the PIN step or to the refusal dialog. With no
            // dob the date picker opens first. Titles that are not adult play at once.
            if (vodModel.is_adult.equalsIgnoreCase("yes")) {
                if (dob != null && !dob.equalsIgnoreCase("")) {
                    // dob starts with the year, then month and day. The whole date counts, so
                    // someone whose eighteenth birthday is still to come this year does not pass.
                    if (AppUtils.isAdult(dob)) {
                        checkUserPinAvailable(vodModel);
                    } else {
                        ageValidationfailedDialog();
                    }
                } else {
                    setUSerDate(vodModel);
                }
            } else {
                ((MainActivity) activity).getVideoUrlFromChargeCode();
            }
        });

        // Paging: when scrolling stops with the last visible position within two of the end, the
        // next page is requested. With 10 rows loaded, last visible index 8 ≥ 10 − 2 triggers page
        // 2, provided totalPageCount is above 1.
        noCategoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int items = noCategoryListView.getCount();
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (noCategoryListView.getLastVisiblePosition() >= items - 2) {
                            if (currentPage < totalPageCount) {
                                if ((currentPage < totalPageCount)) {
                                    // currentPage moves forward before the request, and the page
                                    // overload appends to the list without showing the centre
                                    // progress bar.
                                    currentPage++;
                                    getDataForCategoryContent(currentPage);
                                }
                            }
                        }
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
     * Opens the picker at today's date and caps it at today, so no future birth date can be
     * chosen; the picked date arrives in onDateSet.
     */
    private void setUSerDate(VodModel vodModel) {
        Calendar now = Calendar.getInstance();

        // Initialize date picker dialog and set max date
        AgeConfirmationDialog datePickerDialog = AgeConfirmationDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");
        datePickerDialog.setMaxDate(now);
    }

    /**
     * A missing or empty stored pin leads to creating one; otherwise the user must enter the
     * stored pin.
     */
    private void checkUserPinAvailable(VodModel vodModel) {
        if (pin == null || pin.equalsIgnoreCase("")) {
            createNewPinDialog();
        } else {
            confirmPinDialog(vodModel);
        }
    }

    /**
     * Only informs the user; nothing is played, and closing the dialog ends the attempt.
     */
    private void ageValidationfailedDialog() {
        Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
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
     * Done accepts only two entries of exactly four characters that match. It then saves the PIN
     * through a profile update and closes. The profile reply (code 4) continues to playback
     * because isPinCreated is set. Skip closes without playing.
     */
    private void createNewPinDialog() {
        Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView done = crete_pin_dialog.findViewById(R.id.tv_done);
        TextView skip = crete_pin_dialog.findViewById(R.id.tv_skip);
        EditText et_new_pin = crete_pin_dialog.findViewById(R.id.et_new_pin);
        EditText et_new_pin_confirm = crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Done compares the entry with the stored pin. A match starts playback and closes the dialog;
     * a mismatch keeps it open with a toast. Cancel closes without playing.
     */
    private void confirmPinDialog(VodModel vodModel) {
        Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView done = confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView cancel = confirm_pin_dialog.findViewById(R.id.tv_cancel);
        EditText et_confirm_pin = confirm_pin_dialog.findViewById(R.id.et_confirm_pin);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm_pin_dialog.cancel();
            }
        });
        confirm_pin_dialog.show();
    }


    /**
     * Sends request code 4 on the update-profile path. Only non-null fields go into the map, so
     * the call from onDateSet (pin null) sends name, dob and email. The reply continues the age
     * gate in onResponse.
     */
    private void getDataForUpdateProfile(String pin) {
        bar.setVisibility(View.VISIBLE);
        // The update has a map of its own, so the shared params keep the category and the list
        // requests never carry the profile fields.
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

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "example-client");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity,
                ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, headers,
                this, "ProfileActivity", 4);
    }


    /**
     * Sends request code 1 on the category path. Language and genre are read from preferences
     * under the module prefix. Because params is shared, a category code or page keys set earlier
     * are still sent.
     */
    public void getDataForSelectedCategory() {
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;
        params.put("header_tab_filter", headerTab);
        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");
        if (fromBrowseCategory) {
            params.put("menu_through", "vod");
        }
        params.put("type", "vod");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "example-client");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path,
                params, headers, this, "playlist", 1);
    }


    /**
     * Loads the first page of titles as request code 2 and resets currentPage to 1. Callers clear
     * the title list first, because onResponse recomputes totalPageCount only while the list is
     * empty.
     */
    public void getDataForCategoryContent() {
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;
        currentPage = 1;
        params.put("header_tab_filter", headerTab);
        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("type", "vod");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "" + limit);
        params.put("page_no", "" + currentPage);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "example-client");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headers, this, "vod", 2);
    }

    /**
     * Loads a later page for the scroll listener. It shows no progress bar and leaves
     * isPullToRefresh and currentPage alone; the reply is appended to the rows already shown.
     */
    public void getDataForCategoryContent(int page) {
        params.put("header_tab_filter", headerTab);
        String language = AppSharedPrefrence.getString(activity, module + "language");
        String genre = AppSharedPrefrence.getString(activity, module + "genre");
        params.put("type", "vod");
        params.put("genre", genre);
        params.put("language", language);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "" + limit);
        params.put("page_no", "" + page);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "example-client");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headers, this, "vod", 2);
    }

    /**
     * Clearing the list first makes the reply recompute the page count. Limit and page_no are sent
     * only if an earlier call left them in params.
     */
    public void getDataForSearch() {
        bar.setVisibility(View.VISIBLE);
        if (vodContentModel != null) {
            vodContentModel.getResult().clear();
        }
        params.put("type", "vod");
        params.put("search_text", search_name);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "example-client");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path,
                params, headers, this, "vod", 2);
    }

    /**
     * Outside search, a non-empty parent list brings up the category spinner. Otherwise the
     * spinner is hidden and the title chosen in updateActionBarUI is shown.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (search_name == null) {
            if (!activity.isFinishing()) {
                if (parentCategoriesModel != null) {
                    if (parentCategoriesModel.getResult().size() > 0) {
                        setCategorySwitcherDropDown();
                    }
                } else {
                    ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
                    ((MainActivity) activity).setScreenTitle(title);
                }
            }
        }
    }

    /**
     * Does the same as onActivityCreated, except that the no-parent case always shows the tab_vod
     * string rather than the title field.
     */
    public void setFragmentTitle() {
        if (search_name == null) {
            if (!activity.isFinishing()) {
                if (parentCategoriesModel != null) {
                    if (parentCategoriesModel.getResult().size() > 0) {
                        setCategorySwitcherDropDown();
                    }
                } else {
                    ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
                    ((MainActivity) activity).setScreenTitle(getResources().getString(R.string.tab_vod));
                }
            }
        }
    }

    /**
     * The drop-down is the screen width minus 150 pixels, so a 1080-pixel-wide screen gives 930.
     */
    private void setCategorySwitcherDropDown() {
        ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        ((MainActivity) activity).getSpinnnerInActionBar().setDropDownWidth(width - 150);
        CategorySwitcherSpinnerAdapter categorySwitcherSpinnerAdapter
                = new CategorySwitcherSpinnerAdapter(activity, R.layout.spinner_rows,
                parentCategoriesModel.getResult(), null);
        ((MainActivity) activity).getSpinnnerInActionBar().setAdapter(categorySwitcherSpinnerAdapter);
        ((MainActivity) activity).getSpinnnerInActionBar().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // After tinting the spinner, the selection replaces params with just the new category
            // code; the load methods then add the filters again. GAPos is set first so the
            // category reply is checked against the newly chosen entry.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((MainActivity) activity).getSpinnnerInActionBar().getBackground().setColorFilter(getResources().getColor(R.color.den_theme), PorterDuff.Mode.SRC_ATOP);
                ((TextView) ((RelativeLayout) adapterView.getChildAt(0))
                        .findViewById(R.id.tv_category_item)).setTextColor(getResources().getColor(R.color.den_theme));
                GAPos = position;
                params.clear();
                params.put("category_code", parentCategoriesModel.getResult().get(position).category_code);
                // A leaf entry ("0" subcategories) clears the titles and loads page 1; any other
                // entry reloads the category grid.
                if (parentCategoriesModel.getResult().get(position).subcategory_count.equalsIgnoreCase("0")) {
                    if (vodContentModel != null) {
                        vodContentModel.getResult().clear();
                    }
                    getDataForCategoryContent();
                } else {
                    getDataForSelectedCategory();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Selects every row whose name matches the entry at pos, ignoring case, so with duplicate
        // names the last match stays selected. An empty name selects nothing.
        int i = 0;
        while (i < parentCategoriesModel.getResult().size()) {
            if (parentCategoriesModel.getResult().get(pos).category_name.length() > 0
                    && parentCategoriesModel.getResult().get(pos).category_name.equalsIgnoreCase(parentCategoriesModel.getResult().get(i).category_name)) {
                ((MainActivity) activity).getSpinnnerInActionBar().setSelection(i);
            }
            i++;
        }
    }

    /**
     * Update the action bar UI
     */
    private void updateActionBarUI() {
        // "exclusive" and "original" get the home colours and hide the bottom tab. Any other
        // value, or a null "from", gets the vod colours and shows the bottom tab. The title field
        // keeps the chosen title for onActivityCreated.
        if (activity instanceof AppCompatActivity) {
            if (categoriesModel != null) {
                ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
            }
            if (from != null) {
                if (from.equalsIgnoreCase("exclusive")) {
                    ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                    ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                    ((MainActivity) activity).hideBottomTab();
                    ((MainActivity) activity).setScreenTitle(getString(R.string.exclusive));
                    title = getString(R.string.exclusive);
                } else if (from.equalsIgnoreCase("original")) {
                    ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_home_dark);
                    ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_home));
                    ((MainActivity) activity).hideBottomTab();
                    ((MainActivity) activity).setScreenTitle(getString(R.string.original));
                    title = getString(R.string.original);
                } else {
                    ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
                    ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
                    ((MainActivity) activity).showBottomTab();
                    ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
                    title = getString(R.string.tab_vod);
                }
            } else {
                ((MainActivity) activity).drawerLayout.setStatusBarBackground(R.color.tab_vod_dark);
                ((MainActivity) activity).toolbar.setBackgroundColor(getResources().getColor(R.color.tab_vod));
                ((MainActivity) activity).showBottomTab();
                ((MainActivity) activity).setScreenTitle(getString(R.string.tab_vod));
                title = getString(R.string.tab_vod);
            }
        }
    }

    /**
     * Replies that arrive after the fragment is detached or while the activity is finishing are
     * dropped. A new ObjectMapper is built for each reply.
     */
    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        if (isAdded()) {
            if (!activity.isFinishing()) {
                objectMapper = new ObjectMapper();
                if (requestCode == 1) {//for categories
                    try {
                        // The category reply is shown only when there is no parent list or the
                        // selected entry has subcategories. A reply for a leaf entry is skipped
                        // and does not switch the grids.
                        if (parentCategoriesModel == null || !parentCategoriesModel.getResult().get(GAPos).subcategory_count.equalsIgnoreCase("0")) {
                            noCategoryListView.setVisibility(View.GONE);
                            bar.setVisibility(View.GONE);
                            lin_empty_state.setVisibility(View.GONE);
                            noCategorySwipeRefreshLayout.setVisibility(View.GONE);
                            categoryListView.setVisibility(View.VISIBLE);
                            categorySwipeRefreshLayout.setVisibility(View.VISIBLE);
                            categoriesModel = objectMapper.readValue(response, CategoriesModel.class);
                            categoryAdapter = new VodCategoryContentItemsAdapter(activity, categoriesModel);
                            categoryListView.setAdapter(categoryAdapter);
                            if (categoriesModel.getResult().size() == 0) {
                                lin_empty_state.setVisibility(View.VISIBLE);
                                empty_state_text.setText(getResources().getString(R.string.nothing));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The refresh indicator is stopped even when parsing fails.
                    categorySwipeRefreshLayout.setRefreshing(false);
                } else if (requestCode == 2) {//for content
                    // A title reply always switches to the title grid, even when its parsing
                    // fails.
                    bar.setVisibility(View.GONE);
                    noCategoryListView.setVisibility(View.VISIBLE);
                    noCategorySwipeRefreshLayout.setVisibility(View.VISIBLE);
                    categoryListView.setVisibility(View.GONE);
                    categorySwipeRefreshLayout.setVisibility(View.GONE);
                    try {
                        VodContentModel model = objectMapper.readValue(response, VodContentModel.class);
                        if (model.getError_code() == 200) {
                            lin_empty_state.setVisibility(View.GONE);
                            // The page count is worked out only for the first page, when the list
                            // is still empty. Count 25 with limit 10 gives 25 / 10 = 2 plus 1 for
                            // the remainder 5, so 3 pages. Count 10 gives 1 page.
                            if (vodContentModel.getResult().size() == 0) {
                                if (model.count <= limit) {
                                    totalPageCount = 1;
                                } else {
                                    totalPageCount = model.count / limit;
                                    if (model.count % limit > 0) {
                                        totalPageCount = totalPageCount + 1;
                                    }
                                }
                            }
                        }
                        // The parsed rows are appended whatever the error code. If the list is
                        // still empty afterwards, the empty state is shown.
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
                } else if (requestCode == 3) {//for Asset
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errorCode = jsonObject.getInt("error_code");

                        if (errorCode == 200) {
                            assetResponseModel = objectMapper.readValue(response, AssetResponseModel.class);
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).openDraggableView(assetResponseModel.result, assetResponseModel.assetData);
                            }
                        } else {
                            if (errorCode == 214) {
                                Intent intent = new Intent(getActivity(), NumberValidation.class);
                                activity.startActivityForResult(intent, 7004);
                            } else if (errorCode == 219) {
                                Intent intent = new Intent(getActivity(), SelectPackActivity.class);
                                intent.putExtra("charge_code", vodModel.code);
                                intent.putExtra("packs", vodModel.getPacks());
                                activity.startActivityForResult(intent, 7004);
                            } else if (errorCode == 220) {
                                ((MainActivity) activity).getUserSessionID();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 4) {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("error_code").equals("200")) {
                                // A successful reply is stored as the profile, so onCreateView
                                // reads it next time; an error keeps the stored one.
                                AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                                name = jsonObject.getJSONObject("result").getString("first_name");
                                mobile = jsonObject.getJSONObject("result").getString("mobile");
                                dob = jsonObject.getJSONObject("result").getString("dob");
                                if (jsonObject.getJSONObject("result").has("pin")) {
                                    pin = jsonObject.getJSONObject("result").getString("pin");

                                    if (dob != null && !dob.equalsIgnoreCase("")) {
                                        if (AppUtils.isAdult(dob)) {
                                            if (pin == null || pin.trim().equalsIgnoreCase("")) {
                                                createNewPinDialog();
                                            } else {
                                                if (isPinCreated) {
                                                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                                                } else {
                                                    confirmPinDialog(vodModel);
                                                }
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
                // Hidden after each reply that reaches this point, whatever its request code.
                bar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A failed category load only stops the refresh indicator. A failed title load shows the empty
     * state only when no rows are loaded, so a failed later page keeps the rows already on screen.
     */
    @Override
    public void onError(String response, int requestCode) {
        if (!activity.isFinishing()) {
            if (isAdded()) {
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
    }

    /**
     * In search mode a pull only stops the indicator. Otherwise the visible layout chooses the
     * reload: the category grid is emptied and requested again, or the titles are emptied and page
     * 1 is requested.
     */
    @Override
    public void onRefresh() {
        if (search_name == null) {
            isPullToRefresh = true;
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
                if (vodContentModel != null) {
                    vodContentModel.getResult().clear();
                    vodAdapter.notifyDataSetChanged();
                }
                noCategorySwipeRefreshLayout.setRefreshing(true);
                getDataForCategoryContent();
            }
        } else {
            noCategorySwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // Stored as "year month day" with a 1-based month, because the picker's month starts at 0.
        // The year comes first, which is the layout the age checks read.
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;

        // Picking 2000, picker month 0 and day 15 gives "2000 1 15". An underage date shows the
        // refusal dialog, yet the profile update below is still sent with that dob; its reply
        // continues to a PIN step only for an adult dob.
        if (!AppUtils.isAdult(dob)) {
            ageValidationfailedDialog();
        }

        getDataForUpdateProfile(null);
    }
}
