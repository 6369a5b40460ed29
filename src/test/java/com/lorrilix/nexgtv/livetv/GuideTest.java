/*
 * Tests the TV guide reached from the Live TV tab: the ALL CHANNELS page with now/next rows under
 * stored genre and language filters, its recovery from an empty list once its view is rebuilt, and
 * the CATEGORY grid's drill-down into channel lists and sub-categories, including after the
 * activity is recreated. The static helpers guide, allChannels, awayAndBack and subCategories
 * build on LiveTvTest's main, current, text and liveTv. Filters are written to preferences before
 * the guide opens, so its pages load already filtered.
 */
package com.lorrilix.nexgtv.livetv;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.TvGuideContainerAdapter;
import com.lorrilix.nexgtv.fragments.AllChannelFragment;
import com.lorrilix.nexgtv.fragments.CategoriesWiseChannelsFragment;
import com.lorrilix.nexgtv.fragments.CategoryFragment;
import com.lorrilix.nexgtv.fragments.ExclusiveFragment;
import com.lorrilix.nexgtv.fragments.TvGuideFragment;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.lorrilix.nexgtv.livetv.LiveTvTest.current;
import static com.lorrilix.nexgtv.livetv.LiveTvTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV guide: ALL CHANNELS with now/next, and the CATEGORY grid. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** Opens the guide from the Live TV tab's "View guide" and returns its pager. */
    static ViewPager guide(MainActivity activity) {
        // Switches to the Live TV tab, taps "View guide", waits for the guide fragment to fill the
        // content frame, then returns that fragment's pager.
        LiveTvTest.liveTv(activity);
        current(activity).getView().findViewById(R.id.tv_view_guide).performClick();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof TvGuideFragment));
        return current(activity).getView().findViewById(R.id.pager);
    }

    /**
     * Page 1 of the guide is ALL CHANNELS. The short idle lets the pager create it before its
     * registered fragment is fetched, then the method waits for laid-out rows.
     */
    static RecyclerView allChannels(MainActivity activity) {
        ViewPager pager = guide(activity);
        pager.setCurrentItem(1);
        TestSupport.idle(100);
        AllChannelFragment all = (AllChannelFragment) ((TvGuideContainerAdapter) pager.getAdapter()).getRegisteredFragment(1);
        RecyclerView list = all.getView().findViewById(R.id.extra_recycler_view);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return list;
    }

    @Test
    public void allChannelsShowNowAndNextFilteredByGuideGenre() throws Exception {
        MainActivity activity = LiveTvTest.main();
        AppSharedPrefrence.putString(activity, "tvguidegenre", "GNR105");
        RecyclerView list = allChannels(activity);
        // Genre GNR105 leaves three channels.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Bangla Khobor", text(row, R.id.tv_header));
        assertEquals("FREE", text(row, R.id.tv_type));
        RecyclerView progs = row.findViewById(R.id.extra_inner_recycler_view);
        // Inside a channel row, the first programme is labelled Now and the second Next, each with
        // an HH:MM time.
        assertTrue(text(progs.getChildAt(0), R.id.tv_show_time).matches("Now @ \\d\\d:\\d\\d"));
        assertTrue(text(progs.getChildAt(1), R.id.tv_show_time).matches("Next @ \\d\\d:\\d\\d"));
    }

    /** Opens a drawer screen over the current one and comes back to it, whose view is then built again. */
    static void awayAndBack(MainActivity activity) {
        // Drawer position 2 opens the exclusive screen. Going back must return the very same
        // fragment instance with a non-null view, meaning its view was destroyed while away and
        // built again.
        Fragment shown = current(activity);
        ListView drawer = activity.findViewById(R.id.lv_drawer);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof ExclusiveFragment));
        activity.onBackPressed();
        assertTrue(TestSupport.idleUntil(() -> current(activity) == shown && shown.getView() != null));
    }

    /** Filtered to nothing, ALL CHANNELS still lists the channels of a later filter once its view is built again. */
    @Test
    public void anEmptyGuideFillsAfterItsViewIsBuiltAgain() throws Exception {
        MainActivity activity = LiveTvTest.main();
        // This genre and language pair matches no channel, so the page shows its empty state.
        AppSharedPrefrence.putString(activity, "tvguidegenre", "GNR104");
        AppSharedPrefrence.putString(activity, "tvguidelanguage", "LNG204");
        ViewPager pager = guide(activity);
        pager.setCurrentItem(1);
        TestSupport.idle(100);
        AllChannelFragment all = (AllChannelFragment) ((TvGuideContainerAdapter) pager.getAdapter()).getRegisteredFragment(1);
        assertTrue(TestSupport.idleUntil(() -> all.getView().findViewById(R.id.empty_state).getVisibility() == View.VISIBLE));

        awayAndBack(activity);
        // Drops the language, taps filter and delivers RESULT_OK with no data for the filter
        // screen's intent, which makes the guide reload with the genre alone.
        AppSharedPrefrence.putString(activity, "tvguidelanguage", "");
        activity.findViewById(R.id.iv_filter).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Looked up again on the fragment held from before, since its view was replaced during the
        // round trip.
        RecyclerView list = all.getView().findViewById(R.id.extra_recycler_view);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 1));
        assertEquals("Cartoon Planet", text(list.getChildAt(0), R.id.tv_header));
    }

    @Test
    public void categoryLeafOpensChannelsWithSwitcherAndParentOpensSubCategories() throws Exception {
        TestSupport.signIn();
        // The controller is kept so the activity can be recreated near the end.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        ViewPager pager = guide(activity);
        // Page 0 of the guide is the CATEGORY grid.
        CategoryFragment categories = (CategoryFragment) ((TvGuideContainerAdapter) pager.getAdapter()).getRegisteredFragment(0);
        GridView grid = categories.getView().findViewById(R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 1));
        assertEquals("News", text(grid.getChildAt(0), R.id.textView1));

        // News is a leaf category: it opens a channel list with the action bar spinner shown (5
        // entries) and 3 channels.
        grid.getChildAt(0).performClick();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof AllChannelFragment));
        assertEquals(View.VISIBLE, activity.getSpinnnerInActionBar().getVisibility());
        assertEquals(5, activity.getSpinnnerInActionBar().getCount());
        RecyclerView list = current(activity).getView().findViewById(R.id.extra_recycler_view);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));

        activity.onBackPressed();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof TvGuideFragment));
        assertEquals("Entertainment", text(grid.getChildAt(1), R.id.textView1));
        // Entertainment has children, so it opens a sub-category list of two instead of channels.
        grid.getChildAt(1).performClick();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof CategoriesWiseChannelsFragment));
        ListView subs = current(activity).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> subs.getAdapter() != null && subs.getChildCount() == 2));
        assertEquals("Hindi GEC", text(subs.getChildAt(0), R.id.tv_show_title));

        // Back from another screen, the same sub-categories; a leaf among them lists its channels,
        // and both screens keep their category when the system recreates them.
        awayAndBack(activity);
        // After the round trip the title still names the parent category.
        assertEquals("Entertainment", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Hindi GEC", text(subCategories(activity).getChildAt(0), R.id.tv_show_title));
        ListView entertainment = subCategories(activity);
        entertainment.performItemClick(entertainment.getChildAt(0), 0, 0);
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof AllChannelFragment));
        // Recreation builds a new activity; the restored channel list still shows the 2 channels
        // of the Hindi GEC leaf.
        MainActivity again = screen.recreate().get();
        RecyclerView channels = current(again).getView().findViewById(R.id.extra_recycler_view);
        assertTrue(TestSupport.idleUntil(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == 2));
        // Back on the recreated activity returns to Entertainment's sub-categories.
        again.onBackPressed();
        assertTrue(TestSupport.idleUntil(() -> current(again) instanceof CategoriesWiseChannelsFragment));
        assertEquals("Hindi GEC", text(subCategories(again).getChildAt(0), R.id.tv_show_title));
    }

    /**
     * Waits until the current screen's list has its two sub-category rows laid out.
     */
    static ListView subCategories(MainActivity activity) {
        ListView subs = current(activity).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> subs.getAdapter() != null && subs.getChildCount() == 2));
        return subs;
    }
}
