/*
 * Fills the pack grid from packResponseModel.result, with tile 0 as an activation-code entry and
 * the other tiles showing price and validity. Tapping tile 0 asks the SelectPackActivity host to
 * switch to fragment 1. Tapping tile k stores productArrayList entry k-1 as the
 * SelectPackFragment's selectPayment. Either tap records mSelected and redraws, and getView
 * highlights the tile whose position equals mSelected. Because the grid and the product list are
 * offset by one, productArrayList must hold an entry for every tile after the first.
 */
package com.lorrilix.nexgtv.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.models.PackResponseModel;
import com.lorrilix.nexgtv.models.Product;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.payment.fragment.SelectPackFragment;

import java.util.ArrayList;

public class PackGridAdapter extends BaseAdapter {
    private Context context;
    private SelectPackFragment fragment;
    ArrayList<Product> productArrayList;
    PackResponseModel packResponseModel;
    /**
     * Index of the tapped tile. It is -1 until the first tap, so no tile starts highlighted.
     */
    public int mSelected = -1;

    public PackGridAdapter(Context mcontext, SelectPackFragment fragment, PackResponseModel packResponseModel, ArrayList<Product> productArrayList) {
        this.context = mcontext;
        this.fragment = fragment;
        this.productArrayList = productArrayList;
        this.packResponseModel = packResponseModel;
    }

    @Override
    public int getCount() {
        return packResponseModel.result.size();
    }

    @Override
    public PackModel getItem(int position) {
        return packResponseModel.result.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.payment_grid_row, null);
            viewHolder.tv_pack_validity = (TextView) convertView.findViewById
                    (R.id.tv_pack_validity);
            viewHolder.tv_pack_days = (TextView)
                    convertView.findViewById(R.id.tv_pack_days);
            viewHolder.tv_pack_price = (TextView)
                    convertView.findViewById(R.id.tv_pack_price);
            viewHolder.iv_activation = (ImageView)
                    convertView.findViewById(R.id.iv_activation);
            viewHolder.rl_pack_name = convertView.findViewById(R.id.rl_pack_name);
            // Set up once per inflated view; the position comes from the rl_pack_name tag
            // refreshed on every bind.
            viewHolder.rl_pack_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelected = (int) v.getTag();
                    if (mSelected == 0) {
                        ((SelectPackActivity) context).switchFragment(1);
                    } else {
                        // Tile 0 has no product, so tile k maps to product k-1: tapping tile 3
                        // selects productArrayList.get(2).
                        fragment.selectPayment = productArrayList.get(mSelected - 1);
                    }
                    // Runs for both branches, so the highlight moves. Tile 0 has no selected
                    // style, so tapping it leaves every tile unhighlighted.
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.rl_pack_name.setTag(position);
        PackModel packModel = getItem(position);
        // Tile 0 always renders as the activation-code tile with two lines of price text, whatever
        // its PackModel holds.
        if (position == 0) {
            viewHolder.tv_pack_price.setLines(2);
            viewHolder.tv_pack_days.setVisibility(View.GONE);
            viewHolder.iv_activation.setVisibility(View.VISIBLE);
            viewHolder.tv_pack_price.setText("Activation Code");
            viewHolder.tv_pack_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.activation_code_text_size));
            viewHolder.tv_pack_price.setTextColor(Color.parseColor("#666666"));
            viewHolder.tv_pack_price.setBackgroundColor(Color.parseColor("#f7f7f7"));
            viewHolder.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_activation_solid));
        } else {

            // Restores single-line price text, because a recycled view last bound as tile 0 was
            // set to two lines.
            viewHolder.tv_pack_price.setSingleLine();
            viewHolder.tv_pack_price.setLines(1);
            viewHolder.iv_activation.setVisibility(View.GONE);
            viewHolder.tv_pack_days.setVisibility(View.VISIBLE);
            viewHolder.tv_pack_validity.setVisibility(View.VISIBLE);
            // Shows the raw PM_PRICE string with no currency prefix.
            viewHolder.tv_pack_price.setText(packModel.PM_PRICE);
            viewHolder.tv_pack_validity.setText(packModel.PM_VALIDITY );

            // The selected tile gets the filled background and white text. All other tiles are
            // reset to the white background with purple and grey text, clearing any highlight left
            // on a recycled view.
            if (mSelected == position) {
                viewHolder.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_upper_corners_pack));
                viewHolder.tv_pack_days.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.tv_pack_validity.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.tv_pack_price.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.tv_pack_price.setBackground(context.getResources().getDrawable(R.drawable.rounded_bottom_corners_pack));
            } else {
                viewHolder.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_white_upper_corners_pack));
                viewHolder.tv_pack_days.setTextColor(Color.parseColor("#673bb7"));
                viewHolder.tv_pack_validity.setTextColor(Color.parseColor("#673bb7"));
                viewHolder.tv_pack_price.setTextColor(Color.parseColor("#666666"));
                viewHolder.tv_pack_price.setBackground(context.getResources().getDrawable(R.drawable.rounded_grey_bottom_corners_pack));
            }
        }
        return convertView;
    }

    public static class ViewHolder{
        public TextView tv_pack_price, tv_pack_days, tv_pack_validity;
        public ImageView iv_activation;
        public RelativeLayout rl_pack_name;
    }
}
