/*
 * Loads the VOD categories from the category API and shows them in a grid, with pull-to-refresh
 * and an empty-state message. onCreateView inflates the layout, binds the empty-state and refresh
 * views and sends the first request. onResponse parses the JSON with Jackson into categoriesModel
 * and builds a new grid adapter on each reply. onRefresh clears the current list and repeats the
 * same request, and both callbacks stop the refresh indicator.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.VodCategoryGridViewAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VODCategoryFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    private GridView mGridView;
    /**
     * Kept so that onResponse can look up the grid view after the request completes.
     */
    private View view;
    private Activity activity;
    private VodCategoryGridViewAdapter gridViewAdapter;
    private ObjectMapper objectMapper;
    private CategoriesModel categoriesModel;

    TextView empty_state_text;
    LinearLayout lin_empty_state;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gridview, container, false);
        activity = getActivity();

        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The request is sent only after the empty-state and refresh views are bound, because both
        // callbacks use them.
        getCategories();
        return view;
    }

    @Override
    public void onRefresh() {
        try {
            // The null checks cover a refresh that happens before the first reply has set the
            // model.
            if (categoriesModel != null && categoriesModel.getResult() != null) {
                categoriesModel.getResult().clear();
            }
            swipeRefreshLayout.setRefreshing(true);
            getCategories();
        }catch ( Exception e){
            e.printStackTrace();
        }
    }

    public void getCategories() {

        // A new map on each call, so no keys are left over from an earlier request.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("type", "vod");
        params.put("menu_through", "vod");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // Uses request code 1 and the tag "playlist"; the result arrives in onResponse or onError.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path, params, headers, this, "playlist", 1);

    }


    @Override
    public void onResponse(String response, int api) {

        // Late callbacks are ignored once the fragment is detached or the activity is finishing,
        // since views are touched below.
        if (!this.isAdded() ||  activity.isFinishing()) {
            return;
        }

        objectMapper = new ObjectMapper();

        try {

            lin_empty_state.setVisibility(View.GONE);
            categoriesModel = objectMapper.readValue(response, CategoriesModel.class);

            // Each reply gets a new adapter built on the newly parsed model, with this fragment
            // passed in, in place of updating the old one.
            gridViewAdapter = new VodCategoryGridViewAdapter(getActivity(), categoriesModel,VODCategoryFragment.this);
            mGridView = (GridView) view.findViewById(R.id.gridview);
            mGridView.setAdapter(gridViewAdapter);
            if (categoriesModel.getResult().size() == 0) {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("why dont you try looking for vod in other tabs?");
            }
        } catch (IOException e) {
            e.printStackTrace();
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText("why dont you try looking for vod in other tabs?");
        }
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onError(String message, int api) {
        // Same guard as onResponse; any error shows the empty state and stops the refresh
        // indicator.
        if (activity.isFinishing() || !this.isAdded()) {
            return;
        }
        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText("why dont you try looking for vod in other tabs?");
        swipeRefreshLayout.setRefreshing(false);
    }
}
