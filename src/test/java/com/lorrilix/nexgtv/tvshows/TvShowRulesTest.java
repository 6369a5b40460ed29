/*
 * Robolectric tests for the rules a show's screen follows: which tabs it gets, what appears when
 * nothing is found, and what a paid episode does. A TvShowsTest instance serves as the holder of
 * session and activity and provides current() and search(), alongside that class's static page,
 * rows, tap and text helpers. show() fetches a show with the same tvshow request the grid uses,
 * parses it with Jackson into a TvShowModel, and lets a test change its totals before open() hands
 * it to MainActivity.loadTvShowContentFragment. start() or screen.tvShowsTab() must run first so
 * that session and activity are set. The screen size matches TvShowsTest, whose row positions
 * these tests reuse.
 */
package com.lorrilix.nexgtv.tvshows;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.fragments.TvShowsEpisodeContainerFragment;
import com.lorrilix.nexgtv.models.TvShowContentModel;
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.lorrilix.nexgtv.TestSupport.idleUntil;
import static com.lorrilix.nexgtv.tvshows.TvShowsTest.page;
import static com.lorrilix.nexgtv.tvshows.TvShowsTest.rows;
import static com.lorrilix.nexgtv.tvshows.TvShowsTest.tap;
import static com.lorrilix.nexgtv.tvshows.TvShowsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules a show's screen rests on: its tabs, nothing found, paid episodes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class TvShowRulesTest {

    /**
     * Only this instance's fields and instance methods are used; its tests do not run from here.
     */
    final TvShowsTest screen = new TvShowsTest();

    /**
     * Unlike tvShowsTab, this does not tap the TV Shows tab or keep the controller, so recreate is
     * not available after it.
     */
    void start() throws Exception {
        screen.session = TestSupport.signIn();
        screen.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The stand-in's show of that name, as the TV Shows grid receives it. */
    TvShowModel show(String name) throws Exception {
        // Searches by the show's name, and get(0) takes the first match. An empty result list
        // throws there.
        String reply = TestSupport.post("tvshow", screen.session, "type", "tvshow", "search_text", name);
        return new ObjectMapper().readValue(reply, TvShowContentModel.class).getResult().get(0);
    }

    ViewPager open(TvShowModel model) {
        // Opens the show directly, without tapping it in a grid, so a model with changed totals
        // can be passed.
        screen.activity.loadTvShowContentFragment(model, "tvshows");
        assertTrue(idleUntil(() -> screen.current() instanceof TvShowsEpisodeContainerFragment));
        return screen.current().getView().findViewById(R.id.pager);
    }

    @Test
    public void tabsFollowTheShowsTotalsAndTheSeasonsTabSearchesBySeason() throws Exception {
        start();
        TvShowModel noEpisodes = show("Comedy Nights");
        // With total_episode at "0", the show gets two tabs instead of three, and POPULAR moves to
        // the first tab.
        noEpisodes.total_episode = "0";
        ViewPager tabs = open(noEpisodes);
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("POPULAR", tabs.getAdapter().getPageTitle(0));
        page(tabs, 1);
        // Tab 1 is the seasons tab here, and isEpisode is false there.
        assertFalse(screen.activity.isEpisode);
        // On the seasons tab, "2" is taken as a season number, so the first result is S2 E1.
        screen.search("2");
        TvShowsEpisodeContainerFragment container = (TvShowsEpisodeContainerFragment) screen.current();
        assertTrue(idleUntil(() -> container.isSearchListVisible()));
        assertEquals("Comedy Nights S2 E1", container.tvShowEpisodeContentModel.getResult().get(0).name);

        TvShowModel noSeasons = show("Football Weekly");
        // With total_season at "0", the seasons tab is dropped and POPULAR becomes the second tab.
        noSeasons.total_season = "0";
        tabs = open(noSeasons);
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("POPULAR", tabs.getAdapter().getPageTitle(1));
        // Tab 0 lists five rows. Its first row is the show's header, whose count reads "4 Ep".
        AbsListView episodes = rows(page(tabs, 0), R.id.listView, 5);
        assertEquals("4 Ep", text(episodes.getChildAt(0), R.id.tv_season));
    }

    @Test
    public void nothingFoundKeepsTheTabsAndAnEmptyTabSaysSo() throws Exception {
        ViewPager tabs = screen.tvShowsTab();
        // The genre is stored before the filter result arrives. It matches no show, so the
        // reloaded All tab is empty.
        AppSharedPrefrence.putString(screen.activity, "tvshowgenre", "nogenre");
        screen.activity.findViewById(R.id.iv_filter).performClick();
        // Returns RESULT_OK for the filter screen the click started, which makes the tab reload
        // with the stored genre.
        shadowOf(screen.activity).receiveResult(shadowOf(screen.activity).getNextStartedActivity(), MainActivity.RESULT_OK, null);
        assertTrue(idleUntil(() -> page(tabs, 0).getView() != null && page(tabs, 0).getView().findViewById(R.id.empty_state).getVisibility() == View.VISIBLE));
        // The empty tab keeps its place in the pager and shows this text instead of rows.
        assertEquals("why dont you try looking for tv shows in other tabs?", text(page(tabs, 0).getView(), R.id.empty_text));

        open(show("Rishton Ki Dor"));
        // The show has two seasons, so searching "99" finds nothing. A toast says so, and the tabs
        // stay visible with no result list.
        screen.search("99");
        assertTrue(idleUntil(() -> "No episode found".equals(ShadowToast.getTextOfLatestToast())));
        TvShowsEpisodeContainerFragment container = (TvShowsEpisodeContainerFragment) screen.current();
        assertFalse(container.isSearchListVisible());
        assertEquals(View.VISIBLE, container.getView().findViewById(R.id.lin_pager).getVisibility());
    }

    @Test
    public void aPaidEpisodeAsksForItsPack() throws Exception {
        start();
        // Position 0 of the episode list is the show header, so position 2 is the second episode.
        AbsListView episodes = rows(page(open(show("Little Explorers")), 0), R.id.listView, 6);
        tap(episodes, 2);
        // peekNextStartedActivity leaves the start in place for getNextStartedActivity below.
        assertTrue(idleUntil(() -> shadowOf(screen.activity).peekNextStartedActivity() != null));
        Intent pack = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(SelectPackActivity.class.getName(), pack.getComponent().getClassName());
        // The pack screen receives the episode's charge code and the pack that unlocks it.
        assertEquals("EP08102", pack.getStringExtra("charge_code"));
        assertEquals("PK_PREMIUM", pack.getStringExtra("packs"));
        // The player stays hidden, because a paid episode goes to pack selection instead of
        // playing.
        assertEquals(View.GONE, screen.activity.findViewById(R.id.ll_player).getVisibility());
    }
}
