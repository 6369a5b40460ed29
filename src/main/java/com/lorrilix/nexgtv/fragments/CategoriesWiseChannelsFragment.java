/*
 * Shows one level of a live-TV category tree and navigates down it. The constructor stores the
 * category list and the chosen index in the argument Bundle. onCreateView reads them back, records
 * the screen name for analytics, requests that category's children, sets the screen title from the
 * chosen entry and wires item clicks. onResponse replaces categoriesModel with the fetched
 * children, so clicks resolve against that list: an entry whose subcategory_count is "0" opens an
 * AllChannelFragment for its code and name, and any other opens a new instance of this fragment
 * one level deeper. Each level is added over the content frame and pushed on the back stack as
 * "Category".
 */
package com.lorrilix.nexgtv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.BrowseChannelAdapter;
import com.lorrilix.nexgtv.adapters.VodCategoryContentItemsAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.CategoriesContentModel;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment takes its arguments in the constructor, which also keeps them in the arguments
 * Bundle for a fragment the system recreates through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class CategoriesWiseChannelsFragment extends Fragment implements ApiResponseListener {

    public List<String> SECTION_HEADER = new ArrayList<>();
    public HashMap<String, ArrayList<ChannelModel>> SECTION_ITEMS = new HashMap<>();
    ArrayAdapter<String> dataAdapter;
    List<String> categories = new ArrayList<>();
    private ListView mlistView;
    private Activity activity;
    private ObjectMapper objectMapper;
    private BrowseChannelAdapter adapter;
    private VodCategoryContentItemsAdapter mAdapter;
    private String title = "";
    private CategoriesModel categoriesModel;
    private CategoriesContentModel categoriesContentModel;
    /**
     * Index into categoriesModel's result list of the entry this screen shows.
     */
    private int pos;

    /**
     * onCreateView reads the model and index back from the arguments, so the Bundle, not the
     * fields set here, decides what is shown.
     */
    @SuppressLint("ValidFragment")
    public CategoriesWiseChannelsFragment(CategoriesModel categoriesModel, int position) {
        this.categoriesModel = categoriesModel;
        this.pos = position;
        Bundle args = new Bundle();
        args.putSerializable("categories", categoriesModel);
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; it then relies on the arguments set by the
     * other constructor.
     */
    public CategoriesWiseChannelsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.category_wise_channel_fragment, container, false);
        activity = getActivity();
        // Each view starts from the list the screen was opened with: the reply below replaces the
        // field with the sub-categories.
        categoriesModel = (CategoriesModel) getArguments().getSerializable("categories");
        pos = getArguments().getInt("position");
        if (categoriesModel != null) {
            // Names the screen after the chosen entry; with a null model this step is skipped.
            NexgTvApplication.getInstance().addScreenNameToExistingGAStack(categoriesModel.getResult().get(pos).category_name);
            FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());
        }
        mlistView = (ListView) v.findViewById(R.id.listView);

        // The list stays empty until onResponse attaches an adapter.
        getDataForSelectedCategory();

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (activity instanceof MainActivity) {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    // Leaf categories open their channel list, others open the next category level
                    if (categoriesModel.getResult().get(position).subcategory_count.equalsIgnoreCase("0")) {
                        appCompatActivity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new AllChannelFragment(categoriesModel.getResult().get(position).category_code, categoriesModel.getResult().get(position).category_name)).addToBackStack("Category").commitAllowingStateLoss();
                    } else {
                        // Hands the fetched list and the clicked position to the child, which
                        // takes its title and request from that entry.
                        appCompatActivity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new CategoriesWiseChannelsFragment(categoriesModel, position)).addToBackStack("Category").commitAllowingStateLoss();
                    }
                }
            }
        });

        // Uses pos against the list the screen was opened with; a null model throws here.
        title = categoriesModel.getResult().get(pos).category_name;
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(title);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reapplies the title computed in onCreateView, and does nothing while no model is set; the
     * activity must be a MainActivity.
     */
    public void setFragmentTitle() {
        if (categoriesModel != null) {
            if (!activity.isFinishing()) {
                ((MainActivity) activity).setScreenTitle(title);
            }
        }
    }

    /**
     * Requests the children of the entry at pos, with fixed type and platform values, the
     * catalogue id and that entry's category_code. The session id kept in shared preferences goes
     * in the authorization header, and the reply returns to onResponse with service code 1.
     */
    private void getDataForSelectedCategory() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "livetv");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("category_code", categoriesModel.getResult().get(pos).category_code);


        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path, params, headers, CategoriesWiseChannelsFragment.this, "playlist", 1);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the action-bar spinner when this level's view is torn down.
        if (activity instanceof AppCompatActivity){
            ((MainActivity)activity).getSpinnnerInActionBar().setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(String data, int serviceCode) {
        // Drops replies that arrive after the fragment has left or while the activity is
        // finishing.
        if (!activity.isFinishing() && isAdded()) {

            objectMapper = new ObjectMapper();
            try {
                // Replaces the model given in the constructor, so later clicks use the fetched list.
                categoriesModel = objectMapper.readValue(data, CategoriesModel.class);
                // A parse failure keeps the previous model and adapter.
                mAdapter = new VodCategoryContentItemsAdapter(activity, categoriesModel);
                mlistView.setAdapter(mAdapter);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, int serviceCode) {

    }
}
