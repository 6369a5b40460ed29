/*
 * Exercises the Home tab of the main screen against the server that TestSupport provides: feed
 * paging and pull-to-refresh, the top shortcuts, the resume row backed by stored preferences,
 * session expiry, taps on feed rows, and keeping a PIN out of feed requests. startHome signs in,
 * builds MainActivity and waits for the first page of ten items. It also sets the activity and
 * grid fields that the helpers items, home, text and scrollToEnd read, so it must run before any
 * of them. Tests that need stored state write it before calling startHome, so the first load
 * already sees it.
 */
package com.lorrilix.nexgtv.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.WrapperListAdapter;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.SplashActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.fragments.MobisodesFragment;
import com.lorrilix.nexgtv.fragments.NonStopNewsFragment;
import com.lorrilix.nexgtv.fragments.OriginalFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContainerFragment;
import com.lorrilix.nexgtv.models.HomeModel;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lorrilix.nexgtv.play.PlayTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Application context used for every read and write of the stored preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields stay null until startHome assigns them.
     */
    private MainActivity activity;
    private GridView grid;

    /** Signs in and opens the main screen, whose Home tab shows the feed's first page. */
    private String startHome() throws Exception {
        // The session id is returned so tests can expire it on the server or post profile changes
        // with it.
        String session = TestSupport.signIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> items().getCount() == 10));
        return session;
    }

    /**
     * The grid's adapter wraps the feed adapter and adds a header row. The unwrapped adapter
     * counts feed items only, while grid positions are shifted by the header cells.
     */
    private ListAdapter items() {
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    /**
     * The fragment currently in the content frame; the cast fails whenever another screen is shown
     * there.
     */
    private HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Builds a fresh row with no recycled view and returns an empty string for a field that is not
     * VISIBLE. Joined with "|", a hidden badge therefore shows up as an empty segment, as in
     * "VoD|PREMIUM|".
     */
    private String text(int item, int id) {
        View row = items().getView(item, null, grid);
        return row.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(id)).getText().toString() : "";
    }

    /**
     * Selects the last grid position, waits until it is laid out, then hands the scroll listener
     * the idle state by hand; that idle callback at the bottom is what triggers loading the next
     * page.
     */
    private void scrollToEnd() {
        grid.setSelection(grid.getCount() - 1);
        assertTrue(TestSupport.idleUntil(() -> grid.getLastVisiblePosition() == grid.getCount() - 1));
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void homeFeedPagesOnScrollRefreshesOnPullAndShowsEachRowsKind() throws Exception {
        startHome();
        // Live channel (premium), VoD (free, new), VoD (premium, no badge), movie (hours).
        assertEquals("Live Tv|PREMIUM|NEW", text(3, R.id.type) + "|" + text(3, R.id.tv_premium_free) + "|" + text(3, R.id.tv_exclusive));
        assertEquals("VoD|FREE|NEW|7 min 58 secs", text(4, R.id.type) + "|" + text(4, R.id.tv_premium_free) + "|" + text(4, R.id.tv_exclusive) + "|" + text(4, R.id.duration));
        assertEquals("VoD|PREMIUM|", text(7, R.id.type) + "|" + text(7, R.id.tv_premium_free) + "|" + text(7, R.id.tv_exclusive));
        assertEquals("Movie|2 hr 42 min", text(8, R.id.type) + "|" + text(8, R.id.duration));

        // Each scroll to the end fetches one more page: 10 becomes 20, then 22 on a short last
        // page. A third scroll, given 500 ms, adds nothing.
        scrollToEnd();
        assertTrue(TestSupport.idleUntil(() -> items().getCount() == 20));
        assertEquals("Urban Island|EXCLUSIVE", text(11, R.id.tv_show_title) + "|" + text(11, R.id.tv_exclusive));
        assertEquals("Spotlight", text(12, R.id.type));
        assertEquals("Mobisode", text(16, R.id.type));
        scrollToEnd();
        assertTrue(TestSupport.idleUntil(() -> items().getCount() == 22));
        scrollToEnd();
        TestSupport.idle(500);
        assertEquals(22, items().getCount());

        // Refresh drops the loaded pages and reloads page one, so the count returns to 10 and item
        // 4 is again the first page's Urban Kingdom.
        home().onRefresh();
        assertTrue(TestSupport.idleUntil(() -> items().getCount() == 10));
        assertEquals("Urban Kingdom", text(4, R.id.tv_show_title));
    }

    @Test
    public void topShortcutsOpenNewsSpotlightOriginalAndQuicky() throws Exception {
        startHome();
        // The shortcuts and screens arrays are paired by index; each pass goes back to Home before
        // tapping the next shortcut.
        int[] shortcuts = {R.id.tab_top_exclusive, R.id.tab_top_spotlight, R.id.tab_top_original, R.id.iv_quicky};
        Class<?>[] screens = {NonStopNewsFragment.class, SpotlightContainerFragment.class, OriginalFragment.class, MobisodesFragment.class};
        for (int i = 0; i < shortcuts.length; i++) {
            home().getView().findViewById(shortcuts[i]).performClick();
            Class<?> screen = screens[i];
            // The failure message is the expected screen's simple name, so a failing pass names
            // which shortcut broke.
            assertTrue(screen.getSimpleName(), TestSupport.idleUntil(() -> screen.isInstance(
                    activity.getSupportFragmentManager().findFragmentById(R.id.content_frame))));
            activity.onBackPressed();
            assertTrue(TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment));
        }
    }

    @Test
    public void resumeRowPlaysFromTheSavedPointAndMarkWatchedClearsIt() throws Exception {
        // The player saved Urban Kingdom (7:58) half watched.
        AppSharedPrefrence.putString(context, "charge_code", "VOD001");
        // Written before startHome so the first Home load finds them. 239000 ms of a 478000 ms
        // (7:58) title gives the 50% progress checked below.
        AppSharedPrefrence.putString(context, "resumeProgress", "239000");
        startHome();
        View row = home().getView().findViewById(R.id.fl_resume);
        assertTrue(TestSupport.idleUntil(() -> row.getVisibility() == View.VISIBLE));
        assertEquals("Urban Kingdom", ((TextView) row.findViewById(R.id.tv_title)).getText());
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());

        row.findViewById(R.id.button).performClick();
        VideoView video = activity.findViewById(R.id.video_view);
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE));
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/stream/VOD001.mp4"));
        // The player seeks to the saved point rather than starting from zero.
        assertEquals(239000, video.getCurrentPosition());

        // Closing the player part-way saves the point again; Mark watched hides the row and forgets it.
        activity.findViewById(R.id.tv_player_close).performClick();
        // After closing, the saved code and position are unchanged at VOD001|239000.
        assertEquals("VOD001|239000", AppSharedPrefrence.getString(context, "charge_code") + "|" + AppSharedPrefrence.getString(context, "resumeProgress"));
        home().onRefresh();
        assertTrue(TestSupport.idleUntil(() -> row.getVisibility() == View.VISIBLE));
        // Mark watched hides the row and resets the pair to an empty code and "0", not to null.
        row.findViewById(R.id.tv_marked_watch).performClick();
        assertEquals(View.GONE, row.getVisibility());
        assertEquals("", AppSharedPrefrence.getString(context, "charge_code"));
        assertEquals("0", AppSharedPrefrence.getString(context, "resumeProgress"));
    }

    @Test
    public void sessionExpiryClearsTheStoredDataAndGoesToTheSplash() throws Exception {
        String session = startHome();
        // Expiring the session on the server makes the next feed request fail, and refresh forces
        // that request.
        TestSupport.server().expireSession(session);
        home().onRefresh();
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Both the session id and the profile are removed outright, so reading them gives null.
        assertNull(AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        assertNull(AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO));
    }

    /** A tap plays the row under the finger (the header row is not counted); premium asks for a pack. */
    @Test
    public void tappedRowPlaysItsOwnAssetAndPremiumAsksForAPack() throws Exception {
        startHome();
        // The header occupies one full grid row, so its height in cells is the column count and
        // feed item n sits at grid position header + n.
        int header = grid.getNumColumns();
        grid.performItemClick(grid.getAdapter().getView(header + 4, null, grid), header + 4, header + 4);
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE));
        // Feed item 4 is the free VoD, so it plays directly on tab 1 with its own charge code and
        // asset id.
        assertEquals("VOD001|vod_001|1", activity.charge_code + "|" + activity.asset_id + "|" + activity.currentTab);

        activity.findViewById(R.id.tv_player_close).performClick();
        grid.performItemClick(grid.getAdapter().getView(header + 7, null, grid), header + 7, header + 7);
        // Peeking leaves the intent queued for getNextStartedActivity below.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent pack = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPackActivity.class.getName(), pack.getComponent().getClassName());
        // Item 7 is premium, so the pack screen opens for its own charge code instead of playing.
        assertEquals("VOD004", pack.getStringExtra("charge_code"));
    }

    /** A PIN created for an adult title on the home feed goes to the profile only, never into the feed's requests. */
    @Test
    public void aPinCreatedOnHomeIsNotSentWithTheFeed() throws Exception {
        String session = startHome();
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Records the URL of every finished Volley request; the synchronized list guards against
        // the listener adding while toString reads it.
        NexgTvApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> requests.add(request.getUrl()));
        try {
            int item = 0;
            while (!"MOV002".equals(((HomeModel) items().getItem(item)).code)) item++;
            int header = grid.getNumColumns();
            grid.performItemClick(grid.getAdapter().getView(header + item, null, grid), header + item, header + item);
            // Tapping the adult title asks for a new PIN; dialogWith returns the dialog holding
            // that field.
            Dialog create = dialogWith(R.id.et_new_pin);
            ((EditText) create.findViewById(R.id.et_new_pin)).setText("2468");
            ((EditText) create.findViewById(R.id.et_new_pin_confirm)).setText("2468");
            create.findViewById(R.id.tv_done).performClick();
            assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE));
            activity.findViewById(R.id.tv_player_close).performClick();

            home().onRefresh();
            // Waits for both the refreshed first page and a recorded home=1 request, so the check
            // below covers the feed call made after the PIN was created.
            assertTrue(TestSupport.idleUntil(() -> items().getCount() == 10 && requests.toString().contains("home=1")));
            assertFalse(requests.toString(), requests.toString().contains("pin="));
        } finally {
            // Clears the profile PIN on the server even if an assertion failed, so later tests
            // start without one.
            TestSupport.post("update_profile", session, "pin", "");
        }
    }
}
