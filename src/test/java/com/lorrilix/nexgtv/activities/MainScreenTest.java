/*
 * Tests MainActivity after sign-in: back with the drawer open and after a pushed screen, the
 * filter round trip, how saved filter ids tick rows, and which fragment search opens in each
 * section. Helpers share the activity field that start fills. shown reads content_frame, shows
 * waits for a fragment with a view, and rows reads row titles from a grid's adapter. drawUntil
 * draws frames so animations advance, and search drives the toolbar's search field.
 */
package com.lorrilix.nexgtv.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.adapters.GenreAdapter;
import com.lorrilix.nexgtv.adapters.LanguageAdapter;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.fragments.LiveTvFragment;
import com.lorrilix.nexgtv.fragments.MoviesContainerFragment;
import com.lorrilix.nexgtv.fragments.MoviesFragment;
import com.lorrilix.nexgtv.fragments.SettingsFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContentFragment;
import com.lorrilix.nexgtv.fragments.TvShowSearchFragment;
import com.lorrilix.nexgtv.fragments.VODFragment;
import com.lorrilix.nexgtv.models.GenreModel;
import com.lorrilix.nexgtv.models.LanguageModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;

    /**
     * Signs in first so MainActivity opens with a stored session and profile, then waits until
     * Home is shown.
     */
    private void start() throws Exception {
        TestSupport.signIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shown() instanceof HomeFragment));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void shows(Class<?> screen) {
        assertTrue(screen.getSimpleName(), TestSupport.idleUntil(() -> screen.isInstance(shown()) && shown().getView() != null));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private int toolbarColor() {
        // Throws ClassCastException if the toolbar background is not a plain colour drawable.
        return ((ColorDrawable) activity.toolbar.getBackground()).getColor();
    }

    /** Titles of the rows a list shows (below Home's header). */
    private static List<String> rows(GridView grid) {
        // A grid with a header hands out a wrapping adapter; unwrapping leaves only the content
        // rows, so a two-item result counts 2.
        ListAdapter adapter = grid.getAdapter() instanceof WrapperListAdapter
                ? ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter() : grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew without a recycled view and must contain tv_show_title.
            titles.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_show_title)).getText().toString());
        }
        return titles;
    }

    /** Draws a frame every 16 ms, as the screen does, until the condition holds (at most two seconds). */
    private boolean drawUntil(BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        // Needs the decor laid out: a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 120 frames of 16 ms is 1.92 seconds; each draw calls computeScroll, which is what moves
        // the drawer through its slide.
        for (int frame = 0; frame < 120 && !condition.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        return condition.getAsBoolean();
    }

    private void search(String text) {
        activity.findViewById(R.id.iv_search).performClick();
        EditText entry = activity.findViewById(R.id.et_search);
        entry.setText(text);
        // Fires the search action directly on the field, without a keyboard.
        entry.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void backClosesTheDrawerThenThePushedScreenAndRestoresTheSectionsTitleAndColours() throws Exception {
        start();
        activity.findViewById(R.id.tab_btn_movies).performClick();
        shows(MoviesContainerFragment.class);
        // Recorded once so the same colour can be checked after returning from Settings.
        int movies = activity.getResources().getColor(R.color.tab_movies);
        assertEquals(movies, toolbarColor());

        activity.drawerLayout.openDrawer(GravityCompat.START);
        assertTrue(drawUntil(() -> activity.drawerLayout.isDrawerOpen(GravityCompat.START)));
        // With the drawer open, back must close it and not leave the activity, which the next
        // checks confirm.
        activity.onBackPressed();
        assertTrue(drawUntil(() -> !activity.drawerLayout.isDrawerOpen(GravityCompat.START)));
        assertFalse(activity.isFinishing());
        assertTrue(shown() instanceof MoviesContainerFragment);

        ListView drawer = activity.findViewById(R.id.lv_drawer);
        // Row 7 is Settings, the same index as in MainActivityTest's drawer list.
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        shows(SettingsFragment.class);
        assertEquals(activity.getString(R.string.settings), title());
        // Settings takes Home's toolbar colour, so the later check proves the Movies colour was
        // put back.
        assertEquals(activity.getResources().getColor(R.color.tab_home), toolbarColor());

        activity.onBackPressed();
        shows(MoviesContainerFragment.class);
        assertEquals(activity.getString(R.string.tab_movies), title());
        assertEquals(movies, toolbarColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_tabs).getVisibility());
    }

    @Test
    public void filterSavesTheTicksReloadsTheSectionWithThemAndShowsItIsApplied() throws Exception {
        start();
        activity.findViewById(R.id.iv_filter).performClick();
        // Taking the started intent also keeps it for receiveResult below, which matches the
        // result to this request.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), open.getComponent().getClassName());
        // The module extra is home, and the keys saved on apply start with it.
        assertEquals("home", open.getStringExtra("module"));

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        RecyclerView genres = filter.findViewById(R.id.rv_genre), languages = filter.findViewById(R.id.rv_language);
        // The language list needs at least two rows because index 1 is clicked.
        assertTrue(TestSupport.idleUntil(() -> genres.getChildCount() > 0 && languages.getChildCount() > 1));
        genres.getChildAt(0).performClick();        // Drama
        languages.getChildAt(1).performClick();     // English
        filter.findViewById(R.id.bt_apply).performClick();
        assertTrue(filter.isFinishing());
        // Apply saves the ticked ids under module-prefixed keys before finishing.
        assertEquals("GNR101", AppSharedPrefrence.getString(filter, "homegenre"));
        assertEquals("LNG202", AppSharedPrefrence.getString(filter, "homelanguage"));

        // Robolectric does not deliver results by itself; this hands MainActivity the OK result
        // for the filter request.
        shadowOf(activity).receiveResult(open, android.app.Activity.RESULT_OK, null);
        GridView grid = activity.findViewById(R.id.listView);
        // Waits for the reload with the saved filter to leave exactly two rows.
        assertTrue(TestSupport.idleUntil(() -> rows(grid).size() == 2));
        assertEquals(List.of("Broken Letters", "Royal Voices"), rows(grid));
        // getCreatedFromResId shows the filter icon was swapped for the applied one.
        assertEquals(R.drawable.ic_filter_applied, shadowOf(((ImageView) activity.findViewById(R.id.iv_filter)).getDrawable()).getCreatedFromResId());
    }

    /** A saved genre or language id ticks the row with that id, not a row whose id merely holds it. */
    @Test
    public void savedFilterIdsTickOnlyTheirOwnRows() throws Exception {
        // Saved id 1 is a substring of 12 and of 21, so a contains match would tick those rows
        // too; the adapters are built only for what their constructors set on the models.
        TestSupport.signIn();
        AppSharedPrefrence.putString(RuntimeEnvironment.getApplication(), "homegenre", "1");
        AppSharedPrefrence.putString(RuntimeEnvironment.getApplication(), "homelanguage", "1");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("module", "home")).setup().get();
        GenreModel one = new GenreModel(), twelve = new GenreModel();
        one.genre_id = "1";
        twelve.genre_id = "12";
        LanguageModel first = new LanguageModel(), twentyOne = new LanguageModel();
        first.language_id = "1";
        twentyOne.language_id = "21";
        new GenreAdapter(filter, List.of(one, twelve));
        new LanguageAdapter(List.of(first, twentyOne), filter);
        assertTrue(one.isSelected() && first.isSelected());
        assertFalse(twelve.isSelected());
        assertFalse(twentyOne.isSelected());
    }

    @Test
    public void searchOpensTheSectionsResultsAndShowsTheEmptyStateOnNoMatch() throws Exception {
        start();
        activity.findViewById(R.id.tab_btn_movies).performClick();
        shows(MoviesContainerFragment.class);
        search("echo");
        shows(MoviesFragment.class);
        // Looked up only after shows, since before that the fragment's view can be null.
        GridView grid = shown().getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        for (String title : rows(grid)) {
            // Every row must contain the query, ignoring case.
            assertTrue(title, title.toLowerCase().contains("echo"));
        }

        search("no such title");
        // shown() is read anew on each poll, since the second search may put a new MoviesFragment
        // in the frame.
        assertTrue(TestSupport.idleUntil(() -> shown() instanceof MoviesFragment && shown().getView() != null
                && shown().getView().findViewById(R.id.empty_state).getVisibility() == View.VISIBLE));
        // The empty state must come with an adapter holding zero rows.
        assertEquals(0, ((GridView) shown().getView().findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** Each section searches with its own list: Home and VOD the VoD list, Live TV, TV shows, spotlight. */
    @Test
    public void searchPicksTheFragmentOfTheSectionTheUserIsIn() throws Exception {
        start();
        int[] tabs = {R.id.tab_btn_home, R.id.tab_btn_live_tv, R.id.tab_btn_tv_shows, R.id.tab_btn_vod};
        Class<?>[] results = {VODFragment.class, LiveTvFragment.class, TvShowSearchFragment.class, VODFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Lets the tab's fragment settle before the search icon is clicked.
            TestSupport.idle(200);
            search("news");
            shows(results[i]);
        }
        // Spotlight has no bottom tab here, so it is opened by calling the activity directly.
        activity.loadSpotlightFragment();
        TestSupport.idle(300);
        search("festival");
        shows(SpotlightContentFragment.class);
        GridView grid = shown().getView().findViewById(R.id.listView);
        // Exactly one match is expected for this query.
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        assertEquals(List.of("Lost Festival"), rows(grid));
    }
}
