/*
 * Binds the episodes of a TvShowEpisodeContentModel into search-result rows, each showing a
 * thumbnail, title and FREE or PREMIUM label, with an overflow menu. getView reuses or inflates a
 * row, stores the row position in the menu views' tags, and rebinds the listeners on every call.
 * Opening the menu records the episode's _id in MainActivity's asset_id before showing the share
 * and add-to-playlist dialog, and both dialog actions close the menu again. The adapter therefore
 * needs a MainActivity as its context.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.TvShowEpisodeContentModel;
import com.lorrilix.nexgtv.models.TvShowEpisodeModel;
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TvShowSearchOptionsItemsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context mContext;
    TvShowEpisodeContentModel tvShowEpisodeContentModel;
    ImageLoader imageLoader;
    String image_url;

    /**
     * Reads the episode list and image loader from the arguments; the TvShowModel argument is not
     * stored.
     */
    public TvShowSearchOptionsItemsAdapter(Context mContext, TvShowEpisodeContentModel tvShowEpisodeContentModel, TvShowModel tvShowModel) {
        this.tvShowEpisodeContentModel = tvShowEpisodeContentModel;
        this.mContext = mContext;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return tvShowEpisodeContentModel.getResult().size();
    }

    @Override
    public TvShowEpisodeModel getItem(int position) {
        return tvShowEpisodeContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position is not captured for the menu click; it is put in the menu views' tags, so a
     * recycled row's listener always reads the position it was last bound to.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.row_tv_shows_search_content, parent, false);
            viewHolder.thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            viewHolder.thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            viewHolder.showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            viewHolder.channelThumbnail = (NetworkImageView) view.findViewById(R.id.iv_channel_logo);
            viewHolder.availabilityTypeTv = (TextView) view.findViewById(R.id.tv_premium_free);
            viewHolder.paidIV=(ImageView)view.findViewById(R.id.iv_play_paid);
            viewHolder.tv_share = (TextView) view.findViewById(R.id.tv_share);
            viewHolder.line =  view.findViewById(R.id.line);
            viewHolder.lin_dialog =  view.findViewById(R.id.lin_dialog);
            viewHolder.tvAddPlaylist  = (TextView) view.findViewById(R.id.tv_add_playlist);
            viewHolder.rel_menu= (RelativeLayout) view.findViewById(R.id.rel_menu);
            viewHolder.iv_menu=(ImageView)view.findViewById(R.id.iv_menu);
            // The cast requires the layout to give paidIV a GradientDrawable background; the
            // colour is set only when a row is inflated, and recycled rows keep it.
            GradientDrawable drawable = (GradientDrawable) viewHolder.paidIV.getBackground();
            drawable.setColor(Color.parseColor("#DD0022"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.iv_menu.setTag(position);
        viewHolder.rel_menu.setTag(position);
        // Both menu layers are hidden on every bind so a recycled row never reopens with another
        // episode's menu showing.
        viewHolder.lin_dialog.setVisibility(View.GONE);
        viewHolder.rel_menu.setVisibility(View.GONE);


        final TvShowEpisodeModel episodeModel = getItem(position);
        viewHolder.thumbnailProgressBar.setVisibility(View.VISIBLE);
        viewHolder.showTitle.setText(episodeModel.name);
        // When there is no image (null or blank, which Picasso refuses) the recycled row's pending
        // load is cancelled and the placeholder shows without a progress bar.
        if (episodeModel.image!=null && episodeModel.image.trim().length() > 0){
            Picasso.with(mContext).load(episodeModel.image).fit()
                    .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                    .into(viewHolder.thumbnailIV, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.thumbnailProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            viewHolder.thumbnailProgressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            Picasso.with(mContext).cancelRequest(viewHolder.thumbnailIV);
            viewHolder.thumbnailIV.setImageResource(R.drawable.bigplaceholder);
            viewHolder.thumbnailProgressBar.setVisibility(View.GONE);
        }
        // A value of "free" in any letter case gives the free play icon and the FREE label; any
        // other value makes the paid icon visible and shows PREMIUM, and both labels use the
        // den_theme colour.
        if ( episodeModel.content_availability.equalsIgnoreCase("free")) {
            viewHolder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            viewHolder.paidIV.setImageResource(R.drawable.ic_play_free);
            viewHolder.availabilityTypeTv.setText("FREE");
        }else{
            viewHolder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            viewHolder.paidIV.setVisibility(View.VISIBLE);
            viewHolder.paidIV.setImageResource(R.drawable.ic_play_paid);
            viewHolder.availabilityTypeTv.setText("PREMIUM");
        }
        // Tapping the overlay closes both the menu and its dialog.
        viewHolder.rel_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.lin_dialog.setVisibility(View.GONE);
                viewHolder.rel_menu.setVisibility(View.GONE);
            }
        });

        // Any touch on the overlay closes it; returning false leaves the event unconsumed, so the
        // click listener can still receive it.
        viewHolder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                viewHolder.lin_dialog.setVisibility(View.GONE);
                viewHolder.rel_menu.setVisibility(View.GONE);
                return false;
            }
        });

        // The tag, an Integer set during binding, is turned into a string and parsed back to get
        // the position; that episode's _id goes into MainActivity.asset_id before the dialog and
        // overlay are shown.
        viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               int pos=Integer.parseInt(view.getTag()+"");
               ((MainActivity)mContext).asset_id=tvShowEpisodeContentModel.getResult().get(pos)._id;
               viewHolder.lin_dialog.setVisibility(View.VISIBLE);
               viewHolder.rel_menu.setVisibility(View.VISIBLE);
           }
       });


        // Share sends plain text made of the episode name, a space and the URL from
        // AppUtils.makeShareUrl, built from the name and code, through the system chooser.
        viewHolder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                viewHolder.rel_menu.setVisibility(View.GONE);
                viewHolder.lin_dialog.setVisibility(View.GONE);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, episodeModel.name + " " + AppUtils.makeShareUrl(episodeModel.name,episodeModel.code));
                Intent shareIntent = Intent.createChooser(share, "Choose to share");
                mContext.startActivity(shareIntent);
            }
        });
        // The context must be a MainActivity, or this cast throws when the item is tapped.
        viewHolder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.lin_dialog.setVisibility(View.GONE);
                viewHolder.rel_menu.setVisibility(View.GONE);
                ( (MainActivity)mContext).getPlayList("tvshow");
            }
        });
        // The empty listener makes the dialog clickable, so taps inside it are handled by the
        // dialog itself.
        viewHolder.lin_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    /**
     * Holds the looked-up child views of one inflated row and is stored in the row's tag so
     * recycled rows skip the lookups.
     */
    public static class ViewHolder {
        public ProgressBar thumbnailProgressBar,showProgress;
        public TextView showTitle, tvPassedDuration, availabilityTypeTv, tv_rating, tv_share,tv_date;
        public ImageView thumbnailIV,paidIV,iv_menu;
        public LinearLayout lin_dialog;
        public TextView tvAddPlaylist;
        private View line;
        private RelativeLayout rel_menu;
        public NetworkImageView channelThumbnail;

    }
}
