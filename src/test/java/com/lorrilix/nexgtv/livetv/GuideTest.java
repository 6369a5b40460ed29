package com.lorrilix.nexgtv.livetv;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.TvGuideContainerAdapter;
import com.lorrilix.nexgtv.fragments.AllChannelFragment;
import com.lorrilix.nexgtv.fragments.CategoriesWiseChannelsFragment;
import com.lorrilix.nexgtv.fragments.CategoryFragment;
import com.lorrilix.nexgtv.fragments.TvGuideFragment;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrilix.nexgtv.livetv.LiveTvTest.current;
import static com.lorrilix.nexgtv.livetv.LiveTvTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The TV guide: ALL CHANNELS with now/next, and the CATEGORY grid. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** Opens the guide from the Live TV tab's "View guide" and returns its pager. */
    static ViewPager guide(MainActivity activity) {
        LiveTvTest.liveTv(activity);
        current(activity).getView().findViewById(R.id.tv_view_guide).performClick();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof TvGuideFragment));
        return current(activity).getView().findViewById(R.id.pager);
    }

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
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Bangla Khobor", text(row, R.id.tv_header));
        assertEquals("FREE", text(row, R.id.tv_type));
        RecyclerView progs = row.findViewById(R.id.extra_inner_recycler_view);
        assertTrue(text(progs.getChildAt(0), R.id.tv_show_time).matches("Now @ \\d\\d:\\d\\d"));
        assertTrue(text(progs.getChildAt(1), R.id.tv_show_time).matches("Next @ \\d\\d:\\d\\d"));
    }

    @Test
    public void categoryLeafOpensChannelsWithSwitcherAndParentOpensSubCategories() throws Exception {
        MainActivity activity = LiveTvTest.main();
        ViewPager pager = guide(activity);
        CategoryFragment categories = (CategoryFragment) ((TvGuideContainerAdapter) pager.getAdapter()).getRegisteredFragment(0);
        GridView grid = categories.getView().findViewById(R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 1));
        assertEquals("News", text(grid.getChildAt(0), R.id.textView1));

        grid.getChildAt(0).performClick();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof AllChannelFragment));
        assertEquals(View.VISIBLE, activity.getSpinnnerInActionBar().getVisibility());
        assertEquals(5, activity.getSpinnnerInActionBar().getCount());
        RecyclerView list = current(activity).getView().findViewById(R.id.extra_recycler_view);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));

        activity.onBackPressed();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof TvGuideFragment));
        assertEquals("Entertainment", text(grid.getChildAt(1), R.id.textView1));
        grid.getChildAt(1).performClick();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof CategoriesWiseChannelsFragment));
        ListView subs = current(activity).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> subs.getAdapter() != null && subs.getChildCount() == 2));
        assertEquals("Hindi GEC", text(subs.getChildAt(0), R.id.tv_show_title));
    }
}
