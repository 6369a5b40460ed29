/*
 * Runs the splash against the local API server until it starts an activity, then builds the intro
 * from that same intent and pages through it with the next button. Six clicks must reach indices 1
 * to 6 and the button must then read "Get started". One more click finishes the intro and starts
 * ActivityVCId.
 */
package com.lorrilix.nexgtv.activities;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.den.ActivityVCId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppintroActivityTest {

    @Test
    public void pagesThroughTheIntroThenRoutesAsTheSplash() {
        TestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Fails if the splash starts nothing within idleUntil's roughly twenty seconds; peek
        // leaves the intent for the next line to take.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        AppintroActivity intro = Robolectric.buildActivity(AppintroActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        TextView next = intro.findViewById(R.id.tv_intro_next);
        assertEquals("Welcome to NexGTV", ((TextView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0)).getText().toString());
        for (int page = 1; page < 7; page++) {
            next.performClick();
            // A short idle lets the page change settle before the index is read.
            TestSupport.idle(50);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Get started", next.getText().toString());
        next.performClick();
        assertTrue(intro.isFinishing());
        assertEquals(ActivityVCId.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
