package com.lorrilix.nexgtv.activities;

import com.lorrilix.nexgtv.R;

/**
 * Settings page "privacy": the server's page/privacy in a WebView.
 */
public class PrivacyActivity extends InfoPageActivity {
    /**
     * The title resource and the page key. "privacy" selects page/privacy on the server.
     */
    public PrivacyActivity() {
        super(R.string.tv_privacy, "privacy");
    }
}
