/*
 * Fills a grid with category tiles, each showing the category name and a square image fetched
 * through the application's Volley ImageLoader. When the context is an activity, tapping a tile
 * updates the main screen's title and filter icon. It then adds a category detail fragment over
 * the content frame with a back stack entry, so Back returns to the grid.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.fragments.SpotlightCategoryWiseFragment;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.utils.AppUtils;

public class SpotlightCategoryGridViewAdapter extends BaseAdapter {

    Context context;
    CategoriesModel categoriesModel;
    Fragment fragment;
    /**
     * Static, so all instances share one inflater and each construction replaces it.
     */
    private static LayoutInflater inflater = null;
    ImageLoader imageLoader;
    public SpotlightCategoryGridViewAdapter(Context context, CategoriesModel categoriesModel, Fragment fragment) {
       this.categoriesModel = categoriesModel;
        this.context = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return categoriesModel.getResult().size();
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned, not a category object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv;
        ImageView img;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {



        // A new row and holder are built on every call and convertView is ignored, so no state
        // from another position carries over.
        final Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.row_category_grid, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
        holder.tv.setText(categoriesModel.getResult().get(position).category_name);
        rowView.setTag(position);

        // Asks for a square image 80 dp on a side, converted to this device's pixels, for the
        // category's public id.
        String imageUrl = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(context,80),AppUtils.dpToPx(context,80), categoriesModel.getResult().get(position).image_public_id);
        // Volley can call onResponse at once with a cached bitmap or with a null bitmap while the
        // request is pending, which is why the bitmap is checked; a later call brings the loaded
        // one.
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null) {
                    if (response.getBitmap() != null) {
                        holder.img.setImageBitmap(response.getBitmap());

                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load hides the image but keeps its space in the tile.
                holder.img.setVisibility(View.INVISIBLE);
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the context is an activity, it is used as the main activity to hide the
                // filter icon and set the title to the tapped category before the fragment is
                // added.
                if(context instanceof AppCompatActivity){
                    ((MainActivity)context).filterIcon(false);
                    AppCompatActivity activity = (AppCompatActivity)context;
                    ((MainActivity) context).setScreenTitle(categoriesModel.getResult().get(position).category_name);
                    FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
                    // add keeps the grid fragment underneath rather than replacing it, and
                    // commitAllowingStateLoss lets the commit run even after the activity has
                    // saved its state, at the cost of the transaction not being restored.
                    t.add(R.id.content_frame,new SpotlightCategoryWiseFragment(categoriesModel,position)).addToBackStack("movie").commitAllowingStateLoss();
                }
            }
        });

        return rowView;
    }

}
