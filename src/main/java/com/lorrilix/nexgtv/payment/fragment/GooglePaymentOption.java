/*
 * Lists the Google products passed to the constructor through ProductListAdapter, with the first
 * one preselected. Continue hands the product in selectPayment to SelectPackActivity.buyItem.
 * selectPayment is public, and ProductListAdapter rewrites it each time a row is tapped, so
 * buyItem receives the user's latest choice.
 */
package com.lorrilix.nexgtv.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.models.Product;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.payment.adapter.ProductListAdapter;

import java.util.ArrayList;

public class GooglePaymentOption extends Fragment {

    private Activity activity;
    private View rootView;
    private Context context;
    private ListView mListView;
    private Button btn_continue;


    ArrayList<Product> productArrayList;
    public String packId;

    private PackModel packModel;
    private ArrayList<String> validity;
    public Product selectPayment;


    public GooglePaymentOption(Context context, ArrayList<Product> productArrayList, ArrayList<String> validity) {
        this.productArrayList = productArrayList;
        this.context = context;
        this.validity=validity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.payment_google_option, container, false);
        activity = getActivity();
        mListView = rootView.findViewById(R.id.lv_payment_option);
        btn_continue = rootView.findViewById(R.id.btn_continue);
        btn_continue.setText("Continue");

        // Setting isSelect on the first product makes its radio button appear checked on the first
        // draw, since the adapter checks buttons from isSelect. An empty list leaves selectPayment
        // null.
        if (productArrayList.size() > 0) {
            selectPayment = productArrayList.get(0);
            productArrayList.get(0).isSelect = true;

        }

        mListView.setAdapter(new ProductListAdapter(context, this, productArrayList));

        // Reads selectPayment at tap time rather than when the listener is created, so it picks up
        // changes the adapter makes.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((SelectPackActivity) activity).buyItem(GooglePaymentOption.this.selectPayment);
            }
        });



        return rootView;
    }

}
