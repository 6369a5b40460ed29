/*
 * Binds a list of shows into grid cells, each showing a poster, the show title and a start-time
 * label. The first cell is labelled "Now" and every later cell "Next". Each image view carries its
 * bound show as a tag. A tap reads that tag, builds a ChannelModel from it and passes it to
 * MainActivity.showChannelWeeklySchedule.
 */
package com.lorrilix.nexgtv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AllChannelListInnerGridAdapter extends RecyclerView.Adapter<AllChannelListInnerGridAdapter.ViewHolder> {

    private ArrayList<ShowModel> lists;
    private Activity activity;
    private ImageLoader imageLoader;

    public AllChannelListInnerGridAdapter(ArrayList<ShowModel> mDataSet, Activity ourActivity) {

        // The list is kept by reference, so the grid reads the same list object that the caller
        // holds.
        lists = mDataSet;
        activity = ourActivity;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView showNameTv;
        private TextView showTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_channel_logo);
            showNameTv = itemView.findViewById(R.id.tv_show_name);
            showTimeTv = itemView.findViewById(R.id.tv_show_time);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_channel_current_next_schedule, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // The poster is requested at 120 by 160 dp, converted to pixels, from the show's
            // epg_image_public_id.
            String picUrl = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(activity, 120), AppUtils.dpToPx(activity, 160),
                    lists.get(position).epg_image_public_id);
            // Picasso is only called when the URL is non-empty; otherwise the recycled row's
            // pending load is cancelled and the placeholder shows.
            if (picUrl != null && picUrl.length() > 0) {
                // The placeholder shows while loading; both callbacks are empty, so success and
                // failure trigger nothing further.
                Picasso.with(activity).load(picUrl).fit()
                        .placeholder(activity.getResources().getDrawable(R.drawable.placeholder))
                        .into(holder.imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                Picasso.with(activity).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.placeholder);
            }
            // The click handler reads the show from this tag rather than from the position, so a
            // recycled view always opens the show it is currently bound to.
            holder.imageView.setTag(lists.get(position));
            holder.showNameTv.setText(lists.get(position).title);
            // Position decides the label: for three shows the cells read "Now @", "Next @", "Next
            // @", each followed by getStartTime().
            if (position == 0) {
                holder.showTimeTv.setText("Now @ " + lists.get(position).getStartTime());
            } else {
                holder.showTimeTv.setText("Next @ " + lists.get(position).getStartTime());
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof AppCompatActivity) {
                        ShowModel show = (ShowModel) v.getTag();
                        MainActivity mContext = (MainActivity) activity;
                        ChannelModel data = new ChannelModel();
                        data.channel_code = show.channel_code;
                        data.code = show.code;
                        data.channel_name = show.channel_name;
                        data.epg_id = show.epg_id;
                        data.livetv_content_availability = show.content_availability;
                        // The grid copies livetv_type from the show, while the outer card's "view
                        // all" handler fills this field from content_type.
                        data.livetv_type = show.livetv_type;
                        mContext.showChannelWeeklySchedule(data);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure is printed and leaves the cell partly bound, for example with an old
            // image and no title.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // The outer adapter also reads this count to size the card holding the grid.
        return lists.size();
    }

}
