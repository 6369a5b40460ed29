/*
 * Lists playlist names from a PlayListArrayListModel, one text row each. Tapping a name calls
 * saveVideoToPlayList on the hosting MainActivity with that playlist's id, so the context must be
 * a MainActivity. updateContent swaps in a new model, and the list refreshes after
 * notifyDataSetChanged.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.PlayListArrayListModel;
import com.lorrilix.nexgtv.models.PlayListModel;

public class PlayListAdapter extends BaseAdapter {
    Context mContext;
    PlayListArrayListModel model;
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public PlayListAdapter(Context context, PlayListArrayListModel model) {
        // A single inflater, built from the constructor's context, is reused for every row.
        inflater = LayoutInflater.from(context);
        this.model = model;
        this.mContext = context;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    public static class ViewHolder {
        TextView tv_name;
    }

    @Override
    public int getCount() {
        return model.getResult().size();
    }

    @Override
    public PlayListModel getItem(int position) {
        return model.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // If there's no view to re-use, inflate a brand new view for row
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_playlist_item, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            // Otherwise re-use the converted view
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setTag(position);
        // This local shadows the model field; the listener captures this row's PlayListModel, so a
        // tap uses the playlist bound at that moment.
        final PlayListModel model = getItem(position);
        holder.tv_name.setText(model.getName());
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer.parseInt(v.getTag().toString());
                ((MainActivity) mContext).saveVideoToPlayList(model.getPlaylistid());
            }
        });

        return convertView;
    }

    public void updateContent(PlayListArrayListModel model) {
        // Only the reference is replaced; the caller must call notifyDataSetChanged for the
        // ListView to redraw with the new list.
        this.model = model;
    }
}
