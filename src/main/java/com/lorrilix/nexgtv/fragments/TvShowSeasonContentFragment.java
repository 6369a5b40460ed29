/*
 * Shows one season of a show: a header with the channel logo, season number, episode count,
 * keywords and season image, above a list of that season's episodes fetched from the server. The
 * season is chosen by the model and position given to the constructor. When the system recreates
 * the fragment, these are restored from the arguments. onCreateView wires the views and starts the
 * GET with request code 1. onResponse parses the episodes into tvShowEpisodeContentModel and binds
 * the adapter, and a tapped row hands that episode to the host activity for playback.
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
import com.lorrilix.nexgtv.adapters.TvShowEpisodeOptionsItemsAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.TvShowEpisodeContentModel;
import com.lorrilix.nexgtv.models.TvShowEpisodeModel;
import com.lorrilix.nexgtv.models.TvShowSeasonModel;
import com.lorrilix.nexgtv.models.TvShowSeasonResultModel;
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
public class TvShowSeasonContentFragment extends Fragment implements ApiResponseListener {
    /**
     * Query map filled by getAllEpisodes; its season_id and show_id come from model and position.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Index into model.getResult() that picks the season; it must be within that list's range, or
     * the header and the request both throw.
     */
    int position;
    ProgressBar bar;
    private Activity activity;
    private ListView mlistView;
    public NetworkImageView channelThumbnail;
    private TextView showTitle, episodeCount, tv_type;
    private AssetResponseModel assetResponseModel;
    private ObjectMapper objectMapper;
    private ImageView thumbnailIV;
    private ProgressBar thumbnailProgressBar;
    ImageLoader imageLoader;
    TextView emptyText;
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    private TvShowEpisodeOptionsItemsAdapter mAdapter;
    private TextView tv_episode;

    TvShowEpisodeModel episodeModel;
    private TvShowSeasonModel model;

    /**
     * Both values are also kept in the arguments, from which a fragment the system rebuilds
     * through the empty constructor takes them back.
     */
    @SuppressLint("ValidFragment")
    public TvShowSeasonContentFragment(TvShowSeasonModel model, int position) {
        this.model = model;
        this.position = position;
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        args.putInt("position", position);
        setArguments(args);
    }


    public TvShowSeasonContentFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_show_list_season, container, false);
        activity = getActivity();
        // An instance built with the two-argument constructor already has model set; only one made
        // through the empty constructor reads both values back from the arguments.
        if (model == null && getArguments() != null) {
            model = (TvShowSeasonModel) getArguments().getSerializable("model");
            position = getArguments().getInt("position");
        }
        // Everything below assumes the host is MainActivity and that model is present; any failure
        // is caught, its stack trace printed, and the view is returned with only the steps done so
        // far.
        try {
            ((MainActivity) activity).hideFilterMenus();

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

            // Called after bar and mlistView are found, because onResponse uses both; activity is
            // also set by now for the session header.
            getAllEpisodes();


            channelThumbnail.setImageUrl(model.channel_logo, NexgTvApplication.getInstance().getImageLoader());
            // Example: season_number 2 and season_episode 10 give "#Season # 2" and "10 Ep".
            showTitle.setText("#Season # "+model.getResult().get(position).season_number);
            episodeCount.setText(model.getResult().get(position).season_episode + " Ep");
            String keywords = "";
            if (model.tvshow_keywords_name != null) {

                // Joins the keywords with " , " and no trailing separator, so ["Drama", "Comedy"]
                // becomes "Drama , Comedy".
                for (int i = 0; i < model.tvshow_keywords_name.size(); i++) {
                    if (i == model.tvshow_keywords_name.size() - 1) {
                        keywords += model.tvshow_keywords_name.get(i);
                    } else
                        keywords += model.tvshow_keywords_name.get(i) + " , ";
                }
                tv_type.setText(keywords);
                // The divider is hidden when the joined text is blank, as for an empty list; a
                // null list leaves both the text and the divider untouched.
                if(keywords.trim().length()==0)
                {
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                }
            }

            tv_episode.setText("All Episodes" );

            // The spinner stays up until a bitmap arrives; Volley's ImageLoader may first call
            // back immediately with no bitmap on a cache miss, and that call is skipped.
            thumbnailProgressBar.setVisibility(View.VISIBLE);
            imageLoader.get(model.getResult().get(position).season_image, new ImageLoader.ImageListener() {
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
                    // A failed load only hides the spinner; the thumbnail keeps whatever it
                    // showed.
                    thumbnailProgressBar.setVisibility(View.INVISIBLE);
                }
            });

            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int itemPosition, long id) {

                    if (activity instanceof MainActivity) {
                        // itemPosition indexes the parsed episode list that the adapter was built
                        // from.
                        episodeModel = tvShowEpisodeContentModel.getResult().get(itemPosition);
                        ((MainActivity) activity).charge_code = episodeModel.code;
                        ((MainActivity) activity).asset_id = episodeModel._id;
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).currentTab="4";
                        ((MainActivity) activity).packs=episodeModel.getPacks();
                        ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                        ((MainActivity) activity).getVideoUrlFromChargeCode();

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Takes the season id from the selected entry of model's result list and the show id from
     * model.show_id, which TvShowSeasonFragment copies onto the season model before passing it
     * here.
     */
    private void getAllEpisodes() {

        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("season_id", model.getResult().get(position)._id);
        params.put("show_id", model.show_id);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("appinventiv", "lorrilix");
        // The session id stored in shared preferences is sent as the authorization header.
        headerMap.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));


        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, headerMap, this, "LiveTv", 1);
    }


    @Override
    public void onResponse(String response, final int requestCode) {
        // Parses only request code 1, and only while the fragment is attached and the activity is
        // open; a parse failure leaves the list empty.
        if (requestCode == 1 && isAdded() && !activity.isFinishing()) {

            objectMapper = new ObjectMapper();
            try {
                tvShowEpisodeContentModel = objectMapper.readValue(response, TvShowEpisodeContentModel.class);


                mAdapter = new TvShowEpisodeOptionsItemsAdapter(activity, tvShowEpisodeContentModel, model);
                // Assign adapter to ListView
                mlistView.setAdapter(mAdapter);
                // Runs after the adapter is set, so it works on the loaded rows.
                ScrollHelper.setListViewSize(mlistView);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Outside the check above, so the progress bar is hidden for every response, including one
        // that was ignored.
        bar.setVisibility(ProgressBar.GONE);
    }

    @Override
    public void onError(String error, int requestCode) {
        // Errors only hide the progress bar; no empty-state message is shown.
        if (isAdded() && !activity.isFinishing()) {
            bar.setVisibility(ProgressBar.GONE);
        }
    }
}
