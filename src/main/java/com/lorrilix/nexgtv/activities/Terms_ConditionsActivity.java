/*
 * Shows the terms page from AppConstants.TC_URL in a zoomable WebView below a themed toolbar whose
 * back icon closes the screen. A progress bar stays visible while the page loads and hides at
 * 100%. RealWebViewClient keeps followed links inside the same WebView.
 */
package com.lorrilix.nexgtv.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.utils.AppConstants;

public class Terms_ConditionsActivity extends AppCompatActivity {
        private WebView packWebView;
      private Toolbar toolbar;
     ProgressBar bar;
protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_cond);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.bar=(ProgressBar)findViewById(R.id.bar);

        // Without a toolbar in the layout, the styling is skipped but the page still loads.
        if (this.toolbar != null) {

                // setStatusBarColor exists only from Lollipop, so older devices keep the default
                // status bar.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
                        // finally change the color
                        window.setStatusBarColor(getResources().getColor(R.color.den_theme_dark));
                }


            toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
            toolbar.setTitle(getResources().getString(R.string.tv_privacy));
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            toolbar.setNavigationIcon(R.drawable.back1);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        packWebView=(WebView)findViewById(R.id.PackWeb);

        packWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        packWebView.getSettings().setJavaScriptEnabled(true);

           packWebView.getSettings().setLoadWithOverviewMode(true);
        packWebView.getSettings().setUseWideViewPort(true);

        packWebView.getSettings().setBuiltInZoomControls(true);
        packWebView.getSettings().setSupportZoom(true);
        // Passing true also clears disk files, so the page is fetched fresh on each open.
        packWebView.clearCache(true);

        try {

            packWebView.loadUrl(AppConstants.TC_URL);
            packWebView.setWebViewClient(new RealWebViewClient());

            packWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {

                    // The activity progress range is 0–10000, so the WebView's 0–100 is scaled;
                    // e.g. 45 becomes 4500.
                    setProgress(progress * 100);

                    // The bar is shown on every progress step and hidden only at exactly 100.
                    bar.setVisibility(View.VISIBLE);
                    if(progress == 100) {
                        bar.setVisibility(View.GONE);
                    }
                }
            });

        }
        catch(Exception e){
                e.printStackTrace();
        }

        }
    private class RealWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps navigation inside this view rather
            // than handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }


}
