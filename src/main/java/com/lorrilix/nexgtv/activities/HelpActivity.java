package com.lorrilix.nexgtv.activities;

import com.lorrilix.nexgtv.R;

/**
 * Settings page "help": the server's page/help in a WebView.
 */
public class HelpActivity extends InfoPageActivity {
    /**
     * Title string and page name; the page loads from BASE_URL + "page/help".
     */
    public HelpActivity() {
        super(R.string.ob_help, "help");
    }
}
