/*
 * Binds each MoviesModel in a MoviesContentModel result list to a row_recommend_items row, and
 * reuses rows through a ViewHolder kept in the view's tag. For each item, getView picks the title,
 * duration text, image source, type label and the FREE or PREMIUM label. The menu icon sends the
 * row position to the owning RecommendFragment's openOptionDialog, so the fragment passed in must
 * be a RecommendFragment.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.fragments.RecommendFragment;
import com.lorrilix.nexgtv.models.MoviesContentModel;
import com.lorrilix.nexgtv.models.MoviesModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RecommendListAdapter extends BaseAdapter {

    private Context mActivity;
    private Fragment fragment;
    private ImageLoader imageLoader;
    private LayoutInflater inflate;
    private MoviesContentModel moviesContentModel;


    public RecommendListAdapter(Fragment fragment, Context mActivity, MoviesContentModel moviesContentModel) {
        this.mActivity = mActivity;
        this.fragment = fragment;
        this.moviesContentModel = moviesContentModel;

        imageLoader = NexgTvApplication.getInstance().getImageLoader();
        // The inflater comes from the context's system service, so the context must be non-null
        // when the adapter is built.
        inflate = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return moviesContentModel.result.size();
    }

    @Override
    public Object getItem(int position) {
        return moviesContentModel.result.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The whole bind sits in a try. Exceptions and OutOfMemoryError (an Error, so it needs its
        // own catch) are logged, and the row is returned as bound so far.
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the layout_ attributes on the row's root
                // element are ignored, and the list supplies default params.
                convertView = inflate.inflate(R.layout.row_recommend_items, null);
                holder.iv_logo = convertView.findViewById(R.id.iv_item);
                holder.tv_title = convertView.findViewById(R.id.tv_title);
                holder.type = convertView.findViewById(R.id.type);
                holder.iv_menu = convertView.findViewById(R.id.iv_menu);
                holder.tv_duration = convertView.findViewById(R.id.tv_duration);
                holder.shows_episode = convertView.findViewById(R.id.shows_episode);
                holder.tv_count = convertView.findViewById(R.id.tv_count);
                holder.line = convertView.findViewById(R.id.line);
                holder.channel_name = convertView.findViewById(R.id.channel_name);
                holder.content_type = convertView.findViewById(R.id.content_type);
                holder.lin_count = convertView.findViewById(R.id.lin_count);
                holder.lin_dialog = convertView.findViewById(R.id.lin_option_dialog);
                holder.tvAddPlaylist = convertView.findViewById(R.id.tv_add_playlist);
                holder.rel_menu = convertView.findViewById(R.id.rel_background);
                holder.tv_share = convertView.findViewById(R.id.tv_share);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position is retagged on each bind because the row may be recycled. The menu
            // click reads it from here.
            holder.iv_menu.setTag(position);

            final MoviesModel item = moviesContentModel.getResult().get(position);


            // title takes priority; name is used only when title is null.
            if (item.title != null)
                holder.tv_title.setText(item.title);
            else
                holder.tv_title.setText(item.name);

            // Duration shows when hours and min are both set, or when duration is set. A blank
            // getDuration() gives seconds only, e.g. "30 sec". Seconds are added when sec is
            // non-null and not the text "null", e.g. duration D and sec 30 give "D 30 secs". With
            // no seconds, the duration is followed by a space.
            if ((item.hours != null && item.min != null) || item.duration != null) {
                holder.line.setVisibility(View.VISIBLE);
                holder.tv_duration.setVisibility(View.VISIBLE);

                if (item.getDuration().trim().equalsIgnoreCase("")) {
                    holder.tv_duration.setText(item.sec + " sec");
                } else if (item.sec != null && !item.sec.equalsIgnoreCase("null")) {
                    holder.tv_duration.setText(item.getDuration() + " " + item.sec + " secs");
                } else {
                    holder.tv_duration.setText(item.getDuration() + " ");
                }

            } else {
                holder.line.setVisibility(View.GONE);
                holder.tv_duration.setVisibility(View.GONE);
            }


            // The item image is preferred; when it is null or blank, the channel logo is used
            // instead.
            String url = "";
            if (item.image != null && item.image.trim().length() > 0) {
                url = item.image;
            } else {
                url = item.channel_logo;
            }
            if (url != null && url.trim().length() > 0) {
                final ViewHolder mHolder = holder;
                // Success needs no extra step because these rows have no spinner. An error swaps
                // in the big placeholder.
                Picasso.with(mActivity).load(url).fit().into(mHolder.iv_logo, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        mHolder.iv_logo.setImageResource(R.drawable.bigplaceholder);

                    }
                });
            } else {
                // With no URL at all, any pending Picasso load for this recycled image view is
                // cancelled first, so a load started for an earlier row cannot overwrite the
                // placeholder.
                Picasso.with(mActivity).cancelRequest(holder.iv_logo);
                holder.iv_logo.setImageResource(R.drawable.bigplaceholder);

            }

            // The raw type stays as the label for values not matched below.
            holder.type.setText(item.type);
            String type = item.type != null ? item.type : "";
            // A null type counts as empty. The episode number and channel name show only for
            // tvshow and episode items.
            if (type.equalsIgnoreCase("movie")) {
                // Each known type gets a fixed label. Hidden episode and channel fields use
                // INVISIBLE, which keeps their space, while lin_count uses GONE and collapses. The
                // mobisode branch leaves lin_count as the previous bind left it.
                holder.type.setText("Movie");
                holder.lin_count.setVisibility(View.GONE);
                holder.channel_name.setVisibility(View.INVISIBLE);
                holder.shows_episode.setVisibility(View.INVISIBLE);

                holder.type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("vod")) {
                holder.type.setText("VoD");
                holder.lin_count.setVisibility(View.GONE);
                holder.tv_count.setText(item.noOfView);
                holder.channel_name.setVisibility(View.INVISIBLE);
                holder.shows_episode.setVisibility(View.INVISIBLE);

                holder.type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("tvshow") || type.equalsIgnoreCase("episode")) {
                holder.type.setText("Tv Show");
                holder.lin_count.setVisibility(View.GONE);
                holder.channel_name.setVisibility(View.VISIBLE);
                holder.shows_episode.setVisibility(View.VISIBLE);
                // Episode number and channel name are written only here. The other branches hide
                // these fields instead of clearing them.
                holder.shows_episode.setText(item.no);
                holder.channel_name.setText(item.channel_name);

                holder.type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("livetv")) {
                holder.type.setText("Live Tv");
                holder.lin_count.setVisibility(View.GONE);
                holder.channel_name.setVisibility(View.INVISIBLE);
                holder.shows_episode.setVisibility(View.INVISIBLE);

                holder.type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("mobisode")) {
                holder.type.setText("Mobisode");
                holder.channel_name.setVisibility(View.INVISIBLE);
                holder.shows_episode.setVisibility(View.INVISIBLE);

                holder.type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("spotlight")) {
                holder.type.setText("Spotlight");
                holder.lin_count.setVisibility(View.GONE);
                holder.channel_name.setVisibility(View.INVISIBLE);
                holder.shows_episode.setVisibility(View.INVISIBLE);

                holder.type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
            } else {
                holder.lin_count.setVisibility(View.GONE);
                holder.channel_name.setVisibility(View.INVISIBLE);
                holder.shows_episode.setVisibility(View.INVISIBLE);

                holder.type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
            }


            // Any availability other than "free" (case-insensitive), or none, is labelled PREMIUM.
            if ("free".equalsIgnoreCase(item.content_availability)) {
                holder.content_type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
                holder.content_type.setText("FREE");
            } else {
                holder.content_type.setTextColor(mActivity.getResources().getColor(R.color.den_theme));
                holder.content_type.setText("PREMIUM");
            }


            // The click parses the position tag and hands it to
            // RecommendFragment.openOptionDialog. The cast fails if the adapter was given another
            // fragment type, and that happens at click time, outside the try.
            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int assetPos = Integer.parseInt(v.getTag().toString());
                    ((RecommendFragment) fragment).openOptionDialog(assetPos);
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches the row's child views found at inflation, so later binds skip the lookups.
     */
    private class ViewHolder {
        ImageView iv_menu;
        ImageView iv_logo;
        TextView tv_title;
        TextView tv_count;
        public LinearLayout lin_count;
        TextView tv_duration;
        TextView type;
        private View line;
        public LinearLayout lin_dialog;
        TextView tvAddPlaylist;
        private View rel_menu;
        TextView shows_episode;
        TextView channel_name;
        TextView content_type;

        TextView tv_share;

    }
}
