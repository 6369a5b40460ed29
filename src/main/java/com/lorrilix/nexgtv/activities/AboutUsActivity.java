package com.lorrilix.nexgtv.activities;

import com.lorrilix.nexgtv.R;

/**
 * Settings page "about": the server's page/about in a WebView.
 */
public class AboutUsActivity extends InfoPageActivity {
    /**
     * Title string and page name; the page loads from BASE_URL + "page/about".
     */
    public AboutUsActivity() {
        super(R.string.ob_about_us, "about");
    }
}
