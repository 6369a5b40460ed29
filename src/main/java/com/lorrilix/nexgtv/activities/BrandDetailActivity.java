/*
 * Shows one brand's offer, description and image. onCreate sends a GET with the id extra and the
 * stored session id, and onResponse fills the views from the first element of the result list. The
 * toolbar title comes straight from the name extra, so the screen is titled before the answer
 * arrives. Either callback hides the progress bar; a non-200 answer or an empty list only toasts
 * the server's error_string.
 */
package com.lorrilix.nexgtv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AllVoucherModel;
import com.lorrilix.nexgtv.models.AllVoucherResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Details of a voucher's brand (extras "id" and "name"), asked from the server by voucher id.
 */
public class BrandDetailActivity extends AppCompatActivity implements ApiResponseListener {

    private ImageView iv_brand;
    private TextView tv_offer, tv_description;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title = toolbar.findViewById(R.id.tv_screen_title);
        tv_title.setText(getIntent().getStringExtra("name"));
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_brand = findViewById(R.id.iv_brand);
        tv_offer = findViewById(R.id.tv_offer);
        tv_description = findViewById(R.id.tv_description);
        bar = findViewById(R.id.bar);

        HashMap<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Request id 1 is passed, but neither callback branches on it because this screen sends
        // only one request.
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.BRAND_DETAIL.path, params, headers, this, "voucher", 1);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // An answer that arrives after the user has backed out is dropped.
        if (isFinishing()) return;
        bar.setVisibility(View.GONE);
        try {
            // The whole response is bound to AllVoucherResponseModel; a parse failure is only
            // printed, which leaves the views empty with the bar already hidden.
            AllVoucherResponseModel model = new ObjectMapper().readValue(response, AllVoucherResponseModel.class);
            // Only the first voucher is shown, even when the server returns several for the id.
            if (model.error_code == 200 && model.result.size() > 0) {
                AllVoucherModel brand = model.result.get(0);
                tv_offer.setText(brand.deal_summary);
                tv_description.setText(brand.brand_description);
                // The placeholder drawable shows while Picasso loads the brand image into
                // iv_brand.
                Picasso.with(this).load(brand.voucher_image).placeholder(R.drawable.placeholder).into(iv_brand);
            } else {
                AppUtils.showToast(this, model.error_string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        if (isFinishing()) return;
        bar.setVisibility(View.GONE);
        // Every transport failure is reported as no internet, whatever the actual cause.
        AppUtils.showToast(this, getString(R.string.no_internet_connection));
    }
}
