package com.lorrilix.nexgtv.payment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.payment.fragment.JunotelPaymentOption;

import java.util.List;

/**
 * Grid of Junotel packs (no activation-code tile); tapping a tile selects it and asks the
 * fragment for its purchase page.
 */
public class JunotelePackGridAdapter extends BaseAdapter {
    private Context context;
    private JunotelPaymentOption fragment;
    private List<PackModel> packs;
    /**
     * -1 means no pack is highlighted yet.
     */
    public int mGroupSelected = -1;

    public JunotelePackGridAdapter(Context context, JunotelPaymentOption fragment, List<PackModel> packs) {
        this.context = context;
        this.fragment = fragment;
        this.packs = packs;
    }

    @Override
    public int getCount() {
        return packs.size();
    }

    @Override
    public PackModel getItem(int position) {
        return packs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupPackGridAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupPackGridAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_grid_row, null);
            viewHolder.tv_pack_validity = convertView.findViewById(R.id.tv_pack_validity);
            viewHolder.tv_pack_days = convertView.findViewById(R.id.tv_pack_days);
            viewHolder.tv_pack_price = convertView.findViewById(R.id.tv_pack_price);
            viewHolder.iv_activation = convertView.findViewById(R.id.iv_activation);
            viewHolder.rl_pack_name = convertView.findViewById(R.id.rl_pack_name);
            viewHolder.rl_pack_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGroupSelected = (int) v.getTag();
                    fragment.model = packs.get(mGroupSelected);
                    notifyDataSetChanged();
                    fragment.hitGetPackPurchaseURL();
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupPackGridAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.rl_pack_name.setTag(position);
        PackModel packModel = getItem(position);
        viewHolder.iv_activation.setVisibility(View.GONE);
        viewHolder.tv_pack_price.setText(packModel.CURRENCY + " " + packModel.PM_PRICE);
        viewHolder.tv_pack_validity.setText(packModel.PM_VALIDITY);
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
        return convertView;
    }
}
