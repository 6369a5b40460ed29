/*
 * Shows the episodes of one TV show in a grid under a scrolling header that carries the show
 * artwork, channel logo, season and episode counts and up to four keywords. Episodes come from the
 * API five at a time. The first load and pull-to-refresh request page 1 and replace the list,
 * while scrolling to the end requests the next page and appends it. The scroll listener, the two
 * request methods and the two callbacks share currentPage, totalPageCount, isPagination and the
 * params map. Tapping an episode copies its code, id and packs into the hosting MainActivity, then
 * asks it to resolve the video.
 */
package com.lorrilix.nexgtv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.lorrilix.nexgtv.utils.GridViewWithHeaderAndFooter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class TvShowEpisodeFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {
    ProgressBar bar;
    /**
     * Shared by both request methods. Each call writes the same six keys again, so the map holds
     * the values of the last request made.
     */
    HashMap<String, String> params = new HashMap<>();
    private Activity activity;
    private TvShowEpisodeOptionsItemsAdapter mAdapter;
    /**
     * Accumulates episodes across pages. This file assigns it only in onCreateView, and the
     * adapter holds that instance, so replies fill it in place and notifyDataSetChanged redraws.
     */
    public TvShowEpisodeContentModel tvShowEpisodeContentModel;
    public NetworkImageView channelThumbnail;
    TvShowEpisodeModel episodeModel;

    private ImageView thumbnailIV;
    private TextView showTitle, tv_type, tv_episode, episodeCount;
    ImageLoader imageLoader;
    private TvShowModel model;
    public String type = "";
    private AssetResponseModel assetResponseModel;
    private int clickedItemPosition = 0;
    private GridViewWithHeaderAndFooter mlistView;
    private View headerView;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * limit must match the "limit" value sent with each request (five) or the page count comes out
     * wrong. currentPage starts at 1, and totalPageCount is set from the first reply that lands on
     * an empty list.
     */
    private int limit = 5, currentPage = 1, totalPageCount = 1;
    /**
     * Decides whether a reply appends or replaces the list, and whether a failed request steps
     * currentPage back. The scroll listener sets it to true, and only onRefresh sets it back to
     * false.
     */
    private Boolean isPagination = false;
    private ProgressBar thumbnailProgressBar;
    private String search_name;

    /**
     * The model is only set through this constructor, which also keeps it in the arguments for an
     * instance the system recreates through the no-argument constructor.
     */
    public TvShowEpisodeFragment(TvShowModel model) {
        this.model = model;
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; onCreateView then reads the model back from the
     * arguments.
     */
    public TvShowEpisodeFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_tv_show_list_test, container, false);


        // Kept for the callbacks, which check isFinishing on it before touching any view.
        activity = getActivity();

        // Everything below runs in one try. A failure, such as a missing "type" argument or a host
        // that is not MainActivity, is only printed, and the view built so far is still returned.
        try {

            ((MainActivity)activity).hideFilterMenus();

            // The show details layout is inflated with no parent and added as the grid's header,
            // so it scrolls away with the episodes.
            headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_tv_show_list, null);
            // Besides the model, the caller must put a "type" string in the arguments; it is
            // lower-cased here and capitalised again for the header label.
            type = getArguments().getString("type").toLowerCase();
            if (model == null) {
                model = (TvShowModel) getArguments().getSerializable("model");
            }

            mlistView = view.findViewById(R.id.listView);

            // Starts empty so the adapter can be built before any reply arrives.
            tvShowEpisodeContentModel = new TvShowEpisodeContentModel();

            mlistView.addHeaderView(headerView);
            mAdapter = new TvShowEpisodeOptionsItemsAdapter(activity, tvShowEpisodeContentModel, model);
            mlistView.setAdapter(mAdapter);
            emptyText = view.findViewById(R.id.emptyText);
            swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);

            bar = (ProgressBar) view.findViewById(R.id.bar);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DDDCE2"), PorterDuff.Mode.MULTIPLY);
            imageLoader = NexgTvApplication.getInstance().getImageLoader();

            thumbnailIV = headerView.findViewById(R.id.thumbnail);
            showTitle = headerView.findViewById(R.id.tv_show_title);
            episodeCount = headerView.findViewById(R.id.tv_season);
            tv_type = headerView.findViewById(R.id.tv_type);
            tv_episode = headerView.findViewById(R.id.tv_episode);
            channelThumbnail = (NetworkImageView) headerView.findViewById(R.id.iv_channel_logo);
            // Stays visible until onResponse or onError hides it.
            bar.setVisibility(View.VISIBLE);

            // The request goes out before the header is filled in; its reply arrives later through
            // onResponse.
            getAllEpisodes();

            String channelLogoUrl = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 40), AppUtils.dpToPx(activity, 50), model.channel_public_image_id);
            channelThumbnail.setImageUrl(channelLogoUrl, NexgTvApplication.getInstance().getImageLoader());
            showTitle.setText(model.tvshow_name);
            // With total_season "0" and total_episode "12" this shows "12 Ep"; with "2" seasons it
            // shows "2  Seasons,12 Ep".
            if (model.total_season.equalsIgnoreCase("0")) {
                episodeCount.setText(model.total_episode + " Ep");
            } else {
                episodeCount.setText(model.total_season + "  Seasons," + model.total_episode + " Ep");
            }

            if (model.tvshow_keywords_name != null) {

                // Show at most four keywords
                int keywords_counts = model.tvshow_keywords_name.size() < 4 ? model.tvshow_keywords_name.size() : 4;
                // With keywords [a, b, c, d, e] the loop yields "a , b , c , d"; the separator is
                // left off after the last keyword taken.
                String keywords = "";

                for (int i = 0; i < keywords_counts; i++) {
                    if (i == keywords_counts - 1) {
                        keywords = keywords + model.tvshow_keywords_name.get(i);
                    } else {
                        keywords = keywords + model.tvshow_keywords_name.get(i) + " , ";
                    }
                }


                tv_type.setText(keywords);

                // The divider is hidden when the keywords are all blank, as well as when there are
                // none.
                if (keywords.trim().length() == 0) {
                    headerView.findViewById(R.id.divider).setVisibility(View.GONE);
                }

            } else {
                headerView.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            // A type of "episodes" gives "All Episodes".
            tv_episode.setText("All " + type.substring(0, 1).toUpperCase() + type.substring(1, type.length()));

            try {
                if (model.tvshow_image != null) {
                    // Picasso fits the image to the header view and shows the placeholder until it
                    // loads; both callbacks are empty.
                    Picasso.with(activity).load(model.tvshow_image).fit().placeholder(com.lorrilix.nexgtv.R.drawable.bigplaceholder).into(thumbnailIV, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hands the chosen episode to MainActivity by setting its public fields, then calls
            // getVideoUrlFromChargeCode, so those fields must be set before that call.
            mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    if (activity instanceof MainActivity) {
                        // The grid hands on the position without the header, so it indexes the
                        // result list directly.
                        episodeModel = tvShowEpisodeContentModel.getResult().get(position);
                        ((MainActivity) activity).charge_code = episodeModel.code;
                        ((MainActivity) activity).asset_id = episodeModel._id;
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).currentTab = "4";
                        ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                        ((MainActivity) activity).packs = episodeModel.getPacks();
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }
                }
            });

            mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // Read fresh on every scroll stop, so it counts the rows appended by earlier
                    // pages.
                    int count = mlistView.getCount();
                    // Load the next page once scrolling stops at the last item
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mlistView.getLastVisiblePosition() >= count - 1 && currentPage < totalPageCount) {
                        if (currentPage < totalPageCount) {
                            // Advanced before the request is sent; onError steps it back if that
                            // page fails.
                            currentPage = currentPage + 1;
                            isPagination = true;

                            getAllEpisodes(currentPage);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Always asks for page 1 of five items; onCreateView and onRefresh call it.
     */
    private void getAllEpisodes() {

        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("show_id", model._id);
        params.put("limit", "5");
        params.put("page_no", "1");
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appinventiv", "lorrilix");
        // The stored OTP session id goes out as the authorization header.
        requestHeaders.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Request code 1 sends the reply into the parsing branch of onResponse.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, requestHeaders, this, "LiveTv", 1);
    }

    /**
     * Same request as the method above except for page_no; the scroll listener calls it with the
     * already advanced currentPage.
     */
    private void getAllEpisodes(int pageNo) {

        params.put("type", "episode");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("show_id", model._id);
        params.put("limit", "5");
        params.put("page_no", "" + pageNo);
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appinventiv", "lorrilix");
        requestHeaders.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, requestHeaders, this, "LiveTv", 1);
    }


    @Override
    public void onResponse(String response, int requestCode) {
        // Drops replies that arrive after the fragment is detached or while the activity is
        // finishing, because the views would no longer be shown.
        if (!isAdded() || activity.isFinishing()) {
            return;
        }

        if (requestCode == 1) {
            try {
                TvShowEpisodeContentModel responseModel = objectMapper.readValue(response, TvShowEpisodeContentModel.class);
                emptyText.setVisibility(View.GONE);
                if (responseModel.getError_code() == 200) {

                    // The page count is worked out only while the list is still empty, which means
                    // from the first reply. A refresh of a filled list keeps the earlier count.
                    // With count 12 and limit 5: 12 / 5 = 2 with remainder 2, so 3 pages. A count
                    // of 5 or less gives 1 page.
                    if (tvShowEpisodeContentModel.getResult().size() == 0) {
                        if (responseModel.count <= limit) {
                            totalPageCount = 1;
                        } else {
                            totalPageCount = responseModel.count / limit;
                            int mod = responseModel.count % limit;
                            if (mod > 0) {
                                totalPageCount = totalPageCount + 1;
                            }
                        }
                    }
                    // A reply to a first load or refresh replaces the episodes shown; a reply to a
                    // later page is appended.
                    if (tvShowEpisodeContentModel != null && !isPagination && tvShowEpisodeContentModel.getResult().size() > 0) {
                        tvShowEpisodeContentModel.getResult().clear();
                    }

                    tvShowEpisodeContentModel.addDataToList(responseModel.getResult());
                    mAdapter.notifyDataSetChanged();

                    // Shown only when the list is still empty after the reply was added.
                    if (tvShowEpisodeContentModel.getResult().size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    }

                } else {

                    // An error code other than 200 shows the empty text only when nothing had been
                    // loaded, so pages already listed stay visible.
                    if (tvShowEpisodeContentModel.getResult().size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();

                // A reply that cannot be parsed shows the empty text.
                emptyText.setVisibility(View.VISIBLE);
            }

        }
        // Both the refresh indicator and the spinner are stopped for every reply that gets past
        // the attachment check.
        swipeRefreshLayout.setRefreshing(false);
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String message, int requestCode) {
        if (!isAdded() || activity.isFinishing()) {
            return;
        }

        // Pages already listed stay on screen; the empty text appears only when nothing had been
        // loaded.
        if (tvShowEpisodeContentModel.getResult().size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
        // A further page that failed is asked for again on the next scroll to the end.
        if (isPagination) {
            currentPage--;
        }
        bar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onRefresh() {
        // Resets paging so that the reply to this page-1 request replaces the list instead of
        // being appended.
        swipeRefreshLayout.setRefreshing(true);
        currentPage = 1;
        isPagination = false;
        getAllEpisodes();
    }
}
