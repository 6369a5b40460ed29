/*
 * Binds the result list of a VodContentModel into rows showing a thumbnail, title, duration,
 * rating, content badge and FREE/PREMIUM label, each with its own popup menu. getView reuses rows
 * through ViewHolder tags and stores the row position in the menu views' tags, so click handlers
 * find the current item after recycling. Thumbnail size is measured once from a laid-out row,
 * saved through AppSharedPrefrence, and reused to build the image URLs that Picasso loads. Opening
 * a row's menu writes the item's _id into MainActivity.asset_id, before the add-to-playlist action
 * calls MainActivity.getPlayList("vod"), so the context must be a MainActivity.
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
import com.lorrilix.nexgtv.models.VodContentModel;
import com.lorrilix.nexgtv.models.VodModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VodOptionsItemsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ImageLoader imageLoader;
    VodContentModel vodContentModel;
    Context mContext;
    Fragment fragment;
    /**
     * Scratch value that getView overwrites with each row's content_type; it holds whichever row
     * was bound last.
     */
    String type = "";
    /**
     * Category of the hosting screen; badges can appear only when it is "free", "paid" or "all"
     * (any case). It stays "all" when the constructor gets null.
     */
    String parentType = "all";
    /**
     * Thumbnail size in pixels, shared by all rows and fed into the image URL; stays 0 until
     * measured or read from preferences.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;

    public VodOptionsItemsAdapter(Context context, VodContentModel vodDataModel, Fragment fragment, String type) {
        inflater = LayoutInflater.from(context);
        this.vodContentModel = vodDataModel;
        mContext = context;
        this.fragment = fragment;
        if (type != null) {
            parentType = type;
        }
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return vodContentModel.getResult().size();
    }

    @Override
    public VodModel getItem(int position) {
        return vodContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up only when a row is inflated; recycled rows reuse the holder kept in
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_vod_content, parent, false);

            holder.thumbnailIV = convertView.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = convertView.findViewById(R.id.pb_thumbnail);
            holder.paidIV = convertView.findViewById(R.id.iv_play_paid);
            holder.iv_menu = convertView.findViewById(R.id.iv_menu);
            holder.showTitle = convertView.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = convertView.findViewById(R.id.tv_premium_free);
            holder.tvPassedDuration = convertView.findViewById(R.id.duration);
            holder.tv_rating = convertView.findViewById(R.id.tv_rating);
            holder.tvExclusive = convertView.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = convertView.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = convertView.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = convertView.findViewById(R.id.rel_background);
            holder.tv_share = convertView.findViewById(R.id.tv_share);

            // The layout must give the play icon a GradientDrawable background, or this cast
            // throws outside the try below.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.paidIV.getBackground();
            gradientDrawable.setColor(Color.parseColor("#DD0022"));
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        try {
            // The position tags let the menu click handler look up the item at click time, since
            // the same view is rebound to other positions while scrolling.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);
            // Each bind starts with the popup closed, so a menu opened on one item is not carried
            // onto the next item the recycled view shows.
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            VodModel vodModel = getItem(position);


            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            holder.showTitle.setText(vodModel.name);
            // A blank duration shows only seconds, e.g. sec 30 gives "30 sec"; otherwise the
            // duration text comes first, so "D" and 30 give "D 30 sec".
            if (vodModel.getDuration().trim().equalsIgnoreCase("")) {
                holder.tvPassedDuration.setText(vodModel.sec + " sec");
            } else {
                holder.tvPassedDuration.setText(vodModel.getDuration() + " " + vodModel.sec + " sec");
            }

            // Ratings above 5 are clamped, so "7" shows "5/5"; non-numeric text such as "4.5"
            // fails parseInt and shows "0/5". A null or blank rating shows no rating.
            if (vodModel.rating != null && vodModel.rating.trim().length() > 0) {
                try {
                    if (Integer.parseInt(vodModel.rating) > 5)
                        holder.tv_rating.setText("5/5");
                    else
                        holder.tv_rating.setText(vodModel.rating + "/5");
                } catch (Exception e) {
                    holder.tv_rating.setText("0/5");
                    e.printStackTrace();
                }
            } else {
                holder.tv_rating.setText("");
            }
            type = vodModel.content_type;
            // Only the free, paid and all categories show a badge. Within them, content_type "all"
            // or empty hides it, "exclusive" and "original" show those words, and every other
            // non-empty type reads NEW; for "free" and "paid" the first split part is that same
            // word, so it is never blank. A null content_type throws and the catch skips the rest
            // of binding.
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
                    String[] arrSplit = vodModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (arrSplit[0].trim().length() > 0) {
                        holder.tvExclusive.setText("NEW");
                    } else {
                        holder.tvExclusive.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("paid")) {
                    String[] arrSplit = vodModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    if (arrSplit[0].trim().length() > 0) {
                        holder.tvExclusive.setText("NEW");
                    } else {
                        holder.tvExclusive.setVisibility(View.GONE);
                    }
                } else if (type.equalsIgnoreCase("new")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                } else if (type.length() > 0) {
                    vodModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                } else {
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            } else {
                holder.tvExclusive.setVisibility(View.GONE);
            }

            // Any availability other than "free" (ignoring case), an empty one included, is
            // labeled PREMIUM.
            if (vodModel.content_availability.equalsIgnoreCase("free")) {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            } else {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                holder.availabilityTypeTv.setText("PREMIUM");
            }
            // A stored width of 0 means no thumbnail has been measured yet, so a one-shot pre-draw
            // listener saves the view's measured size; later binds read the stored pair.
            if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                holder.thumbnailIV.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                // Remove after the first run so it doesn't fire forever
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

            // The pre-draw listener runs only at the next draw, after this call returns, so a row
            // bound before any size is stored builds its URL from the fields' earlier values, 0
            // and 0 on a new adapter.
            String url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, vodModel.image_public_id);
            if (url != null && url.trim().length() > 0) {
                // fit() waits until the view has a size and scales the image to it, with the
                // placeholder shown meanwhile. Both callbacks hide the spinner, and a failed load
                // puts the placeholder back.
                Picasso.with(mContext).load(url).fit().placeholder(mContext.getResources().getDrawable(R.drawable.bigplaceholder))
                        .into(holder.thumbnailIV, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.thumbnailProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.thumbnailIV.setImageResource(R.drawable.bigplaceholder);
                                holder.thumbnailProgressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                holder.thumbnailProgressBar.setVisibility(View.GONE);
            }

            // Each setter keeps a single listener, so rebinding replaces the previous item's
            // handlers; the new ones close over this bind's holder and vodModel.
            holder.rel_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                }
            });

            // Returning false leaves the touch unconsumed, so the click listener above still
            // receives it.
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

                    // Uses the position from the tag set at bind time. The cast throws if the
                    // context is not a MainActivity, and because this runs at click time,
                    // getView's try does not catch it.
                    int pos = Integer.parseInt(v.getTag().toString());
                    ((MainActivity) mContext).asset_id = vodContentModel.getResult().get(pos)._id;
                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);
                }
            });

            holder.tv_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The shared text is the item name, a space, then the link built from name and
                    // code.
                    String path = AppUtils.makeShareUrl(vodModel.name,vodModel.code);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, vodModel.name + " " + path);
                    Intent chooser = Intent.createChooser(shareIntent, "Choose to share");
                    mContext.startActivity(chooser);
                }
            });

            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // asset_id was already set for this item, because the menu becomes visible
                    // only through the iv_menu handler.
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    ((MainActivity) mContext).getPlayList("vod");
                }
            });

            // An empty handler still makes the panel clickable, so taps inside it are consumed
            // there rather than passed to views beneath it.
            holder.lin_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    return;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the spinner is hidden even when binding threw partway.
        holder.thumbnailProgressBar.setVisibility(View.GONE);

        return convertView;
    }


    /**
     * Holds one inflated row's child views and is stored as that row's tag.
     */
    public static class ViewHolder {
        public ImageView thumbnailIV;
        public ProgressBar thumbnailProgressBar;
        public TextView availabilityTypeTv;
        public ProgressBar showProgress;
        public TextView showTitle, tvPassedDuration;
        public TextView tvExclusive;
        public ImageView iv_menu;
        public ImageView paidIV;
        public TextView tv_rating;
        public TextView tv_share;
        public TextView tvAddPlaylist;
        public LinearLayout lin_dialog;
        private RelativeLayout rel_menu;
    }
}
