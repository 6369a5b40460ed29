/*
 * Shows a list of Product rows, each with a title and a radio button, and keeps the hosting
 * GooglePaymentOption's selectPayment field in step with the user's choice. The constructor makes
 * the first product the default selection. A tap on a row writes the tapped product into
 * selectPayment, sets isSelect so that only that product is true, and redraws the list. getView
 * then checks each radio button from its product's isSelect, so selection state lives on the
 * Product objects and not on the views. The fragment passed in must be a GooglePaymentOption,
 * because both the constructor and the click handler cast to it.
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
import com.lorrilix.nexgtv.payment.fragment.GooglePaymentOption;

import java.util.ArrayList;

/**
 * This Adapter class displays the available Google products
 * as a list of selectable payment options.
 */
public class ProductListAdapter extends BaseAdapter
{
    // Variable declaration
    LayoutInflater inflater;
    private Fragment fragment;
    Context mcontext;
    private ArrayList<Product> productList;

    public ProductListAdapter(Context mcontext, Fragment fragment, ArrayList<Product> productList) {
        this.mcontext = mcontext;
        this.fragment = fragment;
        // The inflater is fetched once here and reused for every row that getView inflates.
        inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.productList=productList;

        /*To set first element as default selected pack*/
        if (productList != null && !productList.isEmpty()) {
            ((GooglePaymentOption)fragment).selectPayment=productList.get(0);
        }

    }

    @Override
    public int getCount() {

        // A null list reports zero rows, so getView is never called and never reads productList.
        if (productList != null)
            return productList.size();
        else
            return 0;

    }
    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Product, so a caller that needs the product must
        // index productList itself.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view = convertView;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.goole_payment_selection, parent, false);
            holder.description = view.findViewById(R.id.type);
            holder.radioButton = view.findViewById(R.id.rb_payment);
            holder.lin_payment = view.findViewById(R.id.lin_payment);


            // The listener is attached only when a row is first inflated; it reads the position of
            // the row's latest binding from the tag, so a recycled row selects what it shows.
            holder.lin_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set on every bind, further down in getView, so this is the
                    // position the row shows now, not the one it had when it was first inflated.
                    int position = (int) view.getTag();
                    /*set selected sku on click*/
                    ((GooglePaymentOption)fragment).selectPayment = productList.get(position);

                    for (int i = 0; i < productList.size(); i++) {
                        if (i == position) {
                            productList.get(i).isSelect = true;
                            holder.radioButton.setChecked(true);
                        } else {
                            productList.get(i).isSelect = false;
                            holder.radioButton.setChecked(false);
                        }
                    }
                    // Rebinds every visible row, and getView then checks or clears each radio
                    // button from the isSelect flags just written.
                    notifyDataSetChanged();
                }
            });
            view.setTag(holder);
        } else {
            holder= (ViewHolder) view.getTag();
        }
        // Must run on every bind, including recycled rows, or the click listener would read a
        // stale position.
        holder.lin_payment.setTag(position);

        Product product;
        product = productList.get(position);

        // Both branches are needed because a recycled row keeps the checked state of the product
        // it last showed.
        if(productList.get(position).isSelect)
        {
            product.isSelect = true;
            holder.radioButton.setChecked(true);
        }
        else
        {
            product.isSelect = false;
            holder.radioButton.setChecked(false);
        }

        holder.description.setText(product.getTitle());

        return view;

    }

    /*view holder class*/
    public static class ViewHolder {
        public TextView description, name, price;
        public RadioButton radioButton;
        public RelativeLayout lin_payment;
    }
}
