/*
 * Binds each QuickyModel in the QuickyContentModel result list to a row_quicky_content row for a
 * list view, and reuses rows through a ViewHolder kept in the view's tag. getView fills in the
 * title, duration, type, badge and availability labels. It then loads a Cloudinary thumbnail sized
 * from a width and height that AppSharedPrefrence stores after the first measured row. Each row
 * has an options overlay (lin_dialog over rel_menu): the menu icon opens it, and share,
 * add-to-playlist or a tap outside closes it. The trailer, menu and playlist actions write state
 * into the hosting MainActivity and call its methods, so the adapter's context must be a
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

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.QuickyContentModel;
import com.lorrilix.nexgtv.models.QuickyModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class QuickyOptionsItemsAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    QuickyContentModel quickyContentModel;
    Fragment fragment;
    /**
     * Overwritten with each row's content_type as that row is bound, so it holds the last bound
     * row's value rather than any fixed row's.
     */
    String type = "";

    /**
     * Position of the row whose menu icon was tapped last. All rows share it, and the
     * add-to-playlist action reads it, so that action works on this row rather than on the row
     * holding the button.
     */
    int assetPosition = 0;

    /**
     * Thumbnail size in pixels used to build image URLs. It starts at 0, is filled from the stored
     * size or by the pre-draw measurement, and is shared by every row.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;
    ImageLoader imageLoader;

    public QuickyOptionsItemsAdapter(Context mContext, QuickyContentModel quickyContentModel) {
        this.inflater = LayoutInflater.from(mContext);
        this.quickyContentModel = quickyContentModel;
        this.mContext = mContext;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        // Reads the list from the model on every call, so the model and its result list must be
        // non-null.
        return quickyContentModel.getResult().size();
    }

    @Override
    public QuickyModel getItem(int position) {
        return quickyContentModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent but attachToRoot false lets the row take its layout params
            // from the list without being added to it.
            convertView = inflater.inflate(R.layout.row_quicky_content, parent, false);

            holder.thumbnailIV = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.thumbnailProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_thumbnail);
            holder.paidIV = (ImageView) convertView.findViewById(R.id.iv_play_paid);
            holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
            holder.tv_trailer = (TextView) convertView.findViewById(R.id.tv_trailer);
            holder.showTitle = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.availabilityTypeTv = (TextView) convertView.findViewById(R.id.tv_premium_free);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.tvExclusive = (TextView) convertView.findViewById(R.id.tv_exclusive);
            holder.lin_dialog = (LinearLayout) convertView.findViewById(R.id.lin_dialog);
            holder.tvAddPlaylist = (TextView) convertView.findViewById(R.id.tv_add_playlist);
            holder.rel_menu = (RelativeLayout) convertView.findViewById(R.id.rel_menu);

            // The paid icon's background must be a GradientDrawable or this cast fails. It is
            // tinted once at inflation, so recycled rows keep the tint.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.paidIV.getBackground();
            gradientDrawable.setColor(Color.parseColor("#DD0022"));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding is caught below, which logs it, hides the spinner and
        // returns the row as bound so far.
        try {
            // Positions are retagged on every bind because recycled rows move to new positions.
            // The menu click reads the icon's tag instead of capturing the position.
            holder.iv_menu.setTag(position);
            holder.rel_menu.setTag(position);
            // A recycled row may still have its options overlay open from the row it showed
            // before, so the overlay starts hidden.
            holder.lin_dialog.setVisibility(View.GONE);
            holder.rel_menu.setVisibility(View.GONE);
            final QuickyModel quickyModel = getItem(position);
            // The spinner stays visible until a Picasso callback fires, or until no URL is found.
            holder.thumbnailProgressBar.setVisibility(View.VISIBLE);

            holder.showTitle.setText(quickyModel.name);
            // One of the three branches below replaces this text. A blank duration gives only the
            // seconds, e.g. sec 45 gives "45 secs". A sec of "00" gives the duration alone.
            // Otherwise both are joined, e.g. duration D and sec 15 give "D 15 secs".
            holder.duration.setText(quickyModel.getDuration());
            if (quickyModel.getDuration().trim().equalsIgnoreCase("")) {
                holder.duration.setText(quickyModel.sec + " secs");
            } else if (quickyModel.sec.equalsIgnoreCase("00")) {
                holder.duration.setText(quickyModel.getDuration());
            } else {
                holder.duration.setText(quickyModel.getDuration() + " " + quickyModel.sec + " secs");
            }

            // The raw type stays as the label when none of the known values below match (compared
            // ignoring case).
            holder.type.setText(quickyModel.type);

            if (quickyModel.type.equalsIgnoreCase("vod")) {
                holder.type.setText("VoD");
            } else if (quickyModel.type.equalsIgnoreCase("movie")) {
                holder.type.setText("Movie");
            } else if (quickyModel.type.equalsIgnoreCase("tvshow") || quickyModel.type.equalsIgnoreCase("episode")) {
                holder.type.setText("Tv Show");
            } else if (quickyModel.type.equalsIgnoreCase("livetv")) {
                holder.type.setText("Live Tv");
            } else if (quickyModel.type.equalsIgnoreCase("spotlight")) {
                holder.type.setText("Spotlight");
            } else if (quickyModel.type.equalsIgnoreCase("mobisode")) {
                holder.type.setText("Mobisode");
            }

            // The trailer button shows only when the trailer code is longer than three characters:
            // a four-character code shows it and an empty one hides it. The trailer click hands
            // this code to MainActivity.
            if(quickyModel.trailor.length() > 3)
                holder.tv_trailer.setVisibility(View.VISIBLE);
            else
                holder.tv_trailer.setVisibility(View.GONE);


            if (quickyModel.type.equalsIgnoreCase("vod")) {
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (quickyModel.type.equalsIgnoreCase("movie")) {
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (quickyModel.type.equalsIgnoreCase("tvshow")) {
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (quickyModel.type.equalsIgnoreCase("livetv")) {
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else if (quickyModel.type.equalsIgnoreCase("spotlight")) {
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            } else {
                holder.type.setTextColor(mContext.getResources().getColor(R.color.den_theme));
            }

            // content_type decides the badge. "all" or a blank value hides it, "exclusive" and
            // "original" show their own word, and every other non-blank value shows NEW.
            type = quickyModel.content_type;
            if (type.equalsIgnoreCase("all")) {
                holder.tvExclusive.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("exclusive")) {
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("EXCLUSIVE");
            } else if (type.equalsIgnoreCase("original")) {
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("ORIGINAL");
            } else if (type.equalsIgnoreCase("free")) {
                String[] contentTypeParts = quickyModel.content_type.split(",");
                holder.tvExclusive.setVisibility(View.VISIBLE);
                if (contentTypeParts[0].trim().length() > 0)
                    holder.tvExclusive.setText("NEW");
                else
                    holder.tvExclusive.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("paid")) {
                String[] contentTypeParts = quickyModel.content_type.split(",");
                holder.tvExclusive.setVisibility(View.VISIBLE);
                if (contentTypeParts[0].trim().length() > 0)
                    holder.tvExclusive.setText("NEW");
                else
                    holder.tvExclusive.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("new")) {
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("NEW");
            } else if (type.trim().length() > 0) {
                quickyModel.content_type.split(",");
                holder.tvExclusive.setVisibility(View.VISIBLE);
                holder.tvExclusive.setText("NEW");
            } else {
                holder.tvExclusive.setVisibility(View.GONE);
            }

            // An availability of "free" gets the free play icon and label. Any other value gets
            // the paid icon and PREMIUM.
            if (quickyModel.content_availability.equalsIgnoreCase("free")) {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setImageResource(R.drawable.ic_play_free);
                holder.availabilityTypeTv.setText("FREE");
            } else {
                holder.availabilityTypeTv.setTextColor(mContext.getResources().getColor(R.color.den_theme));
                holder.paidIV.setVisibility(View.VISIBLE);
                holder.paidIV.setImageResource(R.drawable.ic_play_paid);
                holder.availabilityTypeTv.setText("PREMIUM");
            }

            // A stored width of 0 means no row has been measured yet, so a one-shot pre-draw
            // listener measures this thumbnail and stores both sizes for later rows. The listener
            // removes itself first so it runs once, and returning true lets the draw go ahead.
            if (AppSharedPrefrence.getImageSize(mContext,"width") == 0) {
                holder.thumbnailIV.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                holder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = holder.thumbnailIV.getMeasuredHeight();
                                finalWidth = holder.thumbnailIV.getMeasuredWidth();

                                AppSharedPrefrence.putImageSize(mContext,"width",finalWidth);
                                AppSharedPrefrence.putImageSize(mContext,"height",finalHeight);

                                return true;
                            }
                        });
            } else {
                finalWidth = AppSharedPrefrence.getImageSize(mContext,"width");
                finalHeight = AppSharedPrefrence.getImageSize(mContext,"height");
            }

            // The URL is built at once from the current fields. On a row that registered the
            // listener, the size is still the earlier value (0 on the very first row), because
            // measurement happens only at the next draw.
            String url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, quickyModel.image_public_id);

            if (url != null && url.trim().length() > 0) {
                // fit() makes Picasso wait for the view's size before loading. The placeholder
                // shows meanwhile, and both success and error hide the spinner.
                Picasso.with(mContext).load(url).fit()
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
                holder.thumbnailProgressBar.setVisibility(View.GONE);
            }

            // The click stores the trailer code in MainActivity's charge_code before calling
            // getVideoUrlFromChargeCode. Clicks run after getView returns, outside the try above,
            // so a context that is not a MainActivity throws there.
            holder.tv_trailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)mContext).charge_code = quickyModel.trailor;
                    ((MainActivity)mContext).getVideoUrlFromChargeCode();
                }
            });

            holder.rel_menu.setOnClickListener(new View.OnClickListener() { //for close dialog
                @Override
                public void onClick(View v) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                }
            });

            // Returning false leaves the touch unconsumed, so the click listener set above still
            // receives it. The overlay is hidden on the first touch either way.
            holder.rel_menu.setOnTouchListener(new View.OnTouchListener() {//for close dialog
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    return false;
                }
            });


            // Reads the position from the icon's tag, records it in assetPosition and in
            // MainActivity's asset_id, then opens this row's overlay.
            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int assetPos = Integer.parseInt(v.getTag().toString());
                    assetPosition = assetPos;
                    ((MainActivity)mContext).asset_id = quickyContentModel.getResult().get(assetPos)._id;
                    holder.lin_dialog.setVisibility(View.VISIBLE);
                    holder.rel_menu.setVisibility(View.VISIBLE);
                }
            });

            // Closes the overlay and sends the name plus a link from AppUtils.makeShareUrl through
            // the system chooser. A null name becomes an empty title, so the text then starts with
            // a space.
            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.rel_menu.setVisibility(View.GONE);
                    holder.lin_dialog.setVisibility(View.GONE);

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    String asset_title = "";
                    if (quickyModel.name != null)
                        asset_title = quickyModel.name;
                    String content = asset_title + " " + AppUtils.makeShareUrl(asset_title,quickyModel.code);
                    share.putExtra(Intent.EXTRA_TEXT, content);
                    Intent shareIt = Intent.createChooser(share, "Choose to share");
                    mContext.startActivity(shareIt);
                }
            });

            // Picks the item by assetPosition from the last menu tap, not by this row's position,
            // and passes its type to getPlayList.
            holder.tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lin_dialog.setVisibility(View.GONE);
                    holder.rel_menu.setVisibility(View.GONE);
                    QuickyModel model = quickyContentModel.getResult().get(assetPosition);
                    ((MainActivity) mContext).getPlayList(model.type);
                }
            });

            // An empty listener makes the overlay clickable, so taps inside it are handled here
            // and do not reach the rel_menu listeners that close it.
            holder.lin_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            holder.thumbnailProgressBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation and reused on every later bind of that
     * row.
     */
    public static class ViewHolder {

        public ImageView thumbnailIV;
        public ProgressBar thumbnailProgressBar;
        public ImageView paidIV;
        public TextView showTitle;
        public TextView views;
        public TextView type;
        public TextView availabilityTypeTv;
        public TextView duration;
        public ProgressBar showProgress;
        public TextView tvAddPlaylist;
        public LinearLayout lin_dialog;
        private RelativeLayout rel_menu;
        public ImageView iv_menu;
        public TextView tv_trailer;
        public TextView tvExclusive;
        public TextView tv_share;
    }
}
