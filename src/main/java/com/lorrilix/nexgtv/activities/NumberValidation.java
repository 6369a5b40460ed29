/*
 * Collects a 10-character mobile number and an operator, checks them on the server, and remembers
 * them for the next visit. The two operator lists are parallel: the dialog and the text view show
 * entries from operators, and the same index in operatorsNames gives the code that is posted and
 * stored. selectedOperator ties the two lists together and stays -1 until a valid position is
 * chosen, which blocks submission. The lists come from the launching intent or, if it supplied
 * none, from the request 2 reply, which appends to them. Only the request 1 reply can close the
 * screen.
 */
package com.lorrilix.nexgtv.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.fragments.OperatorDialogFragment;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.MobileModel;
import com.lorrilix.nexgtv.models.SubscriptionResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks for the user's mobile number and operator before packs can be bought or activated, and
 * sends them to VALIDATE_NUMBER {mobile, operator} (request 1); its "200" returns RESULT_OK to the
 * caller. Extras: "operators" (names shown), "operatorsNames" (codes sent), "mobile", and
 * "from"="phone" to start from the stored MOBILE_NUMBER / "selectedOperator". Without an operator
 * list it is read from SUBSCRIBE_PACK (request 2).
 */
public class NumberValidation extends AppCompatActivity implements View.OnClickListener, ApiResponseListener,
        OperatorDialogFragment.OperatorChangeListener {
    /**
     * Display names, index-aligned with operatorsNames; the two lists must keep the same order and
     * length.
     */
    private ArrayList<String> operators = new ArrayList<>();
    private ArrayList<String> operatorsNames = new ArrayList<>();
    /**
     * Index into both lists; -1 means no operator has been chosen yet.
     */
    private int selectedOperator = -1;
    private EditText mobileET;
    private TextView operatorTV;
    private ProgressBar bar;
    private HashMap<String, String> headers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_validation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
        toolbar.setTitle(getResources().getString(R.string.ob_number_validation));
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        toolbar.setNavigationIcon(R.drawable.back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mobileET = findViewById(R.id.et_mobile);
        operatorTV = findViewById(R.id.tv_operator);
        bar = findViewById(R.id.bar);
        operatorTV.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        if (getIntent().getStringArrayListExtra("operators") != null) {
            operators = getIntent().getStringArrayListExtra("operators");
            operatorsNames = getIntent().getStringArrayListExtra("operatorsNames");
        }
        // Runs before the "phone" branch, so when both are present the stored MOBILE_NUMBER
        // overwrites this extra.
        if (getIntent().getStringExtra("mobile") != null) {
            mobileET.setText(getIntent().getStringExtra("mobile"));
        }
        if ("phone".equals(getIntent().getStringExtra("from"))) {
            mobileET.setText(AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER));
            // The stored code is looked up among the codes, not the display names. indexOf returns
            // -1 when the code is absent or the lists are still empty, and selectOperator then
            // leaves nothing selected.
            selectOperator(operatorsNames.indexOf(AppSharedPrefrence.getString(this, "selectedOperator")));
        }
        // The operator list is fetched only when the intent brought none.
        if (operators.isEmpty()) {
            bar.setVisibility(View.VISIBLE);
            ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.SUBSCRIBE_PACK.path, new HashMap<String, String>(), headers, this, "validation", 2);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_operator) {
            // The dialog receives the display names and the current index under "position", so it
            // can mark the current choice; the answer comes back through onOperatorChangeClick.
            OperatorDialogFragment dialog = new OperatorDialogFragment(operators.toArray(new CharSequence[0]));
            Bundle args = new Bundle();
            args.putInt("position", selectedOperator);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "operator");
            return;
        }
        // Any other click comes from the submit button, the only other view given this listener.
        String mobile = mobileET.getText().toString().trim();
        // The checks run in this order and stop at the first failure: length of the trimmed text,
        // then operator, then connection. For example, " 9876543210 " passes, because it is 10
        // characters after trimming.
        if (mobile.length() != 10) {
            AppUtils.showToast(this, "Please enter a valid 10 digit Mobile Number.");
        } else if (selectedOperator < 0) {
            AppUtils.showToast(this, "Please select your operator.");
        } else if (!AppUtils.isInternetOn(this)) {
            AppUtils.showToast(this, getString(R.string.no_internet_connection));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            // The server receives the operator code, not the display name.
            params.put("operator", operatorsNames.get(selectedOperator));
            bar.setVisibility(View.VISIBLE);
            ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.VALIDATE_NUMBER.path, params, headers, this, "validation", 1);
        }
    }

    @Override
    public void onOperatorChangeClick(int checkedOperatorPosition) {
        selectOperator(checkedOperatorPosition);
    }

    private void selectOperator(int position) {
        // Out-of-range positions, such as -1 from indexOf, are ignored and keep the previous
        // selection.
        if (position >= 0 && position < operators.size()) {
            selectedOperator = position;
            operatorTV.setText(operators.get(position));
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (isFinishing()) {
            return;
        }
        bar.setVisibility(View.GONE);
        try {
            if (requestCode == 2) {
                SubscriptionResponseModel model = new ObjectMapper().readValue(response, SubscriptionResponseModel.class);
                // Each display name and its code are appended at the same index, which keeps the
                // two lists aligned.
                for (MobileModel operator : model.operator) {
                    operators.add(operator.full_name);
                    operatorsNames.add(operator.name);
                }
                // The server's number fills the field only if the user has typed nothing and the
                // number is exactly 10 characters, so it would pass the submit check.
                if (mobileET.getText().length() == 0 && model.mobile != null && model.mobile.length() == 10) {
                    mobileET.setText(model.mobile);
                }
                // Returning here keeps the operator reply out of the validation handling below.
                return;
            }
            JSONObject json = new JSONObject(response);
            AppUtils.showToast(this, json.getString("error_string"));
            // org.json's getString turns a numeric 200 into the text "200", so either form from
            // the server matches.
            if (json.getString("error_code").equals("200")) {
                // These values are what the "from"="phone" path reads back later: the number, the
                // operator code under "selectedOperator", and its display name.
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER, mobileET.getText().toString().trim());
                AppSharedPrefrence.putString(this, "selectedOperator", operatorsNames.get(selectedOperator));
                AppSharedPrefrence.putString(this, "selectedOperatorName", operators.get(selectedOperator));
                // On any other code the screen stays open with the server message shown, so the
                // user can correct the input.
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            // A bad reply is only logged; the bar is already hidden and the form stays usable.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        if (!isFinishing()) {
            bar.setVisibility(View.GONE);
            AppUtils.showToast(this, "Network error. Please try again later.");
        }
    }
}
