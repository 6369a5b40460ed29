/*
 * Spinner adapter that shows each category's category_name in both the closed spinner and its
 * drop-down, with both views built by one method. It is typed as ArrayAdapter<String>, but the
 * list it is given must hold CategoriesContentModel objects, because every row casts its item to
 * that type.
 */
package com.lorrilix.nexgtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.CategoriesContentModel;

import java.util.List;

public class CategorySwitcherSpinnerAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private List data;
    CategoriesContentModel tempValues = null;
    LayoutInflater inflater;

    public CategorySwitcherSpinnerAdapter(Activity activity, int textViewResourceId, List objects, Resources res) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.data = objects;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row views are
        // reused.
        View row = inflater.inflate(R.layout.spinner_rows, parent, false);
        tempValues = null;
        // Throws ClassCastException if the element at this position is not a
        // CategoriesContentModel.
        tempValues = (CategoriesContentModel) data.get(position);
        TextView category = (TextView) row.findViewById(R.id.tv_category_item);
        category.setText(tempValues.category_name);
        return row;
    }

}
