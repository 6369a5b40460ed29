/*
 * Tests open the Exclusive section from the drawer's third item and the Original section from the
 * Home screen shortcut. They check tab counts, tab titles and the channels in the first live-TV
 * page. channels gathers the distinct channel names from a page's grid. The last test runs each
 * section's filter service, waits for the pager to get a new adapter, clears the static
 * NexgTvApplication.childScreensStrings and swipes once, requiring exactly one recorded entry.
 */
package com.lorrilix.nexgtv.livetv;

import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.ExclusiveContainerAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.fragments.ExclusiveFragment;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.fragments.LiveTvFragment;
import com.lorrilix.nexgtv.fragments.OriginalFragment;
import com.lorrilix.nexgtv.models.ShowModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.lorrilix.nexgtv.livetv.LiveTvTest.current;
import static com.lorrilix.nexgtv.livetv.LiveTvTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Exclusive (drawer) and Original (Home shortcut). */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * Waits until the page's grid has items, then gathers each item's channel_name into a HashSet.
     * Duplicates collapse and order is ignored, so a comparison with Set.of checks which channels
     * appear, not how many rows there are.
     */
    static Set<String> channels(Fragment liveTvPage) {
        GridView grid = liveTvPage.getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> grid.getCount() > 0));
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) names.add(((ShowModel) grid.getItemAtPosition(i)).channel_name);
        return names;
    }

    @Test
    public void exclusiveFromTheDrawerHasTabsByType() throws Exception {
        MainActivity activity = LiveTvTest.main();
        ListView drawer = activity.findViewById(R.id.lv_drawer);
        // Position, id and view all refer to the drawer's third item, index 2.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        ViewPager pager = LiveTvTest.pager(activity, ExclusiveFragment.class);
        // Five tabs, with index 2 titled "TV Shows"; the title bar reads "Exclusive".
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("TV Shows", pager.getAdapter().getPageTitle(2));
        assertEquals("Exclusive", text(activity.getWindow().getDecorView(), R.id.tv_title));
        ExclusiveContainerAdapter tabs = (ExclusiveContainerAdapter) pager.getAdapter();
        // Tab 0 is a live-TV page, and its grid must list exactly those two channels.
        assertTrue(tabs.getRegisteredFragment(0) instanceof LiveTvFragment);
        assertEquals(Set.of("Colours Plus", "Cartoon Planet"), channels(tabs.getRegisteredFragment(0)));
    }

    @Test
    public void originalFromTheHomeShortcutHasTabsByType() throws Exception {
        MainActivity activity = LiveTvTest.main();
        // The shortcut lives in the Home fragment's layout, so the test waits for that fragment
        // before looking the view up.
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof HomeFragment));
        current(activity).getView().findViewById(R.id.tab_top_original).performClick();
        ViewPager pager = LiveTvTest.pager(activity, OriginalFragment.class);
        assertEquals("Mobisodes", pager.getAdapter().getPageTitle(2));
        // The channels are read from whichever tab OriginalFragment reports as current, which
        // after opening is its first tab.
        assertEquals(Set.of("Tamil Thirai", "Tunes TV"), channels(((OriginalFragment) current(activity)).getCurrentFragment()));
    }

    /** A filter reload sets the pager up again; a swipe then records its tab once, in Exclusive and Original. */
    @Test
    public void swipeAfterAFilterReloadRecordsTheTabOnce() throws Exception {
        MainActivity activity = LiveTvTest.main();
        ListView drawer = activity.findViewById(R.id.lv_drawer);
        // open and types are paired by index: index 0 opens Exclusive from the drawer, and index 1
        // calls loadOriginalFragment. Both run in the same activity.
        Runnable[] open = {() -> drawer.performItemClick(drawer.getChildAt(2), 2, 2), activity::loadOriginalFragment};
        List<Class<? extends Fragment>> types = List.of(ExclusiveFragment.class, OriginalFragment.class);
        for (int i = 0; i < open.length; i++) {
            open[i].run();
            ViewPager pager = LiveTvTest.pager(activity, types.get(i));
            // The adapter is kept so the wait below can detect the reload by identity: the filter
            // service must install a new adapter, not update the old one.
            PagerAdapter first = pager.getAdapter();
            if (current(activity) instanceof ExclusiveFragment) ((ExclusiveFragment) current(activity)).hitExclusiveFilterService();
            else ((OriginalFragment) current(activity)).hitOriginalFilterService();
            assertTrue(TestSupport.idleUntil(() -> pager.getAdapter() != first));
            // The list is static, so it is cleared just before the swipe. The size check then
            // counts only what the swipe records.
            NexgTvApplication.childScreensStrings.clear();
            pager.setCurrentItem(1);
            // Exactly one entry; two would mean the swipe was recorded twice after the reload.
            assertEquals(1, NexgTvApplication.childScreensStrings.size());
        }
    }
}
