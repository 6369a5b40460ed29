/*
 * Turns each ShowModel in a LiveTvContentModel's result list into a playlist row with a title, a
 * FREE/PREMIUM badge, a duration, a type label, an optional EXCLUSIVE/ORIGINAL/NEW badge and a
 * thumbnail fetched through the shared Volley ImageLoader. The thumbnail URL is built from
 * finalWidth and finalHeight, which every row shares; they come from AppSharedPrefrence once a
 * thumbnail has been measured on screen. Each row's delete icon opens a confirmation dialog, and
 * choosing Yes passes the item's _id and this adapter's playlistid to
 * MainActivity.deleteVideoFromPlayList. updateContent swaps the model that getCount, getItem and
 * getView read from.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.LiveTvContentModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

public class MyPlayListItemsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    LiveTvContentModel liveTvContentModel;
    Context mContext;
    ImageLoader imageLoader;
    /**
     * Every row's delete confirmation sends this same id along with the item id.
     */
    String playlistid="";

    // Image size
    private int finalHeight = 0;
    /**
     * Shared by all rows and zero until a thumbnail is measured or the cached size is read, so
     * rows bound before that build their URL with 0 x 0.
     */
    private int finalWidth = 0;

    /**
     * The model is held by reference, so later changes to its result list show up in getCount and
     * getItem.
     */
    public MyPlayListItemsAdapter(
        Context context,
        LiveTvContentModel liveTvContentModel,
        String playlistid
    ) {
        inflater = LayoutInflater.from(context);
        this.liveTvContentModel = liveTvContentModel;
        this.mContext = context;
        this.playlistid = playlistid;
        // The application-wide loader, so image caching and request queuing are shared with the
        // rest of the app.
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }
    @Override
    public int getCount() {
        return liveTvContentModel.getResult().size();
    }

    @Override
    public ShowModel getItem(int position) {
        return liveTvContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a new row is inflated; recycled rows reuse the holder kept
        // in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_my_playlist_content, parent, false);
            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.channelThumbnail = (NetworkImageView) convertView.findViewById(R.id.iv_channel_logo);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.tvExclusive = (TextView) convertView.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);

            // The layout must give paidIV a GradientDrawable background, or this cast throws. The
            // red fill is applied once per inflated row, not on every bind.
            GradientDrawable drawable = (GradientDrawable) holder.paidIV.getBackground();
            drawable.setColor(Color.parseColor("#DD0022"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is printed and the row is returned partly filled, possibly
        // still showing data from the item it was recycled from.
        try {
            holder.iv_delete.setTag(position);
            final ShowModel showModel = getItem(position);
            // The spinner stays visible until the image listener below gets a bitmap or an error.
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);
            // Title fallback order is name, then title, then channel_name; if all three are null,
            // a recycled row keeps its previous title.
            if (showModel.name != null) {
                holder.showTitle.setText(showModel.name);
            } else if (showModel.title != null) {
                holder.showTitle.setText(showModel.title);
            } else if (showModel.channel_name != null) {
                holder.showTitle.setText(showModel.channel_name);
            }

            // A null content_availability is shown as premium, like any value other than "free".
            if ("free".equalsIgnoreCase(showModel.content_availability)) {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            } else {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                // Only the premium branch forces paidIV visible; the free branch just swaps its
                // image.
                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                holder.availabilityTypeTv.setText("PREMIUM");
            }
            // Visibility is restored on every bind because livetv rows hide the duration and rows
            // are recycled.
            holder.duration.setVisibility(View.VISIBLE);

            // The raw type is shown first, and the chains below replace it for known types;
            // unknown types keep this raw text.
            holder.type.setText(showModel.type);
            // A null type matches none of the labels below.
            String type = showModel.type != null ? showModel.type : "";
            if (type.equalsIgnoreCase("vod")) {
                // getDuration() is trimmed without a null check, so a null duration throws and
                // jumps to the catch, leaving the thumbnail and delete button unbound.
                if(showModel.getDuration().trim().equalsIgnoreCase("")){
                    holder.duration.setText(showModel.sec +" sec");
                }else{
                    holder.duration.setText(showModel.getDuration() + " " + showModel.sec + " sec");
                }
            } else if (type.equalsIgnoreCase("livetv")) {
                holder.duration.setVisibility(View.GONE);
            }else {
                holder.duration.setText(showModel.getDuration());
            }

            // This block runs for every type and sets the final text, overwriting the text from
            // the block above. Examples: duration "" with sec 20 gives "20 sec"; "1 hr" gives "1
            // hr"; "5 min" with sec 20 gives "5 min 20 sec". For livetv the text is set but the
            // view stays GONE.
            if(showModel.getDuration().trim().equalsIgnoreCase("")){
                holder.duration.setText(showModel.sec +" sec");
            }else if(showModel.getDuration().contains("hr")){
                holder.duration.setText(showModel.getDuration());
            }else{
                holder.duration.setText(showModel.getDuration() + " " + showModel.sec + " sec");
            }

            // The second chain below overrides this one for vod, movie, tvshow/episode, livetv and
            // spotlight, so the only label this chain leaves in place is "Mobisode". For example,
            // "episode" ends as "Tv Shows" and "vod" ends as "Vod".
            if (type.equalsIgnoreCase("vod")) {
                holder.type.setText("VoD");
            } else if (type.equalsIgnoreCase("movie")) {
                holder.type.setText("Movie");
            } else if (type.equalsIgnoreCase("tvshow") || type.equalsIgnoreCase("episode")) {
                holder.type.setText("Tv Show");
            } else if (type.equalsIgnoreCase("livetv")) {
                holder.type.setText("Live Tv");
            } else if (type.equalsIgnoreCase("spotlight")) {
                holder.type.setText("Spotlight");
            } else if (type.equalsIgnoreCase("mobisode")) {
                holder.type.setText("Mobisode");
            }

            if (type.equalsIgnoreCase("vod")) {
                holder.type.setText("Vod");
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("movie")) {
                holder.type.setText("Movie");
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("tvshow") || type.equalsIgnoreCase("episode")) {
                holder.type.setText("Tv Shows");
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("livetv")) {
                holder.type.setText("Live Tv");
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (type.equalsIgnoreCase("spotlight")) {
                holder.type.setText("Spotlight");
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else {
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            }

            // A null content_type becomes "", which falls through to the last branch and hides the
            // badge.
            String content_type = "";
            if (showModel.content_type != null) {
                content_type = showModel.content_type;
            }
            if (content_type.equalsIgnoreCase("all")) {
                holder.tvExclusive.setVisibility(View.GONE);
            } else if (content_type.equalsIgnoreCase("exclusive")) {
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("EXCLUSIVE");
            } else if (content_type.equalsIgnoreCase("original")) {
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("ORIGINAL");
            } else if (content_type.equalsIgnoreCase("free")) {
                // content_type here equals "free" ignoring case and has no comma, so the split
                // yields one element, the value itself, and the badge shows it as received (e.g.
                // "Free").
                String[] arrContent_type = showModel.content_type.split(",");
                holder.tvExclusive.setVisibility(View.VISIBLE);
                if (arrContent_type[0].trim().length() > 0) {
                    holder.tvExclusive.setText(arrContent_type[0]);
                } else {
                    holder.tvExclusive.setVisibility(View.GONE);
                }

            } else if (content_type.equalsIgnoreCase("paid")) {
                String[] arrContent_type = showModel.content_type.split(",");
                holder.tvExclusive.setVisibility(View.VISIBLE);
                if (arrContent_type[0].trim().length() > 0) {
                    holder.tvExclusive.setText(arrContent_type[0]);
                } else {
                    holder.tvExclusive.setVisibility(View.GONE);
                }
            } else if (content_type.equalsIgnoreCase("new")) {
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("NEW");
            } else {
                holder.tvExclusive.setVisibility(View.GONE);
            }

            // Banner size: measure once and save the value for reuse
            if (AppSharedPrefrence.getImageSize(mContext, "width") == 0) {
                // Width/height is not cached
                final ViewHolder holder1 = holder;
                // The listener fires before this thumbnail's next draw. It removes itself first so
                // it runs only once, then stores the measured size in the shared fields and in
                // preferences for later binds. This bind's URL has already been built with the
                // older values by then. Rows bound before the first draw each add their own
                // listener.
                holder1.thumbnailIV.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            holder1.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(
                                this
                            ); // pop the img listener
                            finalHeight = holder1.thumbnailIV.getMeasuredHeight();
                            finalWidth = holder1.thumbnailIV.getMeasuredWidth();
                            AppSharedPrefrence.putImageSize(mContext, "width", finalWidth);
                            AppSharedPrefrence.putImageSize(mContext, "height", finalHeight);
                            // Returning true lets the pending draw go ahead.
                            return true;
                        }
                    }
                );
            } else {
                // Any cached width other than 0 counts as measured, and both width and height are
                // read back.
                finalWidth = AppSharedPrefrence.getImageSize(mContext, "width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext, "height");
            }

            // The URL depends on the current size fields and the item's image_public_id, so the
            // same item can give different URLs before and after the first measurement.
            String thumbnailUrl = AppUtils.makeCloudinaryImageUrl(
                finalHeight,
                finalWidth,
                showModel.image_public_id
            );
            // The recycled row's earlier request is cancelled, so its bitmap cannot land on this
            // item.
            if (holder.thumbnailRequest != null) {
                holder.thumbnailRequest.cancelRequest();
            }
            // Final copy so the anonymous listener can reach this row's views.
            final ViewHolder holder1 = holder;
            // The returned container is kept on the holder so the next bind of this row can cancel
            // it.
            holder.thumbnailRequest = imageLoader.get(
                thumbnailUrl,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // On a cache miss, Volley first calls back immediately with a null bitmap;
                        // that call is skipped so the spinner keeps showing until the real bitmap
                        // arrives.
                        if (response != null && response.getBitmap() != null) {
                            holder1.thumbnailIV.setImageBitmap(response.getBitmap());
                            holder1.thumbnailProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the placeholder image replaces whatever the recycled row last
                        // showed.
                        holder1.thumbnailIV.setImageResource(R.drawable.bigplaceholder);
                        holder1.thumbnailProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            );
            // A new listener is set on each bind, capturing the showModel at this position, so a
            // recycled row deletes its current item.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Do you want to remove this asset ?");
                    // The dialog cannot be dismissed by back or an outside tap; only Yes or Cancel
                    // closes it.
                    builder.setCancelable(false);
                    // Yes casts mContext to MainActivity, so the adapter must be built with that
                    // activity. The click runs outside getView's try, so a wrong context type
                    // would throw uncaught.
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity)mContext).deleteVideoFromPlayList(showModel._id,playlistid);
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Only the model reference is replaced; the list redraws with the new items once the adapter
     * is notified of the change.
     */
    public void updateContent(LiveTvContentModel liveTvContentModel) {
        this.liveTvContentModel = liveTvContentModel;
    }

    /**
     * Holds the row's views, found once at inflation, plus the row's pending thumbnail request.
     */
    public static class ViewHolder {

        public ImageView thumbnailIV, paidIV, iv_delete;
        public LinearLayout lin_dialog;
        public NetworkImageView channelThumbnail;
        public ProgressBar progressBar, showProgress, thumbnailProgressBar;
        public TextView showTitle, availabilityTypeTv, duration, type, tv_trailer, tv_share, tvExclusive;
        public TextView tvAddPlaylist;
        /**
         * Null until the first bind; after that it always refers to the latest request made for
         * this row.
         */
        public ImageLoader.ImageContainer thumbnailRequest;


    }
}
