/*
 * Tests the Live TV tab and supplies helpers that GuideTest also uses: the programme tabs with
 * paging, refresh and playback, the stored genre filter with its empty state, a recycled programme
 * row, Browse Channel with its fast scroller, the TV Shows tab's browse channels, and the Live TV
 * search, also after recreation. main signs in and builds the activity, current reads the content
 * frame, pager waits for a container fragment whose pager has an adapter, and page selects a page
 * and fetches its fragment. Tests run with Robolectric's native graphics mode.
 */
package com.lorrilix.nexgtv.livetv;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.fragments.ChannelFragment;
import com.lorrilix.nexgtv.fragments.LiveTvContainerFragment;
import com.lorrilix.nexgtv.fragments.LiveTvFragment;
import com.lorrilix.nexgtv.fragments.TvShowsContainerFragment;
import com.lorrilix.nexgtv.fragments.TvShowsFragment;
import com.lorrilix.nexgtv.models.LiveTvContentModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.adapters.LiveTvContainerAdapter;
import com.lorrilix.nexgtv.adapters.LiveTvOptionItemsAdapter;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Live TV tab: programme tabs, browse channels, and the Live TV search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTvTest {

    /**
     * Each caller gets a freshly signed-in MainActivity that has completed its setup.
     */
    static MainActivity main() throws Exception {
        TestSupport.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns whatever fragment fills the content frame, or null if none does.
     */
    static Fragment current(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the pager only once the expected container is shown and its adapter is set, so
     * callers can ask at once for page titles and fragments.
     */
    static ViewPager pager(MainActivity activity, Class<? extends Fragment> type) {
        assertTrue(TestSupport.idleUntil(() -> type.isInstance(current(activity))
                && ((ViewPager) current(activity).getView().findViewById(R.id.pager)).getAdapter() != null));
        return current(activity).getView().findViewById(R.id.pager);
    }

    static ViewPager liveTv(MainActivity activity) {
        activity.findViewById(R.id.tab_btn_live_tv).performClick();
        return pager(activity, LiveTvContainerFragment.class);
    }

    /**
     * Selecting the page and idling lets the pager create the page's fragment before the adapter
     * is asked for it.
     */
    static Fragment page(ViewPager pager, int i) {
        pager.setCurrentItem(i);
        TestSupport.idle(100);
        return ((LiveTvContainerAdapter) pager.getAdapter()).getRegisteredFragment(i);
    }

    @Test
    public void programmeTabPagesRefreshesAndPlays() throws Exception {
        MainActivity activity = main();
        ViewPager pager = liveTv(activity);
        assertEquals("All", pager.getAdapter().getPageTitle(0));
        assertEquals("Browse Channel", pager.getAdapter().getPageTitle(4));
        LiveTvFragment page = (LiveTvFragment) page(pager, 0);
        GridView grid = page.getView().findViewById(R.id.listView);
        // The first page holds ten programmes.
        assertTrue(TestSupport.idleUntil(() -> grid.getCount() == 10 && grid.getChildCount() > 0));
        View row = grid.getChildAt(0);
        assertEquals("Star News", ((ShowModel) grid.getItemAtPosition(0)).channel_name);
        assertTrue(text(row, R.id.tv_show_title).length() > 0);
        assertTrue(text(row, R.id.tv_start_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(row, R.id.tv_end_time).matches("\\d\\d:\\d\\d"));
        assertEquals("FREE", text(row, R.id.tv_premium_free).toUpperCase());

        // Scrolling to the end fetches page 2 (14 channels in all); pulling down starts again at page 1.
        grid.setSelection(9);
        TestSupport.idle(100);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(TestSupport.idleUntil(() -> grid.getCount() == 14));
        // Refresh drops page 2 and returns to the first ten.
        page.onRefresh();
        assertTrue(TestSupport.idleUntil(() -> grid.getCount() == 10));

        grid.setSelection(0);
        TestSupport.idle(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE));
        // The player's title matches the tapped row's title.
        assertEquals(text(grid.getChildAt(0), R.id.tv_show_title), text(activity.getWindow().getDecorView(), R.id.tv_player_title));
        assertEquals("LIVE_SN1", activity.charge_code);
    }

    /** The stored genre filter narrows each tab; a tab left empty says so instead of a blank list. */
    @Test
    public void genreFilterNarrowsTabsAndAnEmptyTabSaysSo() throws Exception {
        MainActivity activity = main();
        // GNR107 leaves two programmes under All and none under News.
        AppSharedPrefrence.putString(activity, "livetvgenre", "GNR107");
        ViewPager pager = liveTv(activity);
        GridView all = page(pager, 0).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> all.getCount() == 2));
        Fragment news = page(pager, 1);
        assertTrue(TestSupport.idleUntil(() -> news.getView().findViewById(R.id.empty_state).getVisibility() == View.VISIBLE));
        // The empty tab shows the why_dont_you text while its grid holds zero items.
        assertEquals(activity.getString(R.string.why_dont_you), text(news.getView(), R.id.empty_text));
        assertEquals(0, ((GridView) news.getView().findViewById(R.id.listView)).getCount());

        // Filtering again reloads the tabs; a tab switch then tracks one screen view, not one per load.
        Object before = pager.getAdapter();
        activity.findViewById(R.id.iv_filter).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(TestSupport.idleUntil(() -> pager.getAdapter() != before));
        // Counts tracked screens just before the switch, so only that tab change is measured.
        int tracked = NexgTvApplication.childScreensStrings.size();
        pager.setCurrentItem(2);
        assertEquals(tracked + 1, NexgTvApplication.childScreensStrings.size());
    }

    /** A programme row reused for a show with no content type shows that show's label and badge and shares it. */
    @Test
    public void reusedRowForAShowWithoutContentTypeShowsAndSharesThatShow() throws Exception {
        MainActivity activity = main();
        // The first show carries a content type; the second has none and is marked paid.
        ShowModel exclusive = new ShowModel(), plain = new ShowModel();
        exclusive.title = exclusive.name = "Morning Raga";
        exclusive.code = "LIVE_MR1";
        exclusive.content_type = "exclusive";
        plain.title = plain.name = "Evening Bulletin";
        plain.code = "LIVE_EB1";
        plain.content_availability = "paid";
        LiveTvContentModel shows = new LiveTvContentModel();
        shows.result.add(exclusive);
        shows.result.add(plain);
        LiveTvOptionItemsAdapter adapter = new LiveTvOptionItemsAdapter(activity, shows, null, "all");
        GridView parent = new GridView(activity);
        // Row 0's view is passed back as the recycled view for position 1, so anything left over
        // from the exclusive show would still be visible.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("PREMIUM", text(row, R.id.tv_premium_free));
        assertEquals(View.GONE, row.findViewById(R.id.tv_exclusive).getVisibility());
        row.findViewById(R.id.tv_share).performClick();
        // Sharing starts a chooser, whose target intent sits in EXTRA_INTENT; its text is the
        // title, a space and the share URL.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Evening Bulletin " + AppUtils.makeShareUrl("Evening Bulletin", "LIVE_EB1"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void browseChannelsScrollerAndLogoPlays() throws Exception {
        MainActivity activity = main();
        // Page 4 is Browse Channel; channels are grouped under letter headers starting at A.
        ChannelFragment channels = (ChannelFragment) page(liveTv(activity), 4);
        RecyclerView list = channels.getView().findViewById(R.id.extra_recycler_view);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
        assertEquals("A", text(list.getChildAt(0), R.id.tv_header));

        View scroller = channels.getView().findViewById(R.id.fast_scroller);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A press and release at the very bottom of the scroller (y = height - 1) jumps to the
        // last section, Z, and brings the list's last item into view.
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, scroller.getHeight() - 1, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, scroller.getHeight() - 1, 0));
        TestSupport.idle(100);
        android.view.ViewGroup indicator = channels.getView().findViewById(R.id.fast_scroller_section_title_indicator);
        assertEquals("Z", ((TextView) indicator.getChildAt(0)).getText().toString());
        assertEquals(list.getAdapter().getItemCount() - 1,
                ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());

        // Back at the top, the first logo of the A section plays LIVE_AH13.
        list.scrollToPosition(0);
        TestSupport.idle(100);
        RecyclerView logos = list.getChildAt(0).findViewById(R.id.extra_inner_recycler_view);
        logos.getChildAt(0).findViewById(R.id.card).performClick();
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE));
        assertEquals("LIVE_AH13", activity.charge_code);
    }

    @Test
    public void tvShowsBrowseChannelLogoListsTheChannelsShows() throws Exception {
        TestSupport.signIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        activity.findViewById(R.id.tab_btn_tv_shows).performClick();
        // Page 3 of the TV Shows pager is its browse channels page.
        pager(activity, TvShowsContainerFragment.class).setCurrentItem(3);
        TestSupport.idle(100);
        RecyclerView list = browseChannels(activity);
        // Only the channels that have shows, by letter (B, C, S, T, Z).
        assertEquals(5, list.getAdapter().getItemCount());
        RecyclerView logos = list.getChildAt(0).findViewById(R.id.extra_inner_recycler_view);
        // On this tab a logo opens the channel's shows instead of playing.
        logos.getChildAt(0).findViewById(R.id.card).performClick();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof TvShowsFragment));

        // Back on them, and the system recreates the screen: still only those channels.
        activity.onBackPressed();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof TvShowsContainerFragment));
        // After recreation the list is rebuilt and still holds the same five letter sections.
        assertEquals(5, browseChannels(screen.recreate().get()).getAdapter().getItemCount());
    }

    static RecyclerView browseChannels(MainActivity activity) {
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>";
        // this fetches page 3 from the container's child fragment manager.
        assertTrue(TestSupport.idleUntil(() -> current(activity).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3") != null));
        ChannelFragment channels = (ChannelFragment) current(activity).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        RecyclerView list = channels.getView().findViewById(R.id.extra_recycler_view);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return list;
    }

    /** Searches Live TV for the text and returns the results' grid. */
    static GridView search(MainActivity activity, String text) {
        liveTv(activity);
        activity.findViewById(R.id.iv_search).performClick();
        EditText search = activity.findViewById(R.id.et_search);
        search.setText(text);
        activity.findViewById(R.id.iv_search).performClick();
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof LiveTvFragment));
        return current(activity).getView().findViewById(R.id.listView);
    }

    /**
     * A search lists all its matches at once ("e" finds more than ten channels at any hour):
     * scrolled to their end, it adds no rows of a tab.
     */
    @Test
    public void searchScrolledToItsEndAddsNoRows() throws Exception {
        GridView grid = search(main(), "e");
        // "e" matches more than ten programmes, so a tab's page size would be exceeded.
        assertTrue(TestSupport.idleUntil(() -> grid.getCount() > 10));
        int found = grid.getCount();
        grid.setSelection(found - 1);
        TestSupport.idle(100);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Allows 1.5 s for any page request to finish before checking that the count is unchanged.
        TestSupport.idle(1500);
        assertEquals(found, grid.getCount());
    }

    @Test
    public void searchListsMatchingProgrammesAlsoWhenRecreated() throws Exception {
        TestSupport.signIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        GridView grid = search(activity, "Cricket");
        assertTrue(TestSupport.idleUntil(() -> grid.getCount() > 0));
        // Fewer than the 14 programmes that the All tab reaches, so the search really narrows the
        // list.
        assertTrue(grid.getCount() < 14);
        for (int i = 0; i < grid.getCount(); i++) {
            ShowModel show = (ShowModel) grid.getItemAtPosition(i);
            // Each result matches through either its channel name or its title.
            assertTrue(show.channel_name + show.title, (show.channel_name + show.title).contains("Cricket"));
        }

        // Recreated by the system, the screen searches again for the same text.
        int found = grid.getCount();
        MainActivity again = screen.recreate().get();
        // The recreated activity's list must reach the same number of results.
        assertTrue(TestSupport.idleUntil(() -> ((GridView) current(again).getView().findViewById(R.id.listView)).getCount() == found));
    }
}
