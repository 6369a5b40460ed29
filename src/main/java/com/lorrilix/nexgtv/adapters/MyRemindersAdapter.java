/*
 * Binds a List of ReminderModel entries into rows of the weekly-schedule row layout, showing each
 * entry's title, time, date and channel logo. The list is read on every getCount and getView call,
 * and row views are recycled through a ViewHolder stored in the view's tag.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.ReminderModel;

import java.util.List;

public class MyRemindersAdapter extends BaseAdapter {

    Context mContext;
    List<ReminderModel> showList;
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public MyRemindersAdapter(Context context, List<ReminderModel> showList) {

        this.mContext = context;
        // The list is held by reference, so additions or removals made by the caller show up once
        // the adapter is notified.
        this.showList = showList;
        inflater = LayoutInflater.from(context);
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id never tells rows apart; lookups go through position
        // and getItem.
        return 0;
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public ReminderModel getItem(int position) {
        return showList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Views are found only when a new row is inflated; recycled rows reuse the holder kept in
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.row_weekly_schedule_list, parent, false);
            holder.reminderIV = (ImageView) convertView.findViewById(R.id.iv_reminder);
            holder.thumbnail = (LinearLayout) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.tv_alarm_type = (TextView) convertView.findViewById(R.id.tv_alarm_type);
            holder.time = (TextView) convertView.findViewById(R.id.tv_show_timing);
            holder.logo = (NetworkImageView) convertView.findViewById(R.id.list_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception is printed, and the row is returned with whatever was already set,
        // possibly data from the item it was recycled from.
        try {
            // These visibility, size and typeface settings are applied on every bind so a recycled
            // row always has the same look.
            holder.reminderIV.setVisibility(View.GONE);
            holder.tv_alarm_type.setVisibility(View.VISIBLE);

            ReminderModel show = getItem(position);
            holder.title.setTextSize(15);
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.thumbnail.setVisibility(View.VISIBLE);

            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);

            holder.time.setText(show.progtime);

            holder.title.setText(show.title);

            // The programme date is shown in the tv_alarm_type view, which is made visible above.
            holder.tv_alarm_type.setText(show.progdate);

            // NetworkImageView starts loading the logo URL through the app's shared loader, the
            // same one stored in the imageLoader field, and drops its earlier request when the URL
            // changes.
            holder.logo.setImageUrl(show.logo, NexgTvApplication.getInstance().getImageLoader());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's views so getView skips findViewById on recycled rows.
     */
    public static class ViewHolder {

        ImageView reminderIV;
        LinearLayout thumbnail;
        TextView title;
        TextView tv_alarm_type;
        TextView time;

        NetworkImageView logo;
    }
}
