/*
 * Lists the vouchers available to this device and lets the user pick some to redeem. onCreateView
 * prepares a blocking progress dialog and fetches all vouchers with apiCode 1. The list adapter is
 * handed this fragment and the allowed and used counts, and voucherIds(String) toggles ids in the
 * public voucherIds list. The proceed button posts the chosen ids with apiCode 2, and onResponse
 * branches on that code: 1 fills the list, while 2 opens the thank-you screen on success and
 * closes the host activity. Both requests share one progress dialog, which is dismissed on any
 * reply or error that arrives while the fragment is attached.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.VoucherThankYouActivity;
import com.lorrilix.nexgtv.adapters.AllVoucherAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AllVoucherResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewVouchersFragment extends Fragment implements ApiResponseListener {
    private Activity activity;
    private ListView lv_voucher;
    private ProgressDialog mProgressDialog;
    private AllVoucherResponseModel model;
    private TextView tv_number_vouchers;
    /**
     * Selected voucher ids in the order they were picked. It holds no duplicates, because
     * voucherIds(String) only adds an id that is absent, and while it is empty the proceed button
     * shows a toast instead of posting.
     */
    public List<String> voucherIds = new ArrayList<>();
    private Button bt_proceed;

    public NewVouchersFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_vouchers, container, false);
        activity = getActivity();

        lv_voucher = (ListView) view.findViewById(R.id.lv_voucher);
        bt_proceed = (Button) view.findViewById(R.id.bt_proceed);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("Please wait...");
        // Not cancelable, so a back press cannot close it; only a reply or an error dismisses it.
        mProgressDialog.setCancelable(false);
        tv_number_vouchers = (TextView) view.findViewById(R.id.tv_number_vouchers);
        getAllVouchers();
        bt_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voucherIds.size() > 0){
                    addVouchers();
                }
                else{
                    AppUtils.showToast(activity,"Please select at least one voucher");
                }
            }
        });
        return view;
    }

    private void addVouchers() {
        mProgressDialog.show();
        HashMap<String,String> params = new HashMap<>();
        params.put("device_id", AppUtils.getDeviceId(activity));
        // Joins the ids with commas and no trailing comma, e.g. ["7","9","12"] gives "7,9,12", and
        // a single "7" gives "7". The click handler only calls this when at least one id is
        // selected, so the string is never empty here.
        String ids = "";
        for( int i = 0; i <voucherIds.size(); i++){
            if (i == voucherIds.size() - 1){
                ids = ids + voucherIds.get(i);
            }
            else {
                ids = ids + voucherIds.get(i) + ",";
            }
        }
        params.put("voucherIds",ids);
        Map<String,String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // apiCode 2 makes onResponse read this reply as the add-vouchers result rather than the
        // voucher list.
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.ADDVOUCHERS.path, params, headers, this,
                "voucher", 2);
    }

    public void getAllVouchers() {
        mProgressDialog.show();
        HashMap<String,String> params = new HashMap<>();
        params.put("device_id", AppUtils.getDeviceId(activity));
        Map<String,String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // apiCode 1 sends the reply to the voucher-list branch of onResponse.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.ALLVOUCHERS.path, params, headers, this,
                "voucher", 1);
    }
    @Override
    public void onResponse(String response, int apiCode) throws IOException {
        if (!activity.isFinishing() && isAdded()) {
            // Dismissed before parsing, so the dialog closes even when the reply cannot be parsed;
            // parse failures are only logged.
            mProgressDialog.dismiss();
            if (apiCode == 1) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    model = objectMapper.readValue(response, AllVoucherResponseModel.class);
                    if (model.error_code == 200) {
                        tv_number_vouchers.setText(model.error_string);
                        AllVoucherAdapter adapter = new AllVoucherAdapter(model.result, activity, this, model.allowed_vouchers, model.used_vouchers);
                        lv_voucher.setAdapter(adapter);
                    }
                    else if(model.error_code == 222){
                        showMessage();
                        tv_number_vouchers.setText(model.error_string);
                        AllVoucherAdapter adapter = new AllVoucherAdapter(model.result, activity, this, model.allowed_vouchers, model.used_vouchers);
                        lv_voucher.setAdapter(adapter);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                try {
                    // error_code is read with getString and compared as text; codes other than
                    // "200" and "218" produce no visible response.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error_code").equals("200")){
                        startActivity(new Intent(activity, VoucherThankYouActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        // Finishing the host activity after starting the thank-you screen takes
                        // this screen off the back stack.
                        activity.finish();
                    }
                    else if (jsonObject.getString("error_code").equals("218")){
                        AppUtils.showToast(activity, jsonObject.getString("error_string"));
                    }
                }
               catch (Exception e){
                   e.printStackTrace();
               }
            }
        }
    }

    @Override
    public void onError(String message, int apiCode) {
        if (!activity.isFinishing() && isAdded()) {
            mProgressDialog.dismiss();
        }
    }
    public void showMessage(){
        final Dialog dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.dialog_voucher);
        dialog.setCancelable(true);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        Button bt_ok = (Button) dialog.findViewById(R.id.bt_ok);
        // Reads the model set by the last list reply, so it needs a parsed response first. Equal
        // counts show the server's message; otherwise the remaining count is computed, e.g.
        // allowed 5 and used 2 give "You can select only 3 vouchers".
        if (model.allowed_vouchers == model.used_vouchers)
        tv_msg.setText(model.error_string);
        else
            tv_msg.setText("Oops you have selected more than the limit. You can select only "+(model.allowed_vouchers-model.used_vouchers)+" vouchers");

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void voucherIds(String id) {
        // Works as a toggle: picking 7, then 9, then 7 again leaves [9], and indexOf finds the
        // only copy because ids are never added twice.
        if (voucherIds.contains(id)){
            int idPostion = voucherIds.indexOf(id);
            voucherIds.remove(idPostion);
        }
        else {
            voucherIds.add(id);
        }
    }
}
