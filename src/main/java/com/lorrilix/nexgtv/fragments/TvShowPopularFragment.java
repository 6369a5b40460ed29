/*
 * Shows the same show header as the episode grid, with a plain list of that show's popular
 * episodes below it. One request asks for the first five episodes flagged popular; there is no
 * paging and no refresh. Each parsed reply replaces the list model and gets a new adapter, and the
 * list is then passed to ScrollHelper.setListViewSize. Tapping an episode hands its details to the
 * hosting MainActivity the same way as in the episode grid.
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
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.ScrollHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class TvShowPopularFragment extends Fragment implements ApiResponseListener {
    ProgressBar bar;
    TextView emptyText;
    /**
     * Created afresh in each onResponse rather than here.
     */
    private ObjectMapper objectMapper;
    HashMap<String, String> params = new HashMap<>();

    private Activity activity;
    private TvShowEpisodeOptionsItemsAdapter mAdapter;
    /**
     * Replaced by each parsed reply and null until the first one arrives; until then the list has
     * no adapter and no rows to tap.
     */
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;

    private ImageView thumbnailIV;
    private TextView showTitle, tv_type, tv_episode, episodeCount;
    ImageLoader imageLoader;
    private TvShowModel model;
    public String type = "";
    private AssetResponseModel assetResponseModel;
    private int clickedItemPosition = 0;
    private ListView mlistView;
    private ProgressBar thumbnailProgressBar;
    public NetworkImageView channelThumbnail;
    TvShowEpisodeModel episodeModel;
    /**
     * The model is required; onCreateView reads it at once. It is also kept in the arguments for
     * an instance the system recreates through the no-argument constructor.
     */
    public TvShowPopularFragment(TvShowModel model) {
        this.model = model;
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; onCreateView reads the model back from the
     * arguments.
     */
    public TvShowPopularFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Here the header layout is the fragment's own view, with the list placed inside it.
        View view = inflater.inflate(R.layout.fragment_tv_show_list, container, false);
        activity = getActivity();
        ((MainActivity)activity).hideFilterMenus();
        // The caller must supply a "type" argument; it is lower-cased here and capitalised again
        // for the label below.
        type = getArguments().getString("type").toLowerCase();
        if (model == null) {
            model = (TvShowModel) getArguments().getSerializable("model");
        }

        thumbnailIV = view.findViewById(R.id.thumbnail);
        thumbnailProgressBar = view.findViewById(R.id.pb_thumbnail);
        mlistView = view.findViewById(R.id.listView);
        bar = (ProgressBar) view.findViewById(R.id.bar);

        imageLoader = NexgTvApplication.getInstance().getImageLoader();

        showTitle = view.findViewById(R.id.tv_show_title);
        episodeCount = view.findViewById(R.id.tv_season);
        tv_type = view.findViewById(R.id.tv_type);
        tv_episode = view.findViewById(R.id.tv_episode);
        channelThumbnail = (NetworkImageView) view.findViewById(R.id.iv_channel_logo);

        // Sent before the header is filled in; the list is set up later, when onResponse runs.
        getAllEpisodes();

        String channelLogoUrl = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 40), AppUtils.dpToPx(activity, 50), model.channel_public_image_id);
        channelThumbnail.setImageUrl(channelLogoUrl, NexgTvApplication.getInstance().getImageLoader());
        showTitle.setText(model.tvshow_name);
        // With total_season "0" and total_episode "8" this shows "8 Ep"; otherwise it shows, for
        // example, "3  Seasons,8 Ep".
        if (model.total_season.equalsIgnoreCase("0")) {
            episodeCount.setText(model.total_episode + " Ep");
        } else {
            episodeCount.setText(model.total_season + "  Seasons," + model.total_episode + " Ep");
        }

        if (model.tvshow_keywords_name != null) {
            // Every keyword is joined here, not just four: [a, b, c] gives "a , b , c".
            String keywords = "";
            for (int i = 0; i < model.tvshow_keywords_name.size(); i++) {
                if (i == model.tvshow_keywords_name.size() - 1) {
                    keywords = keywords + model.tvshow_keywords_name.get(i);
                } else {
                    keywords = keywords + model.tvshow_keywords_name.get(i) + " , ";
                }
            }

            tv_type.setText(keywords);

            if (keywords.trim().length() == 0) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }

        } else {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        tv_episode.setText("All " + type.substring(0, 1).toUpperCase() + type.substring(1, type.length()));

        // Volley's ImageLoader calls onResponse straight away with no bitmap when the image is not
        // cached. The bitmap check therefore keeps the spinner showing until the real image
        // arrives or the load fails.
        thumbnailProgressBar.setVisibility(View.VISIBLE);
        imageLoader.get(model.tvshow_image, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {
                    thumbnailIV.setImageBitmap(response.getBitmap());
                    thumbnailProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                thumbnailProgressBar.setVisibility(View.INVISIBLE);
            }
        });


        // position indexes the parsed result list directly. The MainActivity fields are all set
        // before getVideoUrlFromChargeCode is called.
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (activity instanceof MainActivity){
                    episodeModel = tvShowEpisodeContentModel.getResult().get(position);

                    ((MainActivity) activity).charge_code = episodeModel.code;

                    ((MainActivity) activity).asset_id = episodeModel._id;
                    ((MainActivity) activity).isResume = false;
                    ((MainActivity) activity).currentTab = "4";
                    ((MainActivity) activity).packs = episodeModel.getPacks();

                    ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                    ((MainActivity) activity).getVideoUrlFromChargeCode();
                }
            }
        });

        return view;
    }

    /**
     * Asks only for the first five episodes flagged popular=1; the request code 1 routes the reply
     * into parsing.
     */
    private void getAllEpisodes() {

        params.put("type", "episode");
        params.put("popular", "1");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("show_id", model._id);
        params.put("limit", "5");
        params.put("page_no", "1");
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appinventiv", "lorrilix");
        requestHeaders.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, requestHeaders, this, "LiveTv", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Only a reply with request code 1, to a fragment that is still attached, is parsed; the
        // spinner is hidden in every case.
        if (requestCode == 1 && isAdded() && !activity.isFinishing()) {
            objectMapper = new ObjectMapper();
            try {
                tvShowEpisodeContentModel = objectMapper.readValue(response, TvShowEpisodeContentModel.class);
                // Each reply gets a new adapter rather than an update of the old one.
                mAdapter = new TvShowEpisodeOptionsItemsAdapter(activity, tvShowEpisodeContentModel, model);
                mlistView.setAdapter(mAdapter);
                // Called after setAdapter so that the helper works on the new rows.
                ScrollHelper.setListViewSize(mlistView);
            } catch (IOException e) {
                // A reply that cannot be parsed leaves the list as it was.
                e.printStackTrace();
            }
        }
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String message, int requestCode) {
        // Only the spinner is hidden; the list and header are left as they were.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }
        bar.setVisibility(View.GONE);
    }
}
