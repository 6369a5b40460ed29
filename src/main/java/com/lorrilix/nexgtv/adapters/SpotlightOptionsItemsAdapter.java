/*
 * Lists spotlight movies, one row each with a thumbnail, title, duration, a content-type badge and
 * a free or premium label. Rows are recycled through a ViewHolder kept in the view's tag. All
 * binding runs in one try block, so a failure leaves a row partly bound instead of ending the
 * call. Each row also has a hidden overflow menu: the menu icon opens it and stores the tapped
 * item's id on the main activity, share and add-to-playlist act and then close it, and touching
 * the overlay closes it.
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
import com.lorrilix.nexgtv.models.MoviesContentModel;
import com.lorrilix.nexgtv.models.MoviesModel;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SpotlightOptionsItemsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    MoviesContentModel moviesContentModel;
    Context mContext;
    /**
     * Holds the content type of the row bound most recently; every getView call overwrites it and
     * all rows share it.
     */
    String type = "";
    ImageLoader imageLoader;
    /**
     * Parent category that decides whether badges appear; it stays "all" when the constructor
     * receives null.
     */
    String parentType = "all";
    Fragment fragment;

    public SpotlightOptionsItemsAdapter(Context con, MoviesContentModel moviesContentModel, String typeCategory) {


        inflater = LayoutInflater.from(con);
        this.moviesContentModel = moviesContentModel;
        mContext = con;
        if (typeCategory != null)
            parentType = typeCategory;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();


    }

    @Override
    public int getCount() {
        return moviesContentModel.getResult().size();
    }

    @Override
    public MoviesModel getItem(int position) {
        return moviesContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * rel_menu and lin_dialog together form the overflow menu and are always shown or hidden as a
     * pair.
     */
    public static class ViewHolder {

        public ImageView thumbnailIV;
        public ProgressBar thumbnailProgressBar, showProgress;

        public ImageView paidIV, iv_menu;
        public TextView availabilityTypeTv;
        public TextView showTitle, tvPassedDuration, tv_trailer, tv_share, tvExclusive, tv_rating, tvAddPlaylist;
        public LinearLayout lin_dialog, lin_rating;
        private RelativeLayout rel_menu;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Views are looked up only for a newly inflated row; a recycled row takes its cached
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_movies_content, parent, false);
            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
            holder.tv_trailer = (TextView) convertView.findViewById(R.id.tv_trailer);
            holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.tvPassedDuration = (TextView) convertView.findViewById(R.id.duration);
            holder.tvExclusive = (TextView) convertView.findViewById(R.id.tv_exclusive);
            holder.tv_rating = (TextView) convertView.findViewById(R.id.tv_rating);
            holder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);
            holder.lin_rating = (LinearLayout) convertView.findViewById(R.id.lin_rating);
            holder.tvAddPlaylist = (TextView) convertView.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = (RelativeLayout) convertView.findViewById(R.id.rel_menu);


            // The fill colour of the paid icon's shaped background is set once per inflated row,
            // and recycled rows keep it.
            GradientDrawable shape = (GradientDrawable) holder.paidIV.getBackground();
            shape.setColor(Color.parseColor("#DD0022"));

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Both menu views carry the current position, so listeners on a recycled row act on
            // the item it now shows and not the one it was created for.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);
            // A menu left open on a recycled row is closed before the row is rebound.
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            final MoviesModel moviesModel = getItem(position);
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            holder.showTitle.setText(moviesModel.name);


            // An empty duration shows only the seconds, e.g. sec 45 gives "45 secs"; otherwise
            // both parts are joined, e.g. "1 min" and 30 give "1 min 30 sec".
            if (moviesModel.getDuration().trim().equalsIgnoreCase(""))
                holder.tvPassedDuration.setText(moviesModel.sec + " secs");
            else
                holder.tvPassedDuration.setText(moviesModel.getDuration() + " " + moviesModel.sec + " sec");

            holder.lin_rating.setVisibility(View.GONE);

            type = moviesModel.content_type;

            // Badges only show when the parent category is free, paid or all; every non-empty
            // content type other than exclusive or original gets "NEW", and an empty type shows
            // none.
            if (parentType.equalsIgnoreCase("free") || parentType.equalsIgnoreCase("paid") || parentType.equalsIgnoreCase("all")) {
                if (type.equalsIgnoreCase("all")) {
                    moviesModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                } else if (type.equalsIgnoreCase("exclusive")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("EXCLUSIVE");
                } else if (type.equalsIgnoreCase("original")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("ORIGINAL");
                } else if (type.equalsIgnoreCase("free")) {
                    moviesModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                } else if (type.equalsIgnoreCase("paid")) {
                    moviesModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                } else if (type.equalsIgnoreCase("new")) {
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                } else if (type.length() > 0) {
                    moviesModel.content_type.split(",");
                    holder.tvExclusive.setVisibility(View.VISIBLE);
                    holder.tvExclusive.setText("NEW");
                } else {
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            } else {
                holder.tvExclusive.setVisibility(View.GONE);
            }

            // Any availability other than free, including an empty one, shows as PREMIUM with the
            // paid play icon; both cases use the same text colour.
            String watchStatus = moviesModel.content_availability;

            if (watchStatus.equalsIgnoreCase("free")) {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            } else {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);

                holder.availabilityTypeTv.setText("PREMIUM");
            }

            // When there is no image URL the recycled row's pending load is cancelled and the
            // placeholder shows.
            if (moviesModel.image != null && moviesModel.image.trim().length() > 0) {

                // The callback hides the progress bar whether the load succeeds or fails, and
                // fit() sizes the request to the ImageView's laid-out size.
                Picasso.with(mContext).load(moviesModel.image).fit()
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
            } else {
                Picasso.with(mContext).cancelRequest(holder.thumbnailIV);
                holder.thumbnailIV.setImageResource(R.drawable.bigplaceholder);
            }


            // The bar is hidden as soon as the load is queued, so the callbacks find it already
            // hidden.
            holder.thumbnailProgressBar.setVisibility(View.GONE);

            // Tapping the overlay closes the menu.
            holder.rel_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);

                }
            });

            // Any touch on the overlay closes the menu at once; returning false leaves the event
            // to the view's own handling.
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
                    // The position is read back from the tag set during binding, and that item's
                    // id is stored on the main activity before the menu opens.
                    int pos = Integer.parseInt(v.getTag().toString());
                    ((MainActivity) mContext).asset_id = moviesContentModel.getResult().get(pos)._id;
                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);
                }
            });


            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the menu, then offers a plain-text share of the title followed by a
                    // link built from its name and code, and lets the user pick the receiving app
                    // from a chooser.
                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, moviesModel.name + " " + AppUtils.makeShareUrl(moviesModel.name, moviesModel.code));
                    Intent intent = Intent.createChooser(shareIntent, "Choose to share");
                    mContext.startActivity(intent);

                }
            });

            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the menu and calls the main activity's playlist method with
                    // "spotlight" as its argument.
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    ((MainActivity) mContext).getPlayList("spotlight");
                }
            });

            // An empty click listener makes the panel clickable, so taps on it are consumed by it
            // and do not pass to views behind it.
            holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        } catch (Exception e) {
            // Any exception while binding, such as a null field on the model, is only logged; the
            // row is returned with whatever was bound before the failure.
            e.printStackTrace();
        }
        // This runs even when binding threw, so no row keeps its thumbnail progress bar showing.
        holder.thumbnailProgressBar.setVisibility(View.GONE);

        return convertView;
    }


}
