/*
 * Loads the user's reminders once, in onCreate, and shows either the list or a single message
 * line. The request carries the session id stored under OTP_SESSION_ID as its authorization
 * header. Its reply arrives through the ApiResponseListener callbacks, and the adapter is set only
 * on the success path there. No connection, a server error code, an empty result, a parse failure
 * and a network error all go through showEmpty, so the progress bar is hidden on each of these
 * paths.
 */
package com.lorrilix.nexgtv.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.MyRemindersAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.ReminderModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's programme reminders (GET REMINDER: result [{title, progtime, progdate, logo}]).
 */
public class MyRemindersActivity extends AppCompatActivity implements ApiResponseListener {
    private ListView listView;
    private TextView emptyText;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
        toolbar.setTitle(getResources().getString(R.string.ob_my_reminders));
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        toolbar.setNavigationIcon(R.drawable.back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.lv_items);
        emptyText = findViewById(R.id.tv_empty);
        bar = findViewById(R.id.bar);

        // Without a connection no request is made, and the message replaces the spinner at once.
        if (AppUtils.isInternetOn(this)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // Request code 1 is passed but never checked, because this screen sends only one
            // request.
            ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.REMINDER.path, new HashMap<String, String>(), headers, this, "reminders", 1);
        } else {
            showEmpty(getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The reply can arrive after the user has left through the back arrow; view updates for a
        // finishing activity are skipped.
        if (isFinishing()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("error_code") == 200) {
                // Jackson maps the result array into ReminderModel objects; Arrays.asList gives a
                // fixed-size list backed by that parsed array.
                List<ReminderModel> reminders = Arrays.asList(new ObjectMapper().readValue(json.getJSONArray("result").toString(), ReminderModel[].class));
                if (reminders.isEmpty()) {
                    showEmpty(getString(R.string.ob_no_reminders));
                } else {
                    bar.setVisibility(View.GONE);
                    listView.setAdapter(new MyRemindersAdapter(this, reminders));
                }
            } else {
                // For any code other than 200, the server's own error_string is shown as the
                // message.
                showEmpty(json.getString("error_string"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmpty(getString(R.string.tv_no_record));
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        if (!isFinishing()) {
            showEmpty(getString(R.string.tv_no_record));
        }
    }

    /**
     * Hides the spinner and shows text in place of the list; it does not touch the adapter, which
     * is only set on the success path, where this method is not called.
     */
    private void showEmpty(String text) {
        bar.setVisibility(View.GONE);
        emptyText.setText(text);
        emptyText.setVisibility(View.VISIBLE);
    }
}
