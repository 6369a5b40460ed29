/*
 * Hosts every purchase step as a fragment in one container. onCreate installs the pack fragment as
 * the base screen, and each later step is added on top of it. switchFragment reads the public
 * fields packModel, skuList, validity, packResponseModel and record, so each must be set before
 * its step opens. Play purchases start in buyItem and come back through onPurchaseFinished.
 * Results from other activities, with request codes 12321 and 1001, arrive in onActivityResult.
 */
package com.lorrilix.nexgtv.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.models.PackResponseModel;
import com.lorrilix.nexgtv.models.Product;
import com.lorrilix.nexgtv.payment.fragment.AbroadPaymentOption;
import com.lorrilix.nexgtv.payment.fragment.ActivationCodeFragment;
import com.lorrilix.nexgtv.payment.fragment.GooglePaymentOption;
import com.lorrilix.nexgtv.payment.fragment.JunotelPaymentOption;
import com.lorrilix.nexgtv.payment.fragment.SelectPackFragment;
import com.lorrilix.nexgtv.payment.fragment.SelectPaymentOption;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import billing.PlayBilling;

/**
 * Pack purchase flow for a locked asset: pack grid, then activation code, payment options,
 * Google Play products, abroad modes or Junotel packs. Answers RESULT_OK only when access was
 * granted here (activation code accepted or a Play purchase paid).
 */
public class SelectPackActivity extends AppCompatActivity implements PlayBilling.PurchaseListener {

    /**
     * Taken from the intent and passed to the pack fragment in onCreate.
     */
    public String charge_code;
    public ProgressDialog mProgressDialog;
    /**
     * The pack whose payment options step 2 shows.
     */
    public PackModel packModel;
    /**
     * Read by step 6 and by onBackPressed; while it is null, back keeps its default behaviour.
     */
    public PackResponseModel packResponseModel;
    /**
     * Product ids that steps 3 and 4 look up on Google Play.
     */
    public ArrayList<String> skuList = new ArrayList<>();
    /**
     * Passed unchanged to the Google products step next to the products.
     */
    public ArrayList<String> validity = new ArrayList<>();
    public boolean isJunotelUser;
    /**
     * Junotel packs shown by step 7.
     */
    public List<PackModel> record = new ArrayList<>();
    private TextView tv_title;
    private SelectPackFragment selectPackFragment;
    /**
     * Kept so a coupon result arriving in onActivityResult can reach the payment options step; it
     * stays null until step 2 has been opened.
     */
    private SelectPaymentOption selectPaymentOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pack);
        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.tv_screen_title);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyBoard(SelectPackActivity.this);
                onBackPressed();
            }
        });

        // Not cancelable, so the user cannot dismiss the wait dialog while it is showing.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);

        charge_code = getIntent().getStringExtra("charge_code");
        // A recreated flow starts again from its packs, so the steps restored with it are dropped.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The pack fragment gets the raw packs extra and the charge code.
        selectPackFragment = new SelectPackFragment(getIntent().getStringExtra("packs"), charge_code);
        // This transaction is not added to the back stack, so on the pack screen the back stack
        // count is 0, and the first step opened on top of it makes the count 1.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, selectPackFragment).commit();
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Opens a step of the flow: 1 activation code, 2 payment options of packModel, 3 Google
     * products of the chosen pack, 4 Google products abroad, 6 abroad payment modes, 7 Junotel packs.
     */
    public void switchFragment(int step) {
        Fragment fragment;
        switch (step) {
            case 1:
                fragment = new ActivationCodeFragment();
                break;
            case 2:
                selectPaymentOption = new SelectPaymentOption(this, packModel);
                fragment = selectPaymentOption;
                break;
            case 3:
            case 4:
                ArrayList<Product> products = new ArrayList<>();
                // Each returned SKU becomes one Product, in the order the query returns them.
                for (PlayBilling.Sku sku : PlayBilling.querySkuDetails(skuList)) {
                    Product product = new Product();
                    product.setProductId(sku.productId);
                    product.setTitle(sku.title);
                    product.setDescription(sku.description);
                    product.setPrice(sku.price);
                    products.add(product);
                }
                fragment = new GooglePaymentOption(this, products, validity);
                break;
            case 6:
                fragment = new AbroadPaymentOption(this, packResponseModel);
                break;
            case 7:
                fragment = new JunotelPaymentOption(this, record);
                break;
            default:
                // Step 5, or any other unlisted value, opens nothing.
                return;
        }
        // Each step goes on the back stack, so back returns to the step before it.
        // commitAllowingStateLoss lets the change go through even after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    public void buyItem(Product product) {
        // A null product means no pack row was chosen.
        if (product == null) {
            AppUtils.showToast(this, "Please select pack");
        } else {
            // This activity is the listener, so the outcome comes back through onPurchaseFinished.
            PlayBilling.purchase(product.getProductId(), this);
        }
    }

    @Override
    public void onPurchaseFinished(String productId, boolean paid) {
        // Only a paid purchase ends the flow with RESULT_OK; an unpaid one leaves the user on the
        // current step.
        if (paid) {
            setResult(RESULT_OK);
            finish();
        } else {
            AppUtils.showToast(this, "Payment not completed");
        }
    }

    @Override
    public void onBackPressed() {
        // Abroad the pack screen only forwards to the payment modes, so leaving them closes the flow.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && packResponseModel != null
                && !"IN".equalsIgnoreCase(packResponseModel.country_code)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires a RESULT_OK reply carrying a "code" extra and a payment options step that has
        // already been created.
        if (requestCode == 12321 && resultCode == RESULT_OK && selectPaymentOption != null) {
            selectPaymentOption.hitApplyCouponService(data.getStringExtra("code"));
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                selectPackFragment.hitGetPackForCodeService();
            } else {
                finish();
            }
        }
    }
}
