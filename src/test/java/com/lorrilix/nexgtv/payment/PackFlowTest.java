/*
 * Robolectric tests walk the pack purchase flow. Playing a locked asset from MainActivity makes it
 * start SelectPackActivity with charge_code and packs extras, and the tests build that activity
 * from the captured intent. Inside it, tiles in lin_grid and continue buttons move between
 * fragments in fl_container: activation code, payment options, Google Play, abroad and Junotel.
 * The flow ends by opening the purchase web page or finishing. Tests that change the server's
 * country or record a payment undo it in finally blocks, setting the country back to IN and
 * unsubscribing from PK_MOVIES.
 */
package com.lorrilix.nexgtv.payment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.payment.fragment.AbroadPaymentOption;
import com.lorrilix.nexgtv.payment.fragment.ActivationCodeFragment;
import com.lorrilix.nexgtv.payment.fragment.GooglePaymentOption;
import com.lorrilix.nexgtv.payment.fragment.JunotelPaymentOption;
import com.lorrilix.nexgtv.payment.fragment.SelectPaymentOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackFlowTest {

    /**
     * Set before each test by signing in. It is used to record payments, change the country and
     * unsubscribe.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        session = TestSupport.signIn();
    }

    /** Plays an asset from MainActivity as its lists do; returns the activity, once it asked the stand-in. */
    static MainActivity play(String code, String packs) {
        // Builds a fresh MainActivity, then waits for HomeFragment and another 200 ms before
        // setting charge_code and packs. getVideoUrlFromChargeCode then runs with those fields
        // set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment));
        TestSupport.idle(200);
        main.charge_code = code;
        main.packs = packs;
        main.getVideoUrlFromChargeCode();
        return main;
    }

    /** A locked asset answers 219: MainActivity starts the pack flow, which is built here. */
    static SelectPackActivity openPacks(String code, String packs) {
        MainActivity main = play(code, packs);
        Intent[] started = new Intent[1];
        // Polls started activities until one targets SelectPackActivity. Intents for other
        // activities started in the meantime are consumed and skipped.
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(SelectPackActivity.class.getName())));
        assertEquals(code, started[0].getStringExtra("charge_code"));
        assertEquals(packs, started[0].getStringExtra("packs"));
        return Robolectric.buildActivity(SelectPackActivity.class, started[0]).setup().get();
    }

    /**
     * lin_grid holds a heading at child 2g and the tile container for group g at child 2g+1; for
     * example, group 0 has its heading at 0 and its tiles at 1. The wait is not asserted, so on a
     * timeout this can return null and the caller then fails.
     */
    private static ViewGroup grid(SelectPackActivity a, int group) {
        ViewGroup lin = a.findViewById(R.id.lin_grid);
        TestSupport.idleUntil(() -> lin.getChildCount() > group * 2 + 1
                && ((ViewGroup) lin.getChildAt(group * 2 + 1)).getChildCount() > 0);
        return (ViewGroup) lin.getChildAt(group * 2 + 1);
    }

    /**
     * Reads the tile's tv_pack_price view, which holds the price on pack tiles and the label on
     * the activation tile.
     */
    private static String tileText(ViewGroup grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_pack_price)).getText().toString();
    }

    /**
     * Idles 100 ms so a pending fragment transaction lands, then returns whatever fills
     * fl_container, which may be null.
     */
    private static Fragment step(SelectPackActivity a) {
        TestSupport.idle(100);
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static void tap(ViewGroup grid, int position) {
        grid.getChildAt(position).findViewById(R.id.rl_pack_name).performClick();
    }

    @Test
    public void lockedAssetOpensPacksByGroupWithActivationTile() {
        // The premium group holds three tiles: the activation tile first, then Rs 199 and Rs 1999.
        SelectPackActivity a = openPacks("VOD004", "PK_PREMIUM");
        ViewGroup lin = a.findViewById(R.id.lin_grid);
        ViewGroup tv = grid(a, 0);
        assertEquals("TV packs", ((TextView) lin.getChildAt(0)).getText().toString());
        assertEquals("Activation Code", tileText(tv, 0));
        assertEquals("Rs 199", tileText(tv, 1));
        assertEquals("Rs 1999", tileText(tv, 2));
        assertEquals(3, tv.getChildCount());
        tap(tv, 0);
        assertTrue(step(a) instanceof ActivationCodeFragment);
        // Back pops the activation step. The grid is looked up again before the next tap rather
        // than reusing tv.
        a.onBackPressed();
        tap(grid(a, 0), 1);
        Fragment options = step(a);
        assertTrue(options instanceof SelectPaymentOption);
        // The continue button names the amount of the chosen tile, 199.
        assertEquals("Pay 199", ((TextView) a.findViewById(R.id.btn_continue)).getText().toString());
    }

    /**
     * Like openPacks: polls until an intent for the given activity is started, dropping any others
     * started earlier.
     */
    private static Intent next(android.app.Activity a, Class<?> type) {
        Intent[] started = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(type.getName())));
        return started[0];
    }

    @Test
    public void payOpensUnpaidPurchasePageAndOnlyARecordedPaymentPlays() throws Exception {
        SelectPackActivity a = openPacks("MOV004", "PK_MOVIES");
        ViewGroup movies = grid(a, 0);
        assertEquals("Rs 99", tileText(movies, 1));
        // Tile 1 of the movies group is Rs 99. Choosing it and pressing continue opens the
        // purchase page and finishes the pack screen.
        tap(movies, 1);
        step(a);
        a.findViewById(R.id.btn_continue).performClick();
        Intent page = next(a, PackPurchaseWebViewActivity.class);
        assertTrue(a.isFinishing());
        String url = page.getStringExtra("url");
        // The page url carries the pack code with its _M suffix and amount 99.
        assertTrue(url, url.contains("pack_code=PK_MOVIES_M") && url.contains("amount=99"));
        PackPurchaseWebViewActivity web = Robolectric.buildActivity(PackPurchaseWebViewActivity.class, page).setup().get();
        // The web view loads exactly the url it was given.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.PackWeb)).getLastLoadedUrl());
        try {
            // The payment is recorded on the server directly. Playing the same asset then reaches
            // the player with its title. The finally unsubscribes, so the subscription does not
            // carry into other tests.
            TestSupport.server().recordPayment(session, "PK_MOVIES_M");
            MainActivity main = play("MOV004", "PK_MOVIES");
            assertTrue(TestSupport.idleUntil(() -> main.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE));
            assertEquals("Urban Island", ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
        } finally {
            TestSupport.post("unsubscribe", session, "packId", "PK_MOVIES");
        }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the payment option list has more than position children, then returns that row.
     */
    private static View row(android.app.Activity a, int position) {
        ViewGroup list = a.findViewById(R.id.lv_payment_option);
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() > position));
        return list.getChildAt(position);
    }

    /** The premium pack's payment options, reached from its tile. */
    private static SelectPackActivity premiumOptions() {
        SelectPackActivity a = openPacks("VOD004", "PK_PREMIUM");
        tap(grid(a, 0), 1);
        assertTrue(step(a) instanceof SelectPaymentOption);
        return a;
    }

    @Test
    public void couponAppliesOnlyOnceRegistered() {
        SelectPackActivity a = premiumOptions();
        // Tapping the coupon field starts the coupon screen for result 12321, and the test builds
        // it from that intent.
        a.findViewById(R.id.et_coupon).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(12321, asked.requestCode);
        Intent ask = asked.intent;
        EnterCouponActivity coupon = Robolectric.buildActivity(EnterCouponActivity.class, ask).setup().get();
        // Applying an empty code shows a toast and keeps the screen open. " TENOFF " is accepted,
        // and its result extra is the trimmed "TENOFF".
        coupon.findViewById(R.id.tv_apply).performClick();
        assertEquals("Please enter coupon code", ShadowToast.getTextOfLatestToast());
        assertFalse(coupon.isFinishing());
        ((TextView) coupon.findViewById(R.id.et_coupon)).setText(" TENOFF ");
        coupon.findViewById(R.id.tv_apply).performClick();
        assertTrue(coupon.isFinishing());
        Intent code = shadowOf(coupon).getResultIntent();
        assertEquals("TENOFF", code.getStringExtra("code"));

        // The same result is delivered twice. Before the server knows the coupon, it is refused
        // and the price stays 199. After registerCoupon("TENOFF", 10), 10% of 199 is 19.9, shown
        // as Rs 19, and the total is 199 − 19 = 180.
        shadowOf(a).receiveResult(ask, android.app.Activity.RESULT_OK, code);
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.tv_coupon_failed).getVisibility() == View.VISIBLE));
        assertEquals("Invalid coupon code", text(a, R.id.tv_coupon_failed));
        assertEquals("Pay 199", text(a, R.id.btn_continue));

        TestSupport.server().registerCoupon("TENOFF", 10);
        shadowOf(a).receiveResult(ask, android.app.Activity.RESULT_OK, code);
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.scroll).getVisibility() == View.VISIBLE));
        assertEquals("10%", text(a, R.id.tv_percentage));
        assertEquals("Rs 19", text(a, R.id.tv_discount));
        assertEquals("Rs 180", text(a, R.id.tv_total));
        assertEquals("Pay 180", text(a, R.id.btn_continue));
    }

    @Test
    public void googlePlayPurchaseUnpaidLeavesAssetLocked() throws Exception {
        SelectPackActivity a = premiumOptions();
        // Row 2 is Google Play. Selecting it and continuing opens GooglePaymentOption, whose first
        // product is premium_monthly.
        View google = row(a, 2);
        assertEquals("Google Play", ((TextView) google.findViewById(R.id.type)).getText().toString());
        google.findViewById(R.id.lin_payment).performClick();
        a.findViewById(R.id.btn_continue).performClick();
        assertTrue(step(a) instanceof GooglePaymentOption);
        assertEquals("premium_monthly", ((TextView) row(a, 0).findViewById(R.id.type)).getText().toString());
        // Continuing with no completed purchase only shows a toast; the pack screen stays open.
        a.findViewById(R.id.btn_continue).performClick();
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void abroadJunotelPackOpensPurchasePage() {
        // Country US with Junotel: the flow opens straight on AbroadPaymentOption instead of the
        // pack grid.
        TestSupport.server().setCountry(session, "US", true);
        try {
            SelectPackActivity a = openPacks("VOD004", "PK_PREMIUM");
            assertTrue(step(a) instanceof AbroadPaymentOption);
            assertEquals("Google Play", ((TextView) row(a, 0).findViewById(R.id.type)).getText().toString());
            a.findViewById(R.id.btn_continue).performClick();
            assertTrue(step(a) instanceof GooglePaymentOption);
            // Back from Google Play returns to the abroad options, where row 1 is Junotel.
            a.onBackPressed();
            View junotel = row(a, 1);
            assertEquals("Junotel", ((TextView) junotel.findViewById(R.id.type)).getText().toString());
            junotel.findViewById(R.id.lin_payment).performClick();
            a.findViewById(R.id.btn_continue).performClick();
            assertTrue(step(a) instanceof JunotelPaymentOption);
            assertEquals("All channels", text(a, R.id.tv_access_label));
            ViewGroup packs = a.findViewById(R.id.gv_packs);
            // The Junotel step shows two pack tiles. Tapping tile 1 (INR 1999) opens the purchase
            // page for the yearly code in INR and finishes the pack screen.
            assertTrue(TestSupport.idleUntil(() -> packs.getChildCount() == 2));
            assertEquals("INR 1999", tileText(packs, 1));
            tap(packs, 1);
            String url = next(a, PackPurchaseWebViewActivity.class).getStringExtra("url");
            assertTrue(url, url.contains("pack_code=PK_PREMIUM_Y") && url.contains("currency=INR"));
            assertTrue(a.isFinishing());
        } finally {
            TestSupport.server().setCountry(session, "IN", false);
        }
    }

    @Test
    public void abroadOptionsSurviveRecreation() {
        TestSupport.server().setCountry(session, "US", true);
        try {
            // Built directly from extras, without MainActivity. After recreate, packs.get() is the
            // new instance, which must show the abroad options again with Google Play first.
            ActivityController<SelectPackActivity> packs = Robolectric.buildActivity(SelectPackActivity.class,
                    new Intent().putExtra("charge_code", "VOD004").putExtra("packs", "PK_PREMIUM")).setup();
            assertTrue(TestSupport.idleUntil(() -> step(packs.get()) instanceof AbroadPaymentOption));
            packs.recreate();
            assertTrue(TestSupport.idleUntil(() -> step(packs.get()) instanceof AbroadPaymentOption));
            assertEquals("Google Play", ((TextView) row(packs.get(), 0).findViewById(R.id.type)).getText().toString());
            // The abroad options are the first step, so back finishes the activity instead of
            // returning to a pack grid.
            packs.get().onBackPressed();
            assertTrue(packs.get().isFinishing());
        } finally {
            TestSupport.server().setCountry(session, "IN", false);
        }
    }

    /** The activation tile's label is drawn at its dimension's size on a dense screen. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void activationTileTextKeepsItsSizeOnDenseScreens() {
        SelectPackActivity a = openPacks("VOD004", "PK_PREMIUM");
        TextView label = grid(a, 0).getChildAt(0).findViewById(R.id.tv_pack_price);
        // Both sides are in pixels: getDimension scales the dimension for xhdpi, and getTextSize
        // reports the label's size in pixels, with a tolerance of 0.5 px.
        assertEquals(a.getResources().getDimension(R.dimen.activation_code_text_size), label.getTextSize(), 0.5f);
    }

    @Test
    public void activationCodeIsCheckedByScreenThenRefusedByServer() {
        SelectPackActivity a = openPacks("VOD004", "PK_PREMIUM");
        tap(grid(a, 0), 0);
        assertTrue(step(a) instanceof ActivationCodeFragment);
        assertEquals("Enter Activation Code", text(a, R.id.tv_screen_title));
        TextView code = a.findViewById(R.id.et_code);
        // " ABC " is refused on screen with a toast. "ABCD1234" passes that check and is sent to
        // the server, whose refusal toast is awaited; the activity stays open.
        code.setText(" ABC ");
        a.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please enter valid activation code", ShadowToast.getTextOfLatestToast());
        code.setText("ABCD1234");
        a.findViewById(R.id.btn_continue).performClick();
        assertTrue(TestSupport.idleUntil(() -> "This activation code is not valid".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
    }

    @Test
    public void optionWithoutDiscountHidesCouponAndPaysForTheChosenOption() {
        SelectPackActivity a = premiumOptions();
        // The coupon box is visible at first. Selecting row 1 hides it, and continuing opens the
        // purchase page for the weekly code at 199.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_coupon_code).getVisibility());
        row(a, 1).findViewById(R.id.lin_payment).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_coupon_code).getVisibility());
        a.findViewById(R.id.btn_continue).performClick();
        String url = next(a, PackPurchaseWebViewActivity.class).getStringExtra("url");
        assertTrue(url, url.contains("pack_code=PK_PREMIUM_W") && url.contains("amount=199"));
    }

    @Test
    public void playPurchaseMarkedPaidClosesFlowWithOk() {
        SelectPackActivity a = premiumOptions();
        row(a, 2).findViewById(R.id.lin_payment).performClick();
        a.findViewById(R.id.btn_continue).performClick();
        step(a);
        // After the Google Play step opens, the product is marked paid, so the next continue
        // finishes the pack screen with RESULT_OK.
        billing.PlayBilling.markPaid("premium_monthly");
        a.findViewById(R.id.btn_continue).performClick();
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void abroadWithoutJunotelGoesStraightToPlayAndBackLeaves() {
        // Country GB without Junotel: the flow opens straight on the Google Play step, and the
        // cast fails if it does not.
        TestSupport.server().setCountry(session, "GB", false);
        try {
            SelectPackActivity a = openPacks("VOD004", "PK_PREMIUM");
            GooglePaymentOption google = (GooglePaymentOption) step(a);
            View first = row(a, 0);
            assertEquals("premium_monthly", ((TextView) first.findViewById(R.id.type)).getText().toString());
            // Scrolling recycles the first row for the second product: a tap there selects that product.
            ListView list = a.findViewById(R.id.lv_payment_option);
            // Rebinds the first row's view as the convertView for position 1, as scrolling would.
            // The click must then select the product that row now shows, not premium_monthly.
            list.getAdapter().getView(1, first, list);
            first.findViewById(R.id.lin_payment).performClick();
            assertEquals(((TextView) first.findViewById(R.id.type)).getText().toString(), google.selectPayment.getTitle());
            assertNotEquals("premium_monthly", google.selectPayment.getTitle());
            // Google Play is the first step here, so back finishes the activity.
            a.onBackPressed();
            assertTrue(a.isFinishing());
        } finally {
            TestSupport.server().setCountry(session, "IN", false);
        }
    }
}
