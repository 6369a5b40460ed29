/*
 * Shows the top-level live-TV categories in a grid with pull-to-refresh. onCreateView finds the
 * views and calls getCategories, which shows the progress bar and sends an authorized GET.
 * onResponse parses the reply into categoriesModel and binds a new grid adapter, showing the
 * empty-state text when the list is empty or cannot be parsed; onError shows the same text.
 * onRefresh empties the current list and repeats the request. Each callback hides the progress bar
 * and stops the refresh spinner, though onError does so only while the fragment is attached.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.GridViewAdapter;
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

public class CategoryFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    private GridViewAdapter gridViewAdapter;
    private GridView mGridView;
    private ProgressBar bar;
    TextView empty_state_text;
    private Activity activity;
    private ObjectMapper objectMapper;
    private CategoriesModel categoriesModel;
    private View view;
    LinearLayout lin_empty_state;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gridview, container, false);

        activity = getActivity();

        bar = (ProgressBar) view.findViewById(R.id.bar);
        // Tints the spinner by multiplying its drawable with a light gray.
        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DDDCE2"), android.graphics.PorterDuff.Mode.MULTIPLY);
        empty_state_text = (TextView) view.findViewById(R.id.empty_text);

        lin_empty_state = (LinearLayout) view.findViewById(R.id.empty_state);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs on every view creation, so returning to this screen reloads the grid.
        getCategories();

        return view;
    }

    public void getCategories() {
        bar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "livetv");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");

        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // Uses the same endpoint and tag as the sub-category screen but sends no category_code
        // parameter.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.CATEGORY.path, params, headers, CategoryFragment.this, "playlist", 1);
    }

    @Override
    public void onResponse(String data, int serviceCode) {
        if (isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();
            try {
                // Hidden before parsing, so a good reply clears a message left by an earlier
                // failure.
                lin_empty_state.setVisibility(View.GONE);
                categoriesModel = objectMapper.readValue(data, CategoriesModel.class);
                // Passes this fragment to the adapter along with the parsed model.
                gridViewAdapter = new GridViewAdapter(getActivity(), categoriesModel, this);
                mGridView = (GridView) view.findViewById(R.id.gridview);
                mGridView.setAdapter(gridViewAdapter);

                // An empty list still gets a bound adapter; only the message is added.
                if (categoriesModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText("No record found.");
                }
            } catch (IOException e) {
                e.printStackTrace();

                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText("No record found.");
            }
        }
        // Runs even when a late reply is dropped, so both spinners stop in every case.
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onError(String error, int serviceCode) {
        if (!activity.isFinishing() && isAdded()) {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText("No record found.");

            bar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onRefresh() {

        // Empties the list that the bound adapter was built from before the reload starts.
        if (categoriesModel != null) {
            categoriesModel.getResult().clear();
        }
        // Keeps the refresh spinner on until one of the callbacks turns it off.
        swipeRefreshLayout.setRefreshing(true);
        getCategories();
    }

}
