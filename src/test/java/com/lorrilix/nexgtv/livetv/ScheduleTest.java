/*
 * Robolectric tests drive MainActivity from the TV guide into one channel's seven-day schedule,
 * then check the day lists, playback from today's card and the reminder flow through a calendar
 * permission and a calendar editor. The helpers chain: schedule opens the schedule pager from the
 * guide, day selects a tab and waits for its list, and tomorrow registers the Calendar provider
 * before opening tab 1. The nested Calendar provider answers every query with the static maxId,
 * which the reminder test raises before each simulated save. Reminders stored on the backend are
 * read back through TestSupport.post with the session kept under OTP_SESSION_ID.
 */
package com.lorrilix.nexgtv.livetv;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.WeeklyScheduleAdapter;
import com.lorrilix.nexgtv.fragments.WeeklyContentFragment;
import com.lorrilix.nexgtv.fragments.WeeklyScheduleFragment;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence.PREF_KEY;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.lorrilix.nexgtv.livetv.LiveTvTest.current;
import static com.lorrilix.nexgtv.livetv.LiveTvTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel's weekly schedule and its reminders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest {

    /** The device calendar: MAX(_id) of its events, bumped when the editor saves one. */
    public static class Calendar extends ContentProvider {
        /**
         * Static, so the value is shared by every provider instance. The reminder test raises it
         * once per simulated save, so each query after a save returns a larger number than the one
         * before it.
         */
        static long maxId = 40;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection, arguments and sort order. It returns one row
         * with one column, so any query to the calendar authority reads maxId as max_id.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"max_id"});
            c.addRow(new Object[]{maxId});
            return c;
        }
        /**
         * Type lookups and writes do nothing: insert returns null, and delete and update report 0
         * rows. The reported id changes only when a test sets maxId.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens Star News' schedule from the guide's ALL CHANNELS "View all". */
    static ViewPager schedule(MainActivity activity) {
        // Sets the guide genre before the guide is built, so the list from GuideTest.allChannels
        // shows that genre and its row at index 1 is the channel whose View all is clicked.
        AppSharedPrefrence.putString(activity, "tvguidegenre", "GNR105");
        RecyclerView list = GuideTest.allChannels(activity);
        list.getChildAt(1).findViewById(R.id.tv_view_all).performClick();
        // The click opens the schedule asynchronously, so the helper polls until the current
        // fragment is a WeeklyScheduleFragment; if the wait times out, the test fails here.
        assertTrue(TestSupport.idleUntil(() -> current(activity) instanceof WeeklyScheduleFragment));
        return ((WeeklyScheduleFragment) current(activity)).getViewPager();
    }

    /**
     * Switches the pager to tab i and idles 100 ms so that page's fragment is created and
     * registered. It then waits until the list has an adapter and more than one child, so callers
     * can read children 0 and 1. Tab 0 is today and tab 1 is tomorrow.
     */
    static ListView day(ViewPager pager, int i) {
        pager.setCurrentItem(i);
        TestSupport.idle(100);
        WeeklyContentFragment day = (WeeklyContentFragment) ((WeeklyScheduleAdapter) pager.getAdapter()).getRegisteredFragment(i);
        ListView list = day.getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1));
        return list;
    }

    /**
     * The provider is registered under CalendarContract.AUTHORITY before the schedule opens, so
     * calendar queries made by the reminder code reach Calendar rather than an empty resolver.
     */
    static ListView tomorrow(MainActivity activity) {
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        return day(schedule(activity), 1);
    }

    @Test
    public void sevenDayTabsAndTodaysCardPlays() throws Exception {
        MainActivity activity = LiveTvTest.main();
        ViewPager pager = schedule(activity);
        // One tab per day, seven in all. The schedule's title bar names the channel chosen in the
        // guide.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("Star News", text(activity.getWindow().getDecorView(), R.id.tv_title));
        ListView today = day(pager, 0);
        // On today's tab, child 0 is a card showing the show at adapter position 1, and child 1
        // carries the label "next" in its title view.
        View card = today.getChildAt(0);
        ShowModel now = (ShowModel) today.getItemAtPosition(1);
        assertEquals(now.title, text(card, R.id.tv_show_title));
        assertEquals("next", text(today.getChildAt(1), R.id.title));

        ListView tomorrow = day(pager, 1);
        // Tomorrow starts at midnight, and its rows show plain titles: child 1 shows the title of
        // item 1, with no "next" label.
        assertEquals("00:00", ((ShowModel) tomorrow.getItemAtPosition(0)).progtime);
        assertEquals(((ShowModel) tomorrow.getItemAtPosition(1)).title, text(tomorrow.getChildAt(1), R.id.title));

        // The card view was captured before switching tabs, so the test returns to tab 0 before
        // clicking it. The player must become visible with the live charge code LIVE_SN1.
        pager.setCurrentItem(0);
        card.performClick();
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE));
        assertEquals("LIVE_SN1", activity.charge_code);
    }

    @Test
    public void bellOpensCalendarThenPostsReminderAndListsIt() throws Exception {
        MainActivity activity = LiveTvTest.main();
        ListView tomorrow = tomorrow(activity);
        ShadowActivity shadow = shadowOf(activity);
        // The show at position 2 of tomorrow's list; its reminder icon starts the flow below.
        ShowModel show = (ShowModel) tomorrow.getItemAtPosition(2);
        tomorrow.getChildAt(2).findViewById(R.id.iv_reminder).performClick();

        // READ_CALENDAR is asked first (215): refused, nothing opens; granted, the reminder resumes.
        assertEquals(215, shadow.getLastRequestedPermission().requestCode);
        // After a refusal, the loop drains every activity started for a result and requires each
        // to carry 215. This proves the calendar editor (1111) was not opened.
        activity.onRequestPermissionsResult(215, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED});
        for (ShadowActivity.IntentForResult asked; (asked = shadow.getNextStartedActivityForResult()) != null; ) {
            assertEquals(215, asked.requestCode);
        }
        // The permission is granted on the application before the granted result is delivered, so
        // any permission check made when the flow resumes also passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        activity.onRequestPermissionsResult(215, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(1111, editor.requestCode);
        assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
        assertEquals("TV: " + show.title, editor.intent.getStringExtra(CalendarContract.Events.TITLE));
        // The event spans the show: end minus begin must equal duration minutes × 60000 ms, within
        // 1000 ms. For example, a 30-minute show gives 1,800,000 ms.
        long begin = editor.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals(Long.parseLong(show.duration) * 60000, editor.intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin, 1000);

        // Raising maxId before RESULT_OK makes the provider report a new highest event id, as a
        // saved event would. The show is then expected to flip isReminded to "1".
        Calendar.maxId++;
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, null);
        assertTrue(TestSupport.idleUntil(() -> "1".equals(show.isReminded)));
        // Asks the backend to list this session's reminders and requires the show's epg_id among
        // them.
        String stored = TestSupport.post("reminder", AppSharedPrefrence.getString(activity, PREF_KEY.OTP_SESSION_ID), "action", "list");
        assertTrue(stored.contains("\"epg_id\":\"" + show._id + "\""));

        // A second tap on a show that is already reminded only shows a toast.
        tomorrow.getChildAt(2).findViewById(R.id.iv_reminder).performClick();
        assertEquals("You have already added", ShadowToast.getTextOfLatestToast());

        // Removed, then set again: the new reminder is stored, not sent as another removal.
        ViewPager pager = ((WeeklyScheduleFragment) current(activity)).getViewPager();
        WeeklyContentFragment day = (WeeklyContentFragment) ((WeeklyScheduleAdapter) pager.getAdapter()).getRegisteredFragment(1);
        // Calls the removal service directly with the show's id, date, time and row position 2,
        // then waits for isReminded to return to "0".
        day.hitDeleteReminderWebService(show._id, show.progdate, show.progtime, 2);
        assertTrue(TestSupport.idleUntil(() -> "0".equals(show.isReminded)));
        // The permission is still granted, so this tap opens the editor at once. A second bump of
        // maxId simulates saving again, and the backend must list the show again rather than treat
        // the save as a removal.
        tomorrow.getChildAt(2).findViewById(R.id.iv_reminder).performClick();
        editor = shadow.getNextStartedActivityForResult();
        Calendar.maxId++;
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, null);
        assertTrue(TestSupport.idleUntil(() -> "1".equals(show.isReminded)));
        stored = TestSupport.post("reminder", AppSharedPrefrence.getString(activity, PREF_KEY.OTP_SESSION_ID), "action", "list");
        assertTrue(stored, stored.contains("\"epg_id\":\"" + show._id + "\""));
    }

    /** The fragment reads the clock that the test moves on, as if two days passed with the list open. */
    @Test
    @Config(instrumentedPackages = "com.lorrilix.nexgtv.fragments")
    public void startedProgrammeGetsTheToast() throws Exception {
        MainActivity activity = LiveTvTest.main();
        // READ_CALENDAR is granted before the tap, so a permission request cannot account for no
        // editor being opened.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        ListView tomorrow = tomorrow(activity);
        // 2 × 24 × 3,600,000 = 172,800,000 ms. Tomorrow's programme at position 1 lies within the
        // next day, so two days on it has already started. The tap must then show tv_alarm and
        // start no activity.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 2 * 24 * 3600_000L);
        tomorrow.getChildAt(1).findViewById(R.id.iv_reminder).performClick();
        assertEquals(activity.getString(R.string.tv_alarm), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
