/*
 * Loads the spotlight categories into a grid with pull-to-refresh. onCreateView hooks up the
 * refresh listener and requests the data at once. onResponse parses the reply into
 * CategoriesModel, builds a new adapter each time and shows an empty-state message when the list
 * is empty or cannot be read. onError shows the same message, and onRefresh clears the current
 * list before requesting again.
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
import com.lorrilix.nexgtv.adapters.SpotlightCategoryGridViewAdapter;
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

public class SpotlightCategoryFragment extends Fragment implements ApiResponseListener,
        SwipeRefreshLayout.OnRefreshListener {


    private GridView mGridView;
    private SpotlightCategoryGridViewAdapter gridViewAdapter;
    private Activity activity;
    private CategoriesModel categoriesModel;
    private ObjectMapper objectMapper;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout lin_empty_state;
    TextView empty_state_text;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.fragment_gridview, container, false);
        activity = getActivity();

        /*For empty view*/
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);

        getCategories();

        return view;
    }

    /**
     * GET on the category path with the spotlight type, the mobile platform value and the
     * catalogue id from AppConstants.catID, authorized with the stored OTP session id; the request
     * code 1 is not checked in onResponse.
     */
    public void getCategories() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("type", "spotlight");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity,
                ApiConstants.API_ADDRESS.CATEGORY.path, params, headers, this, "playlist", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The empty state is hidden first and shown again only if the parsed list is empty or
        // parsing throws.
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();
            try {
                lin_empty_state.setVisibility(View.GONE);
                categoriesModel = objectMapper.readValue(response, CategoriesModel.class);
                // A new adapter and model replace the old ones on each reply, so a refresh never
                // adds to the previous list.
                gridViewAdapter = new SpotlightCategoryGridViewAdapter(getActivity(), categoriesModel, this);
                mGridView = (GridView) view.findViewById(R.id.gridview);
                mGridView.setAdapter(gridViewAdapter);

                if (categoriesModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("why dont you try looking for spotlight in other tabs?");
                }

            } catch (IOException e) {
                e.printStackTrace();
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("why dont you try looking for spotlight in other tabs?");
            }
        }
        // Runs outside the attach check, so the spinner stops even when the reply arrives after
        // the fragment has left.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(String response, int requestCode) {
        if (!activity.isFinishing() && isAdded()) {
            swipeRefreshLayout.setRefreshing(false);
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText("why dont you try looking for spotlight in other tabs?");
        }
    }

    @Override
    public void onRefresh() {
        // categoriesModel is null until the first reply parses, so a refresh before that skips the
        // clear and only requests again.
        if (categoriesModel != null) {
            // Clearing the old result right away empties the list the current adapter is showing,
            // before the new reply arrives, so the grid is told.
            categoriesModel.getResult().clear();
            gridViewAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(true);
        getCategories();
    }
}
