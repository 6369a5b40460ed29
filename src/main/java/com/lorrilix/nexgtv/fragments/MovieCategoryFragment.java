/*
 * Shows movie categories in a grid. onCreateView inflates the layout, wires pull-to-refresh and
 * sends the category request; onResponse parses the reply with Jackson into CategoriesModel,
 * builds a new adapter for each reply and shows an empty-state message when the result is empty or
 * cannot be parsed.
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
import com.lorrilix.nexgtv.adapters.MovieCategoryGridViewAdapter;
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

public class MovieCategoryFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    private ObjectMapper objectMapper;
    private CategoriesModel categoriesModel;
    TextView empty_state_text;
    LinearLayout lin_empty_state;
    SwipeRefreshLayout swipeRefreshLayout;
    private GridView mGridView;
    private Activity activity;
    private MovieCategoryGridViewAdapter gridViewAdapter;
    /**
     * Kept so onResponse can find the grid after the request completes.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gridview, container, false);
        activity = getActivity();

        empty_state_text =  view.findViewById(R.id.empty_text);
        lin_empty_state =  view.findViewById(R.id.empty_state);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The request starts before the view is returned; its reply arrives later through
        // onResponse.
        getCategories();
        return view;
    }


    /**
     * Requests categories of type "movie" for the mobile platform and the current catalogue,
     * tagged with request code 1.
     */
    public void getCategories(){

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "movie");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "acmemedia");
        headers.put("authorization", AppSharedPrefrence.getString(activity,
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path,
                params, headers, this, "playlist", 1);
    }


    @Override
    public void onResponse(String response, int requestCode) {
        // Parsing and adapter setup are skipped once the fragment is detached or its activity is
        // finishing, but the spinner is still stopped below.
        if (isAdded() && !activity.isFinishing()) {

            objectMapper=new ObjectMapper();
            try {
                lin_empty_state.setVisibility(View.GONE);
                categoriesModel =objectMapper.readValue(response, CategoriesModel.class);

                // A new adapter is built for every reply, so a refresh fully replaces the grid
                // contents.
                gridViewAdapter=new MovieCategoryGridViewAdapter(getActivity(),categoriesModel, this);
                mGridView = (GridView) view.findViewById(R.id.gridview);
                mGridView.setAdapter(gridViewAdapter);

                if (categoriesModel.getResult().size() == 0){
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("why dont you try looking for movies in other tabs?");
                }

            } catch (IOException e) {
                e.printStackTrace();
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("why dont you try looking for movies in other tabs?");
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Any failure stops the spinner and shows the empty-state message, whatever the request code.
     */
    @Override
    public void onError(String error, int requestCode) {
        swipeRefreshLayout.setRefreshing(false);
        lin_empty_state.setVisibility(View.VISIBLE);
        empty_state_text.setText("why dont you try looking for movies in other tabs?");
    }

    @Override
    public void onRefresh() {
        // Old results are cleared before the reload; the grid keeps its adapter until the new
        // reply replaces it.
        if (categoriesModel != null)
            categoriesModel.getResult().clear();
        swipeRefreshLayout.setRefreshing(true);
        getCategories();
    }
}
