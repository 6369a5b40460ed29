/*
 * Shows one checkbox row per language model on the filter screen and keeps that screen's language
 * state in step with what is ticked. The constructor reads a comma-separated id string from shared
 * preferences under the activity's module plus "language". It copies each id into the activity's
 * cleared languageIds, clears every model's selected flag, then selects models whose id matches.
 * It then sends the activity a two-digit count, or hides the count when nothing was saved. Taps on
 * the checkbox or on the row flip the model, move the activity's count by one and pass the tapped
 * id to setLaunguageId.
 */
package com.lorrilix.nexgtv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.FilterActivity;
import com.lorrilix.nexgtv.models.LanguageModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    /**
     * Saved ids in stored order; duplicates are kept, so a saved "3,3" counts as 2.
     */
    List<String> language_list = new ArrayList<>();
    private List<LanguageModel> languageModelList;
    private Activity activity;

    public List<LanguageModel> getLanguageList() {
        return languageModelList;
    }

    String language_ids;

    public LanguageAdapter(List<LanguageModel> languageModelList, Activity activity) {
        this.languageModelList = languageModelList;
        this.activity = activity;
        // The activity must be a FilterActivity; every cast to it throws ClassCastException
        // otherwise.
        language_ids = AppSharedPrefrence.getString(activity, ((FilterActivity) activity).module + "language");
       ((FilterActivity)activity).languageIds.clear();

            // A null or empty saved string leaves language_list empty, which leads to
            // hideLanguageCount below.
            if (language_ids != null && language_ids.length() > 0) {
                // String.split drops trailing empty parts, so "1,2," gives two ids, but "1,,2"
                // keeps an empty id in the middle.
                for (String language_i : Arrays.asList(language_ids.split(","))) {
                    language_list.add(language_i);
                    ((FilterActivity) activity).languageIds.add(language_i);
                }

            }
            // Every model is reset to unselected, so no stale ticks carry over from an earlier
            // adapter; the saved ids are ticked again below.
            for (int i = 0; i < languageModelList.size(); i++) {
                languageModelList.get(i).setSelected(false);
            }

        if (language_list.size() > 0) {
            // Counts below ten are zero-padded: 4 ids give "04", 12 give "12". The count is the
            // number of saved ids, not of models that matched one.
            if (language_list.size() > 9) {
                ((FilterActivity) activity).setLanguageCount(String.valueOf(language_list.size()));
            } else {
                ((FilterActivity) activity).setLanguageCount("0" + String.valueOf(language_list.size()));
            }
            for (int i = 0; i < language_list.size(); i++) {
                for (int j = 0; j < languageModelList.size(); j++) {
                    // Matching is by whole id: a saved id "1" does not select models whose id is
                    // "12" or "21".
                    if (languageModelList.get(j).language_id.equals(language_list.get(i))) {
                        languageModelList.get(j).setSelected(true);
                    }
                }
            }
        } else {
            ((FilterActivity) activity).hideLanguageCount();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing a null root means the row layout's own root layout params are not applied.
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_with_checkbox, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        try {


            languageModelList.get(position);

            //setting language name to textview
            viewHolder.tvName.setText(languageModelList.get(position).language_name);

            // The checkbox is set from the model on every bind, because recycled holders still
            // show the previous row's tick.
            viewHolder.chkSelected.setChecked(languageModelList.get(position).isSelected());

            //the position is read back from the checkbox tag on clicks
            viewHolder.chkSelected.setTag(position);

            viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is read when the click happens, so it gives the position this holder
                    // was last bound to.
                    int position = (Integer)view.getTag();

                    // Taps toggle rather than follow the checkbox: a selected model becomes
                    // unselected with count -1, otherwise it becomes selected with count +1. The
                    // id is sent to setLaunguageId in both cases.
                    if (languageModelList.get(position).isSelected()) {
                        viewHolder.chkSelected.setChecked(false);

                        languageModelList.get(position).setSelected(false);
                        ((FilterActivity) activity).addLanguageCount(-1);

                    } else {
                        viewHolder.chkSelected.setChecked(true);
                        languageModelList.get(position).setSelected(true);
                        ((FilterActivity) activity).addLanguageCount(1);

                    }
                    ((FilterActivity) activity).setLaunguageId(languageModelList.get(position).language_id);


                }
            });



            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is on rowLayout, so chkSelected must lie inside rl_check_box
                    // for this lookup to find the tag.
                    CheckBox chkbox = (CheckBox) view.findViewById(R.id.chkSelected);
                    int position = (Integer)chkbox.getTag();

                    if (languageModelList.get(position).isSelected()) {
                        viewHolder.chkSelected.setChecked(false);

                        languageModelList.get(position).setSelected(false);
                        ((FilterActivity) activity).addLanguageCount(-1);

                    } else {
                        viewHolder.chkSelected.setChecked(true);
                        languageModelList.get(position).setSelected(true);
                        ((FilterActivity) activity).addLanguageCount(1);
                    }

                    ((FilterActivity) activity).setLaunguageId(languageModelList.get(position).language_id);


                }
            });

        } catch (Exception e) {
            // A failure during bind is only printed; the row keeps whatever the recycled views
            // last showed.
            e.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        return languageModelList.size();
    }

    //View Holder Class
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;

        public CheckBox chkSelected;
        public RelativeLayout rowLayout;

        /**
         * Views are looked up once per holder so binding does not search the row again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            chkSelected = (CheckBox) itemView.findViewById(R.id.chkSelected);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl_check_box);
        }
    }


}
