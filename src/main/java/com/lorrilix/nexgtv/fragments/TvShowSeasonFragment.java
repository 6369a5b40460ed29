/*
 * Shows a TV show's header and its list of seasons, and opens the episode list of a season when
 * its row is tapped. onCreateView reads the show model and a "type" argument, fills the header and
 * starts a GET to the season endpoint with request code 2. onResponse parses the seasons into
 * tvShowSeasonModel and binds the adapter. A tap passes that model and the tapped position to the
 * host's loadTvShowSeasonContentFragment.
 */
package com.lorrilix.nexgtv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.TvShowSeasonOptionsItemsAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.models.TvShowSeasonModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.ScrollHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class TvShowSeasonFragment extends Fragment implements ApiResponseListener {
    HashMap<String, String> params = new HashMap<>();
    ProgressBar bar;
    /**
     * Lower-cased "type" argument, used to build the list heading.
     */
    public String type = "";
    private Activity activity;
    private ListView mlistView;
    public NetworkImageView channelThumbnail;
    private TextView showTitle, episodeCount, tv_type;
    private ObjectMapper objectMapper;
    private ImageView thumbnailIV;
    private ProgressBar thumbnailProgressBar;
    ImageLoader imageLoader;
    TextView emptyText;
    public TvShowSeasonModel tvShowSeasonModel;
    private TvShowSeasonOptionsItemsAdapter mAdapter;
    private TextView tv_episode;

    private TvShowModel model;

    /**
     * The model is also kept in the arguments for an instance the system recreates through the
     * no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public TvShowSeasonFragment(TvShowModel model) {
        this.model = model;
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        setArguments(args);
    }

    public TvShowSeasonFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_show_list_season, container, false);
        activity = getActivity();
        try {
            ((MainActivity) activity).hideFilterMenus();
            // The constructor stores only "model", so the caller must add a non-null "type" string
            // to the arguments; without it this line throws, and the catch below skips the whole
            // setup.
            type = getArguments().getString("type").toLowerCase();
            // Restores the show after the system recreates the fragment through the empty
            // constructor, which leaves model null.
            if (model == null) {
                model = (TvShowModel) getArguments().getSerializable("model");
            }

            thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            mlistView = (ListView) view.findViewById(R.id.listView);
            bar = (ProgressBar) view.findViewById(R.id.bar);
            imageLoader = NexgTvApplication.getInstance().getImageLoader();
            showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            episodeCount = (TextView) view.findViewById(R.id.tv_season);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_episode = (TextView) view.findViewById(R.id.tv_episode);
            channelThumbnail = (NetworkImageView) view.findViewById(R.id.iv_channel_logo);

            // Needs activity, bar and mlistView already set, because the request and its callbacks
            // use them.
            getAllEpisodes();


            channelThumbnail.setImageUrl(model.channel_logo, NexgTvApplication.getInstance().getImageLoader());
            showTitle.setText(model.tvshow_name);
            // Example: total_season 3 and total_episode 24 give "3  Seasons,24 Ep".
            episodeCount.setText(model.total_season + "  Seasons," + model.total_episode + " Ep");
            String keywords = "";
            if (model.tvshow_keywords_name != null) {

                // Uses the same join as the season screen, so ["Drama", "Comedy"] gives "Drama ,
                // Comedy"; here the divider is never hidden, even for blank text.
                for (int i = 0; i < model.tvshow_keywords_name.size(); i++) {
                    if (i == model.tvshow_keywords_name.size() - 1) {
                        keywords += model.tvshow_keywords_name.get(i);
                    } else
                        keywords += model.tvshow_keywords_name.get(i) + " , ";
                }
                tv_type.setText(keywords);
            }

            // Capitalises the first letter of the lower-cased type, so "episodes" gives "All
            // Episodes"; an empty type makes substring throw, ending the setup in the catch.
            tv_episode.setText("All " + type.substring(0, 1).toUpperCase() + type.substring(1, type.length()));

            thumbnailProgressBar.setVisibility(View.VISIBLE);
            // The spinner is hidden only once a bitmap arrives or the load fails; an immediate
            // callback with no bitmap leaves it visible.
            imageLoader.get(model.tvshow_image, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null) {
                        if (response.getBitmap() != null) {
                            thumbnailIV.setImageBitmap(response.getBitmap());
                            thumbnailProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    thumbnailProgressBar.setVisibility(View.INVISIBLE);
                }
            });

            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    ((MainActivity) activity).loadTvShowSeasonContentFragment(tvShowSeasonModel, position);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void getAllEpisodes() {

        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        // The show is identified by model._id, which onResponse also copies as show_id onto the
        // season model.
        params.put("show_id", model._id);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("appinventiv", "lorrilix");
        headerMap.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        // Request code 2; onResponse does not check it.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.SEASON.path, params, headerMap, this, "LiveTv", 2);
    }


    @Override
    public void onResponse(String response, final int requestCode) {
        // Handles any request code, but only while the fragment is attached and the activity is
        // open.
        if (isAdded() && !activity.isFinishing()) {

            objectMapper = new ObjectMapper();
            try {

                tvShowSeasonModel = objectMapper.readValue(response, TvShowSeasonModel.class);
                // The season response gets the show's name, id, logo and keywords from model,
                // because TvShowSeasonContentFragment reads show_id, channel_logo and
                // tvshow_keywords_name off the season model it is given.
                tvShowSeasonModel.name = model.tvshow_name;
                tvShowSeasonModel.show_id = model._id;
                tvShowSeasonModel.channel_logo = model.channel_logo;
                tvShowSeasonModel.tvshow_keywords_name=model.tvshow_keywords_name;


                mAdapter = new TvShowSeasonOptionsItemsAdapter(activity, tvShowSeasonModel);
                // Assign adapter to ListView
                mlistView.setAdapter(mAdapter);
                ScrollHelper.setListViewSize(mlistView);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Hidden after parsing, whether or not parsing succeeded.
            bar.setVisibility(ProgressBar.GONE);
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            // An error leaves the list empty and only stops the progress bar.
            bar.setVisibility(ProgressBar.GONE);
        }
    }
}
