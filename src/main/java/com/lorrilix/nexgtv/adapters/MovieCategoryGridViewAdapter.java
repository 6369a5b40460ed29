/*
 * Extends the VOD category grid so that each cell, once the parent getView has built it, opens a
 * MovieCategoryWiseFragment for the tapped category. The click reads the cell's tag back as an
 * int, so the tag must hold an Integer for the category. The new fragment is added over
 * content_frame instead of replacing it, and the transaction goes on the back stack under the name
 * "movie".
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.fragments.MovieCategoryWiseFragment;
import com.lorrilix.nexgtv.models.CategoriesModel;

/**
 * Grid of movie categories; tapping one opens its sub-categories or movies over the current screen.
 */
public class MovieCategoryGridViewAdapter extends VodCategoryGridViewAdapter {

    public MovieCategoryGridViewAdapter(Context context, CategoriesModel categoriesModel, Fragment fragment) {
        super(context, categoriesModel, fragment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        // A new listener is set on every getView call, recycled views included, so a click always
        // reads the tag of the current cell. commitAllowingStateLoss lets the transaction run even
        // after the activity's state is saved.
        rowView.setOnClickListener(v -> {
            ((MainActivity) context).filterIcon(false);
            ((MainActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new MovieCategoryWiseFragment(categoriesModel, (int) v.getTag()))
                    .addToBackStack("movie").commitAllowingStateLoss();
        });
        return rowView;
    }
}
