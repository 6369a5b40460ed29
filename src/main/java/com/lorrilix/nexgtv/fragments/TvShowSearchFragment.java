/*
 * Searches for episodes by a text term, lists them, and passes a tapped episode to the host
 * activity for playback. Once the activity exists, getAllEpisodes sends one GET with request code
 * 1. onResponse parses the body into tvShowEpisodeContentModel and builds the adapter on it. It
 * shows the empty-state text when the list is empty or the body fails to parse, and onError shows
 * the same text. The click listener reads that same model, so row positions index its result list.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.TvShowSearchOptionsItemsAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.TvShowEpisodeContentModel;
import com.lorrilix.nexgtv.models.TvShowEpisodeModel;
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TvShowSearchFragment extends BaseListFragment implements ApiResponseListener {
    /**
     * Query map kept as a field, so each call to getAllEpisodes overwrites the same four keys
     * instead of building a fresh map.
     */
    HashMap<String, String> params = new HashMap<>();
    private Activity activity;
    private AssetResponseModel assetResponseModel;
    private ObjectMapper objectMapper = new ObjectMapper();
    private String search_name;
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    private TvShowSearchOptionsItemsAdapter mAdapter;
    private TvShowModel model;
    TvShowEpisodeModel episodeModel;


    /**
     * The term given here becomes the search_text query value; an instance made through the empty
     * constructor leaves it null.
     */
    public TvShowSearchFragment(String search_name) {
        this.search_name = search_name;
    }

    public TvShowSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // activity must be assigned first, because the request uses it as context and to read the
        // session id from shared preferences.
        getAllEpisodes();

        swipeRefreshLayout.setRefreshing(false);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (activity instanceof MainActivity) {

                    // The tapped episode's code, id and packs are copied onto the host, with
                    // resume off and the tab set to "4", all before getVideoUrlFromChargeCode is
                    // called.
                    episodeModel = tvShowEpisodeContentModel.getResult().get(position);
                    ((MainActivity) activity).charge_code = episodeModel.code;
                    ((MainActivity) activity).asset_id = episodeModel._id;
                    ((MainActivity) activity).isResume = false;
                    ((MainActivity) activity).currentTab="4";
                    ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);

                    ((MainActivity) activity).packs=episodeModel.getPacks();
                    ((MainActivity) activity).getVideoUrlFromChargeCode();

                }
            }
        });

    }

    private void getAllEpisodes() {
        // Empties the list left by an earlier search; on the first call the model is still null
        // and nothing is cleared.
        if (tvShowEpisodeContentModel != null)
            tvShowEpisodeContentModel.getResult().clear();
        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("search_text", search_name);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("appinventiv", "lorrilix");
        // The session id stored in shared preferences is sent as the authorization header.
        headerMap.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headerMap, this, "LiveTv", 1);
    }

    @Override
    public void onResponse(String response, final int requestCode) {
        // Other request codes are ignored, and the response is dropped if the fragment is detached
        // or the activity is closing, since getResources and the views would then be unusable.
        if (requestCode == 1 && isAdded() && !activity.isFinishing()) {

            try {
                tvShowEpisodeContentModel = objectMapper.readValue(response, TvShowEpisodeContentModel.class);
                mAdapter = new TvShowSearchOptionsItemsAdapter(activity, tvShowEpisodeContentModel, model);
                mlistView.setAdapter(mAdapter);

                // An empty result still gets its adapter; the empty-state panel is shown on top of
                // it.
                if(tvShowEpisodeContentModel.getResult().size()==0)
                {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }
            } catch (IOException e) {
                // A body that cannot be parsed is treated like an empty result.
                e.printStackTrace();
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));
            }
            // Runs after both the success and the parse-failure branches, so the spinner stops
            // either way.
            bar.setVisibility(ProgressBar.GONE);

        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 1) {
                lin_empty_state.setVisibility(View.VISIBLE);
                empty_state_text.setText(getResources().getString(R.string.nothing));

            }
            bar.setVisibility(ProgressBar.GONE);
        }
    }
}
