/*
 * Collects a coupon code from an edit field and hands it back to the calling activity as a result.
 * onCreate sets up the layout, toolbar and status bar colour, and makes this activity the click
 * listener of the apply view. onClick checks the trimmed text, then either shows a toast or
 * returns the code under the extra "code" with RESULT_OK. The toolbar back icon and the system
 * back button both close the screen without setting a result, so the caller gets no code.
 */
package com.lorrilix.nexgtv.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.utils.AppUtils;

@SuppressLint("SetJavaScriptEnabled")
public class EnterCouponActivity extends Activity implements View.OnClickListener {

    private android.webkit.WebView packWebView;
    private String url;
    private Toolbar toolbar;
    private TextView tv_title;
    private EditText et_coupun;
    private TextView tv_apply;
    final Activity activity = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_coupon);
        AppUtils.hideKeyBoard(this);
        toolbar = findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.tv_screen_title);
        et_coupun=findViewById(R.id.et_coupon);
        tv_apply = findViewById(R.id.tv_apply);
        tv_apply.setOnClickListener(this);

        if (toolbar != null) {

            // Colouring the status bar needs the flag for drawing system bar backgrounds and
            // translucent status cleared, and setStatusBarColor only exists from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
            }

            toolbar.setBackgroundColor(getResources().getColor(R.color.tab_tv_guide));

            toolbar.setTitle("Select payment option");
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

            toolbar.setNavigationIcon(R.drawable.back1);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.hideKeyBoard(EnterCouponActivity.this);
                            finish();

                        }
                    }
            );


        }

    }
    @Override
    public void onBackPressed() {
        // Let the system handle the back button
        super.onBackPressed();
        AppUtils.hideKeyBoard(this);
        finish();
    }


    @Override
    public void onClick(View view) {
        String couponCode = et_coupun.getText().toString().trim();
        AppUtils.hideKeyBoard(activity);
        // Trimming first means input of only spaces counts as empty. For example, "  SAVE10 " is
        // returned as "SAVE10", while "   " shows the toast and keeps the screen open.
        if (couponCode.equalsIgnoreCase("")) {
            AppUtils.showToast(activity,"Please enter coupon code");
        } else {
            Intent intent = new Intent();
            intent.putExtra("code",couponCode);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
