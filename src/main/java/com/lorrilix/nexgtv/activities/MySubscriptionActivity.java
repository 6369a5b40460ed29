/*
 * Lists the account's active packs, lets the user drop one, and reloads the list after each
 * successful drop. Both requests share one listener: code 1 loads the list and code 2 removes a
 * pack. onResponse and onError branch on that code to decide between redrawing the list and
 * showing a toast. Both requests reuse the headers map built once in onCreate, so the session id
 * is read once per screen. A removal changes the list only through the follow-up getSubscriptions
 * call.
 */
package com.lorrilix.nexgtv.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import billing.PlayBilling;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.SubscriptionAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.SubscribeModel;
import com.lorrilix.nexgtv.models.SubscriptionResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The account's active packs (GET SUBSCRIBE_PACK, request 1) with SubscriptionAdapter; a pack is
 * dropped after confirmation through POST UNSUBSCRIBE {packId} (request 2), the Google Play pack
 * after its cancellation with Play billing.
 */
public class MySubscriptionActivity extends AppCompatActivity implements ApiResponseListener {
    private ListView listView;
    private TextView emptyText;
    private ProgressBar bar;
    /**
     * Filled in onCreate before the first request; every later request sends the same values.
     */
    private HashMap<String, String> headers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
        toolbar.setTitle(getResources().getString(R.string.ob_my_subscription));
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
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        getSubscriptions();
    }

    private void getSubscriptions() {
        if (AppUtils.isInternetOn(this)) {
            // The bar is shown again here because this also runs after each successful
            // unsubscribe, when the previous reply has already hidden it.
            bar.setVisibility(View.VISIBLE);
            ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.SUBSCRIBE_PACK.path, new HashMap<String, String>(), headers, this, "subscription", 1);
        } else {
            showEmpty(getString(R.string.no_internet_connection));
        }
    }

    /**
     * The Cancel button has a null listener, so it just closes the dialog and sends nothing.
     */
    public void askOnUnSubscribe(final SubscribeModel model) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ob_ask_unsubscribe, model.packDescription))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unSubscribe(model);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The Google Play pack is cancelled with Play billing first, then dropped from the account.
     */
    public void unSubscribeGooglePack(SubscribeModel model) {
        PlayBilling.cancel(model.packId);
        unSubscribe(model);
    }

    /**
     * Sends only the pack id as the POST body; the reply comes back as request code 2.
     */
    private void unSubscribe(SubscribeModel model) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packId", model.packId);
        bar.setVisibility(View.VISIBLE);
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UNSUBSCRIBE.path, params, headers, this, "subscription", 2);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (isFinishing()) {
            return;
        }
        // Hidden before branching so that it stops for both request codes, including the
        // parse-failure path.
        bar.setVisibility(View.GONE);
        try {
            if (requestCode == 1) {
                SubscriptionResponseModel model = new ObjectMapper().readValue(response, SubscriptionResponseModel.class);
                // A non-200 code and an empty result both show the same no-subscription text; a
                // null result throws here and lands in the catch.
                if (model.error_code == 200 && !model.result.isEmpty()) {
                    emptyText.setVisibility(View.GONE);
                    listView.setAdapter(new SubscriptionAdapter(this, model));
                } else {
                    // Clearing the adapter removes rows from an earlier load. For example, after
                    // the last pack is dropped, the reload returns an empty result and the old row
                    // disappears.
                    listView.setAdapter(null);
                    showEmpty(getString(R.string.ob_no_subscription));
                }
            } else if (requestCode == 2) {
                JSONObject json = new JSONObject(response);
                // The server message is toasted for success and failure alike; only a 200 triggers
                // the reload that redraws the list.
                AppUtils.showToast(this, json.getString("error_string"));
                if (json.getInt("error_code") == 200) {
                    getSubscriptions();
                }
            }
        } catch (Exception e) {
            // Reached for either request code, so a malformed unsubscribe reply also shows the
            // no-record text.
            e.printStackTrace();
            showEmpty(getString(R.string.tv_no_record));
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        if (!isFinishing()) {
            bar.setVisibility(View.GONE);
            // A failed list load replaces the list with a message, while a failed unsubscribe only
            // toasts and leaves the current list on screen.
            if (requestCode == 1) {
                showEmpty(getString(R.string.no_internet_connection));
            } else {
                AppUtils.showToast(this, getString(R.string.no_internet_connection));
            }
        }
    }

    private void showEmpty(String text) {
        bar.setVisibility(View.GONE);
        emptyText.setText(text);
        emptyText.setVisibility(View.VISIBLE);
    }
}
