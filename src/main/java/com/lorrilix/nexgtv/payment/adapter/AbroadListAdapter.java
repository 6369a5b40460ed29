/*
 * Feeds a list of Product rows, each a radio-button option with a title and an optional
 * description. It keeps the hosting AbroadPaymentOption fragment's selectPayment field pointing at
 * the chosen Product. The constructor preselects the first product. Each row click rewrites every
 * product's isSelect flag and calls notifyDataSetChanged, and getView then draws each radio button
 * from that flag. The selection state therefore lives on the Product objects themselves, which are
 * shared with whoever owns the list.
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
import com.lorrilix.nexgtv.models.Product;
import com.lorrilix.nexgtv.payment.fragment.AbroadPaymentOption;

import java.util.ArrayList;

public class AbroadListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    Context mcontext;
    private ArrayList<Product> productList;
    private Fragment fragment;
    /**
     * Requires a non-empty list and a fragment that is an AbroadPaymentOption. The get(0) call and
     * the cast run before any row is drawn, so an empty list or another fragment type throws here.
     */
    public AbroadListAdapter(Context context, Fragment fragment, ArrayList<Product> list) {
        this.mcontext = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        productList = list;
        productList.get(0).isSelect = true;
        ((AbroadPaymentOption)fragment).selectPayment = productList.get(0);
    }

    @Override
    public int getCount() {
        return productList!=null?productList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Product, so code needing the data reads
        // productList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.goole_payment_selection, parent, false);
            holder = new ViewHolder();

            holder.name = convertView.findViewById(R.id.type);
            holder.description = convertView.findViewById(R.id.description);
            holder.radioButton = convertView.findViewById(R.id.rb_payment);
            holder.lin_payment = convertView.findViewById(R.id.lin_payment);
            // The listener is attached only when a row view is first inflated, and recycled rows
            // keep the one set here.
            holder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((AbroadPaymentOption)fragment).selectPayment = productList.get(position);
                    // Leaves exactly one product flagged: the clicked index gets true and every
                    // other index gets false, so clicking the same row again changes nothing.
                    for(int i=0; i<productList.size(); i++){
                        if(i==position){
                            productList.get(i).isSelect = true;
                            holder.radioButton.setChecked(true);
                        }else{
                            productList.get(i).isSelect = false;
                            holder.radioButton.setChecked(false);
                        }
                    }
                    // This redraw is what updates the other rows' radio buttons, since getView
                    // sets each button from its product's isSelect flag.
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

            Product product = productList.get(position);
            if (productList.get(position).isSelect) {
                product.isSelect = true;
                holder.radioButton.setChecked(true);
            } else {
                product.isSelect = false;
                holder.radioButton.setChecked(false);
            }

        // The description is shown only when it is non-null and not blank after trimming.
        // Otherwise the view is set to GONE, so a recycled row does not keep a previous product's
        // text.
        if(product.getDescription()!=null && product.getDescription().toString().trim().length()>0) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(product.getDescription());
        }
        else{
            holder.description.setVisibility(View.GONE);
        }
        holder.name.setText(product.getTitle());
        return convertView;
    }

    public  static class ViewHolder

    {
        public TextView description, name;
        public RadioButton radioButton;
        public RelativeLayout lin_payment;
    }
}
