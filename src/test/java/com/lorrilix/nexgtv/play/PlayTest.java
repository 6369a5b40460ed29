/*
 * Robolectric tests that drive MainActivity from Home's rows to its player panel and check what
 * plays. home() builds the screen and waits for rows, helpers turn an asset code into a grid
 * position and click it, and playing() checks that the panel is visible and the VideoView's URI
 * ends in that asset's stream path. The tests cover direct play, number validation and pack
 * purchase, session renewal, the age and PIN gates, resume points, the recommended and pip lists,
 * the quality dialog, playlists and sharing. The activity and screen fields are shared by all
 * helpers and are replaced whenever home() runs or the screen is rebuilt, and TestSupport's server
 * keeps account state across steps.
 */
package com.lorrilix.nexgtv.play;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.NumberValidation;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.adapters.MyPlayListContainerAdapter;
import com.lorrilix.nexgtv.adapters.MyPlayListItemsAdapter;
import com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.fragments.MyPlayListContainerFragment;
import com.lorrilix.nexgtv.fragments.RecommendFragment;
import com.lorrilix.nexgtv.models.HomeModel;
import com.lorrilix.nexgtv.models.LiveTvContentModel;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence.PREF_KEY;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing an asset from Home's rows through MainActivity's player panel, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    /**
     * The helpers read this field, so they always act on the most recently built screen, including
     * the one from recreate().
     */
    private MainActivity activity;
    private ActivityController<MainActivity> screen;

    /** Starts the main screen and waits for Home's rows. */
    private void home() {
        // setup() runs create, start and resume, but Home fills its rows later, hence the wait
        // that follows.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        // The grid() null check comes first so that items() is never reached while Home has no
        // view; the test fails if the wait gives up.
        assertTrue(TestSupport.idleUntil(() -> grid() != null && items().getCount() > 0));
    }

    private GridView grid() {
        // Yields null while the content frame holds another fragment or Home's view is not created
        // yet, so polling conditions get false instead of an exception.
        Object home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return home instanceof HomeFragment && ((HomeFragment) home).getView() != null
                ? ((HomeFragment) home).getView().findViewById(R.id.listView) : null;
    }

    private ListAdapter items() {
        // The grid's adapter wraps the data adapter, and the cast throws if no wrapper is set; the
        // inner adapter holds only HomeModel rows.
        return ((android.widget.WrapperListAdapter) grid().getAdapter()).getWrappedAdapter();
    }

    /** Position of the asset in the grid's own adapter, header cells included. */
    private int position(String code) {
        // Adds the difference between the wrapper's and the inner adapter's counts, the cells the
        // wrapper adds; with counts 12 and 10 and a match at inner index 3, the grid position is
        // 5.
        for (int i = 0; i < items().getCount(); i++)
            if (code.equals(((HomeModel) items().getItem(i)).code)) return i + grid().getAdapter().getCount() - items().getCount();
        // Failing here names the missing code instead of returning a position that would click the
        // wrong row.
        throw new AssertionError("no row " + code);
    }

    private String name(String code) {
        return ((HomeModel) grid().getAdapter().getItem(position(code))).name;
    }

    private View row(String code) {
        // Builds a fresh row view without a recycled view; clicks on its children still run the
        // listeners the adapter set on it.
        return grid().getAdapter().getView(position(code), null, grid());
    }

    private void tap(String code) {
        // Fires the grid's item-click listener with that fresh row, the wrapper position and id 0,
        // which is how a tap arrives.
        grid().performItemClick(row(code), position(code), 0);
    }

    private VideoView video() {
        return activity.findViewById(R.id.video_view);
    }

    private boolean playing(String code) {
        // String.valueOf turns a missing URI into "null", which never matches; once a quality
        // query is appended the suffix no longer matches either.
        return activity.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE
                && String.valueOf(shadowOf(video()).getVideoURIString()).endsWith("/stream/" + code + ".mp4");
    }

    private Intent started() {
        // Each call takes the next queued intent off the shadow, so a second call sees a later
        // start or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapOnRowOpensPlayerWithRecommendedAndInfoTabsAndBackClosesIt() throws Exception {
        TestSupport.signIn();
        home();
        tap("VOD001");
        assertTrue(TestSupport.idleUntil(() -> playing("VOD001")));
        // START means the app called start() on the VideoView, not only set its URI.
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
        ViewPager tabs = activity.findViewById(R.id.vp_player);
        assertEquals("RECOMMENDED", tabs.getAdapter().getPageTitle(0));
        assertEquals("INFO", tabs.getAdapter().getPageTitle(1));
        // Back closes the player panel rather than leaving the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_player).getVisibility());
    }

    @Test
    public void numberThenPackThenPlays() throws Exception {
        // A fresh registration has no validated number yet, so the tap on VOD004 first starts
        // NumberValidation for a result.
        String session = TestSupport.register();
        home();
        tap("VOD004");
        ShadowActivity.IntentForResult validation = awaitForResult();
        assertEquals(NumberValidation.class.getName(), validation.intent.getComponent().getClassName());
        // Both the validation and the pack screen are started with the same request code, 7004.
        assertEquals(7004, validation.requestCode);
        // The number is stored on the server before RESULT_OK arrives, so the app's follow-up
        // check finds it and moves on to the pack screen.
        TestSupport.post("validate_number", session, "mobile", "9830012345", "operator", "airtel");
        shadowOf(activity).receiveResult(validation.intent, MainActivity.RESULT_OK, null);
        ShadowActivity.IntentForResult pack = awaitForResult();
        assertEquals(SelectPackActivity.class.getName(), pack.intent.getComponent().getClassName());
        assertEquals(7004, pack.requestCode);
        // The payment is recorded before the pack screen reports success, so the next entitlement
        // check lets VOD004 play.
        TestSupport.server().recordPayment(session, "PK_PREMIUM");
        shadowOf(activity).receiveResult(pack.intent, MainActivity.RESULT_OK, null);
        assertTrue(TestSupport.idleUntil(() -> playing("VOD004")));
    }

    private ShadowActivity.IntentForResult awaitForResult() {
        // A one-element array lets the polling lambda keep the intent it found, since a lambda
        // cannot assign a local variable.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll takes an entry off the shadow's queue, so the first non-null one is the intent
        // returned.
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        return next[0];
    }

    @Test
    public void expiredSessionIsRenewedAndPlays() throws Exception {
        TestSupport.signIn();
        home();
        // Replaces the stored session id with one the server does not know, so the next play
        // request has to obtain a new one.
        AppSharedPrefrence.putString(activity, PREF_KEY.OTP_SESSION_ID, "expired");
        tap("VOD001");
        assertTrue(TestSupport.idleUntil(() -> playing("VOD001")));
        // The stored id must have been replaced, which shows the renewal took place and was saved.
        assertFalse("expired".equals(AppSharedPrefrence.getString(activity, PREF_KEY.OTP_SESSION_ID)));
    }

    private DatePickerDialog datePicker() {
        // The picker is a framework fragment, so it is found through getFragmentManager; the
        // wait's result is not asserted, and a missing picker shows up as an exception on the next
        // line.
        TestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        return (DatePickerDialog) ((AgeConfirmationDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
    }

    /** The dialog shown on top, once it holds the view. */
    public static Dialog dialogWith(int id) {
        // Requiring the view id keeps an older dialog that is still showing from being returned
        // before the expected one opens.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null));
        return ShadowDialog.getLatestDialog();
    }

    private JSONObject storedProfile(String session) throws Exception {
        // Posted with only the session, the call returns the stored profile under "result", which
        // the tests read for dob and pin.
        return new JSONObject(TestSupport.post("update_profile", session)).getJSONObject("result");
    }

    @Test
    public void adultAssetAsksBirthDateThenCreatesPinThenConfirmsIt() throws Exception {
        String session = TestSupport.register();
        home();
        tap("MOV002");
        DatePickerDialog picker = datePicker();
        // Months are zero-based, so 4 is May; the stored dob then reads "1990 5 12", month plus
        // one and unpadded.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog create = dialogWith(R.id.et_new_pin);
        // The birth date is stored before any PIN is entered.
        assertEquals("1990 5 12", storedProfile(session).getString("dob"));
        ((EditText) create.findViewById(R.id.et_new_pin)).setText("4321");
        ((EditText) create.findViewById(R.id.et_new_pin_confirm)).setText("4321");
        create.findViewById(R.id.tv_done).performClick();
        assertTrue(TestSupport.idleUntil(() -> playing("MOV002")));
        // The PIN typed twice in the create dialog is stored as the profile's pin.
        assertEquals("4321", storedProfile(session).getString("pin"));

        // With a PIN now stored, the second tap asks for the existing PIN in a confirm dialog
        // instead of creating one.
        activity.onBackPressed();
        tap("MOV002");
        Dialog confirm = dialogWith(R.id.et_confirm_pin);
        ((EditText) confirm.findViewById(R.id.et_confirm_pin)).setText("1111");
        confirm.findViewById(R.id.tv_done).performClick();
        // A wrong PIN gets a fixed wait rather than a condition, since the expected result is that
        // nothing starts.
        TestSupport.idle(500);
        assertFalse(playing("MOV002"));
        ((EditText) confirm.findViewById(R.id.et_confirm_pin)).setText("4321");
        confirm.findViewById(R.id.tv_done).performClick();
        assertTrue(TestSupport.idleUntil(() -> playing("MOV002")));
    }

    @Test
    public void underEighteenIsRefused() throws Exception {
        String session = TestSupport.register();
        home();
        tap("MOV002");
        DatePickerDialog picker = datePicker();
        // January 1 of the year twelve years back gives an age of twelve, under the limit of
        // eighteen.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 12, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogWith(R.id.tv_age_failed_ok);
        TestSupport.idle(500);
        // The refused birth date is stored anyway; only its year is compared because of the stored
        // format.
        assertTrue(storedProfile(session).getString("dob").startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 12)));
        // The dialog on top is the refusal, not a PIN dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_new_pin));
        assertFalse(playing("MOV002"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_age_failed_ok).performClick();
        // Because the dob is stored, the second tap goes straight to the refusal without showing
        // the picker.
        tap("MOV002");
        dialogWith(R.id.tv_age_failed_ok);
        assertFalse(playing("MOV002"));
    }

    @Test
    public void leavingPartWayKeepsResumePointAndResumeSeeksThere() throws Exception {
        TestSupport.signIn();
        home();
        tap("VOD002");
        assertTrue(TestSupport.idleUntil(() -> playing("VOD002")));
        // Moves the shadow VideoView to 65 seconds so that leaving records that point.
        video().seekTo(65000);
        activity.onBackPressed();
        // The app writes the resume point to the "nexgtv_prefs" file as strings, so the position
        // compares as "65000", not as a number.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("nexgtv_prefs", 0);
        assertEquals("VOD002", prefs.getAll().get("charge_code"));
        assertEquals("65000", prefs.getAll().get("resumeProgress"));

        // A new MainActivity reads the same preferences, so Home should offer the stored resume
        // point.
        home();
        // The resume cell is one of the grid's views, found by searching the grid's children.
        assertTrue(TestSupport.idleUntil(() -> grid().findViewById(R.id.fl_resume) != null
                && grid().findViewById(R.id.fl_resume).getVisibility() == View.VISIBLE));
        grid().findViewById(R.id.button).performClick();
        assertTrue(TestSupport.idleUntil(() -> playing("VOD002")));
        // The app seeks to the stored 65000 ms when resuming.
        assertEquals(65000, video().getCurrentPosition());
    }

    private <T> T fragment(Class<T> type) {
        // Returns the first attached fragment of that type whose view exists, or null, which makes
        // it usable as a polling condition.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    @Test
    public void recommendedTabListsWhatTheStandInRecommendsAndPipAndQualityPlay() throws Exception {
        // The recommended list is compared with what the server returns for VOD001, then its first
        // entry, the pip list and the quality dialog are each checked to change what plays.
        String session = TestSupport.signIn();
        home();
        tap("VOD001");
        assertTrue(TestSupport.idleUntil(() -> playing("VOD001") && fragment(RecommendFragment.class) != null));
        // Asks the server directly with the same session, to know the expected count and the first
        // code.
        JSONArray picks = new JSONObject(TestSupport.post("recommend", session, "charge_code", "VOD001")).getJSONArray("result");
        ListView list = fragment(RecommendFragment.class).getView().findViewById(R.id.listView);
        // Requiring a non-empty answer keeps the check from passing with both lists empty.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == picks.length() && picks.length() > 0));
        String pick = picks.getJSONObject(0).getString("code");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(TestSupport.idleUntil(() -> playing(pick)));

        // The pip label appears only once playback of the picked asset has started.
        RecyclerView pip = activity.findViewById(R.id.rv_pip);
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.tv_pip).getVisibility() == View.VISIBLE));
        activity.findViewById(R.id.tv_pip).performClick();
        assertEquals(View.VISIBLE, pip.getVisibility());
        // Creates and binds the first pip holder directly rather than relying on laid-out
        // children.
        RecyclerView.ViewHolder first = pip.getAdapter().createViewHolder(pip, 0);
        pip.getAdapter().bindViewHolder(first, 0);
        String pipTitle = ((TextView) first.itemView.findViewById(R.id.tv_pip_item)).getText().toString();
        first.itemView.findViewById(R.id.ll_pip_item_container).performClick();
        TextView title = activity.findViewById(R.id.tv_player_title);
        // Clicking a pip entry moves the player to that entry's title and away from the picked
        // stream.
        assertTrue(TestSupport.idleUntil(() -> title.getText().toString().equals(pipTitle) && !playing(pick)));

        activity.findViewById(R.id.tv_quality).performClick();
        TestSupport.idle(300);
        // The cast fails if the latest dialog is not an androidx AlertDialog.
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing list row 1 and confirming is expected to reload the stream with
        // "?quality=high".
        quality.getListView().setItemChecked(1, true);
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(video()).getVideoURIString().endsWith("?quality=high")));
    }

    /** The quality choices come back with the dialog when the screen is rebuilt, as on rotation. */
    @Test
    public void qualityDialogKeepsItsChoicesWhenTheScreenIsRebuilt() throws Exception {
        TestSupport.signIn();
        home();
        tap("VOD001");
        assertTrue(TestSupport.idleUntil(() -> playing("VOD001")));
        activity.findViewById(R.id.tv_quality).performClick();
        TestSupport.idle(300);
        // recreate() destroys and rebuilds the activity; the field is reassigned so later lookups
        // use the new instance.
        activity = screen.recreate().get();
        TestSupport.idle(300);
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quality.isShowing());
        // The rebuilt dialog lists "Medium" at index 2.
        assertEquals("Medium", quality.getListView().getAdapter().getItem(2).toString());
    }

    private void openRowMenu(String code, int item) {
        // The popup's items are looked up inside the same row view whose menu icon was clicked.
        View row = row(code);
        row.findViewById(R.id.iv_menu).performClick();
        row.findViewById(item).performClick();
    }

    private Dialog playListDialog() {
        Dialog dialog = dialogWith(R.id.lv_playlist);
        ListView lists = dialog.findViewById(R.id.lv_playlist);
        // At least two playlists are required before the test reads from the list.
        assertTrue(TestSupport.idleUntil(() -> lists.getAdapter().getCount() >= 2));
        return dialog;
    }

    @Test
    public void playlistsAddShowRemoveAndDelete() throws Exception {
        TestSupport.signIn();
        home();
        // The first add creates a playlist named "Trips" holding VOD001, and the dialog closes
        // once that is done.
        openRowMenu("VOD001", R.id.tv_add_playlist);
        Dialog dialog = playListDialog();
        ((EditText) dialog.findViewById(R.id.et_playlist_name)).setText("Trips");
        dialog.findViewById(R.id.bt_create_playlist).performClick();
        assertTrue(TestSupport.idleUntil(() -> !dialog.isShowing()));
        openRowMenu("VOD002", R.id.tv_add_playlist);
        ListView lists = playListDialog().findViewById(R.id.lv_playlist);
        // "Trips" is taken to be the last playlist, and its index doubles as its page index in the
        // playlist pager.
        int trips = lists.getAdapter().getCount() - 1;
        assertEquals("Trips", ((TextView) lists.getAdapter().getView(trips, null, lists).findViewById(R.id.tv_name)).getText().toString());
        // Clicking the playlist's name adds VOD002 to it.
        lists.getAdapter().getView(trips, null, lists).findViewById(R.id.tv_name).performClick();
        TestSupport.idle(500);

        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, 4, 4);
        assertTrue(TestSupport.idleUntil(() -> fragment(MyPlayListContainerFragment.class) != null));
        ViewPager pager = fragment(MyPlayListContainerFragment.class).getView().findViewById(R.id.pager);
        assertTrue(TestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == trips + 1));
        assertEquals("default", pager.getAdapter().getPageTitle(0));
        // The delete icon stays hidden on the "default" page and appears once the new playlist's
        // page is selected.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_delete_playlist).getVisibility());
        pager.setCurrentItem(trips);
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_delete_playlist).getVisibility());
        // getRegisteredFragment returns the page fragment the pager created for that index.
        GridView items = ((MyPlayListContainerAdapter) pager.getAdapter()).getRegisteredFragment(trips).getView().findViewById(R.id.listView);
        assertTrue(TestSupport.idleUntil(() -> items.getAdapter().getCount() == 2));
        assertEquals("Urban Kingdom", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.tv_show_title)).getText().toString());

        // Removing an item needs a confirmation, after which one item remains.
        items.getAdapter().getView(0, null, items).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> items.getAdapter().getCount() == 1));
        assertEquals("Broken Journey", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.tv_show_title)).getText().toString());

        // Deleting the whole playlist drops the pager's count back to the value from before it was
        // made.
        activity.findViewById(R.id.iv_delete_playlist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> pager.getAdapter().getCount() == trips));
    }

    private static Bitmap bitmap(View row) {
        // The row's thumbnail must be a BitmapDrawable, or the cast throws.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
    }

    private static boolean loaded(View row) {
        // The loading spinner turns INVISIBLE once the thumbnail has loaded.
        return row.findViewById(R.id.pb_thumbnail).getVisibility() == View.INVISIBLE;
    }

    private static LiveTvContentModel watchLater(String session) {
        try {
            // Jackson maps the server's watch_later response onto LiveTvContentModel, and checked
            // exceptions are wrapped so the call works inside lambdas.
            return new ObjectMapper().readValue(TestSupport.post("playlist", session, "action", "getplaylistcontent", "playlist_id", "watch_later"), LiveTvContentModel.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A playlist row reused for another item keeps that item's thumbnail and deletes that item, one without a type too. */
    @Test
    public void reusedPlaylistRowShowsAndDeletesItsOwnItem() throws Exception {
        String session = TestSupport.signIn();
        home();
        LiveTvContentModel items = watchLater(session);
        String first = items.getResult().get(0).code, second = items.getResult().get(1).code;
        // The adapter is built directly over the server's watch_later items, outside any screen.
        MyPlayListItemsAdapter adapter = new MyPlayListItemsAdapter(activity, items, "watch_later");
        GridView parent = new GridView(activity);
        View shown = adapter.getView(1, null, parent);
        assertTrue(TestSupport.idleUntil(() -> loaded(shown)));
        // The row is reused before its first thumbnail came; that thumbnail still comes for another row.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        View other = adapter.getView(0, null, parent);
        assertTrue(TestSupport.idleUntil(() -> loaded(other)));
        // The fixed wait gives item 0's late thumbnail time to reach the reused row if it were
        // going to.
        TestSupport.idle(300);
        // The reused row must hold the very Bitmap shown by item 1's own row.
        assertSame(bitmap(shown), bitmap(row));

        // Clearing the type covers deleting an item that has none.
        items.getResult().get(1).type = null;
        try {
            adapter.getView(1, adapter.getView(0, null, parent), parent).findViewById(R.id.iv_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The server's list must shrink to one, and the remaining item must be the first.
            assertTrue(TestSupport.idleUntil(() -> watchLater(session).getResult().size() == 1));
            assertEquals(first, watchLater(session).getResult().get(0).code);
        } finally {
            // Whichever code is no longer first is added back, so the shared watch_later list has
            // both items again for other tests.
            String deleted = watchLater(session).getResult().get(0).code.equals(first) ? second : first;
            TestSupport.post("playlist", session, "action", "addtoplaylist", "playlist_id", "watch_later", "asset_id", deleted);
        }
    }

    @Test
    public void rowMenuSharesNameAndLinkAndTrailerPlays() throws Exception {
        TestSupport.signIn();
        home();
        openRowMenu("MOV001", R.id.tv_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String name = name("MOV001");
        // The shared text is the row's name, a space, and AppUtils.makeShareUrl built from that
        // name and the code.
        assertEquals(name + " " + AppUtils.makeShareUrl(name, "MOV001"), share.getStringExtra(Intent.EXTRA_TEXT));
        row("MOV001").findViewById(R.id.tv_trailer).performClick();
        // The trailer streams under its own code, "TRL_" followed by the asset code.
        assertTrue(TestSupport.idleUntil(() -> playing("TRL_MOV001")));
    }
}
