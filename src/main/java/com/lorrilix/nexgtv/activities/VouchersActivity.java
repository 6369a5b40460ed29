package com.lorrilix.nexgtv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.fragments.NewVouchersFragment;

/**
 * Hosts NewVouchersFragment, opened from the drawer over MainActivity: the fragment closes this
 * screen once the chosen vouchers are added, leaving the thank-you screen over MainActivity.
 */
public class VouchersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.tv_screen_title)).setText(R.string.main_vouchers);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // After recreation the fragment manager restores the existing fragment. Committing again
        // would put a second NewVouchersFragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new NewVouchersFragment()).commit();
        }
    }
}
