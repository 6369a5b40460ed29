/*
 * Signs in through the local API server, then opens every bottom tab and drawer row of
 * MainActivity and checks that the matching fragment fills content_frame with no toast. Drawer
 * rows are clicked by position, so drawerScreens must list them in the drawer's order. The voucher
 * row starts a separate activity, and every other row is followed by back, which must return to
 * Home.
 */
package com.lorrilix.nexgtv.activities;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.fragments.ExclusiveFragment;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.fragments.LiveTvContainerFragment;
import com.lorrilix.nexgtv.fragments.MoviesContainerFragment;
import com.lorrilix.nexgtv.fragments.MyPlayListContainerFragment;
import com.lorrilix.nexgtv.fragments.OfflineVideosFragment;
import com.lorrilix.nexgtv.fragments.OriginalFragment;
import com.lorrilix.nexgtv.fragments.SettingsFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContainerFragment;
import com.lorrilix.nexgtv.fragments.TvGuideFragment;
import com.lorrilix.nexgtv.fragments.TvShowsContainerFragment;
import com.lorrilix.nexgtv.fragments.VODContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachBottomTabAndDrawerEntryOpensItsScreen() throws Exception {
        TestSupport.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is clicked last so the drawer loop starts from Home, the screen each back press
        // must return to.
        int[] tabs = {R.id.tab_btn_live_tv, R.id.tab_btn_movies, R.id.tab_btn_tv_shows, R.id.tab_btn_vod, R.id.tab_btn_home};
        Class<?>[] tabScreens = {LiveTvContainerFragment.class, MoviesContainerFragment.class, TvShowsContainerFragment.class,
                VODContainerFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            opens(activity, tabScreens[i]);
        }
        Class<?>[] drawerScreens = {TvGuideFragment.class, SpotlightContainerFragment.class, ExclusiveFragment.class, OriginalFragment.class,
                MyPlayListContainerFragment.class, OfflineVideosFragment.class, VouchersActivity.class, SettingsFragment.class};
        ListView drawer = activity.findViewById(R.id.lv_drawer);
        for (int i = 0; i < drawerScreens.length; i++) {
            // Position and id are both passed as i, together with a freshly built row view.
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            if (drawerScreens[i] == VouchersActivity.class) {
                assertEquals(VouchersActivity.class.getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                // The voucher row leaves content_frame unchanged, so no back press follows it.
                continue;
            }
            opens(activity, drawerScreens[i]);
            activity.onBackPressed();
            opens(activity, HomeFragment.class);
        }
    }

    /** The screen is shown and has had its replies, with no error shown. */
    private static void opens(MainActivity activity, Class<?> screen) {
        // screen.isInstance(null) is false, so an empty frame keeps the wait going; the view check
        // waits for onCreateView.
        assertTrue(screen.getSimpleName(), TestSupport.idleUntil(() -> screen.isInstance(current(activity))
                && current(activity).getView() != null));
        // The extra 300 ms lets replies that arrive after the view exists raise a toast before the
        // check.
        TestSupport.idle(300);
        // The latest toast is kept for the whole test, so once any toast appears this check fails
        // for every later screen too.
        assertNull(screen.getSimpleName() + ": " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast());
    }

    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
