/*
 * Binds rows for a video-on-demand category list. Each row shows the category name, a
 * "video"/"videos" count label, and a thumbnail that Picasso loads from a Cloudinary URL sized to
 * the thumbnail view. The size comes from shared preferences. While no width is stored, each bound
 * row adds a pre-draw listener that measures its image view and stores the result, and later binds
 * read the stored width and height. Binding runs inside a try block, so any exception there is
 * logged and the row's spinner is hidden instead of the error propagating.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.models.CategoriesContentModel;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VodCategoryContentItemsAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    CategoriesModel categoriesModel;
    /**
     * One size shared by all rows; zero until the first measurement or the first read of stored
     * values.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;

    public VodCategoryContentItemsAdapter(Context context, CategoriesModel categoriesModel) {
        super();
        mContext=context;
        this.categoriesModel=categoriesModel;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categoriesModel.getResult().size();
    }

    @Override
    public CategoriesContentModel getItem(int position) {
        return categoriesModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {

            holder = new ViewHolder();

            rowView = inflater.inflate(R.layout.row_subcategory_content, parent, false);

        // Only the views this layout uses are looked up, so the holder's other fields stay null.
        holder.thumbnailIV = rowView.findViewById(R.id.thumbnail);
        holder.thumbnailProgressBar = rowView.findViewById(R.id.pb_thumbnail);

            holder.iv_menu = rowView.findViewById(R.id.iv_menu);
        holder.showTitle = (TextView) rowView.findViewById(R.id.tv_show_title);

            holder.tv_count = rowView.findViewById(R.id.tv_count);

            rowView.setTag(holder);
        }else{

            holder = (ViewHolder) rowView.getTag();
        }

        try {



        final CategoriesContentModel tvCategoryContentItem = getItem(position);
        holder.thumbnailProgressBar.setVisibility(View.VISIBLE);

        holder.showTitle.setText(tvCategoryContentItem.category_name+"");
        // Singular only for the exact string "1": "1" gives "1 video" and "3" gives "3 videos"; a
        // null count throws and lands in the catch below.
        if (tvCategoryContentItem.videoCount.equalsIgnoreCase("1")) {
            holder.tv_count.setText(tvCategoryContentItem.videoCount+" video");

        }else{
            holder.tv_count.setText(tvCategoryContentItem.videoCount+" videos");
        }






            // measure the thumbnail once and remember its size for later rows
            if(AppSharedPrefrence.getImageSize(mContext,"width")==0) {

                // Each row bound before a width is stored adds its own listener. The URL below is
                // built now, before that listener fires, so those rows use the fields' current
                // values, 0 on the very first bind.
                holder.thumbnailIV.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself before measuring so it runs once;
                                // returning true lets that frame draw.
                                holder.thumbnailIV.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = holder.thumbnailIV.getMeasuredHeight();
                                finalWidth = holder.thumbnailIV.getMeasuredWidth();
                                AppSharedPrefrence.putImageSize(mContext,"width", finalWidth);
                                AppSharedPrefrence.putImageSize(mContext,"height", finalHeight);



                                return true;
                            }
                        });
            }else{

                // Once a width is stored, every row uses the saved size and no listener is added.
                finalWidth= AppSharedPrefrence.getImageSize(mContext,"width");
                finalHeight=AppSharedPrefrence.getImageSize(mContext,"height");
            }

            // Height is passed before width here, together with the item's image public id.
            String imageUrl = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, tvCategoryContentItem.image_public_id);



        // A null or blank URL skips loading and hides the spinner directly.
        if (imageUrl != null && imageUrl.trim().length() > 0) {


            // fit() waits for the view's laid-out size before loading and the placeholder shows
            // meanwhile; calling into on a reused ImageView cancels its earlier Picasso request,
            // so a recycled row doesn't receive an older image.
            Picasso.with(mContext)
                    .load(imageUrl)
                    .fit()
                    .placeholder(mContext.getResources().
                            getDrawable(R.drawable.bigplaceholder))
                    .into(holder.thumbnailIV, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.thumbnailProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.thumbnailProgressBar.setVisibility(View.GONE);
                        }
                    });


        } else {
            holder.thumbnailProgressBar.setVisibility(View.GONE);
        }
        } catch (Exception e) {
            // Any failure while binding still clears the spinner so the row doesn't show one
            // forever.
            e.printStackTrace();
            holder.thumbnailProgressBar.setVisibility(View.GONE);
        }

        return rowView;
    }

    public static class ViewHolder {
        public TextView showTitle, availabilityTypeTv, tvPassedDuration, tvExclusive, tvEndTime, tv_count,
                tvAddPlaylist;
        public ImageView paidIV, thumbnailIV, iv_menu;
        public ProgressBar showProgress, thumbnailProgressBar, progressBar;
        public NetworkImageView channelThumbnail;

    }
}
