/*
 * Lists the charge options (PackType entries) of one PackModel as radio-button rows and writes the
 * chosen option's packid into the hosting SelectPaymentOption fragment. The constructor seeds
 * packId from the first option. A row click stores that option's packid, sets isSelect on it and
 * clears it on all the others, then calls notifyDataSetChanged so getView repaints every radio
 * button from the flags. The row position travels from getView to the click handler through the
 * lin_payment tag.
 */
package com.lorrilix.nexgtv.payment.adapter;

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
import com.lorrilix.nexgtv.payment.fragment.SelectPaymentOption;

public class GooglePaymentOptionAdapter extends BaseAdapter {

    private PackModel packModel;
    private Context context;
    private Fragment fragment;

    /**
     * Needs pack_type_charge to hold at least one entry and the fragment to be a
     * SelectPaymentOption, or the get(0) call or the cast throws. Only packId is set here and no
     * isSelect flag changes, so a row appears checked only after a click or when the data already
     * carries the flag.
     */
    public GooglePaymentOptionAdapter(Context mcontext, Fragment fragment, PackModel packModel) {
        this.fragment = fragment;
        this.packModel = packModel;
        this.context = mcontext;
        ((SelectPaymentOption)fragment).packId = packModel.pack_type_charge.get(0).packid;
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
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_options_selection, parent, false);
            holder = new ViewHolder();

            holder.description = convertView.findViewById(R.id.description);
            holder.type = convertView.findViewById(R.id.type);
            holder.radioButton = convertView.findViewById(R.id.rb_payment);
            holder.lin_payment = convertView.findViewById(R.id.lin_payment);
            // The click handler is bound once per inflated view; it reads the position of the
            // row's latest bind from the tag.
            holder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    ((SelectPaymentOption)fragment).packId = packModel.pack_type_charge.get(position).packid;
                    // Walks all options so that exactly one ends up flagged, and the
                    // notifyDataSetChanged that follows makes the other rows' buttons match.
                    for(int i=0; i<packModel.pack_type_charge.size(); i++){
                        if(i==position){
                            packModel.pack_type_charge.get(i).isSelect = true;
                            holder.radioButton.setChecked(true);
                        }else{
                            packModel.pack_type_charge.get(i).isSelect = false;
                            holder.radioButton.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        // Set on every bind, whether the view is fresh or recycled, so the handler reads the
        // position this view shows now.
        holder.lin_payment.setTag(position);

        PackType packType = getItem(position);
            if (packModel.pack_type_charge.get(position).isSelect) {
                packType.isSelect = true;
                holder.radioButton.setChecked(true);
            } else {
                packType.isSelect = false;
                holder.radioButton.setChecked(false);
            }
        holder.type.setText(packType.pack_type);
        // The description belongs to the whole pack, so every row shows the same text. Only a
        // non-null blank string hides it; a null value takes the else branch and stays visible.
        if(packModel.PM_DESCRIPTION!=null && packModel.PM_DESCRIPTION.trim().length()==0){
            holder.description.setVisibility(View.GONE);
        }
        else{
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(packModel.PM_DESCRIPTION);
        }

        return convertView;
    }

    public static class ViewHolder{
        public TextView description, type, price;
        public RadioButton radioButton;
        public LinearLayout lin_payment;
    }
}
