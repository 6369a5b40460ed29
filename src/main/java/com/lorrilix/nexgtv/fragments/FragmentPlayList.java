/*
 * Loads the items of one playlist with a GET to the PLAYLIST endpoint (request code 1). This
 * happens on creation, on pull-to-refresh and when notifyAdapter is called, and fills a
 * LiveTvContentModel that the grid adapter shares. A tap copies the item's code, packs and id into
 * MainActivity and starts playback there. confirmDeletePlayList posts a delete (request code 2); a
 * success reply makes the parent MyPlayListContainerFragment fetch the playlists again. Both
 * replies arrive in onResponse, told apart by request code, and are dropped once the fragment is
 * detached or the activity is finishing.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.MyPlayListItemsAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.LiveTvContentModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One page of My Playlist: the items of one playlist (PLAYLIST action=getplaylistcontent); a tap
 * plays the item, the row's delete button removes it through MainActivity.
 */
public class FragmentPlayList extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private String playlistid;
    /**
     * The same instance is handed to the adapter, so replies clear and refill it in place instead
     * of replacing it.
     */
    private final LiveTvContentModel liveTvContentModel = new LiveTvContentModel();
    private MyPlayListItemsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar bar;
    private LinearLayout lin_empty_state;
    private TextView empty_state_text;

    public static FragmentPlayList newInstance(String playlistid) {
        Bundle bundle = new Bundle();
        bundle.putString("playlistid", playlistid);
        FragmentPlayList fragment = new FragmentPlayList();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        activity = getActivity();
        // The arguments come from newInstance, and the playlist id is needed before the first
        // request is sent.
        playlistid = getArguments().getString("playlistid");
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        bar = view.findViewById(R.id.bar);
        lin_empty_state = view.findViewById(R.id.empty_state);
        empty_state_text = view.findViewById(R.id.empty_text);
        GridView gridView = view.findViewById(R.id.listView);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MyPlayListItemsAdapter(activity, liveTvContentModel, playlistid);
        gridView.setAdapter(adapter);
        // position indexes the model's result list directly, which is the same list the adapter
        // shows.
        gridView.setOnItemClickListener((parent, row, position, id) -> {
            ShowModel item = liveTvContentModel.getResult().get(position);
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.charge_code = item.code;
            mainActivity.packs = item.getPacks();
            mainActivity.asset_id = item._id;
            mainActivity.isResume = false;
            // MainActivity receives the tapped row's thumbnail view along with the item's fields.
            mainActivity.iv_clicked_image = row.findViewById(R.id.thumbnail);
            mainActivity.getVideoUrlFromChargeCode();
        });
        // The first reply or error hides this bar; refreshes show the swipe indicator instead.
        bar.setVisibility(View.VISIBLE);
        getPlayListContent();
        return view;
    }

    private void getPlayListContent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getplaylistcontent");
        params.put("playlistid", playlistid);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        // Request code 1 marks a content fetch for onResponse and onError.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.PLAYLIST.path, params, headers(), this, "playlist", 1);
    }

    private Map<String, String> headers() {
        // The same headers go on both the fetch and the delete. authorization is the session id
        // saved under OTP_SESSION_ID.
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        return headers;
    }

    /**
     * Asks to delete the playlist shown on this page and does it on Yes; the playlists are then
     * fetched again.
     */
    public String confirmDeletePlayList() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.content_delete_playlist)
                .setPositiveButton(R.string.content_yes, (dialog, which) -> {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("action", "deleteplaylist");
                    params.put("playlistid", playlistid);
                    params.put("plateform", "mobile_app");
                    params.put("catlogue", AppConstants.catID);
                    // Request code 2 sends the reply down the delete branch of onResponse.
                    ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.PLAYLIST.path, params, headers(), this, "playlist", 2);
                })
                .setNegativeButton(R.string.content_cancel, null)
                .show();
        // Returns the id at once, before the user has answered the dialog.
        return playlistid;
    }

    /**
     * Fetches the items again after one was removed.
     */
    public void notifyAdapter() {
        getPlayListContent();
    }

    @Override
    public void onRefresh() {
        getPlayListContent();
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        // A reply can arrive after the user has left the page, and touching views then would fail.
        if (!isAdded() || activity.isFinishing())
            return;
        bar.setVisibility(View.GONE);
        // Stops the pull-to-refresh indicator whichever request finished.
        swipeRefreshLayout.setRefreshing(false);
        if (requestCode == 1) {
            // A reply that doesn't parse throws IOException out to the caller.
            LiveTvContentModel model = new ObjectMapper().readValue(response, LiveTvContentModel.class);
            // On any other error_code the items already shown stay as they are.
            if (model.getError_code() == 200) {
                liveTvContentModel.getResult().clear();
                liveTvContentModel.addDataToList(model.getResult());
                adapter.notifyDataSetChanged();
            }
            // Example: a 200 reply with an empty result clears the list and shows the empty
            // message.
            lin_empty_state.setVisibility(liveTvContentModel.getResult().isEmpty() ? View.VISIBLE : View.GONE);
            empty_state_text.setText(R.string.content_playlist_empty);
        } else {
            try {
                JSONObject json = new JSONObject(response);
                AppUtils.showToast(activity, json.optString("error_message"));
                // error_message is shown whatever the outcome. Only code 200 makes the parent
                // fragment reload the playlists, and that parent must be a
                // MyPlayListContainerFragment.
                if (json.getInt("error_code") == 200)
                    ((MyPlayListContainerFragment) getParentFragment()).getPlayList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        if (!isAdded() || activity.isFinishing())
            return;
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // An error keeps the items already shown, and the empty state appears only when none were
        // loaded. A failed delete (code 2) changes nothing on screen except the indicators.
        if (requestCode == 1 && liveTvContentModel.getResult().isEmpty()) {
            lin_empty_state.setVisibility(View.VISIBLE);
            empty_state_text.setText(R.string.content_playlist_empty);
        }
    }
}
