/*
 * Fills a grid of VOD categories, each cell showing a category name and a Cloudinary thumbnail
 * sized 80dp on both sides, fetched through the application's Volley image loader. Every getView
 * call inflates a new cell and ignores convertView. Tapping a cell adds a VODFragment, built from
 * the whole categories model and that cell's position, to MainActivity's content frame on the
 * "vod" back stack.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.fragments.VODFragment;
import com.lorrilix.nexgtv.models.CategoriesContentModel;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.utils.AppUtils;

public class VodCategoryGridViewAdapter extends BaseAdapter {

    Context context;
    CategoriesModel categoriesModel;
    /**
     * Static, so all instances share it and each constructor overwrites it.
     */
    private static LayoutInflater inflater = null;
    Fragment fragment;
    ImageLoader imageLoader ;

    public VodCategoryGridViewAdapter(Context c, CategoriesModel categoriesModel, Fragment fragment) {


        this.categoriesModel = categoriesModel;
        context = c;
        this.fragment=fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    public int getCount() {
        return categoriesModel.getResult().size();
    }

    /**
     * Returns the position itself rather than the model entry.
     */
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh holder and cell on each call; the holder is not stored on the view, only
        // captured by the image listener.
        final Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.row_category_grid, null);

        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);

        holder.tv.setText(categoriesModel.getResult().get(position).category_name);

        // The tag keeps the position so the click listener can read it back.
        rowView.setTag(position);

        // The same dp size is used for both sides and converted to pixels by dpToPx before the URL
        // is built.
        String imageUrl = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(context, 80), AppUtils.dpToPx(context, 80), categoriesModel.getResult().get(position).image_public_id);
        imageLoader.get(imageUrl,new ImageLoader.ImageListener() {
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
                // A failed load hides the image view; since cells are never reused, this does not
                // carry over to other positions.
                holder.img.setVisibility(View.INVISIBLE);
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the tag set in getView, shadowing the outer position.
                int position = (int) v.getTag();

                // The check is for AppCompatActivity, but the cast is to MainActivity, so the host
                // must be a MainActivity. add stacks the VODFragment over the current page instead
                // of replacing it. commitAllowingStateLoss lets the commit run even after state
                // was saved, and that transaction is lost if the activity is restored.
                if (context instanceof AppCompatActivity){
                    ((MainActivity) context).filterIcon(false);

                    ((MainActivity) context).getSupportFragmentManager().beginTransaction().
                            add(R.id.content_frame, new VODFragment(categoriesModel, position, "vod", "", "all", true)).
                            addToBackStack("vod").commitAllowingStateLoss();

                }

            }
        });
        return rowView;
    }

    public class Holder {
        TextView tv;
        ImageView img;
    }

}
