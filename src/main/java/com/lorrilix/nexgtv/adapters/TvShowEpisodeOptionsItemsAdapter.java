/*
 * Fills each row of a list of TV show episodes from TvShowEpisodeContentModel's result list with
 * the title, duration, a Picasso-loaded thumbnail, a free or premium badge, and a small per-row
 * menu with share and add-to-playlist actions. Either constructor takes the episode model plus a
 * season or show model, from which the channel logo address is copied. The thumbnail size is
 * measured once from the laid-out image view, stored in AppSharedPrefrence and reused for later
 * image URLs. The menu and playlist actions call back into the context, which must be a
 * MainActivity.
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
import android.view.ViewTreeObserver;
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
import com.lorrilix.nexgtv.models.TvShowSeasonModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TvShowEpisodeOptionsItemsAdapter extends BaseAdapter {
    Context mContext;
    TvShowEpisodeContentModel tvShowEpisodeContentModel;
    LayoutInflater inflater;
    /**
     * Pixel size of the thumbnail view used to build image URLs, shared by all rows; it stays 0
     * until it is measured or read from preferences.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;
    ImageLoader imageLoader;
    TvShowSeasonModel tvShowSeasonModel;
    TvShowModel model;
    String image_url;

    public TvShowEpisodeOptionsItemsAdapter(Context mainActivity, TvShowEpisodeContentModel model, TvShowSeasonModel tvShowSeasonModel) {
        this.tvShowEpisodeContentModel = model;
        mContext = mainActivity;
        this.tvShowSeasonModel = tvShowSeasonModel;
        // The two constructors differ only in which model supplies channel_logo; a null season or
        // show leaves image_url null.
        imageLoader= NexgTvApplication.getInstance().getImageLoader();
        inflater = LayoutInflater.from(mContext);
        if (tvShowSeasonModel != null) {
            image_url=tvShowSeasonModel.channel_logo;
        }
    }

    public TvShowEpisodeOptionsItemsAdapter(Context mainActivity, TvShowEpisodeContentModel model, TvShowModel tvShowModel) {
        this.tvShowEpisodeContentModel = model;
        mContext = mainActivity;
        this.model = tvShowModel;
        imageLoader= NexgTvApplication.getInstance().getImageLoader();
        inflater = LayoutInflater.from(mContext);
        if (tvShowModel != null) {
            image_url=tvShowModel.channel_logo;
        }
    }

    @Override
    public int getCount() {
        // Rows map one-to-one onto getResult(), and getItemId is just the position.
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

    public static class ViewHolder {
        public TextView showTitle, tvPassedDuration, tvAddPlaylist, tv_date, tv_rating;
        public ImageView thumbnailIV, paidIV, iv_menu;
        public TextView availabilityTypeTv,  tv_share;
        public ProgressBar thumbnailProgressBar, showProgress;
        public NetworkImageView channelThumbnail;
        private RelativeLayout rel_menu;
        public LinearLayout lin_dialog;
        private View line;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // Fresh row: inflate it, cache the child views in the holder and store the holder as the
        // tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_tv_shows_all_content, parent, false);
            holder.thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            holder.showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            holder.channelThumbnail = (NetworkImageView) view.findViewById(R.id.iv_channel_logo);
            holder.availabilityTypeTv = (TextView) view.findViewById(R.id.tv_premium_free);
            holder.paidIV = (ImageView) view.findViewById(R.id.iv_play_paid);
            holder.tvPassedDuration = (TextView) view.findViewById(R.id.tv_episode_count);
            holder.tv_share=(TextView)view.findViewById(R.id.tv_share);
            holder.lin_dialog=(LinearLayout)view.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist=(TextView)view.findViewById(R.id.tv_add_playlist);
            holder.rel_menu=(RelativeLayout)view.findViewById(R.id.rel_menu);
            holder.iv_menu=(ImageView)view.findViewById(R.id.iv_menu);
            // The play icon's background is tinted once per inflated row; the cast needs the
            // layout to give paidIV a GradientDrawable background.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.paidIV.getBackground();
            gradientDrawable.setColor(Color.parseColor("#DD0022"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        try {
            // Positions are set as tags on the menu views because the holder is reused across
            // positions; the menu click reads the tag back to find its episode.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);
            // Every bind starts with the menu closed, so a recycled row never shows a menu opened
            // for an earlier episode.
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            holder.tvPassedDuration.setVisibility(View.VISIBLE);
            final TvShowEpisodeModel episodeModel = getItem(position);
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            holder.showTitle.setText(episodeModel.name);
            holder.tvPassedDuration.setText(episodeModel.getDuration());
            holder.channelThumbnail.setVisibility(View.GONE);
            // A stored width of 0 means no size has been recorded yet, so a one-shot pre-draw
            // listener measures the image view once it is laid out and saves its width and height.
            // Until that happens the fields keep their current values, so the first row builds its
            // URL at 0 by 0 and later rows use the measured size.
            if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                holder.thumbnailIV.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public boolean onPreDraw() {
                                // The listener is removed first so the measurement runs only once
                                // for this view; returning true lets the draw proceed.
                                holder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = holder.thumbnailIV.getMeasuredHeight();
                                finalWidth = holder.thumbnailIV.getMeasuredWidth();
                                AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                                AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                                return true;
                            }
                        });
            } else {
                finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
            }
            // Height comes before width here; for example, a stored width of 320 and height of 180
            // gives the call (180, 320, image_public_id).
            String imageUrl = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, episodeModel.image_public_id);
            try {
                // Picasso refuses an empty path; an episode without image loads nothing and shows
                // the placeholder.
                Picasso.with(mContext).load(imageUrl.length() > 0 ? imageUrl : null)
                        .fit()
                        .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                        .into(holder.thumbnailIV, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.thumbnailProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.thumbnailProgressBar.setVisibility(View.GONE);
                            }
                        });
            } catch (OutOfMemoryError e) {
                // System.gc only asks the runtime to collect; the row goes on binding without this
                // image request.
                System.gc();
            }
            // Picasso calls back only for a path; without one the spinner goes at once.
            if (imageUrl.length() == 0)
                holder.thumbnailProgressBar.setVisibility(View.GONE);

            // Any availability other than free, compared ignoring case, counts as premium; only
            // that branch makes paidIV visible, and both branches use the same text color.
            if (episodeModel.content_availability.equalsIgnoreCase("free")) {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            } else {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                holder.availabilityTypeTv.setText("PREMIUM");
            }
            // rel_menu acts as an overlay while the menu is open, and a click or touch on it
            // closes the menu. onTouch returns false so the event still reaches normal click
            // handling.
            holder.rel_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                }
            });
            holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    return false;
                }
            });

            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag, not a captured value, and the episode's _id
                    // is put on MainActivity.asset_id for the activity to read before the menu
                    // opens.
                    int pos=Integer.parseInt(v.getTag().toString());
                    ((MainActivity)mContext).asset_id= tvShowEpisodeContentModel.getResult().get(pos)._id;
                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);
                }
            });
            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);
                    // Shares the episode name followed by a link built from its name and code, as
                    // plain text, through the system chooser.
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, episodeModel.name + " " + AppUtils.makeShareUrl(episodeModel.name, episodeModel.code));
                    mContext.startActivity(Intent.createChooser(sharingIntent, "Choose to share"));
                }
            });

            // Closes the menu and asks MainActivity for its playlists; only the tvshow type is
            // passed.
            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    ((MainActivity)mContext).getPlayList("tvshow");
                }
            });
            // Consumes taps on the dialog so they don't reach the views beneath it
            holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });



        } catch (Exception e) {
            // Any binding failure, such as a null content_availability, is printed and the spinner
            // is hidden so the row doesn't keep spinning.
            e.printStackTrace();
            holder.thumbnailProgressBar.setVisibility(View.GONE);
        }
        return view;
    }
}
