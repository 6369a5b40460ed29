/*
 * Shows the payment methods for one chosen pack, applies a discount coupon, and asks the server
 * for a purchase URL that opens in a web view. The pack and a context come in through the
 * constructor, and packId must be filled in from outside before Continue. finalPrice starts at the
 * pack price and drops when a coupon succeeds. Requests use flag 2 for the purchase URL and flag 3
 * for the coupon, and onResponse and onError branch on that flag. The host must be a
 * SelectPackActivity, since the context is cast to it for the charge code and to finish it.
 */
package com.lorrilix.nexgtv.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.PaymentOptionAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.payment.EnterCouponActivity;
import com.lorrilix.nexgtv.payment.PackPurchaseWebViewActivity;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPaymentOption extends Fragment implements ApiResponseListener {

    private View rootView;
    private ProgressBar bar;
    private Activity activity;
    private PackModel packModel;
    private TextView tv_validity, tv_coupon, tv_applied, tv_discount, tv_percentage, tv_total, tv_price, tv_coupon_failed;
    private ImageView btn_reedem;
    private Button btn_continue;
    /**
     * Must be the SelectPackActivity: hitGetPackPurchaseURL and onResponse cast it to read
     * charge_code and to finish the screen.
     */
    private Context context;
    private ListView mListView;
    public int position = 0;
    private TextView et_coupun;
    /**
     * Selected payment type code. While it is null, Continue only shows a toast; the store pack id
     * sends the user to screen 3.
     */
    public String packId;
    /**
     * Amount actually charged: the pack price at first, the discounted price after a coupon, or
     * whatever setFinalPrice supplies.
     */
    public String finalPrice;
    private LinearLayout ll_coupon_code, rel_coupon_applied;
    private ScrollView scrollView;
    /**
     * couponCode is stored when the coupon request is made, discountedPrice is set by calculation,
     * and coupenId is read from a successful reply.
     */
    private String couponCode, discountedPrice, coupenId;


    public SelectPaymentOption() {
    }

    public SelectPaymentOption(Context context, PackModel packModel) {
        this.packModel = packModel;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_selcet_option, container, false);
        activity = getActivity();
        initializeUI();
        // A null packModel or context makes the setup below throw; the exception is caught and
        // logged, and the view is still returned, but without the click listeners.
        try {
            ((SelectPackActivity) activity).setTitle("Select payment option");
            btn_continue.setText(context.getResources().getString(R.string.pay) + " " + packModel.PM_PRICE);
            mListView.setAdapter(new PaymentOptionAdapter(context, this, packModel));
            finalPrice = packModel.PM_PRICE;

            // Tapping the redeem icon puts the prompt text back into the coupon field, hides the
            // failure text and hides the icon itself.
            btn_reedem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_coupun.setText("Enter Coupon Code");
                    tv_coupon_failed.setVisibility(View.GONE);
                    btn_reedem.setVisibility(View.GONE);
                }
            });

            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing: with no type chosen a toast is shown, the store pack id moves the
                    // activity to screen 3, and any other type requests the purchase URL.
                    if (packId == null) {
                        AppUtils.showToast(context, "Please select payment type");
                    } else if (packId.equalsIgnoreCase(AppConstants.googlePackId)) {
                        ((SelectPackActivity) activity).switchFragment(3);
                    } else {
                        hitGetPackPurchaseURL();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void initializeUI() {
        bar = rootView.findViewById(R.id.bar);
        scrollView = rootView.findViewById(R.id.scroll);
        mListView = rootView.findViewById(R.id.lv_payment_option);
        btn_continue = rootView.findViewById(R.id.btn_continue);
        btn_reedem = rootView.findViewById(R.id.btn_reedem);
        tv_coupon_failed = rootView.findViewById(R.id.tv_coupon_failed);
        tv_coupon = rootView.findViewById(R.id.tv_coupon);
        tv_applied = rootView.findViewById(R.id.tv_applied);
        tv_discount = rootView.findViewById(R.id.tv_discount);
        tv_percentage = rootView.findViewById(R.id.tv_percentage);
        tv_price = rootView.findViewById(R.id.tv_price);
        tv_total = rootView.findViewById(R.id.tv_total);
        tv_validity = rootView.findViewById(R.id.tv_validity);
        et_coupun = rootView.findViewById(R.id.et_coupon);
        rel_coupon_applied = rootView.findViewById(R.id.rel_coupon);
        ll_coupon_code = rootView.findViewById(R.id.ll_coupon_code);


        et_coupun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyBoard(activity);
                Intent intent = new Intent(activity, EnterCouponActivity.class);
                // Started from the activity, so the coupon result is delivered to the activity's
                // onActivityResult with request code 12321, not to this fragment.
                activity.startActivityForResult(intent, 12321);
            }
        });
    }

    public void hitGetPackPurchaseURL() {

        // Sends both the amount to charge (finalPrice) and the pack's list price (ActualAmount).
        // Example: a price of 199 with a 10% coupon sends amount 180 and ActualAmount 199.
        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", ((SelectPackActivity) context).charge_code);
        params.put("amount", finalPrice);
        params.put("ActualAmount", packModel.PM_PRICE);
        params.put("validity", packModel.PM_VALIDITY);
        params.put("pack_code", packId);

        // The coupon name is added once hitApplyCouponService has stored a code.
        if (couponCode != null)
            params.put("coupen_name", couponCode);


        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // The reply arrives in onResponse with flag 2.
        ApiCall.getInstance().makeGetRequest(context, ApiConstants.API_ADDRESS.PURCHASE_URL.path,
                params, header, this, "getPack", 2);
    }

    public void hitApplyCouponService(String couponCode) {
        // The progress bar shown here is hidden at the top of onResponse or onError, before the
        // flag is checked.
        bar.setVisibility(View.VISIBLE);
        // Stored before the reply, so both the success labels and the failure branch can show the
        // code the user typed.
        this.couponCode = couponCode;
        HashMap<String, String> params = new HashMap<>();
        params.put("coupen", this.couponCode);
        params.put("validity", packModel.PM_VALIDITY);
        params.put("pack_code", packId);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(context, ApiConstants.API_ADDRESS.COUPON_URL.path,
                params, header, this, "getPack", 3);
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {

        // Guard: the reply may arrive after the fragment is detached or while the activity is
        // closing.
        if (!activity.isFinishing() && isAdded()) {
            bar.setVisibility(View.GONE);
            // Flag 3 is the coupon reply; every other flag is treated as the purchase-URL reply.
            if (requestCode == 3) {
                try {

                    JSONObject object = new JSONObject(response);
                    if (object.getString("error_code").equalsIgnoreCase("200")) {
                        String percentage = object.getJSONObject("result").getString("discount");
                        coupenId = object.getJSONObject("result").getString("coupen_id");
                        // Must run before the labels below, which read the finalPrice and
                        // discountedPrice it sets. A non-numeric price or discount throws here,
                        // and the catch then leaves the coupon views unchanged.
                        calculation(packModel.PM_PRICE, percentage);
                        rel_coupon_applied.setVisibility(View.VISIBLE);
                        ll_coupon_code.setVisibility(View.GONE);
                        btn_reedem.setVisibility(View.GONE);
                        tv_coupon_failed.setVisibility(View.GONE);
                        tv_coupon.setText(couponCode);
                        tv_applied.setText("Coupon applied (" + couponCode + ")");
                        tv_percentage.setText(percentage + "%");
                        tv_validity.setText(packModel.PM_VALIDITY + " days subscription");
                        tv_price.setText(context.getResources().getString(R.string.Rs) + " " + packModel.PM_PRICE);
                        tv_total.setText(context.getResources().getString(R.string.Rs) + " " + finalPrice);
                        tv_discount.setText(context.getResources().getString(R.string.Rs) + " " + discountedPrice);
                        btn_continue.setText(context.getResources().getString(R.string.pay) + " " + finalPrice);
                        // Success swaps the icon to a tick, while the failure branch uses a red
                        // cross and shows the server's error_string.
                        btn_reedem.setImageDrawable(activity.getResources().getDrawable(R.drawable.tick));
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        // Failure hides the price breakdown and shows the coupon row again with
                        // the code still filled in; finalPrice is left as it was.
                        scrollView.setVisibility(View.GONE);
                        et_coupun.setText(couponCode);
                        rel_coupon_applied.setVisibility(View.GONE);
                        ll_coupon_code.setVisibility(View.VISIBLE);
                        btn_reedem.setVisibility(View.VISIBLE);
                        tv_coupon_failed.setVisibility(View.VISIBLE);
                        tv_coupon_failed.setText(object.getString("error_string"));
                        btn_reedem.setImageDrawable(activity.getResources().getDrawable(R.drawable.red_cross));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // On success the URL goes to the web view and the host activity is finished,
                    // so leaving the web view does not come back here; any other error_code does
                    // nothing visible.
                    if (jObject.getString("error_code").equalsIgnoreCase("200")) {
                        String url = jObject.getString("result");
                        Intent intent = new Intent(activity, PackPurchaseWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        ((SelectPackActivity) context).finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    public void onError(String message, int flag) {
        if (!activity.isFinishing() && isAdded()) {
            bar.setVisibility(View.GONE);
            // Only a failed coupon request changes the coupon views, showing whatever failure text
            // was set before; a failed purchase-URL request only hides the progress bar.
            if (flag == 3) {
                et_coupun.setText(couponCode);
                rel_coupon_applied.setVisibility(View.GONE);
                ll_coupon_code.setVisibility(View.VISIBLE);
                btn_reedem.setVisibility(View.VISIBLE);
                tv_coupon_failed.setVisibility(View.VISIBLE);
                btn_reedem.setImageDrawable(activity.getResources().getDrawable(R.drawable.red_cross));
            }
        }
    }

    /**
     * Hides every coupon view, including the price breakdown.
     */
    public void hideCouponUi() {
        rel_coupon_applied.setVisibility(View.GONE);
        btn_reedem.setVisibility(View.GONE);
        ll_coupon_code.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);

    }

    /**
     * Shows an empty coupon entry row with no error and no breakdown.
     */
    public void showCouponUi() {
        btn_reedem.setVisibility(View.GONE);
        rel_coupon_applied.setVisibility(View.GONE);
        ll_coupon_code.setVisibility(View.VISIBLE);
        tv_coupon_failed.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        et_coupun.setText("");
    }

    private void calculation(String actualamount, String percentage) {
        // Uses integer maths in whole units and truncates the discount. Example: price "199" and
        // discount "10" give 1990 / 100 = 19, so finalPrice becomes 180. Non-integer text throws
        // NumberFormatException.
        discountedPrice = String.valueOf((Integer.parseInt(actualamount) * Integer.parseInt(percentage)) / 100);

        finalPrice = String.valueOf(Integer.parseInt(actualamount) - Integer.parseInt(discountedPrice));

    }

    /**
     * Replaces the amount that hitGetPackPurchaseURL will send and updates the pay label;
     * discountedPrice and the coupon views are not touched.
     */
    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
        btn_continue.setText(context.getResources().getString(R.string.pay) + " " + this.finalPrice);
    }
}
