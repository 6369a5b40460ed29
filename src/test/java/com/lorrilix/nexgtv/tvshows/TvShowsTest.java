/*
 * Robolectric tests that drive the TV Shows section of MainActivity: the show grid and its tabs, a
 * channel's shows, a show's tabs, episode search and an episode row's menu. tvShowsTab signs in,
 * builds MainActivity, taps the tab, and fills the controller, activity and session fields that
 * current(), search() and the recreation test use. openShow goes on from there to open the first
 * show. The static helpers page, rows, tap and text are shared with TvShowRulesTest. Native
 * graphics mode and the fixed screen size give lists real measured sizes, so the row counts and
 * child positions the tests check are stable.
 */
package com.lorrilix.nexgtv.tvshows;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.TvShowsContainerAdapter;
import com.lorrilix.nexgtv.adapters.TvShowsEpisodeContainerAdapter;
import com.lorrilix.nexgtv.fragments.TvGuideFragment;
import com.lorrilix.nexgtv.fragments.TvShowSearchFragment;
import com.lorrilix.nexgtv.fragments.TvShowSeasonContentFragment;
import com.lorrilix.nexgtv.fragments.TvShowsContainerFragment;
import com.lorrilix.nexgtv.fragments.TvShowsEpisodeContainerFragment;
import com.lorrilix.nexgtv.fragments.TvShowsFragment;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.TvShowEpisodeModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.lorrilix.nexgtv.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TV shows: the tab, a channel's shows, a show's tabs, finding an episode, an episode row's actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class TvShowsTest {

    /**
     * Kept so a test can recreate the activity. After recreate, the activity field must be
     * replaced.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    String session;

    /**
     * The fragment in content_frame, or null when there is none.
     */
    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs in, starts the main screen and taps the TV Shows bottom tab. */
    ViewPager tvShowsTab() throws Exception {
        session = TestSupport.signIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tab_btn_tv_shows).performClick();
        // Waits for both the container and its pager adapter, since the adapter is set after the
        // container appears.
        assertTrue(idleUntil(() -> current() instanceof TvShowsContainerFragment
                && ((ViewPager) current().getView().findViewById(R.id.pager)).getAdapter() != null));
        return current().getView().findViewById(R.id.pager);
    }

    static Fragment page(ViewPager pager, int i) {
        // Switching the page and idling lets the pager create that page's fragment before it is
        // looked up.
        pager.setCurrentItem(i);
        TestSupport.idle(100);
        Object adapter = pager.getAdapter();
        // The show grid's pager and a show's episode pager use different adapters. Any other
        // adapter type fails the cast.
        return adapter instanceof TvShowsContainerAdapter ? ((TvShowsContainerAdapter) adapter).getRegisteredFragment(i)
                : ((TvShowsEpisodeContainerAdapter) adapter).getRegisteredFragment(i);
    }

    /** A grid or list with its rows laid out once it holds n items. */
    static <T extends AbsListView> T rows(Fragment f, int id, int n) {
        // T is inferred from the caller's target type, for example ListView or AbsListView.
        T list = f.getView().findViewById(id);
        // Requires exactly n items and at least one laid-out child, so getChildAt(0) can be read
        // right after.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() > 0));
        return list;
    }

    /** Scrolls to the last row and lets the list come to rest, as a user's fling does. */
    static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        TestSupport.idle(100);
        // setSelection does not report a scroll state, so SCROLL_STATE_IDLE is sent straight to
        // the listener stored in AbsListView's private field. The tests expect the next page to
        // load after this, for example 10 shows growing to 12.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void tap(AdapterView<?> list, int position) {
        // Children are indexed from the first visible position. For example, first = 2 and
        // position = 4 gives child 2, while an off-screen position gives a null view.
        int first = list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(position - first), position, list.getItemIdAtPosition(position));
    }

    /** Opens the first show of the All tab (Rishton Ki Dor: 16 episodes, 2 seasons). */
    ViewPager openShow() throws Exception {
        ViewPager tabs = tvShowsTab();
        // The All tab shows 10 shows, and position 0 is the first of them.
        tap(rows(page(tabs, 0), R.id.listView, 10), 0);
        assertTrue(idleUntil(() -> current() instanceof TvShowsEpisodeContainerFragment));
        return current().getView().findViewById(R.id.pager);
    }

    void search(String what) {
        activity.findViewById(R.id.iv_search).performClick();
        EditText box = activity.findViewById(R.id.et_search);
        box.setText(what);
        // Sending IME_ACTION_SEARCH runs the box's editor action listener, just as the keyboard's
        // search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void tvShowsTabPagesShowsReloadsOnFilterAndOpensGuide() throws Exception {
        ViewPager tabs = tvShowsTab();
        // The grid has four tabs; the checks cover tab 1's "Drama" title and the last tab, "Browse
        // Channel".
        assertEquals(4, tabs.getAdapter().getCount());
        assertEquals("Drama", tabs.getAdapter().getPageTitle(1));
        assertEquals("Browse Channel", tabs.getAdapter().getPageTitle(3));
        AbsListView grid = rows(page(tabs, 0), R.id.listView, 10);
        View card = grid.getChildAt(0);
        assertEquals("Rishton Ki Dor", text(card, R.id.tv_show_title));
        // In the All tab, a card shows its episode count and its channel logo.
        assertEquals("16 Episodes", text(card, R.id.tv_episode_count));
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_channel_logo).getVisibility());
        scrollToEnd(grid);
        // Reaching the end loads the next page, taking the grid from 10 to 12 shows.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 12));
        // Pulled down, the grid drops the rows of its emptied list at its next layout, before the reload comes.
        TvShowsFragment all = (TvShowsFragment) page(tabs, 0);
        all.onRefresh();
        // Measures at the grid's current size with EXACTLY, so the layout below runs now instead
        // of on a later frame.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        assertEquals(0, grid.getChildCount());
        // The reload brings back only the first page of 10 shows.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 10));

        activity.findViewById(R.id.iv_filter).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        // The filter screen is started for the "tvshow" module.
        assertEquals("tvshow", filter.getStringExtra("module"));
        // The chosen genre is read from preferences when the result comes back. GNR102 leaves two
        // shows, and Comedy Nights is the first.
        AppSharedPrefrence.putString(activity, "tvshowgenre", "GNR102");
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, null);
        AbsListView comedy = rows(page(tabs, 0), R.id.listView, 2);
        assertEquals("Comedy Nights", text(comedy.getChildAt(0), R.id.tv_show_title));

        current().getView().findViewById(R.id.tv_view_guide).performClick();
        assertTrue(idleUntil(() -> current() instanceof TvGuideFragment));
    }

    @Test
    public void browseChannelListsTheChannelsShowsAndRefreshesThem() throws Exception {
        ViewPager tabs = tvShowsTab();
        RecyclerView channels = page(tabs, 3).getView().findViewById(R.id.extra_recycler_view);
        assertTrue(idleUntil(() -> channels.getAdapter() != null && channels.getChildCount() > 0));
        List<View> cards = new ArrayList<>();
        // Cards can sit at any depth in the RecyclerView, so they are gathered by id through the
        // whole view tree.
        collect(channels, R.id.card, cards);
        View colours = null;
        // Each card's tag is its ChannelModel. If no card matches, colours stays null and the
        // click below throws.
        for (View c : cards) if ("Colours Plus".equals(((ChannelModel) c.getTag()).channel_name)) colours = c;
        colours.performClick();
        assertTrue(idleUntil(() -> current() instanceof TvShowsFragment));
        TvShowsFragment shows = (TvShowsFragment) current();
        AbsListView grid = rows(shows, R.id.listView, 2);
        assertEquals("Colours Plus", text(activity.getWindow().getDecorView(), R.id.tv_title));
        // In a single channel's grid the channel logo is hidden, while the All tab shows it.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_channel_logo).getVisibility());

        shows.onRefresh();
        // Waits for the refresh spinner to stop. The list then has the same two shows, with Saas
        // Bahu Saga first.
        assertTrue(idleUntil(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
                shows.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing()));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Saas Bahu Saga", text(grid.getChildAt(0), R.id.tv_show_title));
    }

    static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        // Walks depth-first and adds matches in tree order, a parent before its children.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void aShowHasEpisodesUnderItsHeaderPopularAndSeasons() throws Exception {
        ViewPager show = openShow();
        assertEquals("Rishton Ki Dor", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(3, show.getAdapter().getCount());
        // Six rows: the show header at position 0, then the episodes of the first page.
        AbsListView episodes = rows(page(show, 0), R.id.listView, 6);
        View header = episodes.getChildAt(0);
        assertEquals("Rishton Ki Dor", text(header, R.id.tv_show_title));
        // The header text joins the season and episode totals as "2  Seasons,16 Ep".
        assertEquals("2  Seasons,16 Ep", text(header, R.id.tv_season));
        assertEquals("All Episodes", text(header, R.id.tv_episode));
        assertEquals("Rishton Ki Dor S1 E1", text(episodes.getChildAt(1), R.id.tv_show_title));
        assertEquals("FREE", text(episodes.getChildAt(1), R.id.tv_premium_free));
        scrollToEnd(episodes);
        // Reaching the end loads more episodes, taking the list to 11 rows.
        assertTrue(idleUntil(() -> episodes.getAdapter().getCount() == 11));

        // Popular lists five episodes: E1 first, then E4.
        ListView popular = rows(page(show, 1), R.id.listView, 5);
        assertEquals("Rishton Ki Dor S1 E1", text(popular.getChildAt(0), R.id.tv_show_title));
        assertEquals("Rishton Ki Dor S1 E4", text(popular.getChildAt(1), R.id.tv_show_title));

        ListView seasons = rows(page(show, 2), R.id.listView, 2);
        // The seasons tab lists two rows, and tapping row 1 opens season 2 with its 8 episodes.
        tap(seasons, 1);
        assertTrue(idleUntil(() -> current() instanceof TvShowSeasonContentFragment));
        ListView season2 = rows(current(), R.id.listView, 8);
        assertEquals("#Season # 2", text(current().getView(), R.id.tv_show_title));
        assertEquals("Rishton Ki Dor S2 E1", text(season2.getChildAt(0), R.id.tv_show_title));

        // Back on the show, its three tabs are there once each.
        activity.onBackPressed();
        assertTrue(idleUntil(() -> current() instanceof TvShowsEpisodeContainerFragment));
        // After going back, the show's pager still has three tabs, with none added twice.
        assertEquals(3, ((ViewPager) current().getView().findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** The system recreates the screens of a show; each shows what it showed before. */
    @Test
    public void aShowsScreensSurviveTheirRecreation() throws Exception {
        ViewPager show = openShow();
        tap(rows(page(show, 2), R.id.listView, 2), 1);
        assertTrue(idleUntil(() -> current() instanceof TvShowSeasonContentFragment));
        // The old activity is destroyed, so the field is replaced with the recreated one that
        // current() now reads.
        activity = controller.recreate().get();
        ListView season2 = rows(current(), R.id.listView, 8);
        assertEquals("Rishton Ki Dor S2 E1", text(season2.getChildAt(0), R.id.tv_show_title));

        activity.onBackPressed();
        assertTrue(idleUntil(() -> current() instanceof TvShowsEpisodeContainerFragment));
        ViewPager tabs = current().getView().findViewById(R.id.pager);
        // The recreated show container sets its pager adapter only after it appears, so this waits
        // for it.
        assertTrue(idleUntil(() -> tabs.getAdapter() != null));
        assertEquals(3, tabs.getAdapter().getCount());
        // Each restored tab must load its rows again: 6 in the episode list, 5 in Popular, 2 in
        // the seasons list.
        assertEquals("Rishton Ki Dor S1 E1", text(rows(page(tabs, 0), R.id.listView, 6).getChildAt(1), R.id.tv_show_title));
        assertEquals("Rishton Ki Dor S1 E1", text(rows(page(tabs, 1), R.id.listView, 5).getChildAt(0), R.id.tv_show_title));
        rows(page(tabs, 2), R.id.listView, 2);
    }

    @Test
    public void findsEpisodesByNumberSeasonOrDateAndBackHidesTheResults() throws Exception {
        ViewPager show = openShow();
        TvShowsEpisodeContainerFragment container = (TvShowsEpisodeContainerFragment) current();
        // The search results are a separate list inside lin_list, not one of the pager's lists.
        ListView results = container.getView().findViewById(R.id.lin_list).findViewById(R.id.listView);
        // On the all-episodes tab, "3" matches episode 3 of each season, giving two rows with S2
        // E3 second. The pager is hidden while results show.
        search("3");
        assertTrue(idleUntil(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 2));
        assertEquals(View.GONE, container.getView().findViewById(R.id.lin_pager).getVisibility());
        assertEquals("Rishton Ki Dor S2 E3", text(results.getChildAt(1), R.id.tv_show_title));
        // Back hides the results and stays on the same show fragment instead of leaving it.
        activity.onBackPressed();
        assertFalse(container.isSearchListVisible());
        assertTrue(current() == container);

        // A date finds the episode of that day, here S2 E2 alone.
        search("2024-04-02");
        assertTrue(idleUntil(() -> container.isSearchListVisible() && results.getChildCount() == 1));
        assertEquals("Rishton Ki Dor S2 E2", text(results.getChildAt(0), R.id.tv_show_title));
        activity.onBackPressed();

        // On the seasons tab, "2" means season 2, so all 8 of its episodes are listed.
        page(show, 2);
        search("2");
        assertTrue(idleUntil(() -> container.isSearchListVisible() && results.getAdapter().getCount() == 8));
        assertEquals("Rishton Ki Dor S2 E1", text(results.getChildAt(0), R.id.tv_show_title));
    }

    @Test
    public void searchingShowsByTextListsMatchingEpisodes() throws Exception {
        tvShowsTab();
        // A search from the show grid opens TvShowSearchFragment and puts the query in the title
        // bar.
        search("golpo s2");
        assertTrue(idleUntil(() -> current() instanceof TvShowSearchFragment));
        AbsListView grid = rows(current(), R.id.listView, 4);
        assertEquals("Bangla Golpo S2 E1", text(grid.getChildAt(0), R.id.tv_show_title));
        assertEquals("golpo s2", text(activity.getWindow().getDecorView(), R.id.tv_title));
    }

    /** A search row reused for an episode with no image shows the placeholder, with no spinner left running. */
    @Test
    public void aSearchRowReusedForAnEpisodeWithoutImageShowsThePlaceholder() throws Exception {
        tvShowsTab();
        search("golpo s2");
        assertTrue(idleUntil(() -> current() instanceof TvShowSearchFragment));
        AbsListView grid = rows(current(), R.id.listView, 4);
        View row = grid.getChildAt(0);
        ((TvShowEpisodeModel) grid.getAdapter().getItem(1)).image = null;
        grid.getAdapter().getView(1, row, grid);
        assertEquals(View.GONE, row.findViewById(R.id.pb_thumbnail).getVisibility());
        // The thumbnail must be the bigplaceholder drawable, and the spinner must be gone.
        assertEquals(R.drawable.bigplaceholder, shadowOf(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
    }

    /** An episode row reused for an episode without image binds that episode: its share sends it. */
    @Test
    public void anEpisodeRowReusedForAnEpisodeWithoutImageSharesThatEpisode() throws Exception {
        AbsListView episodes = rows(page(openShow(), 0), R.id.listView, 6);
        // Item 4 is changed, and the view of child 3 is passed as convertView, so the adapter
        // rebinds a row that showed another episode.
        TvShowEpisodeModel bare = (TvShowEpisodeModel) episodes.getItemAtPosition(4);
        bare.image_public_id = null;
        View row = episodes.getAdapter().getView(4, episodes.getChildAt(3), episodes);
        row.findViewById(R.id.tv_share).performClick();
        // The started intent is a chooser, and the share intent is inside its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must start with the name of the rebound episode and a space, not with the
        // name the row showed before.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(bare.name + " "));
    }

    @Test
    public void anEpisodeRowPlaysSharesAndGoesToAPlaylist() throws Exception {
        AbsListView episodes = rows(page(openShow(), 0), R.id.listView, 6);
        // Position 2 is S1 E2, after the header and E1. The tap starts the player with that
        // episode's charge code and title.
        tap(episodes, 2);
        assertTrue(idleUntil(() -> activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE));
        assertEquals("EP01102", activity.charge_code);
        assertEquals("Rishton Ki Dor S1 E2", text(activity.getWindow().getDecorView(), R.id.tv_player_title));

        // Child 3 is the row for S1 E3. iv_menu opens its inline menu, lin_dialog.
        View row = episodes.getChildAt(3);
        row.findViewById(R.id.iv_menu).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.lin_dialog).getVisibility());
        row.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Rishton Ki Dor S1 E3 "));

        // The menu is opened again because the share click above left it.
        row.findViewById(R.id.iv_menu).performClick();
        row.findViewById(R.id.tv_add_playlist).performClick();
        // Waits for the playlist dialog and its first rows. Clicking a row's name adds the episode
        // to that playlist.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_playlist)).getChildCount() > 0));
        ListView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.lv_playlist);
        playlists.getChildAt(0).findViewById(R.id.tv_name).performClick();
        TestSupport.idle(300);
        // Reads back the default playlist from the server. The assertion message is the reply, so
        // a failure prints what the playlist held.
        String content = TestSupport.post("playlist", session, "action", "getplaylistcontent", "playlist_id", "default");
        assertTrue(content, content.contains("show01_e1_3"));
    }
}
