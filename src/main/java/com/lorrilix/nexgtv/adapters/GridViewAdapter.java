/*
 * Fills a grid with category tiles, each showing a name and a Volley-loaded image taken from a
 * CategoriesModel's result list. Clicking a tile opens that category inside MainActivity. A
 * category whose subcategory_count is "0" gets an AllChannelFragment pushed onto the back stack.
 * Any other category is handed to the activity's schedule view along with the tile position.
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
import com.lorrilix.nexgtv.fragments.AllChannelFragment;
import com.lorrilix.nexgtv.models.CategoriesContentModel;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.utils.AppUtils;

public class GridViewAdapter extends BaseAdapter {
    /**
     * Static, so all instances share one inflater, replaced by each new adapter from its own
     * context.
     */
    private static LayoutInflater inflater = null;
    CategoriesModel categoriesModel;
    Context context;
    ImageLoader imageLoader;
    Fragment fragment;
    public GridViewAdapter(Context c, CategoriesModel categoriesModel, Fragment fragment) {
        this.categoriesModel = categoriesModel;
        this.context = c;
        this.fragment =fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {

        return categoriesModel.getResult().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a model object.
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

        // A new row is inflated on every call; convertView is not reused, so the holder is never
        // cached.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.row_category_grid, null);
        // Final copy so the anonymous image listener can reach the holder's views.
        final Holder finalHolder = holder;
        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);

        try{

            holder.tv.setText(categoriesModel.getResult().get(position).category_name);
            // The position tag is read back in the click listener.
            rowView.setTag(position);


            // Requests a square image of 80 dp per side, converted for this device by
            // AppUtils.dpToPx.
            String image_url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(context, 80),
                    AppUtils.dpToPx(context, 80), categoriesModel.getResult().get(position).image_public_id);

            imageLoader.get(image_url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley can first call back immediately with no bitmap before the download
                    // finishes, so a null bitmap is skipped.
                    if(response !=null && response.getBitmap() !=null){
                        finalHolder.img.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // INVISIBLE keeps the image's space in the tile, so failed tiles keep the same
                    // size as others.
                    finalHolder.img.setVisibility(View.INVISIBLE);
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();

                    if (context instanceof AppCompatActivity) {
                        // Only AppCompatActivity is checked before this cast to MainActivity.
                        MainActivity mainActivity = (MainActivity) context;
                        if(categoriesModel.getResult().get(position).subcategory_count.equalsIgnoreCase("0")){
                            // commitAllowingStateLoss lets the transaction commit even after the
                            // activity has saved its state; the back stack name "Category"
                            // identifies this entry.
                            mainActivity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                                    new AllChannelFragment(categoriesModel.getResult(),categoriesModel.getResult().get(position).category_code,categoriesModel.getResult().get(position).category_name))
                                    .addToBackStack("Category")
                                    .commitAllowingStateLoss();
                            ((MainActivity)context).filterIcon(false);
                            ((MainActivity)context).setTitleColorSetting();
                        }else {
                            // Categories with subcategories pass the whole model and the tapped
                            // index to the activity.
                            mainActivity.showCategoriesWiseChannelFragmentSchedule(categoriesModel,pos);
                        }

                    }
                }
            });
        }catch (Exception a){
            // Errors are only logged, and the partly bound row is still returned.
            a.printStackTrace();
        }
        return rowView;
    }
}
