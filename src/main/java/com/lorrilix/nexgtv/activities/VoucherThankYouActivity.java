/*
 * Asks the server for the vouchers tied to this device and lists them. The device id goes out as a
 * GET parameter, with the stored session id as authorization. The single reply, request code 1,
 * either fills the list through SelectionVoucherAdapter or toasts the server's error_string. The
 * progress bar is hidden on every reply path, including network errors.
 */
package com.lorrilix.nexgtv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.SelectionVoucherAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AllVoucherResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shown after vouchers were added: thanks the user and lists the codes the device obtained.
 */
public class VoucherThankYouActivity extends AppCompatActivity implements ApiResponseListener {

    private ListView lv_voucher_codes;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_thank_you);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title = toolbar.findViewById(R.id.tv_screen_title);
        tv_title.setText(R.string.my_vouchers);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_voucher_codes = findViewById(R.id.lv_voucher_codes);
        bar = findViewById(R.id.bar);

        HashMap<String, String> params = new HashMap<>();
        // The device id is the only parameter sent with this request.
        params.put("device_id", AppUtils.getDeviceId(this));
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.MYVOUCHERS.path, params, headers, this, "voucher", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Skips UI work if the user has already left this screen.
        if (isFinishing()) return;
        bar.setVisibility(View.GONE);
        try {
            // Jackson maps the whole body into AllVoucherResponseModel, whose error_code and
            // error_string decide what is shown.
            AllVoucherResponseModel model = new ObjectMapper().readValue(response, AllVoucherResponseModel.class);
            if (model.error_code == 200) {
                lv_voucher_codes.setAdapter(new SelectionVoucherAdapter(model.result, this));
            } else {
                AppUtils.showToast(this, model.error_string);
            }
        } catch (Exception e) {
            // A reply that does not map leaves the list empty and the bar hidden, with no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        if (isFinishing()) return;
        bar.setVisibility(View.GONE);
        // Every failure is reported as a connection problem, whatever the response text.
        AppUtils.showToast(this, getString(R.string.no_internet_connection));
    }
}
