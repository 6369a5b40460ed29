/*
 * Fills schedule rows from a list of ShowModel entries, each showing a time, a title and a
 * reminder icon. When isToday is set, row 0 becomes a large bold "next" heading, and the list's
 * first entry is never displayed. Tapping the reminder shows a toast if the show is already
 * reminded. Otherwise it passes the show and its position to the host WeeklyContentFragment's
 * addReminderInAndroidCalendar, and nothing happens with any other fragment.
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

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.fragments.WeeklyContentFragment;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.util.List;

public class WeeklyContentAdapter extends BaseAdapter {

    List<ShowModel> showList;
    LayoutInflater inflater;

    boolean isToday;
    private Context context;
    private Fragment fragment;

    public WeeklyContentAdapter(Context context, Fragment fragment, List<ShowModel> showList, boolean isToday) {
        inflater = LayoutInflater.from(context);
        this.isToday = isToday;
        this.showList = showList;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public ShowModel getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up only when inflating; recycled rows reuse the holder stored in their
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_weekly_schedule_list, parent, false);
            holder.reminderIV = convertView.findViewById(R.id.iv_reminder);
            holder.thumbnail = convertView.findViewById(R.id.thumbnail);
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.tv_show_timing);
            holder.logo = convertView.findViewById(R.id.list_image);
            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        try {
            holder.reminderIV.setTag(position);

            // The heading hides the reminder icon, so a click listener left from an earlier
            // binding of this recycled view cannot be triggered.
            if (position == 0 && isToday) {
                holder.thumbnail.setVisibility(View.GONE);
                holder.time.setVisibility(View.INVISIBLE);
                holder.reminderIV.setVisibility(View.GONE);
                holder.title.setText("next");

                holder.title.setTextSize(30);
                holder.title.setTypeface(null, Typeface.BOLD);
            } else {
                ShowModel showModel = getItem(position);

                // A recycled view may have been the heading, so size, typeface and visibility are
                // reset for each regular row; 15 and 30 are sp units.
                holder.title.setTextSize(15);
                holder.title.setTypeface(null, Typeface.NORMAL);
                holder.thumbnail.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
                holder.reminderIV.setVisibility(View.VISIBLE);
                holder.time.setText(showModel.getShowTime());
                holder.title.setText(showModel.title);

                // Only "0" shows the off icon; any other value shows it on, yet a tap treats only
                // "1" as already added.
                if (showModel.isReminded.equalsIgnoreCase("0"))
                    holder.reminderIV.setImageResource(R.drawable.ic_reminder_off);
                else
                    holder.reminderIV.setImageResource(R.drawable.ic_reminder_on);

                holder.reminderIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Takes the position from the tag, shadowing the getView parameter, so the
                        // click acts on the show the view currently holds.
                        int position = (int) view.getTag();
                        if (showList.get(position).isReminded.equalsIgnoreCase("1"))
                            AppUtils.showToast(context, "You have already added");
                        else {
                            if (fragment instanceof WeeklyContentFragment)
                                ((WeeklyContentFragment) fragment).addReminderInAndroidCalendar(showList.get(position), position);
                        }
                    }
                });

            }
        } catch (Exception e) {
            // Binding errors are logged, and the row is returned as far as it was filled.
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {
        LinearLayout thumbnail;
        TextView title, time;
        ImageView reminderIV;
        NetworkImageView logo;
    }

}
