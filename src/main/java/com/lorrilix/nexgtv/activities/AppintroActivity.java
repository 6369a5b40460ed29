/*
 * Shows a seven-page intro in a ViewPager, then sends the user onward from the stored profile JSON
 * and finishes itself on every path. The Next button walks through the pages one at a time, and
 * its label turns to Done on the last page. Skip from any page, or Next on the last page, runs the
 * routing at once. The routing reads USER_PROFILE_INFO from preferences, and the profile's
 * error_code and result.isdenuseractive together pick the VC id screen, the OTP screen or the main
 * screen.
 */
package com.lorrilix.nexgtv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.den.ActivityDenOTP;
import com.lorrilix.nexgtv.den.ActivityVCId;
import com.lorrilix.nexgtv.fragments.AppIntroFragmentFive;
import com.lorrilix.nexgtv.fragments.AppIntroFragmentFour;
import com.lorrilix.nexgtv.fragments.AppIntroFragmentOne;
import com.lorrilix.nexgtv.fragments.AppIntroFragmentSeven;
import com.lorrilix.nexgtv.fragments.AppIntroFragmentSix;
import com.lorrilix.nexgtv.fragments.AppIntroFragmentThree;
import com.lorrilix.nexgtv.fragments.AppIntroFragmentTwo;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First-launch intro: seven swipeable pages, then the same routing as the splash (the splash has
 * already registered the device and stored the profile before starting this screen).
 */
public class AppintroActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The page count is shared by the adapter, the Next/Done label and the click check; adding a
     * page means raising it and adding a case to getItem.
     */
    private static final int PAGES = 7;
    private ViewPager pager;
    private TextView next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appintro);
        pager = findViewById(R.id.intro_pager);
        next = findViewById(R.id.tv_intro_next);
        next.setOnClickListener(this);
        findViewById(R.id.tv_intro_skip).setOnClickListener(this);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed; the pages
        // next to it are created but held at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return PAGES;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new AppIntroFragmentOne();
                    case 1: return new AppIntroFragmentTwo();
                    case 2: return new AppIntroFragmentThree();
                    case 3: return new AppIntroFragmentFour();
                    case 4: return new AppIntroFragmentFive();
                    case 5: return new AppIntroFragmentSix();
                    // Position 6, and any position past it, gets the seventh page.
                    default: return new AppIntroFragmentSeven();
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only index 6 shows Done. The listener fires on page changes only, so the first
                // page keeps the label set in the layout.
                next.setText(position == PAGES - 1 ? R.string.ob_intro_done : R.string.ob_intro_next);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Next on page index 3 moves to index 4; Next on index 6, or Skip from any page, falls to
        // the routing branch.
        if (v.getId() == R.id.tv_intro_next && pager.getCurrentItem() < PAGES - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            routeAsSplash();
        }
    }

    /**
     * SplashActivity's routing: no profile goes to VC id entry; a stored profile with a usable code
     * goes by result.isdenuseractive ("" VC id entry, "0" OTP, "1" main screen).
     */
    private void routeAsSplash() {
        // With no stored profile, the user starts from VC id entry.
        String profile = AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profile == null) {
            startActivity(new Intent(this, ActivityVCId.class));
        } else {
            try {
                JSONObject objResponse = new JSONObject(profile);
                String code = objResponse.getString("error_code");
                // Any other error_code, or an isdenuseractive value other than "", "0" or "1",
                // starts nothing, and the screen simply finishes.
                if (code.equals("202") || code.equals("212") || code.equals("200") || code.equals("210")) {
                    String active = objResponse.getJSONObject("result").getString("isdenuseractive");
                    if (active.equalsIgnoreCase("")) {
                        startActivity(new Intent(this, ActivityVCId.class));
                    } else if (active.equalsIgnoreCase("0")) {
                        // The profile's error code is handed to the OTP screen as the CODE extra.
                        startActivity(new Intent(this, ActivityDenOTP.class).putExtra("CODE", code));
                    } else if (active.equalsIgnoreCase("1")) {
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to
                        // the front instead of stacking a second one.
                        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }
                }
            } catch (JSONException e) {
                // A malformed profile, or one without result or isdenuseractive, also ends here
                // and then finishes with nothing started.
                e.printStackTrace();
            }
        }
        // Finishing on every path means back from the next screen does not return to the intro.
        finish();
    }
}
