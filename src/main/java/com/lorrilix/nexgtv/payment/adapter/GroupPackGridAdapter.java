/*
 * Fills a grid of pack tiles from a list of PackModel, where tile 0 is an activation-code entry
 * and the others show price and validity. A tap on tile 0 asks the SelectPackActivity host to
 * switch to fragment 1. A tap on any other tile records it in mGroupSelected and pushes the choice
 * into both the SelectPackFragment and the activity. It then redraws the grid, tells the fragment
 * to refresh using adapterPosition and opens the payment options. The context must be a
 * SelectPackActivity, because the click handler casts it.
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
import com.lorrilix.nexgtv.models.GroupModel;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.payment.fragment.SelectPackFragment;

import java.util.List;

public class GroupPackGridAdapter extends BaseAdapter {
    private Context context;
    private SelectPackFragment fragment;
    List<GroupModel> groupPack;
    List<PackModel> packResponseModel;
    /**
     * Index of the tapped tile. The value -1 means no tap yet, so no tile is highlighted until the
     * first tap; the field is public, so the owner can read or reset it.
     */
    public int mGroupSelected = -1;
    /**
     * Passed unchanged to fragment.notifyPackGridAdapter after each pack tap.
     */
    int adapterPosition;
    public GroupPackGridAdapter(Context mcontext, SelectPackFragment fragment, List<PackModel> packResponseModel, int adapterPosition, List<GroupModel> groupPack) {
        this.context = mcontext;
        this.fragment = fragment;
        this.packResponseModel = packResponseModel;
        this.adapterPosition = adapterPosition;
        this.groupPack = groupPack;
    }

    @Override
    public int getCount() {
        return packResponseModel.size();
    }

    @Override
    public PackModel getItem(int position) {
        return packResponseModel.get(position);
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
            // Bound once per inflated view; the tapped position comes from the rl_pack_name tag
            // that is set on every bind.
            viewHolder.rl_pack_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updated even when tile 0 is tapped, although tile 0 is always drawn without
                    // selection styling.
                    mGroupSelected = (int) v.getTag();
                    if (fragment instanceof SelectPackFragment) {
                        if (mGroupSelected == 0) {
                            ((SelectPackActivity) context).switchFragment(1);
                        } else {
                            // The fragment's position and the activity's packModel are set before
                            // the refresh calls and openPaymentOption run. For example, tapping
                            // tile 2 sets position to 2 and packModel to packResponseModel.get(2).
                            fragment.position = mGroupSelected;
                            ((SelectPackActivity) context).packModel = (packResponseModel.get(mGroupSelected));
                            notifyDataSetChanged();
                            fragment.notifyPackGridAdapter(adapterPosition);
                            fragment.openPaymentOption();
                        }
                    }
                }
            });
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.rl_pack_name.setTag(position);
        PackModel packModel = getItem(position);
        // Tile 0 is always drawn as the activation-code tile, whatever its PackModel holds: the
        // days view is hidden, the image is shown, and the text and background are a fixed grey.
        if (position == 0) {
            viewHolder.tv_pack_days.setVisibility(View.GONE);
            viewHolder.iv_activation.setVisibility(View.VISIBLE);
            viewHolder.tv_pack_price.setText("Activation Code");
            viewHolder.tv_pack_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.activation_code_text_size));
            viewHolder.tv_pack_price.setTextColor(Color.parseColor("#666666"));
            viewHolder.tv_pack_price.setBackgroundColor(Color.parseColor("#f7f7f7"));
            viewHolder.rl_pack_name.setBackground(context.getResources().getDrawable(R.drawable.rounded_activation_solid));
        } else {
            viewHolder.iv_activation.setVisibility(View.GONE);
            viewHolder.tv_pack_validity.setVisibility(View.VISIBLE);
            viewHolder.tv_pack_days.setVisibility(View.VISIBLE);
            // The price reads as the Rs string resource, a space, then PM_PRICE; for a PM_PRICE of
            // 199 that is the resource text followed by " 199".
            viewHolder.tv_pack_price.setText(context.getResources().getString(R.string.Rs) + " " + packModel.PM_PRICE);
            viewHolder.tv_pack_validity.setText(packModel.PM_VALIDITY );

            // Only the tile matching mGroupSelected gets the filled background and white text.
            // Every other pack tile is reset to the white background with purple validity text,
            // which also clears any highlight left on a recycled view.
            if (mGroupSelected == position) {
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
