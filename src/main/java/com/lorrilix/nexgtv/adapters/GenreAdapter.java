/*
 * Lists genres with checkboxes for FilterActivity and keeps the activity's selected-genre state in
 * step. The constructor reads a comma-separated list of saved genre ids from shared preferences,
 * copies them into the activity's genreIds, and marks the matching GenreModel objects selected. It
 * also shows the activity's selected count as two digits, or hides the count when nothing is
 * saved. Tapping a row or its checkbox flips the model's flag, moves the count by one and passes
 * the genre id to the activity. The host must be a FilterActivity, because every path casts it.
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
import com.lorrilix.nexgtv.models.GenreModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ViewHolder>{

    private List<GenreModel> genreModelList;
    private Activity activity;
    /**
     * Raw comma-joined ids read from preferences; null or empty means no saved selection.
     */
    String genre_ids;


    /**
     * Saved ids split out of genre_ids, in saved order.
     */
    List<String> genre_list = new ArrayList<>();

    public GenreAdapter(Activity activity, List<GenreModel> genreModelList) {
        this.genreModelList = genreModelList;
        this.activity = activity;
        // The key joins the activity's module with "genre", so a module value of "movies" would
        // read the key "moviesgenre".
        genre_ids = AppSharedPrefrence.getString(activity, ((FilterActivity)activity).module + "genre");
        ((FilterActivity)activity).genreIds.clear();
        if(genre_ids != null && genre_ids.length()>0){
            // For example "3,7,12" gives the ids "3", "7" and "12", each added both here and to
            // the activity's cleared genreIds.
            for (String genreId :Arrays.asList(genre_ids.split(","))
            ){
                genre_list.add(genreId);
                ((FilterActivity)activity).genreIds.add(genreId);
            }
        }
        // Every model is reset first, clearing selections left on shared model objects from an
        // earlier use; the saved ids are ticked again below.
        for (int i = 0; i <genreModelList.size() ; i++) {
            genreModelList.get(i).setSelected(false);
        }
        if(genre_list.size()>0){
            // The count is padded to two digits: 3 saved ids show "03", 12 show "12".
            if(genre_list.size()>9)
                ((FilterActivity)activity).setGenreCount(String.valueOf(genre_list.size()));
            else
                ((FilterActivity)activity).setGenreCount("0" +String.valueOf(genre_list.size()));
            for (int i = 0; i <genre_list.size() ; i++) {
                for (int j = 0; j <genreModelList.size() ; j++) {
                    // Whole ids only, so a saved id such as "1" does not select a genre whose id
                    // is "12".
                    if (genreModelList.get(j).genre_id.equals(genre_list.get(i))) {
                        genreModelList.get(j).setSelected(true);
                    }
                }
            }
        }else{
            ((FilterActivity)activity).hideGenreCount();
        }
    }



    @Override
    public GenreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so layout parameters declared on the row's root element are
        // not applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_with_checkbox,null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        try{

            viewHolder.tvName.setText(genreModelList.get(position).category_name);
            viewHolder.chkSelected.setChecked(genreModelList.get(position).isSelected());

            // The row position is stored on the checkbox and read back in both click listeners.
            viewHolder.chkSelected.setTag(position);
            viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {

                @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                // The checkbox has already toggled itself when this runs; setChecked then aligns
                // it with the model's new state.
                if (genreModelList.get(pos).isSelected()) {
                    viewHolder.chkSelected.setChecked(false);
                    genreModelList.get(pos).setSelected(false);
                    ((FilterActivity)activity).addGenreCount(-1);
                } else {
                    viewHolder.chkSelected.setChecked(true);
                    genreModelList.get(pos).setSelected(true);
                    ((FilterActivity)activity).addGenreCount(1);
                }
                ((FilterActivity)activity).setGenreId(genreModelList.get(pos).genre_id);


            }
        });

            // Tapping anywhere on the row does the same toggle as tapping the checkbox.
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the checkbox tag found inside the tapped row.
                CheckBox checkBox  = (CheckBox)view.findViewById(R.id.chkSelected);
                int pos = (Integer) checkBox.getTag();
                 if (genreModelList.get(pos).isSelected()) {
                    viewHolder.chkSelected.setChecked(false);
                    genreModelList.get(pos).setSelected(false);
                    ((FilterActivity)activity).addGenreCount(-1);

                } else {
                    viewHolder.chkSelected.setChecked(true);
                    genreModelList.get(pos).setSelected(true);
                     ((FilterActivity)activity).addGenreCount(1);
                }
                ((FilterActivity)activity).setGenreId(genreModelList.get(pos).genre_id);
            }
        });

        }catch (Exception e){
            // Any failure is only logged, and the row may be left partly bound.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return genreModelList.size();
    }


    /**
     * Returns the adapter's own list, so a caller sees every selection flag changed by taps.
     */
    public List<GenreModel> getGenreList() {
        return genreModelList;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public CheckBox chkSelected;
        public RelativeLayout rowLayout;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvName = (TextView) itemLayoutView.findViewById(R.id.tvName);
            chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.chkSelected);
            rowLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.rl_check_box);
        }

    }
}
