/*
 * Subclasses supply only a title string resource and a page name through the protected
 * constructor. The coloured toolbar with its back arrow, the status bar colour and the WebView
 * load are all set up in onCreate. For the name "faq", the loaded address is BASE_URL followed by
 * "page/faq". The progress bar tracks the WebView's load progress.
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

/**
 * The Settings info pages (About us, FAQ, Help, Privacy), shown like Terms_ConditionsActivity: the
 * server's page BASE_URL + "page/" + name in a WebView under a toolbar with a back arrow.
 */
public abstract class InfoPageActivity extends AppCompatActivity {
    /**
     * Both fields are fixed at construction, before onCreate reads them; Android instantiates
     * activities through a no-argument constructor, which each subclass provides.
     */
    private final int titleRes;
    private final String pageName;

    protected InfoPageActivity(int titleRes, String pageName) {
        this.titleRes = titleRes;
        this.pageName = pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_cond);
        Toolbar toolbar = findViewById(R.id.toolbar);
        final ProgressBar bar = findViewById(R.id.bar);
        Window window = getWindow();
        // Drawing system bar backgrounds and clearing translucent status must both be done for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.den_theme_dark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
        toolbar.setTitle(getResources().getString(titleRes));
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        toolbar.setNavigationIcon(R.drawable.back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.PackWeb);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // The cache is cleared on every open, so the server's current page is fetched instead of a
        // stored copy.
        webView.clearCache(true);
        // Links open inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the load was handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar shows while progress is below 100 and hides once it reaches 100.
                bar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(AppConstants.BASE_URL + "page/" + pageName);
    }
}
