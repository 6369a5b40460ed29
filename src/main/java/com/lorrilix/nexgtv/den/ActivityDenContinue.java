/*
 * Shows a confirmation screen whose text comes from shared preferences, with two marked ranges
 * coloured in the den theme, and one button that returns to MainActivity. onCreate wires the views
 * and the toolbar, then strips the markers out of the stored text while recording where they
 * stood. setTextColor then applies both colour spans. Back presses are ignored, so the button is
 * the only way forward.
 */
package com.lorrilix.nexgtv.den;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

public class ActivityDenContinue extends AppCompatActivity implements View.OnClickListener {
    private TextView continue_submit_btn, continue_text;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private String editTxtStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_den_continue);
        initIds();
        initClickListners();
        progressDialog = new ProgressDialog(ActivityDenContinue.this);
        progressDialog.setMessage(getString(R.string.dialog_msg));
        if (toolbar != null) {

            // setStatusBarColor exists only from Lollipop on, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // finally change the color
                    window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
            }
            toolbar.setBackgroundColor(getResources().getColor( R.color.den_theme));
            toolbar.setTitle(getResources().getString(R.string.title_den_user_delete_check));
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }
        String content = AppSharedPrefrence.getString(ActivityDenContinue.this, AppSharedPrefrence.PREF_KEY.CONTINUE_TXT);
        if (null != content) {
            // the text marks two highlighted ranges with "|...!" and "<...>"
            int start1 = content.indexOf ("|");
            // Each index is read after the earlier markers are removed, so all four refer to
            // positions in the final text. For example, "a|bc!d<ef>g" gives start1 1, end1 3,
            // start2 4 and end2 6, which highlights "bc" and "ef" in "abcdefg". replace removes
            // every occurrence, so each marker is expected once.
            content = content.replace("|","");
            int end1 = content.indexOf ("!");
            content = content.replace("!","");
            int start2 = content.indexOf ("<");
            content = content.replace("<","");
            int end2 = content.indexOf (">");
            content = content.replace(">","");
            setTextColor(continue_text, content, start1, end1, start2, end2);
        }

    }

    private void initIds() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        continue_submit_btn = (TextView) findViewById(R.id.continue_submit_btn);
        continue_text = (TextView) findViewById(R.id.continue_text_des);
    }

    private void initClickListners() {
        continue_submit_btn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_submit_btn:
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the
                // activities above it; finish then removes this screen too.
                startActivity(new Intent(ActivityDenContinue.this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
                break;
        }
    }

    /**
     * Both spans are end-exclusive, so each covers start up to but not including end. A missing
     * marker yields -1 from indexOf, which setSpan rejects with an exception, so the stored text
     * must contain all four markers in order.
     */
    public void setTextColor(TextView tv, String text, int start1, int end1, int start2, int end2){

        Spannable wordtoSpan = new SpannableString(text);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.den_theme)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.den_theme)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(wordtoSpan);
    }

}
