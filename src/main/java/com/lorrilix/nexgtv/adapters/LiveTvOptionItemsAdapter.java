/*
 * Binds a LiveTvContentModel's result list of shows into list rows: channel logo, thumbnail,
 * title, start and end time, watched progress, a FREE or PREMIUM label, a badge, and a popup menu
 * for sharing or adding to a playlist. getView builds or reuses a ViewHolder kept in the row's
 * tag, hides the popup, and fills each view from the ShowModel at that position. Images load
 * asynchronously through Picasso. parentType comes from the constructor's type and decides whether
 * badges can show at all. The context must be a MainActivity, because the menu sets its asset_id
 * and the playlist item calls its getPlayList.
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

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.LiveTvContentModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class LiveTvOptionItemsAdapter extends BaseAdapter {


    String type = "";
    /**
     * Defaults to "all" when the constructor gets a null type; only "free", "paid" and "all", in
     * any case, allow a badge.
     */
    String parentType = "all";
    LayoutInflater inflater;
    LiveTvContentModel liveTvContentModel;
    Context mContext;
    ImageLoader imageLoader;
    Fragment fragment;
    /**
     * Both stay 0 here; they are only passed to makeCloudinaryImageUrl.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;

    public LiveTvOptionItemsAdapter(Context context, LiveTvContentModel liveTvContentModels, Fragment frag, String type) {
        inflater = LayoutInflater.from(context);
        this.liveTvContentModel = liveTvContentModels;
        this.mContext = context;
        this.fragment = frag;

        if (type != null) {
            parentType = type;
        }
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        // The row count follows getResult() directly, so a null result list throws here.
        return liveTvContentModel.getResult().size();
    }

    @Override
    public ShowModel getItem(int position) {
        return liveTvContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A holder is created only for a new row and stored in its tag; recycled rows get theirs
        // back from getTag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_live_tv_content, parent, false);
            holder.thumbnailIV = view.findViewById(R.id.thumbnail);

            holder.channelThumbnail = view.findViewById(R.id.iv_channel_logo);
            holder.thumbnailProgressBar = view.findViewById(R.id.pb_thumbnail);
            holder.paidIV = view.findViewById(R.id.iv_play_paid);
            holder.iv_menu = view.findViewById(R.id.iv_menu);
            holder.showTitle = view.findViewById(R.id.tv_show_title);
            holder.tv_share = view.findViewById(R.id.tv_share);
            holder.availabilityTypeTv = view.findViewById(R.id.tv_premium_free);
            holder.tvStartTime = view.findViewById(R.id.tv_start_time);
            holder.tvEndTime = view.findViewById(R.id.tv_end_time);
            holder.tvPassedDuration = view.findViewById(R.id.tv_passed_duration);
            holder.showProgress = view.findViewById(R.id.progressBar);
            holder.tvExclusive = view.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = view.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = view.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = view.findViewById(R.id.rel_menu);
            holder.rel_duration = view.findViewById(R.id.rel_duration);


            // The play icon's background must be a GradientDrawable or this cast throws; its
            // colour is set once, when the row is created.
            GradientDrawable paidBackground = (GradientDrawable) holder.paidIV.getBackground();
            paidBackground.setColor(Color.parseColor("#DD0022"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        try {
            // Both tags hold the position so the menu click handler can look up the show later.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);
            // The popup is hidden on every bind so a menu opened on a recycled row does not appear
            // on the new item.
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);

            // Final holder for accessing its properties from inside the callback methods
            final ViewHolder finalViewHolder = holder;
            ShowModel result = getItem(position);
            // For a null item nothing is set, so the row keeps the recycled content.
            if (result != null) {

                String thumbUrl = "";
                try {
                    //GONE THUMBNAIL PROGRESS BAR
                    holder.thumbnailProgressBar.setVisibility(View.GONE);
                    // The EPG channel logo is preferred over the plain one, requested at 45 by 60
                    // dp converted to pixels.
                    if (result.channel_logo_epg != null && result.channel_logo_epg.trim().length() > 0) {
                        thumbUrl = AppUtils.resizeImageUrl(AppUtils.dpToPx(mContext, 45), AppUtils.dpToPx(mContext, 60), result.channel_logo_epg);
                    } else {
                        thumbUrl = AppUtils.resizeImageUrl(AppUtils.dpToPx(mContext, 45), AppUtils.dpToPx(mContext, 60), result.channel_logo);
                    }
                    // With an empty URL no load starts and channelThumbnail keeps any earlier
                    // image.
                    if (thumbUrl != null && thumbUrl.trim().length() > 0) {
                        //LOAD IMAGE THROUGH PICASSO LIBRARY
                        Picasso.with(mContext).load(thumbUrl).fit().into(holder.channelThumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                //WHEN IMAGE LOAD SUCCESSFULLY GONE PROGRESS BAR
                                finalViewHolder.thumbnailProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                //WHEN IMAGE LOAD UNSUCCESSFULLY GONE PROGRESS BAR

                                finalViewHolder.thumbnailProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.showTitle.setText(result.title);

                // A missing time or duration clears what a recycled row showed.
                if (result.progtime != null) {
                    // Start time needs only progtime.
                    holder.tvStartTime.setText(result.getStartTime());
                } else {
                    holder.tvStartTime.setText("");
                }
                // End time and the progress bar need both progtime and duration; otherwise they
                // are blanked and reset to 0.
                if (result.progtime != null && result.duration != null) {
                    holder.tvEndTime.setText(result.getEndTime());
                    holder.showProgress.setProgress(result.getShowProgress());
                } else {
                    holder.tvEndTime.setText("");
                    holder.showProgress.setProgress(0);
                }
                if (result.duration != null) {
                    holder.tvPassedDuration.setText(result.getShowDuration());
                } else {
                    holder.tvPassedDuration.setText("");
                }
                // type is a field overwritten on every bind, so it only reflects the most recent
                // row; a missing content type counts as empty and shows no badge.
                type = result.content_type != null ? result.content_type : "";

                // Badge rules when parentType allows them: type "all" hides the badge, "exclusive"
                // and "original" show that word, "free", "paid", "new" or any other non-empty type
                // shows "NEW", and an empty type hides it. For example, content_type "Original"
                // shows "ORIGINAL" and "sports" shows "NEW".
                if (parentType.equalsIgnoreCase("free") || parentType.equalsIgnoreCase("paid") || parentType.equalsIgnoreCase("all")) {
                    if (type.equalsIgnoreCase("all")) {
                        holder.tvExclusive.setVisibility(View.GONE);
                    } else if (type.equalsIgnoreCase("exclusive")) {
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        holder.tvExclusive.setText("EXCLUSIVE");
                    } else if (type.equalsIgnoreCase("original")) {
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        holder.tvExclusive.setText("ORIGINAL");
                    } else if (type.equalsIgnoreCase("free")) {
                        // content_type equals "free" ignoring case here, so its first part is not
                        // blank and the badge reads NEW; the "paid" branch works the same way.
                        String content_all[] = result.content_type.split(",");
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        if (content_all[0].trim().length() > 0) {
                            holder.tvExclusive.setText("NEW");
                        } else
                            holder.tvExclusive.setVisibility(View.GONE);
                    } else if (type.equalsIgnoreCase("paid")) {
                        String content_alls[] = result.content_type.split(",");
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        if (content_alls[0].trim().length() > 0) {
                            holder.tvExclusive.setText("NEW");
                        } else
                            holder.tvExclusive.setVisibility(View.GONE);

                    } else if (type.equalsIgnoreCase("new")) {
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        holder.tvExclusive.setText("NEW");
                    } else if (type.length() > 0) {
                        result.content_type.split(",");
                        holder.tvExclusive.setVisibility(View.VISIBLE);
                        holder.tvExclusive.setText("NEW");
                    } else
                        holder.tvExclusive.setVisibility(View.GONE);
                } else {
                    holder.tvExclusive.setVisibility(View.GONE);
                }



                // Set image based on content is paid or free; a missing availability is premium
                if ("free".equalsIgnoreCase(result.content_availability)) {
                    // Both branches use the den_theme colour; only the icon and the text differ.
                    // Only the premium branch sets the icon visible.
                    holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                    holder.paidIV.setImageResource(R.drawable.ic_play_free);
                    holder.availabilityTypeTv.setText("FREE");
                } else {
                    holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                    holder.paidIV.setVisibility(View.VISIBLE);
                    holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                    holder.availabilityTypeTv.setText("PREMIUM");
                }




                // Thumbnail: EPG logo, then show logo, then channel logo
                try {
                    AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, result.channel_logo_id);
                    if (result.logo_epg != null && result.logo_epg.trim().length() > 0) {
                        // Each thumbnail source is requested at AppConstants.IMAGE_HEIGHT by
                        // IMAGE_WIDTH dp, converted to pixels.
                        thumbUrl = AppUtils.resizeImageUrl(AppUtils.dpToPx(mContext, AppConstants.IMAGE_HEIGHT), AppUtils.dpToPx(mContext, AppConstants.IMAGE_WIDTH), result.logo_epg);
                    } else if (result.logo != null && result.logo.trim().length() > 0) {
                        thumbUrl = AppUtils.resizeImageUrl(AppUtils.dpToPx(mContext, AppConstants.IMAGE_HEIGHT), AppUtils.dpToPx(mContext, AppConstants.IMAGE_WIDTH), result.logo);

                    } else
                        thumbUrl = AppUtils.resizeImageUrl(AppUtils.dpToPx(mContext, AppConstants.IMAGE_HEIGHT), AppUtils.dpToPx(mContext, AppConstants.IMAGE_WIDTH), result.channel_logo);

                    if (thumbUrl != null && thumbUrl.trim().length() > 0) {
                        //LOAD IMAGE THROUGH PICASSO LIBRARY
                        Picasso.with(mContext).load(thumbUrl).fit().placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder)).into(holder.thumbnailIV, new Callback() {
                            @Override
                            public void onSuccess() {
                                //WHEN IMAGE LOAD SUCCESSFULLY GONE PROGRESS BAR
                                finalViewHolder.thumbnailProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                //WHEN IMAGE LOAD UNSUCCESSFULLY GONE PROGRESS BAR
                                finalViewHolder.thumbnailProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // INVISIBLE rather than GONE keeps the duration's space, so rows line up whether
                // or not a duration exists.
                if (result.getDuration() != null && result.getDuration().trim().length() > 0) {
                    holder.rel_duration.setVisibility(View.VISIBLE);
                    holder.tvPassedDuration.setVisibility(View.VISIBLE);
                } else {
                    holder.rel_duration.setVisibility(View.INVISIBLE);
                    holder.tvPassedDuration.setVisibility(View.INVISIBLE);
                }
                // rel_menu works as the overlay behind the popup; tapping it closes both.
                holder.rel_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalViewHolder.lin_dialog.setVisibility(View.GONE);
                        finalViewHolder.rel_menu.setVisibility(View.GONE);
                    }
                });
                // Any touch closes the popup, and returning false lets the touch go on to click
                // handling.
                holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        finalViewHolder.lin_dialog.setVisibility(View.GONE);
                        finalViewHolder.rel_menu.setVisibility(View.GONE);
                        return false;
                    }
                });
                holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read from the tag when tapped; the chosen show's _id is
                        // stored on the activity before the popup opens.
                        final int pos = Integer.parseInt(view.getTag().toString());
                        ((MainActivity) mContext).asset_id = liveTvContentModel.getResult().get(pos)._id;
                        finalViewHolder.lin_dialog.setVisibility(View.VISIBLE);
                        finalViewHolder.rel_menu.setVisibility(View.VISIBLE);
                    }
                });
                // Captures the show bound now, so sharing uses this item even after the row is
                // rebound.
                final ShowModel finalShowModel = result;
                holder.tv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalViewHolder.rel_menu.setVisibility(View.GONE);
                        finalViewHolder.lin_dialog.setVisibility(View.GONE);
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String title = "";
                        // name is preferred and title used when it is null; the share text is that
                        // title, a space, then makeShareUrl built from the title and the show's
                        // code.
                        if (finalShowModel.name != null) {
                            title = finalShowModel.name;
                        } else
                            title = finalShowModel.title;
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + " " + AppUtils.makeShareUrl(title, finalShowModel.code));
                        // The chooser lets the user pick the app that receives the plain-text
                        // share.
                        Intent shareIntent = Intent.createChooser(sharingIntent, "Choose to share");
                        mContext.startActivity(shareIntent);
                    }
                });

                holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalViewHolder.lin_dialog.setVisibility(View.GONE);
                        finalViewHolder.rel_menu.setVisibility(View.GONE);
                        ((MainActivity) mContext).getPlayList("livetv");
                    }
                });
                // Swallows clicks so they don't reach the overlay behind the dialog
                holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

        } catch (Exception e) {

            // Any failure is printed and the partly filled row is still returned, so the list
            // keeps drawing.
            e.printStackTrace();

        }


        return view;
    }


    //ViewHolder class
    public static class ViewHolder {

        public ImageView thumbnailIV;
        public ImageView channelThumbnail;
        public ProgressBar thumbnailProgressBar;
        public ImageView paidIV;
        public ImageView iv_menu;
        public TextView showTitle;
        public TextView availabilityTypeTv;
        public TextView tvStartTime;
        public TextView tvEndTime;
        public TextView tvPassedDuration;

        public ProgressBar showProgress;
        public ProgressBar progressBar;
        private RelativeLayout rel_duration;
        public TextView tvExclusive;
        public LinearLayout lin_dialog;

        public TextView tvAddPlaylist;
        private RelativeLayout rel_menu;

        public TextView tv_share;


    }

}
