/*
 * Builds a device list screen from a JSON reply saved earlier in shared preferences under
 * DEN_VC_ID_DEVICE_LIST_RESPONSE. onCreate parses the reply into one map per device for a two-line
 * SimpleAdapter and keeps the reply's msg_string. A tap stores that string under
 * OTP_MESSAGE_CHILD, opens ActivityDeviceDeleteOTP with the device's userid, and closes this
 * screen. Back leads to ActivityVCId, not to the previous screen.
 */
package com.lorrilix.nexgtv.den;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence.PREF_KEY;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shown when the account has reached its device limit ("2121"): lists the devices of the stored
 * reply (result: [{userid, device_model, added_on}]); picking one asks for the account's OTP
 * (the reply's msg_string) in ActivityDeviceDeleteOTP to remove that device.
 */
public class DenRegisterDeivceList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds one map per device with the keys userid, device_model and added_on. List positions
     * index this list directly.
     */
    private final List<Map<String, String>> devices = new ArrayList<>();
    /**
     * Stays empty when the reply has no msg_string or can't be parsed, and the empty string is
     * then what a tap stores.
     */
    private String otpMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_den_device_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        Window window = getWindow();
        // Drawing the system bar background and clearing translucent status are both needed for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
        toolbar.setTitle(getResources().getString(R.string.title_den_user_delete_check));
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        toolbar.setNavigationIcon(R.drawable.back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        try {
            // A malformed stored reply lands in the JSONException catch, and the list then stays
            // empty.
            JSONObject reply = new JSONObject(AppSharedPrefrence.getString(this, PREF_KEY.DEN_VC_ID_DEVICE_LIST_RESPONSE));
            otpMessage = reply.optString("msg_string");
            ((TextView) findViewById(R.id.tv_device_list_des)).setText(reply.getString("error_string"));
            // error_string is read with getString just above, so a reply without it throws before
            // any device row is read.
            JSONArray result = reply.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject device = result.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("userid", device.getString("userid"));
                row.put("device_model", device.getString("device_model"));
                // added_on holds the text formatted through the string resource, not the raw date
                // from the reply.
                row.put("added_on", getString(R.string.ob_device_added_on, device.getString("added_on")));
                devices.add(row);
            }
        } catch (JSONException e) {
            // If a device lacks one of the three fields, parsing stops at that device and the rows
            // already added remain.
            e.printStackTrace();
        }
        ListView listView = findViewById(R.id.lv_devices);
        // Only device_model and added_on are shown, in text1 and text2. The userid stays in the
        // map for the tap handler.
        listView.setAdapter(new SimpleAdapter(this, devices, android.R.layout.simple_list_item_2,
                new String[]{"device_model", "added_on"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The message is passed through preferences, not through the intent; only the userid
        // travels as an extra.
        AppSharedPrefrence.putString(this, PREF_KEY.OTP_MESSAGE_CHILD, otpMessage);
        startActivity(new Intent(this, ActivityDeviceDeleteOTP.class).putExtra("userID", devices.get(position).get("userid")));
        // Finishing removes this screen from the back stack once the OTP screen is opened.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always opens ActivityVCId and closes this screen, whatever screen came before.
        startActivity(new Intent(this, ActivityVCId.class));
        finish();
    }
}
