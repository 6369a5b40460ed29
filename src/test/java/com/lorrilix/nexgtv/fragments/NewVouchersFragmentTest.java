/*
 * Drives the voucher flow from end to end under Robolectric: a signed-in user opens the vouchers
 * screen from the main drawer, runs into the selection cap, opens a brand's details, proceeds and
 * sees the issued codes, then reopens the screen to find nothing left to pick. Each next screen is
 * built by hand from the intent that the previous one started, which next captures. The h1000dp
 * qualifier gives a tall window, because rows are read by child index and only rows that are
 * actually laid out exist as children.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.BrandDetailActivity;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.VoucherThankYouActivity;
import com.lorrilix.nexgtv.activities.VouchersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewVouchersFragmentTest {

    /**
     * Polls until the activity has started an activity of the given class and returns that intent.
     * getNextStartedActivity pops intents off the shadow's queue, so any intents for other classes
     * met along the way are consumed and dropped. The one-element array lets the lambda hand the
     * found intent back out.
     */
    private static Intent next(Activity a, Class<?> type) {
        Intent[] started = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(type.getName())));
        return started[0];
    }

    /**
     * Looks up the view by id under v and reads it as a TextView; it throws if the id is absent or
     * is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerVouchersPickWithinCapThenProceedShowsCodes() throws Exception {
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.lv_drawer);
        // Drawer position 6 is the vouchers entry; passing a null view is enough for the click
        // listener here.
        drawer.performItemClick(null, 6, 6);
        VouchersActivity a = Robolectric.buildActivity(VouchersActivity.class, next(main, VouchersActivity.class)).setup().get();
        ViewGroup list = a.findViewById(R.id.lv_voucher);
        // At least three rows must be laid out, because the loop below taps the first three
        // checkboxes by child index.
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() >= 3));
        // A cap of 2 is reported before any pick is made.
        assertEquals("You can pick 2 more voucher(s)", text(a.getWindow().getDecorView(), R.id.tv_number_vouchers));
        assertEquals("Cafe Brew", text(list.getChildAt(0), R.id.tv_brand));
        assertEquals("Buy 1 get 1 coffee", text(list.getChildAt(0), R.id.tv_offer));

        // Proceeding with nothing selected only shows a toast and starts no screen.
        a.findViewById(R.id.bt_proceed).performClick();
        assertEquals("Please select at least one voucher", ShadowToast.getTextOfLatestToast());
        // The third tap would exceed the cap of 2, so that box stays unchecked and a limit dialog
        // opens instead.
        for (int i = 0; i < 3; i++) list.getChildAt(i).findViewById(R.id.chkSelected).performClick();
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.chkSelected)).isChecked());
        Dialog cap = ShadowDialog.getLatestDialog();
        assertEquals("Oops you have selected more than the limit. You can select only 2 vouchers", text(cap.getWindow().getDecorView(), R.id.tv_msg));
        cap.findViewById(R.id.bt_ok).performClick();

        // "More" on the second row opens brand details carrying that voucher's id and name.
        list.getChildAt(1).findViewById(R.id.tv_more).performClick();
        Intent brand = next(a, BrandDetailActivity.class);
        assertEquals("vch02", brand.getStringExtra("id"));
        assertEquals("ShopKart", brand.getStringExtra("name"));

        // With two picks, proceeding finishes the vouchers screen but leaves the main screen
        // running underneath.
        a.findViewById(R.id.bt_proceed).performClick();
        Intent thanks = next(a, VoucherThankYouActivity.class);
        assertTrue(a.isFinishing());
        assertFalse(main.isFinishing());
        VoucherThankYouActivity done = Robolectric.buildActivity(VoucherThankYouActivity.class, thanks).setup().get();
        ViewGroup codes = done.findViewById(R.id.lv_voucher_codes);
        // One code is issued per picked voucher, so two rows are expected.
        assertTrue(TestSupport.idleUntil(() -> codes.getChildCount() == 2));
        // Each code contains eight consecutive uppercase hex digits.
        assertTrue(text(codes.getChildAt(0), R.id.tv_code).matches(".*[0-9A-F]{8}.*"));

        // A fresh vouchers screen after the picks; waiting for a dialog other than the earlier cap
        // dialog picks up the newly shown one, which reports the allowance as used up.
        Robolectric.buildActivity(VouchersActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != cap));
        assertEquals("You have picked all your vouchers", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_msg));
    }
}
