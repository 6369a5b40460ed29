/*
 * Shows the charge options of one pack as radio-button rows and keeps the hosting
 * SelectPaymentOption fragment and SelectPackActivity in step with the chosen option. The
 * constructor preselects the first option. It pushes that option's pack id to the fragment, puts
 * its SKU into the activity's skuList when the pack id matches AppConstants.googlePackId, and
 * shows or hides the coupon UI from its discount flag. A row tap repeats these updates for the
 * tapped index, also stores the position and calls setFinalPrice, then marks only that entry
 * isSelect. notifyDataSetChanged then makes getView redraw every radio button from the isSelect
 * flags. The context must be a SelectPackActivity and the fragment a SelectPaymentOption, or the
 * casts throw ClassCastException.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.models.PackType;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.payment.fragment.SelectPaymentOption;
import com.lorrilix.nexgtv.utils.AppConstants;

import java.util.ArrayList;

/**
 * Payment option adapter
 */
public class PaymentOptionAdapter extends BaseAdapter {
    private Context context;
    private Fragment fragment;
    private PackModel packModel;

    public static class ViewHolder {
        public TextView type;
        public LinearLayout lin_payment;
        public TextView description;
        public RadioButton radioButton;
    }

    public PaymentOptionAdapter(Context context, Fragment fragment, PackModel packModel) {
        this.fragment = fragment;
        this.packModel = packModel;
        this.context = context;
        // The charge list must hold at least one entry, or get(0) throws
        // IndexOutOfBoundsException.
        packModel.pack_type_charge.get(0).isSelect = true;
        ((SelectPaymentOption) fragment).packId = packModel.pack_type_charge.get(0).packid;
        // Only an option whose pack id equals AppConstants.googlePackId, ignoring case, gets its
        // SKUID put in a new one-item skuList on the activity; for other ids the activity's list
        // is left as it was.
        if(packModel.pack_type_charge.get(0).packid.equalsIgnoreCase(AppConstants.googlePackId)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(packModel.pack_type_charge.get(0).SKUID);
            ((SelectPackActivity) context).skuList = list;
        }

        // A discount flag of "1", in any case, shows the coupon UI; any other value hides it.
        if (packModel.pack_type_charge.get(0).PCH_IS_DISCOUNT.equalsIgnoreCase("1")) {
            ((SelectPaymentOption) fragment).showCouponUi();
        } else {
            ((SelectPaymentOption) fragment).hideCouponUi();
        }
    }

    @Override
    public int getCount() {
        return packModel.pack_type_charge.size();
    }

    @Override
    public PackType getItem(int position) {
        return packModel.pack_type_charge.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // If there's no view to re-use, inflate a brand new view for row
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.payment_options_selection, parent, false);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_payment);
            holder.lin_payment = (LinearLayout) convertView.findViewById(R.id.lin_payment);
            convertView.setTag(holder);
        } else {
            // Otherwise re-use the converted view
            holder = (ViewHolder) convertView.getTag();
        }
        // The row index is stored on the clickable container, so the listener reads the index from
        // the tapped view; this stays correct when a recycled row is rebound to another position.
        holder.lin_payment.setTag(position);

        holder.lin_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, size holds the tapped row's index, parsed back from the tag
                // set above.
                int size = Integer.parseInt(v.getTag().toString());

                ((SelectPaymentOption) fragment).packId = packModel.pack_type_charge.get(size).packid;
                ((SelectPaymentOption) fragment).position = size;
                ((SelectPaymentOption) fragment).setFinalPrice(packModel.PM_PRICE);
                if (packModel.pack_type_charge.get(size).PCH_IS_DISCOUNT.equalsIgnoreCase("1")) {
                    ((SelectPaymentOption) fragment).showCouponUi();
                } else {
                    ((SelectPaymentOption) fragment).hideCouponUi();
                }

                if(packModel.pack_type_charge.get(size).packid.equalsIgnoreCase(AppConstants.googlePackId)) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(packModel.pack_type_charge.get(size).SKUID);
                    ((SelectPackActivity) context).skuList.clear();
                    ((SelectPackActivity) context).skuList = list;
                }

                // Leaves exactly one entry flagged isSelect; for example, tapping index 2 of 3
                // sets entries 0 and 1 to false and entry 2 to true.
                for (int i = 0; i < packModel.pack_type_charge.size(); i++) {
                    if (i == size) {
                        packModel.pack_type_charge.get(i).isSelect = true;
                        holder.radioButton.setChecked(true);
                    } else {
                        packModel.pack_type_charge.get(i).isSelect = false;
                        holder.radioButton.setChecked(false);
                    }
                }
                // The redraw makes getView set every visible radio button from the flags just
                // written.
                notifyDataSetChanged();

            }
        });
        // Handle row items
        final PackType item = getItem(position);
        try {
            // The check state is always taken from the model flag, so a recycled view never keeps
            // the previous row's check.
            if (packModel.pack_type_charge.get(position).isSelect) {
                item.isSelect = true;
                holder.radioButton.setChecked(true);
            } else {
                item.isSelect = false;
                holder.radioButton.setChecked(false);
            }
            holder.type.setText(item.pack_type);
            // The description is shown only when it is non-null and not blank after trimming;
            // otherwise it is set to GONE so it takes no space in the row.
            if (packModel.pack_type_charge.get(position).pack_description != null && packModel.pack_type_charge.get(position).pack_description.trim().length() != 0) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(packModel.pack_type_charge.get(position).pack_description);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure while binding is only logged, and the row is returned as far as it was
            // filled.
            e.printStackTrace();
        }
        return convertView;
    }
}
