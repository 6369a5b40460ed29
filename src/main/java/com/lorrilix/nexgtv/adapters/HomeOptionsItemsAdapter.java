/*
 * Binds each entry of a HomeContentModel result list to a reusable row that shows a thumbnail,
 * title, duration, a type label, badges and a small action menu. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the view's tag, and then rebinds every field
 * from the HomeModel at that position. Thumbnail size is measured from the first laid-out row and
 * kept both in adapter fields and in AppSharedPrefrence, so later rows request images already
 * scaled to that size. Click handlers hand trailer playback, asset selection and playlist requests
 * to the hosting context, which must be a MainActivity.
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

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.HomeContentModel;
import com.lorrilix.nexgtv.models.HomeModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class HomeOptionsItemsAdapter   extends BaseAdapter {


    /**
     * Source of rows; getCount, getItem and the menu handlers all index into its result list, so
     * it must stay in step with what the list view was told.
     */
    HomeContentModel homeContentModel;
    ImageLoader imageLoader;

    LayoutInflater inflater;
    Context mContext;

    String type = "";
    /**
     * Thumbnail size in pixels shared by all rows: set by the first layout measurement or read
     * back from preferences, and zero until either happens.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;
    /**
     * Adapter-wide guard: the first layout listener to fire sees 1 and raises it to 2, so
     * measuring and the image load inside that listener happen once per adapter, not once per row.
     */
    private int count = 1;
    /**
     * Position of the last row whose menu icon was tapped, or -1 before any tap.
     */
    private int assetPosition = -1;

    Fragment fragment;

    public HomeOptionsItemsAdapter(Context mContext, HomeContentModel homeContentModel) {

        inflater = LayoutInflater.from(mContext);
        this.homeContentModel = homeContentModel;
        this.mContext = mContext;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();

    }

    @Override
    public int getCount() {

        // Count follows the result list directly; a null list would throw here.
        return homeContentModel.getResult().size();
    }

    @Override
    public HomeModel getItem(int position) {
        return homeContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.row_home_content, parent, false);
            viewHolder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.channelThumbnail = (ImageView) convertView.findViewById(R.id.iv_channel_logo);
            viewHolder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            viewHolder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
            viewHolder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
            viewHolder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            viewHolder.tv_trailer = (TextView) convertView.findViewById(R.id.tv_trailer);
            viewHolder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            viewHolder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.tv_rating = (TextView) convertView.findViewById(R.id.tv_rating);
            viewHolder.tvExclusive = (TextView) convertView.findViewById(R.id.tv_exclusive);
            viewHolder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);
            viewHolder.lin_rating = (LinearLayout) convertView.findViewById(R.id.lin_rating);
            viewHolder.tvAddPlaylist = (TextView) convertView.findViewById(R.id.tv_add_playlist);
            viewHolder.rel_menu = (RelativeLayout) convertView.findViewById(R.id.rel_background);
            viewHolder.timeline = convertView.findViewById(R.id.line_time);

            // The play icon's background must be a GradientDrawable for this cast; it runs before
            // the try block, so a different background type would throw out of getView. Tinting
            // once on inflate is enough because the drawable stays with the recycled view.
            GradientDrawable drawable = (GradientDrawable) viewHolder.paidIV.getBackground();
            drawable.setColor(Color.parseColor("#DD0022"));

            convertView.setTag(viewHolder);


        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }


        // Any failure while binding is printed and swallowed, so the row is still returned,
        // possibly only partly filled.
        try {

            // Position is stored on the views because the holder is reused; the menu click reads
            // it back from the tag instead of trusting a captured value.
            viewHolder.iv_menu.setTag(position);
            viewHolder.rel_menu.setTag(position);
            // Recycled rows may still have the menu overlay open, so it is closed on every bind.
            viewHolder.lin_dialog.setVisibility(View.GONE);
            viewHolder.rel_menu.setVisibility(View.GONE);

            final HomeModel homeModel = getItem(position);

            // Reset defaults that later branches change: only live TV shows the channel logo, and
            // live TV without a duration hides the timeline.
            viewHolder.channelThumbnail.setVisibility(View.GONE);
            viewHolder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            viewHolder.timeline.setVisibility(View.VISIBLE);

            viewHolder.showTitle.setText(homeModel.name);

            // Three formats: a blank duration shows only seconds, one containing "hr" is shown as
            // is, anything else gets seconds appended, e.g. "5 min" with sec 30 becomes "5 min 30
            // secs".
            if (homeModel.getDuration().trim().equalsIgnoreCase("")) {
                viewHolder.duration.setText(homeModel.sec + " secs");
            } else {

                if (homeModel.getDuration().contains("hr")) {
                    viewHolder.duration.setText(homeModel.getDuration());
                } else {
                    viewHolder.duration.setText(homeModel.getDuration() + " " + homeModel.sec + " secs");
                }

            }


            // The raw type is shown first; known types below swap in a display label. For any
            // other type the raw text stays and the text colour and rating row keep whatever the
            // reused view last had.
            viewHolder.type.setText(homeModel.type);


            if (homeModel.type.equalsIgnoreCase("vod")) {
                viewHolder.type.setText("VoD");
                viewHolder.lin_rating.setVisibility(View.GONE);
                viewHolder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (homeModel.type.equalsIgnoreCase("movie")) {
                viewHolder.type.setText("Movie");
                viewHolder.lin_rating.setVisibility(View.GONE);
                viewHolder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (homeModel.type.equalsIgnoreCase("tvshow") || homeModel.type.equalsIgnoreCase("episode")) {
                viewHolder.type.setText("Tv Show");
                viewHolder.lin_rating.setVisibility(View.GONE);
                viewHolder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (homeModel.type.equalsIgnoreCase("livetv")) {
                viewHolder.type.setText("Live Tv");
                viewHolder.lin_rating.setVisibility(View.GONE);
                viewHolder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                // Live TV prefers a non-blank title over the name and uses the show duration from
                // the model, clearing the text and hiding the timeline when duration is null.
                if (homeModel.title != null && homeModel.title.trim().length() != 0) {
                    viewHolder.showTitle.setText(homeModel.title);
                } else
                    viewHolder.showTitle.setText(homeModel.name);

                if (homeModel.duration != null) {
                    viewHolder.duration.setText(homeModel.getShowDuration());
                } else {

                    viewHolder.duration.setText("");
                    viewHolder.timeline.setVisibility(View.GONE);
                }

            } else if (homeModel.type.equalsIgnoreCase("spotlight")) {
                viewHolder.type.setText("Spotlight");
                viewHolder.lin_rating.setVisibility(View.GONE);
                viewHolder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (homeModel.type.equalsIgnoreCase("mobisode")) {
                viewHolder.type.setText("Mobisode");
                viewHolder.lin_rating.setVisibility(View.GONE);
                viewHolder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            }

            // The trailer button appears only when the trailer code is longer than three
            // characters, e.g. "abcd" shows it and "abc" hides it.
            if (homeModel.trailor.length() > 3) {
                viewHolder.tv_trailer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_trailer.setVisibility(View.GONE);
            }

            // Overwritten on every bind; it only carries this row's content type through the badge
            // checks below.
            type = homeModel.content_type;

            if (type.equalsIgnoreCase("all")) {
                viewHolder.tvExclusive.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("exclusive")) {
                viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                viewHolder.tvExclusive.setText("EXCLUSIVE");
            } else if (type.equalsIgnoreCase("original")) {
                viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                viewHolder.tvExclusive.setText("ORIGINAL");
            } else if (type.equalsIgnoreCase("free")) {
                viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                String typearr[] = homeModel.content_type.split(",");
                viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                if (typearr[0].trim().length() > 0) {
                    viewHolder.tvExclusive.setText("NEW");
                } else {
                    viewHolder.tvExclusive.setVisibility(View.GONE);
                }
            } else if (type.equalsIgnoreCase("paid")) {
                String typearr[] = homeModel.content_type.split(",");
                viewHolder.tvExclusive.setVisibility(View.VISIBLE);

                if (typearr[0].trim().length() > 0) {
                    viewHolder.tvExclusive.setText("NEW");
                } else {
                    viewHolder.tvExclusive.setVisibility(View.GONE);
                }
            } else if (type.equalsIgnoreCase("new")) {
                viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                viewHolder.tvExclusive.setText("NEW");
            } else if (type.trim().length() > 0) {
                String typearr[] = homeModel.content_type.split(",");
                viewHolder.tvExclusive.setVisibility(View.VISIBLE);

                if (typearr[0].trim().length() > 0) {
                    viewHolder.tvExclusive.setText("NEW");
                } else {
                    viewHolder.tvExclusive.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvExclusive.setVisibility(View.GONE);
            }


            // Anything other than "free", including an empty value, is labelled PREMIUM. The play
            // icon is made visible only in the premium branch.
            if (homeModel.content_availability.equalsIgnoreCase("free")) {
                viewHolder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                viewHolder.paidIV.setImageResource(R.drawable.ic_play_free);
                viewHolder.availabilityTypeTv.setText("FREE");
            } else {
                viewHolder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                viewHolder.paidIV.setVisibility(View.VISIBLE);
                viewHolder.paidIV.setImageResource(R.drawable.ic_play_paid);
                viewHolder.availabilityTypeTv.setText("PREMIUM");
            }


            final ViewHolder holder = viewHolder;
            // A new listener is added to the observer on every bind; it removes itself on its
            // first call, so listeners do not pile up as views are recycled.
            ViewTreeObserver vto = holder.thumbnailIV.getViewTreeObserver();
            // On the first layout, measure the thumbnail, cache its size and load the image at that size
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Because count is shared, only the first listener to fire across all rows
                // measures and stores the size, loads its image and hides its spinner; later
                // listeners just remove themselves.
                @Override
                public void onGlobalLayout() {
                    holder.thumbnailIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (count == 1) {
                        finalHeight = holder.thumbnailIV.getMeasuredHeight();
                        finalWidth = holder.thumbnailIV.getMeasuredWidth();
                        AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                        AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                        count++;

                        try {

                            String imageUrlPublic = "";

                            // Without a measured width the URL falls back to 150dp and 200dp in
                            // the same height and width argument positions used above.
                            if (homeModel.image_public_id != null && finalWidth != 0) {
                                imageUrlPublic = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, homeModel.image_public_id);
                            } else {
                                imageUrlPublic = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(mContext, 150), AppUtils.dpToPx(mContext, 200), homeModel.image_public_id);
                            }


                            if (imageUrlPublic != null && imageUrlPublic.length() > 0) {

                                Picasso.with(mContext).
                                        load(imageUrlPublic)
                                        .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                                        .fit()
                                        .into(holder.thumbnailIV);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        holder.thumbnailProgressBar.setVisibility(View.GONE);
                    }
                }
            });

            // While no width is stored, a second listener is added that stays registered and
            // rewrites the stored size on each layout pass of this row.
            if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finalHeight = holder.thumbnailIV.getMeasuredHeight();
                        finalWidth = holder.thumbnailIV.getMeasuredWidth();
                        AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                        AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                    }
                });

            } else {
                // With a stored size the load below can ask for a correctly sized image right away
                // instead of waiting for layout.
                finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
            }


            if (homeModel.type.equalsIgnoreCase("livetv")) {

                try {

                    viewHolder.channelThumbnail.setVisibility(View.VISIBLE);

                    // The channel logo is requested at 30dp by 40dp, and either outcome of its
                    // load hides the row's spinner.
                    String imageUrlChannel = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(mContext, 30), AppUtils.dpToPx(mContext, 40), homeModel.channel_logo_id);
                    if (imageUrlChannel != null && imageUrlChannel.trim().length() > 0) {

                        Picasso.with(mContext).
                                load(imageUrlChannel)
                                .fit()
                                .into(viewHolder.channelThumbnail, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.thumbnailProgressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.thumbnailProgressBar.setVisibility(View.GONE);
                                    }
                                });

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (homeModel.image_public_id != null && homeModel.image_public_id.length() > 0) {

                try {

                    String imageUrl = "";

                    // Until a size is known, the same 150dp and 200dp fallback is used. Success or
                    // failure both hide the spinner so it never stays visible.
                    if (finalWidth != 0) {
                        imageUrl = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, homeModel.image_public_id);
                    } else {
                        imageUrl = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(mContext, 150), AppUtils.dpToPx(mContext, 200), homeModel.image_public_id);
                    }

                    Picasso.with(mContext).
                            load(imageUrl)
                            .fit()
                            .placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                            .into(viewHolder.thumbnailIV, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.thumbnailProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    holder.thumbnailProgressBar.setVisibility(View.GONE);
                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // No image id means nothing will load, so the spinner is hidden at once.
                viewHolder.thumbnailProgressBar.setVisibility(View.GONE);
            }


            // The charge code must be set on MainActivity before getVideoUrlFromChargeCode runs,
            // since that call reads it; the cast fails if the context is another activity.
            viewHolder.tv_trailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((MainActivity) mContext).charge_code = homeModel.trailor;//code for trailer
                    ((MainActivity) mContext).getVideoUrlFromChargeCode();

                }
            });

            viewHolder.rel_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                }
            });


            // Returning false leaves the touch unconsumed, so the click listener above still
            // receives it; both close the overlay.
            viewHolder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);

                    return false;
                }
            });

            // Records which asset the menu belongs to, both here and on MainActivity, before
            // showing the overlay whose actions act on it.
            viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.parseInt(view.getTag().toString());
                    assetPosition = pos;
                    ((MainActivity) mContext).asset_id = homeContentModel.getResult().get(pos)._id;

                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);


                }
            });

            // Shares the name, or the title when the name is null, followed by a link built from
            // that text and the item code, through the system chooser.
            viewHolder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);


                    sendIntent.setType("text/plain");

                    String shareShowTitle = "";

                    if (homeModel.name != null)
                        shareShowTitle = homeModel.name;
                    else
                        shareShowTitle = homeModel.title;


                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareShowTitle + " " + AppUtils.makeShareUrl(shareShowTitle, homeModel.code));
                    Intent shareIntent = Intent.createChooser(sendIntent, "Choose to share");
                    mContext.startActivity(shareIntent);
                }
            });

            // Closes the menu, then asks MainActivity for a playlist using the type of the item at
            // the position this row was bound to.
            viewHolder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    ((MainActivity) mContext).getPlayList(homeContentModel.getResult().get(position).type);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Holds the child views of one inflated row so rebinding avoids repeated findViewById lookups;
     * one instance lives in each row's tag.
     */
    public static class ViewHolder {

        public ImageView paidIV, thumbnailIV, channelThumbnail, iv_menu;
        public TextView showTitle, availabilityTypeTv, duration, type, tv_rating, tvExclusive, tv_share, tvAddPlaylist, tv_trailer;
        public ProgressBar thumbnailProgressBar, showProgress;
        public LinearLayout lin_dialog, lin_rating;
        private RelativeLayout rel_menu;
        private View timeline;


    }
}
