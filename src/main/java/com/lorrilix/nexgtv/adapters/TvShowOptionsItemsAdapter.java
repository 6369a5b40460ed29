/*
 * Binds a list of TV shows from a TvShowContentModel into list rows: getCount and getItem read the
 * model's result list, and getView reuses or inflates a row, then fills in its title, episode
 * count, badge, channel logo and thumbnail and wires its share and playlist actions. The thumbnail
 * size is measured from a laid-out thumbnail while none is stored, then saved through
 * AppSharedPrefrence, and the finalWidth and finalHeight fields carry it from row to row. The type
 * given to the constructor is kept in parentType and decides whether badges appear at all, while
 * each row's own content type picks the badge text. updateContent swaps the model in place.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.TvShowContentModel;
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TvShowOptionsItemsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context mContext;
    TvShowContentModel tvShowContentModel;
    Boolean isChannelImageShow;
    /**
     * Thumbnail size in pixels, shared by all rows; it stays 0 until a stored size is read or a
     * pre-draw measurement fills it.
     */
    private int finalWidth = 0;
    private int finalHeight = 0;
    Fragment fragment;
    String type = "";
    /**
     * Defaults to "all", so a null constructor type still lets badges show.
     */
    String parentType = "all";
    ImageLoader imageLoader;

    /**
     * A null type leaves parentType at "all", and any other value is copied into parentType, which
     * getView only reads.
     */
    public TvShowOptionsItemsAdapter(Context mContext, TvShowContentModel tvShowContentModel, String type, Boolean isChannelImageShow) {
        this.inflater = LayoutInflater.from(mContext);
        this.tvShowContentModel = tvShowContentModel;
        this.mContext = mContext;
        this.type = type;
        if (type != null) {
            parentType = type;
        }
        this.isChannelImageShow = isChannelImageShow;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return tvShowContentModel.getResult().size();
    }

    @Override
    public TvShowModel getItem(int position) {
        return tvShowContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.row_tv_shows_content_new, parent, false);
            viewHolder.thumbnailIV = (ImageView) view.findViewById(R.id.thumbnail);
            viewHolder.thumbnailProgressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
            viewHolder.showTitle = (TextView) view.findViewById(R.id.tv_show_title);
            viewHolder.tv_share = view.findViewById(R.id.tv_share);
            viewHolder.tvPassedDuration = (TextView) view.findViewById(R.id.tv_episode_count);
            viewHolder.lin_dialog = view.findViewById(R.id.lin_dialog);
            viewHolder.tvAddPlaylist  = (TextView) view.findViewById(R.id.tv_add_playlist);
            viewHolder.rel_menu= (RelativeLayout) view.findViewById(R.id.rel_menu);
            viewHolder.tvExclusive= (TextView) view.findViewById(R.id.tv_exclusive);
            viewHolder.channelThumbnail=(NetworkImageView)view.findViewById(R.id.iv_channel_logo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Any exception while binding is logged and the row is returned partly bound instead of
        // crashing the list.
        try {

            // The menu overlay is hidden on every bind so a recycled row never comes back with a
            // menu left open.
            viewHolder.rel_menu.setVisibility(View.GONE);
            final TvShowModel tvShowModel = getItem(position);
            if(!isChannelImageShow){
                viewHolder.channelThumbnail.setVisibility(View.GONE);
            } else {
                // The logo is requested at 45 by 60 dp converted to pixels and loaded by Volley's
                // NetworkImageView through the application-wide ImageLoader.
                String channelImageURL = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(mContext, 45), AppUtils.dpToPx(mContext, 60), tvShowModel.channel_public_image_id);
                  viewHolder.channelThumbnail.setImageUrl(channelImageURL, NexgTvApplication.getInstance().getImageLoader());
            }
            viewHolder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            viewHolder.showTitle.setText(tvShowModel.tvshow_name);
            // A count of "1" or "0" gives the singular "Episode" and "2" or more gives "Episodes";
            // a value that is not a whole number also gives the singular.
            if (tvShowModel.total_episode != null && tvShowModel.total_episode.matches("\\d{1,9}")
                    && Integer.parseInt(tvShowModel.total_episode) > 1) {
                // The nine-digit limit keeps parseInt within int range, so a longer digit string
                // such as "12345678901" takes the singular branch instead of throwing.
                viewHolder.tvPassedDuration.setText(tvShowModel.total_episode + " Episodes");
            } else {
                viewHolder.tvPassedDuration.setText(tvShowModel.total_episode + " Episode");
            }

            // This overwrites the field set in the constructor. From here on the field holds the
            // last bound row's content type (empty when it has none), and parentType keeps the
            // constructor's value.
            type = tvShowModel.content_type != null ? tvShowModel.content_type : "";
            // Badges are shown only when the adapter's type is free, paid or all, ignoring case;
            // the row's content_type must match one value exactly, so "exclusive" shows EXCLUSIVE,
            // "new" shows NEW, and a list such as "free,new" matches no branch and hides the
            // badge.
            if (((parentType.equalsIgnoreCase("free") || parentType.equalsIgnoreCase("paid") ||
                    (parentType.equalsIgnoreCase("all"))))) {
                if (type.equalsIgnoreCase("all")) {
                    String[] contentTypeParts = tvShowModel.content_type.split(",");
                    viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                    viewHolder.tvExclusive.setText("NEW");
                } else if (type.equalsIgnoreCase("exclusive")) {
                    viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                    viewHolder.tvExclusive.setText("EXCLUSIVE");
                } else if (type.equalsIgnoreCase("original")) {
                    viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                    viewHolder.tvExclusive.setText("ORIGINAL");
                } else if (type.equalsIgnoreCase("free")) {
                    String[] contentTypeParts = tvShowModel.content_type.split(",");
                    viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                    if (contentTypeParts[0].trim().length() > 0) {
                        viewHolder.tvExclusive.setText("NEW");
                    } else {
                        viewHolder.tvExclusive.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("paid")) {
                    String[] contentTypeParts = tvShowModel.content_type.split(",");
                    viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                    if (contentTypeParts[0].trim().length() > 0) {
                        viewHolder.tvExclusive.setText("NEW");
                    } else {
                        viewHolder.tvExclusive.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("new")) {
                    viewHolder.tvExclusive.setVisibility(View.VISIBLE);
                    viewHolder.tvExclusive.setText("NEW");
                } else {
                    viewHolder.tvExclusive.setVisibility(View.GONE);
                }

            } else {
                viewHolder.tvExclusive.setVisibility(View.GONE);
            }

            // A stored width of 0 means no size has been measured yet; the listener removes itself
            // before reading, so it fires only once, then stores the measured size and returns
            // true so the frame still draws.
            if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                viewHolder.thumbnailIV.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener()
                        {
                            public boolean onPreDraw()
                            {
                                viewHolder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = viewHolder.thumbnailIV.getMeasuredHeight();
                                finalWidth = viewHolder.thumbnailIV.getMeasuredWidth();
                                AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                                AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                                return true;
                            }
                        });
            } else {
                // Once a size is stored, each later bind reads it, so every thumbnail URL is built
                // from the same dimensions.
                finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
            }
            // On a fresh adapter's first bind, before any measurement, the fields are still 0, and
            // that 0 by 0 size goes into the URL.
            String imageUrl = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, tvShowModel.image_public_id);
            // The built URL is written back onto the model item, so code that later reads the item
            // through getItem sees this sized URL.
            tvShowModel.tvshow_image = imageUrl;
            try {
                if (imageUrl != null && imageUrl.trim().length() > 0) {
                    // Picasso scales the image to the view with fit, shows the placeholder while
                    // loading, and hides the progress bar whether the load succeeds or fails.
                    Picasso.with(mContext).load(imageUrl).fit()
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
                    viewHolder.thumbnailProgressBar.setVisibility(View.GONE);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            }

            // Tapping the overlay closes both the menu and its dialog.
            viewHolder.rel_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.lin_dialog.setVisibility(View.GONE);
                    viewHolder.rel_menu.setVisibility(View.GONE);
                }
            });

            // Any touch on the overlay, including the first down event, closes it; returning false
            // leaves the event unconsumed, so the click listener above can still receive it.
            viewHolder.rel_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    viewHolder.lin_dialog.setVisibility(View.GONE);
                    viewHolder.rel_menu.setVisibility(View.GONE);
                    return false;
                }
            });


            // Share sends plain text made of the show name, a space and the URL from
            // AppUtils.makeShareUrl, built from the name and code, through the system chooser.
            viewHolder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    viewHolder.rel_menu.setVisibility(View.GONE);
                    viewHolder.lin_dialog.setVisibility(View.GONE);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, tvShowModel.tvshow_name + " " + AppUtils.makeShareUrl(tvShowModel.tvshow_name,tvShowModel.code));
                    Intent shareIntent = Intent.createChooser(share, "Choose to share");
                    mContext.startActivity(shareIntent);
                }
            });

            // The context must be a MainActivity, or this cast throws when the item is tapped; the
            // exception is not caught here, because the try block has finished by then.
            viewHolder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.lin_dialog.setVisibility(View.GONE);
                    viewHolder.rel_menu.setVisibility(View.GONE);
                    ((MainActivity)mContext).getPlayList("tvshow");
                }
            });
            // The empty listener makes the dialog clickable, so taps inside it are handled by the
            // dialog itself.
            viewHolder.lin_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress bar is hidden once binding ends, whether the try block finished or threw.
        viewHolder.thumbnailProgressBar.setVisibility(View.GONE);
        return view;
    }

    /**
     * The list is not redrawn here, so the caller must call notifyDataSetChanged after swapping
     * the model.
     */
    public void updateContent(TvShowContentModel tvShowContentModel) {
        this.tvShowContentModel = tvShowContentModel;
    }

    /**
     * Holds the looked-up child views of one inflated row and is stored in the row's tag so
     * recycled rows skip the lookups.
     */
    public static class ViewHolder {
        public ProgressBar thumbnailProgressBar;
        public ProgressBar showProgress;
        public TextView showTitle, tvPassedDuration, availabilityTypeTv, tv_rating, tv_share;
        public ImageView thumbnailIV, paidIV;
        public LinearLayout lin_dialog;
        public TextView tvAddPlaylist,tvExclusive;
        public NetworkImageView channelThumbnail;

        private RelativeLayout rel_menu;
    }
}
