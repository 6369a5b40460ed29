/*
 * Shows a grid of channel logos and hands a tapped channel to the hosting MainActivity for
 * playback or a show list. onBindViewHolder loads each logo with Picasso from an AppUtils
 * Cloudinary URL and stores the ChannelModel on the card's tag. The click listener reads that tag
 * and either opens the channel's shows or sets playback fields on MainActivity, depending on its
 * selectedTab.
 */
package com.lorrilix.nexgtv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelListInnerGridAdapter extends RecyclerView.Adapter<ChannelListInnerGridAdapter.ViewHolder> {

    /**
     * Backing list, read by position in onBindViewHolder and by size in getItemCount.
     */
    private ArrayList<ChannelModel> lists;

    private Activity activity;
    private ImageLoader imageLoader;

    public ChannelListInnerGridAdapter(ArrayList<ChannelModel> lists, Activity activity) {
        this.lists = lists;
        this.activity = activity;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.extra_layout_of_nested_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            // The URL is sized from 60 dp by 80 dp, converted for this device by AppUtils.dpToPx,
            // so the server returns a logo near the cell's size.
            String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 60),
                    AppUtils.dpToPx(activity, 80), lists.get(position).image_public_id);

            // fit() scales the image to the ImageView's measured bounds, so Picasso waits for the
            // view to be laid out before decoding.
            Picasso.with(activity).load(image_url).fit().into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        } catch ( OutOfMemoryError e) {
            // On running out of memory, a collection is requested; binding goes on, so the row
            // still gets its tags and click listener without a logo.
            System.gc();
        }
        holder.imageView.setTag(lists.get(position));
        // The listener reads the model from this tag rather than from the captured position, so a
        // recycled card always opens the channel it was last bound to.
        holder.cardView.setTag(lists.get(position));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check is only against AppCompatActivity; the branches below cast the host to
                // MainActivity.
                if (activity instanceof AppCompatActivity) {
                    ChannelModel ch = (ChannelModel) view.getTag();
                    // When selectedTab is 4 the tap lists the channel's shows; otherwise the
                    // asset, charge code and packs are set on MainActivity before
                    // getVideoUrlFromChargeCode, which must run after them.
                    if(((MainActivity)activity).selectedTab == 4){
                        ((MainActivity)activity).showTvShowForSelectedChannel(ch);
                    } else {
                        ((MainActivity) activity).asset_id = ch.epg_id;
                        ((MainActivity) activity).charge_code = ch.code;
                        ((MainActivity) activity).packs = ch.getPacks();
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }


    /**
     * Inner (non-static) holder that caches the logo view and the clickable card from
     * extra_layout_of_nested_view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private CardView cardView;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.iv_channel_logo);
            cardView = v.findViewById(R.id.card);
        }

    }
}
