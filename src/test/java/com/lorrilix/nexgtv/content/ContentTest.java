/*
 * Robolectric tests open MainActivity for a signed-in or freshly registered device and walk its
 * content sections (VOD, movies, spotlight, mobisodes and the quicky list, non-stop news) by
 * tapping tabs, icons and grid rows. They check the row titles, paging on scroll, pull to refresh,
 * filters, search, age checks and PIN dialogs. The helpers share the activity and controller
 * fields: start or open builds the activity and waits for HomeFragment in content_frame, opened
 * waits for a new fragment on top, page waits for a pager tab, and rows reads titles through the
 * adapter. Content arrives asynchronously, so every check waits with TestSupport.idleUntil.
 * Preferences written by newDevice or by a test (session, profile, filter codes) decide what the
 * app asks for.
 */
package com.lorrilix.nexgtv.content;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.FilterActivity;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.adapters.VodOptionsItemsAdapter;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.fragments.MobisodeFragment;
import com.lorrilix.nexgtv.fragments.MobisodesFragment;
import com.lorrilix.nexgtv.fragments.MovieCategoryWiseFragment;
import com.lorrilix.nexgtv.fragments.MoviesContainerFragment;
import com.lorrilix.nexgtv.fragments.MoviesFragment;
import com.lorrilix.nexgtv.fragments.NonStopNewsFragment;
import com.lorrilix.nexgtv.fragments.OriginalFragment;
import com.lorrilix.nexgtv.fragments.SpotlightCategoryFragment;
import com.lorrilix.nexgtv.fragments.SpotlightCategoryWiseFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContainerFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContentFragment;
import com.lorrilix.nexgtv.fragments.VODContainerFragment;
import com.lorrilix.nexgtv.fragments.VODFragment;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.models.MoviesModel;
import com.lorrilix.nexgtv.models.VodContentModel;
import com.lorrilix.nexgtv.models.VodModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lorrilix.nexgtv.play.PlayTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content sections, each opened as the app opens it, showing the stand-in's items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest {

    /**
     * Replaced after controller.recreate(), since the recreated screen is a new MainActivity
     * instance.
     */
    MainActivity activity;
    /**
     * Kept so a test can recreate the activity, as a configuration change does.
     */
    ActivityController<MainActivity> controller;

    /** The action bar's category switcher reports a selection once laid out, as on a device. */
    @BeforeClass
    public static void realSpinner() {
        // Set before any test of the class runs and cleared after the last, so only this class
        // sees the real spinner selection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void shadowSpinner() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Signs in through TestSupport before building the activity, so the app opens for a signed-in
     * account.
     */
    void start() throws Exception {
        TestSupport.signIn();
        open();
    }

    /**
     * Builds the activity without signing in; tests that called newDevice use it, since newDevice
     * already wrote the session and profile to preferences.
     */
    void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // HomeFragment must be the first screen and have its view before any test step taps into
        // it.
        assertTrue(TestSupport.idleUntil(() -> shown() instanceof HomeFragment && shown().getView() != null));
    }

    Fragment shown() {
        // Whatever fragment occupies content_frame now, or null when none does.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for a new screen of the type on top, and returns it. */
    <T extends Fragment> T opened(Class<T> type, Fragment before) {
        // before excludes the screen already shown: when a category opens another of the same
        // class, the wait would otherwise pass at once on the old instance. The class's simple
        // name is the failure message.
        assertTrue(type.getSimpleName(), TestSupport.idleUntil(() -> type.isInstance(shown()) && shown() != before && shown().getView() != null));
        return type.cast(shown());
    }

    /** The page of a pager screen, once its tabs came. */
    Fragment page(Fragment container, int position) {
        ViewPager pager = container.getView().findViewById(R.id.pager);
        // The adapter must exist and hold more pages than position, or the tab asked for has not
        // come yet.
        assertTrue(TestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position));
        pager.setCurrentItem(position);
        // The fragment is taken from the pager's adapter after the pager moved to it, then awaited
        // until its view exists.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        assertTrue(TestSupport.idleUntil(() -> page.getView() != null));
        return page;
    }

    /** The text of the view in each row of a grid. */
    static List<String> rows(GridView grid, int id) {
        // Each row is built fresh from the adapter with no view to reuse, so rows scrolled off
        // screen are read too; a grid with no adapter gives an empty list.
        List<String> out = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            out.add(((TextView) adapter.getView(i, null, grid).findViewById(id)).getText().toString());
        return out;
    }

    static GridView grid(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Waits until the grid shows the rows, and taps the one at the position. */
    static void tap(GridView grid, int id, List<String> expected, int position) {
        assertTrue(TestSupport.idleUntil(() -> rows(grid, id).equals(expected)));
        // The position is passed as both the position and the id of the click.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static boolean shows(GridView grid, int id, List<String> expected) {
        // Both a visible grid and exactly these titles, in order, are needed; false if that never
        // comes within the wait.
        return TestSupport.idleUntil(() -> grid.getVisibility() == View.VISIBLE && rows(grid, id).equals(expected));
    }

    @Test
    public void vodTabDrillsThroughCategoriesToContentSwitchesCategoryAndBrowses() throws Exception {
        start();
        activity.findViewById(R.id.tab_btn_vod).performClick();
        Fragment container = opened(VODContainerFragment.class, null);
        Fragment all = page(container, 0);
        // Position 0 is "Entertainment"; its subcategories open in another VODFragment.
        tap(grid(all, R.id.categoryListView), R.id.tv_show_title, List.of("Entertainment", "Lifestyle", "Non Stop News"), 0);
        VODFragment entertainment = opened(VODFragment.class, null);
        tap(grid(entertainment, R.id.categoryListView), R.id.tv_show_title, List.of("Comedy Clips", "Celebrity"), 0);
        // Both screens are VODFragment, so the entertainment screen is passed as before to wait
        // for the newer one.
        VODFragment clips = opened(VODFragment.class, entertainment);
        assertTrue(shows(grid(clips, R.id.noCategoryListView), R.id.tv_show_title, List.of("Broken Journey", "Silent Summit",
                "Last Island", "Electric Letters", "Royal Season", "Paper Island", "Secret Harbour", "Last Promise", "Urban Letters", "Quiet Lantern")));
        // The action bar's category switcher (getSpinnnerInActionBar, as named) is visible on a
        // category's content.
        Spinner switcher = activity.getSpinnnerInActionBar();
        assertEquals(View.VISIBLE, switcher.getVisibility());
        // Scrolling to the end loads the next page: the 10 rows grow to 12.
        scrollToEnd(grid(clips, R.id.noCategoryListView));
        assertTrue(TestSupport.idleUntil(() -> rows(grid(clips, R.id.noCategoryListView), R.id.tv_show_title).size() == 12));
        // Choosing entry 1 in the switcher replaces the whole list with the other category's four
        // titles.
        switcher.setSelection(1);
        assertTrue(shows(grid(clips, R.id.noCategoryListView), R.id.tv_show_title, List.of("Broken Letters", "Little Promise", "Lost Lantern", "Secret Promise")));

        // Tapping the VOD tab again opens a new container, told apart from the old one by passing
        // it as before.
        activity.findViewById(R.id.tab_btn_vod).performClick();
        container = opened(VODContainerFragment.class, container);
        Fragment browse = page(container, 2);
        GridView icons = grid(browse, R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> rows(icons, R.id.textView1).equals(List.of("Entertainment", "Lifestyle", "Non Stop News"))));
        // The icon's own view is clicked here, unlike the rows above, which go through
        // performItemClick.
        icons.getAdapter().getView(1, null, icons).performClick();
        VODFragment lifestyle = opened(VODFragment.class, null);
        assertTrue(shows(grid(lifestyle, R.id.categoryListView), R.id.tv_show_title, List.of("Food", "Travel")));
    }

    @Test
    public void moviesTabListsMoviesAndBrowsesCategories() throws Exception {
        start();
        activity.findViewById(R.id.tab_btn_movies).performClick();
        Fragment container = opened(MoviesContainerFragment.class, null);
        // Page 0 of the movies container is the movie list.
        MoviesFragment movies = (MoviesFragment) page(container, 0);
        assertTrue(shows(grid(movies, R.id.listView), R.id.tv_show_title, List.of("Frozen Echo", "Lost Island", "Crimson Echo",
                "Urban Island", "Electric City", "Crimson Season", "Silent Harbour", "Electric Kingdom", "Desert Summit", "Paper Promise")));

        // Page 3 is the category icon grid.
        Fragment browse = page(container, 3);
        GridView icons = grid(browse, R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> rows(icons, R.id.textView1).equals(List.of("Bollywood", "Hollywood"))));
        icons.getAdapter().getView(0, null, icons).performClick();
        MovieCategoryWiseFragment bollywood = opened(MovieCategoryWiseFragment.class, null);
        tap(grid(bollywood, R.id.categoryListView), R.id.tv_show_title, List.of("Action", "Romance"), 0);
        MovieCategoryWiseFragment action = opened(MovieCategoryWiseFragment.class, bollywood);
        assertTrue(shows(grid(action, R.id.noCategoryListView), R.id.tv_show_title,
                List.of("Lost Island", "Electric City", "Paper Promise", "Brave Express", "Frozen Garden")));

        // The system recreates the screen (a configuration change): the category comes back with it.
        controller.recreate();
        // After recreate the controller holds the new activity; the old reference would point at
        // the destroyed one.
        activity = controller.get();
        // The category screen after recreation is a new instance, so the pre-recreate one is
        // excluded.
        assertTrue(shows(grid(opened(MovieCategoryWiseFragment.class, action), R.id.noCategoryListView), R.id.tv_show_title,
                List.of("Lost Island", "Electric City", "Paper Promise", "Brave Express", "Frozen Garden")));
    }

    @Test
    public void spotlightFromHomeShowsItsTabsAndCategoryGrid() throws Exception {
        start();
        // Spotlight is reached from the top tab inside the home screen, not from the bottom bar.
        shown().getView().findViewById(R.id.tab_top_spotlight).performClick();
        Fragment container = opened(SpotlightContainerFragment.class, null);
        // Page 1 of the spotlight container is the popular list.
        SpotlightContentFragment popular = (SpotlightContentFragment) page(container, 1);
        assertTrue(shows(grid(popular, R.id.listView), R.id.tv_show_title, List.of("Crimson Road", "Golden Lantern", "Broken Season",
                "Crimson Voices", "Broken Promise", "Golden Road", "Golden Island")));

        Fragment browse = page(container, 2);
        GridView icons = grid(browse, R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> rows(icons, R.id.textView1).equals(List.of("Trending", "Events"))));
        icons.getAdapter().getView(0, null, icons).performClick();
        SpotlightCategoryWiseFragment trending = opened(SpotlightCategoryWiseFragment.class, null);
        // The filter icon is hidden on a spotlight category and shows again once back on the
        // container.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_filter).getVisibility());
        tap(grid(trending, R.id.categoryListView), R.id.tv_show_title, List.of("Viral", "Fashion"), 0);
        SpotlightCategoryWiseFragment viral = opened(SpotlightCategoryWiseFragment.class, trending);
        // The first page holds 10 items; scrolling to the end adds one more, giving 11.
        assertTrue(TestSupport.idleUntil(() -> grid(viral, R.id.noCategoryListView).getCount() == 10));
        scrollToEnd(grid(viral, R.id.noCategoryListView));
        assertTrue(TestSupport.idleUntil(() -> grid(viral, R.id.noCategoryListView).getCount() == 11));

        // Two presses pop the viral screen and then the trending one.
        activity.onBackPressed();
        activity.onBackPressed();
        opened(SpotlightContainerFragment.class, viral);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_filter).getVisibility());
    }

    static int picture(View row) {
        // The resource id the thumbnail's drawable was made from, compared below with the
        // placeholder's.
        return shadowOf(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId();
    }

    /** A row reused for an item with no rating or no picture drops the earlier item's rating or picture. */
    @Test
    public void reusedRowsDropTheEarlierItemsRatingAndPicture() throws Exception {
        start();
        VodContentModel clips = new VodContentModel();
        VodModel rated = new VodModel(), unrated = new VodModel();
        rated.name = "Rated clip";
        rated.rating = "4";
        unrated.name = "Unrated clip";
        clips.result.add(rated);
        clips.result.add(unrated);
        // The adapter is built directly, with no list screen, to bind rows by hand.
        VodOptionsItemsAdapter vod = new VodOptionsItemsAdapter(activity, clips, null, "all");
        GridView parent = new GridView(activity);
        // The first item's rating "4" shows as "4/5".
        View row = vod.getView(0, null, parent);
        assertEquals("4/5", ((TextView) row.findViewById(R.id.tv_rating)).getText().toString());
        // Binding the unrated item into the same row must leave its rating text empty.
        vod.getView(1, row, parent);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_rating)).getText().toString());

        shown().getView().findViewById(R.id.tab_top_spotlight).performClick();
        GridView popular = grid(page(opened(SpotlightContainerFragment.class, null), 1), R.id.listView);
        // Waits until the first visible row shows a loaded picture rather than the placeholder.
        assertTrue(TestSupport.idleUntil(() -> popular.getChildCount() > 1 && picture(popular.getChildAt(0)) != R.drawable.bigplaceholder));
        ((MoviesModel) popular.getAdapter().getItem(1)).image = "";
        // Item 1's image is blanked and the item is bound into row 0's view; after a short idle
        // the row must show the placeholder, not the earlier picture.
        popular.getAdapter().getView(1, popular.getChildAt(0), popular);
        TestSupport.idle(300);
        assertEquals(R.drawable.bigplaceholder, picture(popular.getChildAt(0)));
    }

    @Test
    public void mobisodesFromOriginalTabAndTheQuickyList() throws Exception {
        start();
        // The original section is opened through the activity directly, not by a tab tap.
        activity.loadOriginalFragment();
        Fragment original = opened(OriginalFragment.class, null);
        // Page 2 of the original screen is the mobisodes category list.
        MobisodeFragment mobisodes = (MobisodeFragment) page(original, 2);
        tap(grid(mobisodes, R.id.categoryListView), R.id.tv_show_title, List.of("Web Series", "Shorts"), 0);
        MobisodeFragment web = opened(MobisodeFragment.class, null);
        tap(grid(web, R.id.categoryListView), R.id.tv_show_title, List.of("Youth", "Mystery"), 0);
        MobisodeFragment youth = opened(MobisodeFragment.class, web);
        assertTrue(shows(grid(youth, R.id.noCategoryListView), R.id.tv_show_title, List.of("Little Heart")));

        // Three presses pop youth, web series and the original screen, leaving a new home screen.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        Fragment home = opened(HomeFragment.class, null);
        home.getView().findViewById(R.id.iv_quicky).performClick();
        MobisodesFragment quicky = opened(MobisodesFragment.class, null);
        assertTrue(shows(grid(quicky, R.id.listView), R.id.tv_show_title, List.of("Velvet Journey", "Royal Voices", "Velvet Garden",
                "Urban Lantern", "Little Heart", "Paper Summit", "Frozen Road", "Crimson River", "Velvet Summit", "Golden Harbour")));
    }

    @Test
    public void nonStopNewsFromHomeListsTheNewsCategory() throws Exception {
        start();
        // The exclusive top tab opens the non-stop news list.
        shown().getView().findViewById(R.id.tab_top_exclusive).performClick();
        NonStopNewsFragment news = opened(NonStopNewsFragment.class, null);
        assertTrue(shows(grid(news, R.id.listView), R.id.tv_show_title, List.of("Markets close higher", "Monsoon reaches Kerala",
                "City metro extends hours", "Cricket team announced", "Election dates declared", "Tech summit opens",
                "Heatwave warning issued", "New bridge inaugurated", "Festival traffic advisory", "Rail fares unchanged")));
        scrollToEnd(grid(news, R.id.listView));
        // Scrolling to the end adds the next page: 10 rows become 14.
        assertTrue(TestSupport.idleUntil(() -> grid(news, R.id.listView).getCount() == 14));

        // A pull to refresh empties the grid at once, so no row of the old list is left to tap.
        news.onRefresh();
        // Checked with no idling, so the grid is emptied inside onRefresh itself.
        assertEquals(0, grid(news, R.id.listView).getCount());
        assertTrue(TestSupport.idleUntil(() -> grid(news, R.id.listView).getCount() == 10));
    }

    /** Scrolls the grid to its end and lets it settle, as the user does. */
    static void scrollToEnd(GridView grid) {
        // On an empty grid this selects -1.
        grid.setSelection(grid.getCount() - 1);
        TestSupport.idle(200);
        // The scroll listener is called by hand with SCROLL_STATE_IDLE after the selection moved;
        // the tests then wait for the row count to grow.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void moviesListFiltersByGenreAndLanguageOnRefreshPagesOnScrollAndShowsTheEmptyState() throws Exception {
        start();
        activity.findViewById(R.id.tab_btn_movies).performClick();
        MoviesFragment movies = (MoviesFragment) page(opened(MoviesContainerFragment.class, null), 0);
        GridView list = grid(movies, R.id.listView);
        // Pages of 10 give 10, then 20, then 24; a further scroll adds nothing, so 24 is the end
        // of the list.
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 10));
        scrollToEnd(list);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 20));
        scrollToEnd(list);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 24));
        scrollToEnd(list);
        TestSupport.idle(300);
        assertEquals(24, list.getCount());

        // The genre and language codes sit in preferences under moviegenre and movielanguage;
        // onRefresh reloads with them and empties the grid at once.
        AppSharedPrefrence.putString(activity, "moviegenre", "GNR103");
        AppSharedPrefrence.putString(activity, "movielanguage", "LNG202");
        movies.onRefresh();
        assertEquals(0, list.getCount());
        assertTrue(shows(list, R.id.tv_show_title, List.of("Crimson Season", "Silent Harbour", "Brave Express")));
        // An empty language removes that filter, widening the three titles to six.
        AppSharedPrefrence.putString(activity, "movielanguage", "");
        movies.onRefresh();
        assertTrue(shows(list, R.id.tv_show_title, List.of("Crimson Season", "Silent Harbour", "Paper Promise", "Brave Express", "Secret River", "Hidden Garden")));

        // This genre matches no movie, so the empty state shows with its text and the grid has no
        // rows.
        AppSharedPrefrence.putString(activity, "moviegenre", "GNR108");
        movies.onRefresh();
        View empty = movies.getView().findViewById(R.id.empty_state);
        assertTrue(TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE && list.getCount() == 0));
        assertEquals("why dont you try looking for movies in other tabs?", ((TextView) empty.findViewById(R.id.empty_text)).getText().toString());
    }

    /**
     * True when the player is shown and the video view plays the stream path of this code;
     * String.valueOf turns a null URI into "null", which never matches.
     */
    boolean playing(String code) {
        return activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE
                && String.valueOf(shadowOf((android.widget.VideoView) activity.findViewById(R.id.video_view)).getVideoURIString()).endsWith("/stream/" + code + ".mp4");
    }

    /** The signed-in sample account has no age PIN yet: it creates one, and the next adult title asks for it. */
    @Test
    public void aTapPlaysAndTheSampleAccountCreatesItsAgePinForAnAdultMovie() throws Exception {
        String session = TestSupport.signIn();
        open();
        try {
            activity.findViewById(R.id.tab_btn_movies).performClick();
            MoviesFragment movies = (MoviesFragment) page(opened(MoviesContainerFragment.class, null), 0);
            GridView list = grid(movies, R.id.listView);
            assertTrue(TestSupport.idleUntil(() -> list.getCount() == 10));
            // The first movie plays without any PIN.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertTrue(TestSupport.idleUntil(() -> playing("MOV001")));
            activity.onBackPressed();

            // The second movie is adult; this account has no PIN yet, so a create dialog comes
            // first.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            Dialog create = dialogWith(R.id.et_new_pin);
            ((EditText) create.findViewById(R.id.et_new_pin)).setText("2468");
            ((EditText) create.findViewById(R.id.et_new_pin_confirm)).setText("2468");
            create.findViewById(R.id.tv_done).performClick();
            assertTrue(TestSupport.idleUntil(() -> playing("MOV002")));
            activity.onBackPressed();

            // Once the PIN exists, the same movie asks for it in a confirm dialog instead.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            Dialog confirm = dialogWith(R.id.et_confirm_pin);
            ((EditText) confirm.findViewById(R.id.et_confirm_pin)).setText("2468");
            confirm.findViewById(R.id.tv_done).performClick();
            assertTrue(TestSupport.idleUntil(() -> playing("MOV002")));
        } finally {
            // The server profile's PIN is cleared so later tests start with an account that has
            // none.
            TestSupport.post("update_profile", session, "pin", "");
        }
    }

    /** A profile reply with a blank PIN leads to creating one, not to a PIN that can never match. */
    @Test
    public void categoryMovieAsksANewDeviceForItsBirthDateThenToCreateAPin() throws Exception {
        // A blank birth date makes the first category movie ask for one.
        newDevice("catpin_DEN", "");
        open();
        activity.findViewById(R.id.tab_btn_movies).performClick();
        GridView icons = grid(page(opened(MoviesContainerFragment.class, null), 3), R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> icons.getCount() == 2));
        icons.getAdapter().getView(0, null, icons).performClick();
        MovieCategoryWiseFragment bollywood = opened(MovieCategoryWiseFragment.class, null);
        tap(grid(bollywood, R.id.categoryListView), R.id.tv_show_title, List.of("Action", "Romance"), 0);
        tap(grid(opened(MovieCategoryWiseFragment.class, bollywood), R.id.noCategoryListView), R.id.tv_show_title,
                List.of("Lost Island", "Electric City", "Paper Promise", "Brave Express", "Frozen Garden"), 0);
        // The date picker is a platform DialogFragment, found through the platform fragment
        // manager by its tag.
        assertTrue(TestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("Datepickerdialog") != null));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        // DatePicker months count from 0, so month 4 is May; after the positive button the new-PIN
        // dialog follows.
        picker.updateDate(1990, 4, 12);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_new_pin) != null));
    }

    /** The quicky list's filter icon opens the mobisodes filter and reloads it; a spotlight category reads the spotlight one. */
    @Test
    public void quickyListAndSpotlightCategoryUseTheirSectionsFilter() throws Exception {
        // The returned session is used below to fetch a spotlight category.
        String session = TestSupport.signIn();
        start();
        activity.loadQuickyFragment();
        MobisodesFragment quicky = opened(MobisodesFragment.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_filter).getVisibility());
        activity.findViewById(R.id.iv_filter).performClick();
        // The filter icon starts FilterActivity with module "mobisodes"; that intent is used to
        // build it here.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("mobisodes", open.getStringExtra("module"));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        RecyclerView genres = filter.findViewById(R.id.rv_genre);
        assertTrue(TestSupport.idleUntil(() -> genres.getChildCount() > 1));
        genres.getChildAt(1).performClick();        // Comedy
        filter.findViewById(R.id.bt_apply).performClick();
        // Result delivery is done by hand, handing the RESULT_OK result for that intent to
        // MainActivity, which then reloads the quicky list with the chosen genre.
        shadowOf(activity).receiveResult(open, android.app.Activity.RESULT_OK, null);
        List<String> comedy = List.of("Frozen Road", "Monsoon Heart");
        assertTrue(TestSupport.idleUntil(() -> quicky.getView() != null && rows(grid(quicky, R.id.listView), R.id.tv_show_title).equals(comedy)));

        // Different codes in the two keys show the spotlight category reads only spotlightgenre.
        AppSharedPrefrence.putString(activity, "spotlightgenre", "GNR102");
        AppSharedPrefrence.putString(activity, "vodgenre", "GNR105");
        // The category reply is parsed with Jackson into CategoriesModel and handed to a new
        // category screen at index 0, added on top of the current one.
        CategoriesModel events = new ObjectMapper().readValue(TestSupport.post("category", session, "type", "spotlight", "category_code", "CTGS2"), CategoriesModel.class);
        Fragment before = shown();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new SpotlightCategoryWiseFragment(events, 0))
                .addToBackStack("movie").commitAllowingStateLoss();
        assertTrue(shows(grid(opened(SpotlightCategoryWiseFragment.class, before), R.id.noCategoryListView), R.id.tv_show_title,
                List.of("Lost Festival", "Little Season")));
    }

    /**
     * Pulled to refresh, each spotlight grid is emptied at once; after a birth date went to the profile,
     * the category and the tab list the same items again.
     */
    @Test
    public void spotlightRefreshEmptiesTheGridAndAfterABirthDateListsTheSameItems() throws Exception {
        newDevice("spotrefresh_DEN", "");
        open();
        // Registered before the spotlight opens, so the requests of every later step are recorded.
        List<String> requests = requests();
        shown().getView().findViewById(R.id.tab_top_spotlight).performClick();
        Fragment container = opened(SpotlightContainerFragment.class, null);
        SpotlightContentFragment popular = (SpotlightContentFragment) page(container, 1);
        SpotlightCategoryFragment browse = (SpotlightCategoryFragment) page(container, 2);
        GridView icons = grid(browse, R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> rows(icons, R.id.textView1).equals(List.of("Trending", "Events"))));
        // The icon grid empties at once on refresh and then shows the same two icons again.
        browse.onRefresh();
        assertEquals(0, icons.getCount());
        assertTrue(TestSupport.idleUntil(() -> rows(icons, R.id.textView1).equals(List.of("Trending", "Events"))));
        icons.getAdapter().getView(0, null, icons).performClick();
        SpotlightCategoryWiseFragment trending = opened(SpotlightCategoryWiseFragment.class, null);
        tap(grid(trending, R.id.categoryListView), R.id.tv_show_title, List.of("Viral", "Fashion"), 0);
        SpotlightCategoryWiseFragment viral = opened(SpotlightCategoryWiseFragment.class, trending);
        // Checked first in the viral category, then, after two back presses, in the popular tab.
        pickDateAndRefresh(viral, grid(viral, R.id.noCategoryListView), requests);
        activity.onBackPressed();
        activity.onBackPressed();
        opened(SpotlightContainerFragment.class, viral);
        pickDateAndRefresh(popular, grid(popular, R.id.listView), requests);
    }

    void search(String text) {
        // Opens the search box, enters the text and fires the keyboard's search action.
        activity.findViewById(R.id.iv_search).performClick();
        EditText entry = activity.findViewById(R.id.et_search);
        entry.setText(text);
        entry.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Searching in a section lists its items whose name holds the text. */
    @Test
    public void searchInVodAndMobisodes() throws Exception {
        start();
        // The arrays run in parallel: index i pairs a way to open a section, the screen its search
        // opens, the expected titles and the text.
        Runnable[] sections = {() -> activity.findViewById(R.id.tab_btn_vod).performClick(), activity::loadQuickyFragment};
        List<Class<? extends Fragment>> results = List.of(VODFragment.class, MobisodesFragment.class);
        List<List<String>> found = List.of(List.of("Last Island", "Paper Island"), List.of("Paper Summit", "Velvet Summit"));
        String[] texts = {"island", "summit"};
        for (int i = 0; i < texts.length; i++) {
            sections[i].run();
            // Lets the section open before its screen is recorded as before.
            TestSupport.idle(300);
            Fragment before = shown();
            search(texts[i]);
            Fragment result = opened(results.get(i), before);
            // VOD search results fill the content grid, mobisodes results the list grid.
            GridView list = grid(result, result instanceof VODFragment ? R.id.noCategoryListView : R.id.listView);
            assertTrue(found.get(i).toString(), shows(list, R.id.tv_show_title, found.get(i)));
        }
    }

    /** Registers a new device with the stand-in, as the splash does, with the given birth date. Returns the session. */
    String newDevice(String device, String dob) throws Exception {
        // densigup is posted with no session; the reply's result.sessionId becomes the stored
        // session.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        String session = new org.json.JSONObject(TestSupport.post("densigup", null, "device_id", device, "device_model", "robolectric"))
                .getJSONObject("result").getString("sessionId");
        // first_time 2 and the stored session let MainActivity open as it would after the splash.
        AppSharedPrefrence.putCount(app, "first_time", 2);
        AppSharedPrefrence.putString(app, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, session);
        // The profile stored is the reply to update_profile with this birth date; an empty one
        // leaves the profile without a date.
        AppSharedPrefrence.putString(app, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, TestSupport.post("update_profile", session, "dob", dob));
        return session;
    }

    /** The address of each request the app sends from now on, once answered. */
    static List<String> requests() {
        // Each finished request's URL is added by the listener; callers clear the list before the
        // steps they check.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        NexgTvApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** Picks a birth date in the list, skips the PIN it then asks for, and pulls to refresh: the same rows come, asked for without the date. */
    static <T extends Fragment & AgeConfirmationDialog.OnDateSetListener & SwipeRefreshLayout.OnRefreshListener> void pickDateAndRefresh(
            T list, GridView grid, List<String> requests) {
        // The rows shown before the date is picked are the ones expected after the refresh.
        assertTrue(TestSupport.idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() > 0));
        List<String> rows = rows(grid, R.id.tv_show_title);
        // Month 4 is the zero-based month; the three trailing zeros fill the listener's remaining
        // arguments.
        list.onDateSet(null, 1990, 4, 12, 0, 0, 0);
        // A picked date leads to the new-PIN dialog, which is cancelled so the list stays in
        // front.
        dialogWith(R.id.et_new_pin).cancel();
        requests.clear();
        list.onRefresh();
        assertEquals(0, grid.getCount());
        assertTrue(list.getClass().getSimpleName(), shows(grid, R.id.tv_show_title, rows));
        assertTrue(requests.toString().contains("/url?"));
        // A list request must have been sent, and none of the recorded URLs may carry dob=.
        assertFalse(requests.toString(), requests.toString().contains("dob="));
    }

    /** A birth date picked in a list is saved apart from it: the list keeps its tab or category, and its requests never carry the date. */
    @Test
    public void aBirthDatePickedInAListKeepsItsFilterAndStaysOutOfItsRequests() throws Exception {
        newDevice("listdob_DEN", "");
        open();
        List<String> requests = requests();
        activity.findViewById(R.id.tab_btn_movies).performClick();
        Fragment movies = opened(MoviesContainerFragment.class, null);
        // Page 2 of the movies container is another movie list.
        MoviesFragment popular = (MoviesFragment) page(movies, 2);
        pickDateAndRefresh(popular, grid(popular, R.id.listView), requests);

        GridView icons = grid(page(movies, 3), R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> icons.getCount() == 2));
        icons.getAdapter().getView(0, null, icons).performClick();
        MovieCategoryWiseFragment bollywood = opened(MovieCategoryWiseFragment.class, null);
        tap(grid(bollywood, R.id.categoryListView), R.id.tv_show_title, List.of("Action", "Romance"), 0);
        MovieCategoryWiseFragment action = opened(MovieCategoryWiseFragment.class, bollywood);
        pickDateAndRefresh(action, grid(action, R.id.noCategoryListView), requests);

        activity.findViewById(R.id.tab_btn_vod).performClick();
        tap(grid(page(opened(VODContainerFragment.class, null), 0), R.id.categoryListView), R.id.tv_show_title, List.of("Entertainment", "Lifestyle", "Non Stop News"), 0);
        VODFragment entertainment = opened(VODFragment.class, null);
        tap(grid(entertainment, R.id.categoryListView), R.id.tv_show_title, List.of("Comedy Clips", "Celebrity"), 0);
        VODFragment clips = opened(VODFragment.class, entertainment);
        pickDateAndRefresh(clips, grid(clips, R.id.noCategoryListView), requests);

        activity.loadOriginalFragment();
        MobisodeFragment mobisodes = (MobisodeFragment) page(opened(OriginalFragment.class, null), 2);
        tap(grid(mobisodes, R.id.categoryListView), R.id.tv_show_title, List.of("Web Series", "Shorts"), 0);
        MobisodeFragment web = opened(MobisodeFragment.class, null);
        tap(grid(web, R.id.categoryListView), R.id.tv_show_title, List.of("Youth", "Mystery"), 0);
        MobisodeFragment youth = opened(MobisodeFragment.class, web);
        pickDateAndRefresh(youth, grid(youth, R.id.noCategoryListView), requests);

        activity.loadQuickyFragment();
        MobisodesFragment quicky = opened(MobisodesFragment.class, null);
        pickDateAndRefresh(quicky, grid(quicky, R.id.listView), requests);
    }

    /** A user whose eighteenth birthday is tomorrow is refused adult titles: on a tap in the movies list, and on the date picked in the quicky list. */
    @Test
    public void eighteenOnlyTomorrowIsRefusedAdultTitles() throws Exception {
        // Eighteen years ago, plus one day, so the eighteenth birthday is tomorrow.
        LocalDate birth = LocalDate.now().minusYears(18).plusDays(1);
        // The birth date is stored as year, month and day separated by spaces, with the month
        // counted from 1.
        newDevice("adulttomorrow_DEN", birth.getYear() + " " + birth.getMonthValue() + " " + birth.getDayOfMonth());
        open();
        activity.findViewById(R.id.tab_btn_movies).performClick();
        MoviesFragment movies = (MoviesFragment) page(opened(MoviesContainerFragment.class, null), 0);
        GridView list = grid(movies, R.id.listView);
        tap(list, R.id.tv_show_title, List.of("Frozen Echo", "Lost Island", "Crimson Echo", "Urban Island", "Electric City",
                "Crimson Season", "Silent Harbour", "Electric Kingdom", "Desert Summit", "Paper Promise"), 1);
        // Tapping row 1, an adult title, shows the age-failed dialog.
        dialogWith(R.id.tv_age_failed_ok).cancel();

        activity.loadQuickyFragment();
        MobisodesFragment quicky = opened(MobisodesFragment.class, null);
        // The listener takes a zero-based month, hence the minus 1; the same date is refused
        // again.
        quicky.onDateSet(null, birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth(), 0, 0, 0);
        dialogWith(R.id.tv_age_failed_ok);
        TestSupport.idle(1000);
        // After the idle, the latest dialog must not be the new-PIN one.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_new_pin));
    }

    /** An error reply to a profile update keeps the stored profile: for a PIN created for an adult movie, and a date picked in the news list. */
    @Test
    public void anErrorReplyToAProfileUpdateKeepsTheStoredProfile() throws Exception {
        newDevice("keepprofile_DEN", "1990 5 12");
        open();
        activity.findViewById(R.id.tab_btn_movies).performClick();
        MoviesFragment movies = (MoviesFragment) page(opened(MoviesContainerFragment.class, null), 0);
        GridView list = grid(movies, R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 10));
        String profile = AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        // An unknown session makes the profile update below end in an error reply.
        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, "expired");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Dialog create = dialogWith(R.id.et_new_pin);
        ((EditText) create.findViewById(R.id.et_new_pin)).setText("2468");
        ((EditText) create.findViewById(R.id.et_new_pin_confirm)).setText("2468");
        create.findViewById(R.id.tv_done).performClick();
        View bar = movies.getView().findViewById(R.id.bar);
        // The progress bar hides once the reply came, and the stored profile is still the earlier
        // one.
        assertTrue(TestSupport.idleUntil(() -> bar.getVisibility() == View.GONE));
        assertEquals(profile, AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO));

        activity.loadNonStopNewsFragment();
        NonStopNewsFragment news = opened(NonStopNewsFragment.class, null);
        View newsBar = news.getView().findViewById(R.id.bar);
        assertTrue(TestSupport.idleUntil(() -> newsBar.getVisibility() == View.GONE));
        news.onDateSet(null, 1990, 4, 12, 0, 0, 0);
        // The bar shows as soon as the date is set, before any reply.
        assertEquals(View.VISIBLE, newsBar.getVisibility());
        assertTrue(TestSupport.idleUntil(() -> newsBar.getVisibility() == View.GONE));
        assertEquals(profile, AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO));
    }
}
