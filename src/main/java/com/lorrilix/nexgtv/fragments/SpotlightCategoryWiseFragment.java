/*
 * Shows one spotlight category, either as a grid of its subcategories or as a paged grid of
 * content items, picked by the selected category's subcategory count. Loads go through ApiCall
 * with this fragment as listener, and replies come back to onResponse by request code: 1 for the
 * subcategory list, 2 for a content page, 4 for a profile update. The shared params map carries
 * category_code and the list keys from one request to the next, and the action bar spinner clears
 * it when the category changes. Tapping an adult item passes a date of birth check and a PIN check
 * before playback. When those dialogs save a PIN or date of birth through a profile update, the
 * code 4 reply carries the same check on.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.lorrilix.nexgtv.models.CategoriesContentModel;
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

/**
 * Three callbacks meet here: API replies, pull to refresh on either grid, and the date picked in
 * the age confirmation dialog.
 */
public class SpotlightCategoryWiseFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener {
    /**
     * Set in onCreateView and set again in onActivityCreated; most uses cast it straight to
     * MainActivity.
     */
    private Activity activity;
    /**
     * categoryListView is filled by code 1 replies and noCategoryListView by code 2 replies; each
     * reply makes its own grid visible and hides the other.
     */
    GridView categoryListView, noCategoryListView;
    SwipeRefreshLayout categorySwipeRefreshLayout,noCategorySwipeRefreshLayout;
    /**
     * One map is shared by every list request from this fragment. Each request adds its keys to what
     * is already there, so whatever is left from an earlier call goes along too.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Created anew at the start of every onResponse that passes the attached check, before any
     * parsing.
     */
    private ObjectMapper objectMapper;
    private String module="movie";
    private AssetResponseModel assetResponseModel;
    /**
     * The content item tapped last. The code 4 reply reads it to open the confirm PIN dialog for
     * that same item.
     */
    MoviesModel moviesModel;
    ProgressBar bar;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    private CategoriesModel categoriesModel;
    /**
     * Read from the saved profile JSON in onCreateView and refreshed by code 4 replies; pin is
     * what the confirm dialog compares the typed PIN against.
     */
    private String pin, name, mobile, dob,email;
    /**
     * Set to true once the user creates a PIN in the create dialog. The code 4 reply that follows
     * then starts playback instead of asking for the PIN again.
     */
    private Boolean isPinCreated = false;
    /**
     * currentPage counts content pages already asked for; totalPageCount comes from the first
     * page's count and caps the paging on scroll.
     */
    private int currentPage = 1;
    private int totalPageCount = 1;
    private MoviesContentModel moviesContentModel;
    private int childListSize =-1;
    private MoviesOptionsItemsAdapter moviesOptionsItemsAdapter;
    private VodCategoryContentItemsAdapter categoryAdapter;
    /**
     * The category list the fragment was opened with. categoriesModel starts as the same object
     * but is replaced by each code 1 reply, while this one is never reassigned, so the spinner and
     * the subcategory_count checks keep using the opening list.
     */
    private CategoriesModel parentCategoriesModel ;
    /**
     * pos is the index the fragment was opened at. GAPos follows the spinner selection, and the
     * code 1 reply checks it.
     */
    private int pos ;
    int GAPos;

    /**
     * With this constructor both models stay null, so onCreateView loads content at once with no
     * category_code, and no spinner is set up.
     */
    public SpotlightCategoryWiseFragment(){}

    /**
     * Both models start as the same object. The category_code at pos goes into params straight
     * away, so pos has to be a valid index into getResult().
     */
    public SpotlightCategoryWiseFragment(CategoriesModel categoriesModel, int pos){
        this.categoriesModel = categoriesModel;
        this.parentCategoriesModel = categoriesModel;
        this.pos = pos;
        this.GAPos = pos;
        this.params.put("category_code",parentCategoriesModel.getResult().get(pos).category_code);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_movie_category_wise, container, false);
        activity  = getActivity();
        childListSize = NexgTvApplication.getInstance().childScreensStrings.size();
        bar = (ProgressBar) view.findViewById(R.id.bar);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);
        categorySwipeRefreshLayout =  view.findViewById(R.id.category_swipe_refresh_layout);
        noCategorySwipeRefreshLayout =  view.findViewById(R.id.no_category_swipe_refresh_layout);
        categoryListView = (GridView) view.findViewById(R.id.categoryListView);
        noCategoryListView = (GridView) view.findViewById(R.id.noCategoryListView);
        // Both refresh layouts share one onRefresh, which tells them apart by which one is
        // visible.
        categorySwipeRefreshLayout.setOnRefreshListener(this);
        noCategorySwipeRefreshLayout.setOnRefreshListener(this);
        // This hides the spinner; onActivityCreated runs after this method and shows it again when
        // the parent list is not empty.
        updateActionBarUI();
        // A subcategory_count of "0" loads content into the item grid (code 2); any other value,
        // e.g. "3", loads the subcategory list (code 1). With no parent model, content is loaded.
        if(parentCategoriesModel!=null && parentCategoriesModel.getResult()!=null){
            if(parentCategoriesModel.getResult().get(pos).subcategory_count.equalsIgnoreCase("0")) getDataForCategoryContent();
            else getDataForSelectedCategory();
        }else
            getDataForCategoryContent();

        // Profile fields are taken from the saved profile only when error_code is 200 or 212. A
        // missing key makes getString throw, which is caught, leaving the fields read before it
        // set.
        String profileJson = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileJson);
                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    name = jsonObject.getJSONObject("result").getString("first_name");
                    mobile = jsonObject.getJSONObject("result").getString("mobile");
                    dob = jsonObject.getJSONObject("result").getString("dob");
                    email = jsonObject.getJSONObject("result").getString("email");
                    if (jsonObject.getJSONObject("result").has("pin"))
                        pin = jsonObject.getJSONObject("result").getString("pin");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Tapping a subcategory adds a new instance of this fragment over content_frame. It is
        // given categoriesModel, which by then holds the code 1 reply's list, and the tapped
        // position, and goes on the back stack so back returns here.
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(activity instanceof MainActivity)
                    ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction().add(R.id.content_frame,new SpotlightCategoryWiseFragment(categoriesModel,position)).addToBackStack("movie").commitAllowingStateLoss();
            }
        });

        noCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes moviesContentModel's result, which holds every page
                // appended so far.
                moviesModel = moviesContentModel.getResult().get(position);
                ((MainActivity) activity).charge_code = moviesModel.code;
                ((MainActivity) activity).packs = moviesModel.getPacks();
                ((MainActivity) activity).asset_id = moviesModel._id;
                ((MainActivity)activity).isResume =false;
                ((MainActivity)activity).currentTab = "8";
                ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                // Only items marked adult "yes" are gated. With a date of birth, an adult goes on
                // to the PIN check and anyone else gets the failure dialog; with none, the date
                // picker is shown.
                if (moviesModel.is_adult.equalsIgnoreCase("yes")) {
                    if (dob != null && !dob.equalsIgnoreCase("")) {
                        // The whole date counts, e.g. "2006-05-01" is not yet eighteen on 2024-04-30.
                        if (AppUtils.isAdult(dob)) {
                            checkUserPinAvailable(moviesModel);
                        } else {
                            //Age validation failed dialog
                            ageValidationfailedDialog();
                        }
                    } else
                        //user not entered dob in profile, call age confirmation dialog
                        setUSerDate(moviesModel);
                } else
                    ((MainActivity)activity).getVideoUrlFromChargeCode();
            }
        });

        noCategoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page once scrolling stops with the last row visible: with 10
                // rows, a last visible position of 9 meets 10 - 1, so page 2 loads if
                // totalPageCount is at least 2.
                int threshold = 1;
                int count = noCategoryListView.getCount();
                if (scrollState == SCROLL_STATE_IDLE && noCategoryListView.getLastVisiblePosition() >= count - threshold && currentPage < totalPageCount)
                    if (currentPage < totalPageCount) {
                        // Incremented before the request, so the code 2 reply sees a page above 1
                        // and appends instead of replacing.
                        currentPage++;
                        getDataForSelectedTab(currentPage);
                    }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }


    /**
     * The picker opens on today's date; the date the user picks comes back through onDateSet.
     */
    private void setUSerDate(MoviesModel moviesModel) {
        final Calendar calendar = Calendar.getInstance();
        AgeConfirmationDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .show(activity.getFragmentManager(), "Datepickerdialog");

    }

    /**
     * A null or empty stored PIN counts as none, and the create dialog opens instead of the
     * confirm dialog.
     */
    private void checkUserPinAvailable(MoviesModel moviesModel) {

        if (pin != null && !pin.equalsIgnoreCase(""))
            confirmPinDialog(moviesModel);
        else
            createNewPinDialog();

    }
    /**
     * The only action is OK, which closes the dialog.
     */
    private void ageValidationfailedDialog() {

        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);

        TextView tv_ok = age_failed_dialog.findViewById(R.id.tv_age_failed_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                age_failed_dialog.cancel();
            }
        });
        age_failed_dialog.show();
    }
    /**
     * Done needs both fields to be exactly 4 characters and equal. It then sets isPinCreated,
     * sends the PIN in a profile update and closes; the reply continues the flow. Skip closes
     * without saving anything.
     */
    private void createNewPinDialog() {

        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);

        TextView tvDone = crete_pin_dialog.findViewById(R.id.tv_done);
        TextView tvSkip = crete_pin_dialog.findViewById(R.id.tv_skip);
        EditText et_pin = crete_pin_dialog.findViewById(R.id.et_new_pin);
        EditText et_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_pin.getText().toString().length() == 4 && et_pin_confirm.getText().toString().length() == 4) {
                    if (et_pin.getText().toString().equalsIgnoreCase(et_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        getDataForUpdateProfile(et_pin.getText().toString());
                        crete_pin_dialog.cancel();
                    } else
                        AppUtils.showToast(activity, "PIN not matched");
                } else
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");

            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crete_pin_dialog.cancel();
            }
        });

        crete_pin_dialog.show();
    }

    /**
     * Opened by the shown callers only when pin is non-blank. A typed PIN that matches it starts
     * playback and closes the dialog; a wrong one leaves the dialog open with a message.
     */
    private void confirmPinDialog(final MoviesModel moviesModel) {

        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);

        TextView tvDone = confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView tvCancel = confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = confirm_pin_dialog.findViewById(R.id.et_confirm_pin);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                        confirm_pin_dialog.cancel();
                    } else
                        AppUtils.showToast(activity, "Enter PIN does not matched");
                } else
                    AppUtils.showToast(activity, "Please enter 4 digit PIN.");
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm_pin_dialog.cancel();
            }
        });

        confirm_pin_dialog.show();
    }
    /**
     * Sends a profile update as request code 4 and skips any null field; onDateSet passes a null
     * pin, so that request carries no pin key.
     */
    private void getDataForUpdateProfile(String pin) {
        bar.setVisibility(View.VISIBLE);
        // A map of its own, so category keys do not go with the profile request and the list
        // requests keep them.
        HashMap<String, String> params = new HashMap<>();
        if (pin != null)
            params.put("pin", pin);

        if (name != null)
            params.put("first_name", name);

        if (dob != null)
            params.put("dob", dob);

        if (email != null)
            params.put("email", email);

        // Headers are a fixed app key plus the saved session id as authorization, the same pair
        // the list requests send.
        HashMap<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 4);
    }
    /**
     * Requests the subcategory list as code 1; category_code is already in params, from the
     * constructor or the spinner.
     */
    public void getDataForSelectedCategory(){
        bar.setVisibility(View.VISIBLE);
        params.put("type", "spotlight");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("appinventiv","lorrilix");
        headerMap.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity,ApiConstants.API_ADDRESS.CATEGORY.path,params,headerMap,this,"playlist",1);
    }
    /**
     * Starts again from page one, so the code 2 reply replaces the grid's model instead of adding
     * to it.
     */
    public void getDataForCategoryContent() {
        bar.setVisibility(View.VISIBLE);
        currentPage = 1;
        // Genre and language filters come from shared preferences under the spotlight keys.
        String lng = AppSharedPrefrence.getString(activity,"spotlightlanguage");
        String genre = AppSharedPrefrence.getString(activity,"spotlightgenre");
        params.put("type", "spotlight");
        params.put("genre", genre);
        params.put("language", lng);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        // A limit of 10 matches the page size used to work out totalPageCount.
        params.put("limit", "10");
        params.put("page_no", "" + currentPage);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("appinventiv","lorrilix");
        headerMap.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headerMap, this, "movie", 2);

    }

    /**
     * Page requests reuse request code 2. Their reply goes through the same code 2 branch of
     * onResponse as a fresh content load, which adds a later page to the rows shown.
     */
    public void getDataForSelectedTab(int page){
        // Sends the same keys as getDataForCategoryContent but takes the page from the caller. It
        // neither shows the progress bar nor changes currentPage.
        String lng = AppSharedPrefrence.getString(activity,"spotlightlanguage");
        String genre = AppSharedPrefrence.getString(activity,"spotlightgenre");
        params.put("type", "spotlight");
        params.put("genre", genre);
        params.put("language", lng);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", "10");
        params.put("page_no", "" + page);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("appinventiv","lorrilix");
        headerMap.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity,ApiConstants.API_ADDRESS.URL.path,params,headerMap,this,"movie",2);
    }

    /**
     * Runs after onCreateView has hidden the spinner, and shows it again with the parent category
     * list.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (!activity.isFinishing()){
            if (parentCategoriesModel!=null  && parentCategoriesModel.getResult().size()>0)
                setCategorySwitcherDropDown();
        }
    }
    /**
     * Rebuilds the spinner the same way onActivityCreated does, for callers that need it set up
     * again.
     */
    public void setFragmentTitle() {
        if (!activity.isFinishing()){
            if (parentCategoriesModel!=null  && parentCategoriesModel.getResult().size()>0)
                setCategorySwitcherDropDown();
        }
    }

    /**
     * Each selection the spinner reports runs the listener, which reloads the list for that
     * category. The loop after it selects the entry whose name matches the opening category.
     */
    private void setCategorySwitcherDropDown() {
        Spinner spinnnerInActionBar = ((MainActivity)activity).getSpinnnerInActionBar();
        spinnnerInActionBar.setVisibility(View.VISIBLE);
        CategorySwitcherSpinnerAdapter adapter = new CategorySwitcherSpinnerAdapter(activity, R.layout.spinner_rows, parentCategoriesModel.getResult(),null);
        ((MainActivity)activity).getSpinnnerInActionBar().setAdapter(adapter);
        ((MainActivity)activity).getSpinnnerInActionBar().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    ((MainActivity) activity).getSpinnnerInActionBar().getBackground().setColorFilter(getResources().getColor(R.color.den_theme), PorterDuff.Mode.SRC_ATOP);
                    RelativeLayout relativeLayout =  (RelativeLayout) adapterView.getChildAt(0);
                    TextView textView = relativeLayout.findViewById(R.id.tv_category_item);
                    textView.setTextColor(getResources().getColor(R.color.den_theme));
                    // GAPos is updated before the request so the code 1 reply is checked against
                    // this selection.
                    GAPos=position;
                    // Cleared so keys from the previous category's requests, such as genre or
                    // page_no, don't go with the new one.
                    params.clear();
                    params.put("category_code",parentCategoriesModel.getResult().get(position).category_code);
                    if(parentCategoriesModel.getResult().get(position).subcategory_count.equalsIgnoreCase("0")) getDataForCategoryContent();
                    else getDataForSelectedCategory();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Names match case-insensitively and an empty name at pos matches nothing. With duplicate
        // names the last match wins: names A, B, A with pos 0 leave index 2 selected.
        for (int i = 0; i <parentCategoriesModel.getResult().size() ; i++) {
            if ((parentCategoriesModel. getResult().get(pos).category_name.length() > 0 && parentCategoriesModel.getResult().get(pos).category_name.equalsIgnoreCase(parentCategoriesModel.getResult().get(i).category_name)))
                ((MainActivity)activity).getSpinnnerInActionBar().setSelection((i));
        }
    }
    /**
     * Hides the spinner whenever a categories model was passed in; a fragment made with the no-arg
     * constructor leaves it as it is.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity && categoriesModel!=null) {
            ((MainActivity) activity).getSpinnnerInActionBar().setVisibility(View.GONE);
        }
    }
    @Override
    public void onResponse(String result, int requestCode) throws IOException {

        // Replies that come after the fragment is detached or the activity is finishing are
        // dropped, and the progress bar is left as it was.
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();
            if(requestCode == 1){
                // A code 1 reply is shown only while the current selection has subcategories (or
                // there is no parent list). A reply for a category the user has already switched
                // away from is ignored.
                if(parentCategoriesModel==null || !parentCategoriesModel.getResult().get(GAPos).subcategory_count.equalsIgnoreCase("0")) {
                    noCategoryListView.setVisibility(View.GONE);
                    noCategorySwipeRefreshLayout.setVisibility(View.GONE);
                    categoryListView.setVisibility(View.VISIBLE);
                    categorySwipeRefreshLayout.setVisibility(View.VISIBLE);
                    try {
                        // Replacing categoriesModel here is what the subcategory tap hands to the
                        // next fragment.
                        categoriesModel = objectMapper.readValue(result, CategoriesModel.class);
                        categoryAdapter = new VodCategoryContentItemsAdapter(activity,categoriesModel);
                        categoryListView.setAdapter(categoryAdapter);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    categorySwipeRefreshLayout.setRefreshing(false);
                }

            }else if(requestCode == 2){
                // A code 2 reply shows the item grid without checking the current selection.
                noCategoryListView.setVisibility(View.VISIBLE);
                noCategorySwipeRefreshLayout.setVisibility(View.VISIBLE);
                categoryListView.setVisibility(View.GONE);
                categorySwipeRefreshLayout.setVisibility(View.GONE);
                try {
                    MoviesContentModel model = objectMapper.readValue(result, MoviesContentModel.class);
                    // currentPage above 1 means the scroll listener asked for this page, so its
                    // items are appended and the adapter notified.
                    if (currentPage > 1) {
                        moviesContentModel.addDataToList(model.getResult());
                        moviesOptionsItemsAdapter.notifyDataSetChanged();
                    } else {
                        // Pages of 10, e.g. a count of 23 gives 3 pages.
                        totalPageCount = (model.count + 9) / 10;
                        // A first page replaces both the model and the adapter, so earlier pages
                        // are dropped.
                        moviesContentModel = model;
                        moviesOptionsItemsAdapter =new MoviesOptionsItemsAdapter(activity, moviesContentModel, this, "all");
                        noCategoryListView.setAdapter(moviesOptionsItemsAdapter);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                noCategorySwipeRefreshLayout.setRefreshing(false);
            }
            else if (requestCode == 4) {
                // Each reply is saved as the profile JSON, whatever its error code, and the next
                // onCreateView reads it. Fields are refreshed here only on 200, not 212.
                if (result != null) {
                    try {
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, result);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("error_code").equals("200")) {
                            name = jsonObject.getJSONObject("result").getString("first_name");
                            mobile = jsonObject.getJSONObject("result").getString("mobile");
                            dob = jsonObject.getJSONObject("result").getString("dob");
                            if (jsonObject.getJSONObject("result").has("pin")) {
                                pin = jsonObject.getJSONObject("result").getString("pin");
                                // If the reply carries a pin and an adult dob, playback starts
                                // when the PIN was just created here, or the confirm dialog opens
                                // otherwise. A reply with no pin or a blank one opens the create dialog.
                                if (!dob.equalsIgnoreCase("")) {
                                    // A date of birth that is blank or under age goes no further
                                    // here; for a picked date, onDateSet has already shown the
                                    // failure dialog.
                                    if (AppUtils.isAdult(dob)) {
                                        if (pin.trim().isEmpty())
                                            createNewPinDialog();
                                        else if (isPinCreated)
                                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                                        else
                                            confirmPinDialog(moviesModel);
                                    }
                                }
                            } else
                                createNewPinDialog();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    }
            }
                // Hidden after every handled reply, including paging replies that never showed it.
                bar.setVisibility(View.GONE);
        }
    }

    /**
     * On error, only the refresh indicator of the matching grid stops and the bar hides; nothing
     * is retried, and a code 4 failure just hides the bar.
     */
    @Override
    public void onError(String error, int requestCode) {
            if (!activity.isFinishing() && isAdded()) {
                if(requestCode == 1){
                    categorySwipeRefreshLayout.setRefreshing(false);
                }
                else if (requestCode == 2){
                    noCategorySwipeRefreshLayout.setRefreshing(false);
                }
                bar.setVisibility(View.GONE);
            }
    }

    @Override
    public void onRefresh() {
        // Refresh reloads whichever grid is visible. The old results shown are cleared, and the
        // grid told, before the request goes out.
        if (categorySwipeRefreshLayout.getVisibility() == View.VISIBLE) {
            // A null adapter means no reply for that grid has arrived yet, so there is nothing to
            // clear.
            if (categoryAdapter != null) {
                categoriesModel.getResult().clear();
                categoryAdapter.notifyDataSetChanged();
            }
            categorySwipeRefreshLayout.setRefreshing(true);
            getDataForSelectedCategory();
        } else {
            if (moviesContentModel != null) {
                moviesContentModel.getResult().clear();
                moviesOptionsItemsAdapter.notifyDataSetChanged();
            }
            noCategorySwipeRefreshLayout.setRefreshing(true);
            // This restarts at page one, so the reply replaces the model that was just cleared.
            getDataForCategoryContent();
        }

    }

    @Override
    public void onDateSet(AgeConfirmationDialog datePickerDialog, int year, int month, int day, int yearEnd, int monthEnd, int dayEnd) {
        // Stored as "year month day" with a 1-based month, e.g. 1990, 4, 7 gives "1990 5 7", the
        // form the age checks read.
        dob = year + " " + (month + 1) + " " + day;
        // A date under age still goes on to the profile update, so it is saved, but the code 4
        // reply goes no further for it.
        if (!AppUtils.isAdult(dob)) {
            ageValidationfailedDialog();
        }
        // No PIN is sent; if the saved date passes the age check, the reply opens the create or
        // confirm PIN dialog.
        getDataForUpdateProfile(null);
    }
}
