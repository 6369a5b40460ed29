package com.lorrilix.nexgtv.activities;

import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signedInUserSeesHome() throws Exception {
        TestSupport.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(com.lorrilix.nexgtv.R.id.content_frame) instanceof HomeFragment));
    }
}
