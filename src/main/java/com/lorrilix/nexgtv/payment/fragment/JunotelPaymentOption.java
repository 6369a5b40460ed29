/*
 * Shows the given packs in a grid through JunotelePackGridAdapter, above a label holding the first
 * pack's channel list. hitGetPackPurchaseURL sends a GET with the public model's price, validity,
 * charge code and currency plus the stored session id. model must be assigned before that call,
 * because this class never sets it. A reply whose error_code is "200" opens
 * PackPurchaseWebViewActivity with the returned URL and finishes the SelectPackActivity. The
 * progress bar is shown for the request and hidden in both callbacks. The constructor's context
 * must be a SelectPackActivity, because it is cast for charge_code and for finish.
 */
package com.lorrilix.nexgtv.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.payment.PackPurchaseWebViewActivity;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.payment.adapter.JunotelePackGridAdapter;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JunotelPaymentOption extends Fragment implements ApiResponseListener {

    private Activity activity;
    private View rootView;
    private Context context;
    private GridView gridView;
    private TextView tv_access_label;
    private ProgressBar bar;
    List<PackModel> productArrayList;
    public JunotelePackGridAdapter gridAdapter;
    public PackModel model;

    public JunotelPaymentOption(Context context, List<PackModel> productArrayList) {
        this.productArrayList = productArrayList;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.payment_junotele_pack, container, false);
        activity = getActivity();
        tv_access_label = rootView.findViewById(R.id.tv_access_label);
        gridView = rootView.findViewById(R.id.gv_packs);
        bar= rootView.findViewById(R.id.bar);


        // Reads index 0, so the list must not be empty; the label is hidden when the channel list
        // is null or only whitespace.
        if(productArrayList.get(0).PMV_CHANNEL_LIST !=null && productArrayList.get(0).PMV_CHANNEL_LIST.trim().length()>0){
            tv_access_label.setText(productArrayList.get(0).PMV_CHANNEL_LIST);
        }else{
            tv_access_label.setVisibility(View.GONE);
        }

        gridAdapter = new JunotelePackGridAdapter(activity, this, productArrayList);
        gridView.setAdapter(gridAdapter);

        return rootView;

    }

    /*Hit api to get the pack purchase url*/
    public void hitGetPackPurchaseURL(){

        // Made visible for the duration of the request and hidden again in onResponse or onError.
        bar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // Unlike ActivationCodeFragment, this reads charge_code and the session id through the
        // constructor's context rather than getActivity().
        params.put("charge_code", ((SelectPackActivity) context).charge_code);
        params.put("amount", model.PM_PRICE);
        params.put("validity", model.PM_VALIDITY);
        params.put("pack_code", model.PM_CHARGECODE);
        params.put("isJunotel", "1");
        params.put("currency", model.CURRENCY);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(context, ApiConstants.API_ADDRESS.PURCHASE_URL.path, params, headers, this, "getPack", 2);
    }

    /**
     * Resets the adapter's mGroupSelected to -1 and redraws; the null check covers a call made
     * before onCreateView has built the adapter.
     */
    public void notifyPackGridAdapter() {
        if (gridAdapter != null) {
            gridAdapter.mGroupSelected = -1;
            gridAdapter.notifyDataSetChanged();
        }
    }

    /*Response callback*/
    @Override
    public void onResponse(String responseString, int requestType) throws IOException {


        // Both guards stop the callback from acting on a screen that is closing or a fragment that
        // is no longer attached.
        if(activity.isFinishing())
            return;

        if(!isAdded())
            return;


        try {
            /*Convert string into JsonObject*/
            JSONObject jsonObject = new JSONObject(responseString);

            // The code is compared as a string; org.json's getString also turns a numeric 200 into
            // "200", so both forms match. Any other code does nothing but hide the bar.
            if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                String url = jsonObject.getString("result");
                Intent intent= new Intent(activity, PackPurchaseWebViewActivity.class);
                intent.putExtra("url", url);
                // The web view activity is started before the pack screen is finished, so the
                // purchase flow replaces SelectPackActivity.
                startActivity(intent);
                ((SelectPackActivity)context).finish();
            }

        } catch (JSONException e) {
            // A malformed reply is only logged and still falls through to hide the progress bar.
            e.printStackTrace();
        }
        bar.setVisibility(View.GONE);
    }

    /*Error response callback*/
    @Override
    public void onError(String error, int requestType) {

        if(activity.isFinishing())
            return;

        if(!isAdded())
            return;

        // On error only the progress bar is hidden; no message is shown and the grid stays as it
        // was.
        bar.setVisibility(View.GONE);
    }
}
