/*
 * Shows a show's seasons as list rows, one row per entry in the season model's result list. Each
 * row view is reused through a holder kept in its tag. A row shows a "#Season #" title and a
 * thumbnail fetched through the application's Volley image loader, with a spinner that stays up
 * until a bitmap arrives or the request fails. Every bind hides the row's menu overlay (rel_menu)
 * and re-attaches its listeners. Tapping the overlay, share or add-to-playlist hides the overlay
 * and the dialog again. Share sends plain text built from the show name and the season code, and
 * add-to-playlist hands off to the hosting MainActivity.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.TvShowSeasonModel;
import com.lorrilix.nexgtv.models.TvShowSeasonResultModel;
import com.lorrilix.nexgtv.utils.AppUtils;

public class TvShowSeasonOptionsItemsAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    /**
     * Source for getCount, getItem and the share text; it and its result list must be non-null
     * whenever the list asks for rows.
     */
    TvShowSeasonModel tvShowSeasonModel;

    public TvShowSeasonOptionsItemsAdapter(Context context, TvShowSeasonModel tvShowSeasonModel) {
        super();
        this.tvShowSeasonModel= tvShowSeasonModel;
        mContext=context;
        // The loader comes from the application instance rather than being built per adapter.
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tvShowSeasonModel.getResult().size();
    }

    @Override
    public TvShowSeasonResultModel getItem(int position) {
        return tvShowSeasonModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain list positions, not values taken from the season.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;
        // Child views are looked up only when the list has no recycled row to pass in; the holder
        // kept as the tag lets the else branch skip findViewById.
        if (rowView == null) {

            holder = new ViewHolder();

            rowView = inflater.inflate(R.layout.row_tv_shows_content, parent, false);

            holder.thumbnailIV = rowView.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = rowView.findViewById(R.id.pb_thumbnail);
            holder.showTitle = rowView.findViewById(R.id.tv_show_title);
            holder.tv_share = rowView.findViewById(R.id.tv_share);
            holder.tvPassedDuration = rowView.findViewById(R.id.tv_episode_count);
            holder.lin_dialog = rowView.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = rowView.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = rowView.findViewById(R.id.rel_menu);
            holder.iv_menu = rowView.findViewById(R.id.iv_menu);

            rowView.setTag(holder);
        }else{

            holder = (ViewHolder) rowView.getTag();
        }


        // These are reset on every bind because a recycled row may still show the menu or episode
        // count from the season it held before.
        holder.iv_menu.setVisibility(View.GONE);
        holder.rel_menu.setVisibility(View.GONE);
        holder.tvPassedDuration.setVisibility(View.GONE);
        final TvShowSeasonResultModel season = getItem(position);
        // The spinner is shown before the request; on a cache hit Volley calls onResponse at once
        // with a bitmap and hides it again straight away.
        holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
        holder.showTitle.setText("#Season # "+season.season_number);

        // The listener holds this row's holder, so the recycled row's earlier request is cancelled
        // first: its late response cannot land on another season.
        if (holder.thumbnailRequest != null) {
            holder.thumbnailRequest.cancelRequest();
        }
        holder.thumbnailRequest = imageLoader.get(season.season_image,new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley first calls this immediately, with a null bitmap on a cache miss, then
                // again when the download finishes; the null check keeps the spinner up until a
                // real bitmap arrives.
                if (response != null) {
                    if (response.getBitmap() != null) {
                        holder.thumbnailIV.setImageBitmap(response.getBitmap());
                        holder.thumbnailProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only hides the spinner and leaves whatever bitmap the image view
                // already had.
                holder.thumbnailProgressBar.setVisibility(View.INVISIBLE);
            }
        });




        // Listeners are re-set on each bind so they capture this bind's holder and season, not
        // those of the row's earlier season.
        holder.rel_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.lin_dialog.setVisibility(View.GONE);
                holder.rel_menu.setVisibility(View.GONE);
            }
        });

        // Returning false lets the event carry on, so the click listener still runs; the close
        // already happens on the first touch event.
        holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                holder.lin_dialog.setVisibility(View.GONE);
                holder.rel_menu.setVisibility(View.GONE);
                return false;
            }
        });

        holder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = Integer.parseInt( view.getTag().toString());

                // Opening the menu shows the dialog together with the overlay behind it.
                holder.lin_dialog.setVisibility(View.VISIBLE);
                holder.rel_menu.setVisibility(View.VISIBLE);
            }
        });



        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The menu is closed first, then the system chooser picks an app for a text built
                // from the show name and this bind's season code.
                holder.rel_menu.setVisibility(View.GONE);
                holder.lin_dialog.setVisibility(View.GONE);


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.makeShareUrl(tvShowSeasonModel.name, season.code));
                Intent chooserIntent = Intent.createChooser(sendIntent, "Choose to share");
                mContext.startActivity(chooserIntent);


            }
        });

        holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The menu closes before the playlist request; mContext must be a MainActivity or
                // the cast below throws.
                holder.lin_dialog.setVisibility(View.GONE);
                holder.rel_menu.setVisibility(View.GONE);

                ((MainActivity) mContext).getPlayList("tvshow");

            }
        });

        // An empty listener still makes the dialog clickable, so taps inside it are consumed there
        // instead of reaching the row.
        holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return rowView;
    }

    /**
     * Only the fields looked up in getView are set by this adapter; the rest stay null.
     */
    public static class ViewHolder {
        public TextView showTitle, availabilityTypeTv, tvPassedDuration, tvExclusive, tv_rating,
                tvAddPlaylist, tv_share;
        public ImageView paidIV, thumbnailIV, iv_menu;
        public ProgressBar showProgress, thumbnailProgressBar;
        public LinearLayout lin_dialog;
        private RelativeLayout rel_menu;
        /**
         * Null until the row's first bind, then replaced by the request made on each later bind.
         */
        private ImageLoader.ImageContainer thumbnailRequest;


    }
}
