package com.lorrilix.nexgtv.activities;

import com.lorrilix.nexgtv.R;

/**
 * Settings page "faq": the server's page/faq in a WebView.
 */
public class FAQActivity extends InfoPageActivity {
    /**
     * Title string and page name; the page loads from BASE_URL + "page/faq".
     */
    public FAQActivity() {
        super(R.string.ob_faq, "faq");
    }
}
