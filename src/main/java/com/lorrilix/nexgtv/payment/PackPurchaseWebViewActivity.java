/*
 * Shows a pack purchase page in a WebView and reports back to the caller when the flow completes.
 * onCreate reads the page address from the launching intent's "url" extra, styles the toolbar and
 * status bar, enables JavaScript and zoom, and loads the page. Progress callbacks switch the title
 * between "Loading..." and the app name. RealWebViewClient keeps followed links inside this
 * WebView and exposes a script object named "submitB", whose performClick ends the activity with
 * RESULT_OK.
 */
package com.lorrilix.nexgtv.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.utils.AppUtils;

@SuppressLint("SetJavaScriptEnabled")
public class PackPurchaseWebViewActivity extends Activity {

    private WebView packWebView;
    private String url;
    private Toolbar toolbar;
    private TextView tv_title;
    final Activity activity = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_webview);
        toolbar = findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.tv_screen_title);
        // The launching intent must carry extras with a "url" string, because getExtras returns
        // null when an intent has no extras at all and this line would then throw.
        url = getIntent().getExtras().getString("url");
        tv_title.setText(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
        }

        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));

        toolbar.setTitle("Select Pack");
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.hideKeyBoard(PackPurchaseWebViewActivity.this);
                        finish();

                    }
                }
        );


        packWebView = (WebView) findViewById(R.id.PackWeb);
        packWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        packWebView.getSettings().setJavaScriptEnabled(true);
        packWebView.getSettings().setLoadWithOverviewMode(true);
        packWebView.getSettings().setUseWideViewPort(true);
        packWebView.getSettings().setBuiltInZoomControls(true);
        packWebView.getSettings().setSupportZoom(true);
        // Clearing the cache, including disk files, makes each opening fetch the page fresh.
        packWebView.clearCache(true);


        try
        {
            {
                packWebView.loadUrl(url);

                packWebView.setWebViewClient(new RealWebViewClient());


                packWebView.setWebChromeClient(new WebChromeClient() {
                    // Every progress report resets the title to "Loading...", so the app name only
                    // reappears once a report reaches 100.
                    public void onProgressChanged(WebView view, int progress) {
                        tv_title.setText("Loading...");
                        if(progress == 100) {
                            tv_title.setText(R.string.app_name);
                        }
                    }
                });
            }
        }catch(Exception e)
        {
            // Any exception raised while starting the load or attaching the clients is shown as a
            // toast and logged under the tag "Web Error", and the activity stays open.
            AppUtils.showToast(this, e.getMessage());
            Log.e("Web Error", e.getMessage());
        }


    }
    @Override
    public void onBackPressed() {
        // Let the system handle the back button
        super.onBackPressed();
        finish();
    }
    private class RealWebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            view.loadUrl(url);
            // The interface is only registered here, so page scripts can reach submitB only after
            // a link has been followed. performClick returns an empty result intent, so the caller
            // learns only that the flow finished.
            view.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                    Intent intent = new Intent();

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, "submitB");

            return true;
        }
    }
}
