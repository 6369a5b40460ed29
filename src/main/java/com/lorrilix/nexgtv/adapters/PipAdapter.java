/*
 * Shows the result list of a MoviesContentModel as picture-in-picture rows, each with a caption
 * and a thumbnail, and reports taps to a PipSelectedListener by row position. Each thumbnail URL
 * is built by AppUtils.makeCloudinaryImageUrl from the item's image_public_id at 80 dp square,
 * converted to pixels. Picasso loads the thumbnail into the row's ImageView.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.interfaces.PipSelectedListener;
import com.lorrilix.nexgtv.models.MoviesContentModel;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PipAdapter extends RecyclerView.Adapter<PipAdapter.ViewHolder> {

    private PipSelectedListener pipSelectedListener;
    private MoviesContentModel pipModel;
    private Context context;
    ImageLoader imageLoader;

    public PipAdapter(Context context, MoviesContentModel pipModel, PipSelectedListener pipSelectedListener) {
        this.pipSelectedListener = pipSelectedListener;
        this.pipModel = pipModel;
        this.context = context;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    @Override
    public PipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pip_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PipAdapter.ViewHolder holder, int position) {
        try {
            // A final copy of the position is captured by the listener, so a tap reports the index
            // the row had when it was bound.
            final int pos = position;
            holder.pipLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored.
                    if(pipSelectedListener != null){
                        pipSelectedListener.onPipSelected(pos);
                    }
                }
            });
            // The title is preferred when it is non-null and non-empty; otherwise the name field
            // is shown.
            if(pipModel.result.get(position).title != null && !pipModel.result.get(position).title.equalsIgnoreCase("")){
                holder.pipItemName.setText(pipModel.result.get(position).title);
            }else {
                holder.pipItemName.setText(pipModel.result.get(position).name);
            }
            String url = AppUtils.makeCloudinaryImageUrl(AppUtils.dpToPx(context, 80), AppUtils.dpToPx(context, 80), pipModel.result.get(position).image_public_id);
            // Nothing is loaded for a null or blank URL, so the ImageView keeps whatever it showed
            // before, including a recycled row's earlier image.
            if (url != null && url.trim().length() > 0) {
                Picasso.with(context)
                        .load(url)
                        .fit()
                        .into(holder.pipItemImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }
                            @Override
                            public void onError() {

                            }
                        });
            }
        }catch (Exception e){
            // Any exception while binding is only logged, which can leave the row partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return pipModel.result.size();
    }

    /**
     * Holds the image, caption and clickable container, each looked up once when a row is
     * inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView pipItemImage;
        private TextView pipItemName;
        private LinearLayout pipLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            pipItemImage = (ImageView) itemView.findViewById(R.id.iv_pip_item);
            pipItemName = (TextView) itemView.findViewById(R.id.tv_pip_item);
            pipLinearLayout = (LinearLayout) itemView.findViewById(R.id.ll_pip_item_container);
        }
    }
}
