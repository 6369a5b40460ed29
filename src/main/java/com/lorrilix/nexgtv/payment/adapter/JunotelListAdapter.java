/*
 * Shows a list of PackModel packs as radio-button rows with a description and a validity. It keeps
 * the hosting JunotelPaymentOption fragment's model field on the chosen pack, starting from the
 * first pack in the constructor. Each row click sets model to the tapped pack, flags it with
 * isSelect and clears the others. It then redraws so that getView sets every radio button from
 * those flags.
 */
package com.lorrilix.nexgtv.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.payment.fragment.JunotelPaymentOption;

import java.util.List;

public class JunotelListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    Context mcontext;
    private List<PackModel> productList;
    private Fragment fragment;
    /**
     * Needs a non-empty list and a JunotelPaymentOption fragment, since get(0) and the cast throw
     * otherwise. Only model is set here; no isSelect flag is changed.
     */
    public JunotelListAdapter(Context context, Fragment fragment, List<PackModel> list) {
        this.mcontext = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        productList = list;
        ((JunotelPaymentOption)fragment).model = productList.get(0);
    }

    @Override
    public int getCount() {
        return productList!=null?productList.size():0;
    }

    @Override
    public PackModel getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.junotel_payment_selection, parent, false);
            holder = new ViewHolder();

            holder.name = convertView.findViewById(R.id.type);
            holder.validity = convertView.findViewById(R.id.tv_validity);
            holder.radioButton = convertView.findViewById(R.id.rb_payment);
            holder.lin_payment = convertView.findViewById(R.id.lin_payment);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Any exception while binding is printed and swallowed. The row view is still returned,
        // possibly with contents left from its previous use.
        try {
            PackModel product = getItem(position);
            // The tag and listener are set on every bind, not only at inflation. The listener
            // reads the position from the tag, so it follows the row currently shown.
            holder.lin_payment.setTag(position);
            holder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos =  (int)v.getTag();
                    ((JunotelPaymentOption) fragment).model = productList.get(pos);
                    // Walks every pack so exactly one ends up flagged; notifyDataSetChanged then
                    // makes the other rows' buttons match their flags.
                    for (int i = 0; i < productList.size(); i++) {
                        if (i == pos) {
                            productList.get(i).isSelect = true;
                            holder.radioButton.setChecked(true);
                        } else {
                            productList.get(i).isSelect = false;
                            holder.radioButton.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            if (product.isSelect) {
                product.isSelect = true;
                holder.radioButton.setChecked(true);
            } else {
                product.isSelect = false;
                holder.radioButton.setChecked(false);
            }
            holder.name.setText(product.PM_DESCRIPTION);
            // For a PM_VALIDITY of "30" this reads "Validity 30days", with no space before "days".
            holder.validity.setText("Validity " + product.PM_VALIDITY +"days");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public  static class ViewHolder
    {
        public TextView name, validity;
        public RadioButton radioButton;
        public RelativeLayout lin_payment;
    }
}
