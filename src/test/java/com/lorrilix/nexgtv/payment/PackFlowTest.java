package com.lorrilix.nexgtv.payment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.payment.fragment.ActivationCodeFragment;
import com.lorrilix.nexgtv.payment.fragment.SelectPaymentOption;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackFlowTest {

    private String session;

    @Before
    public void setUp() throws Exception {
        session = TestSupport.signIn();
    }

    /** Plays an asset from MainActivity as its lists do; returns the activity, once it asked the stand-in. */
    static MainActivity play(String code) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment));
        TestSupport.idle(200);
        main.charge_code = code;
        main.packs = "PK_PREMIUM";
        main.getVideoUrlFromChargeCode();
        return main;
    }

    /** A locked asset answers 219: MainActivity starts the pack flow, which is built here. */
    static SelectPackActivity openPacks(String code) {
        MainActivity main = play(code);
        Intent[] started = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(SelectPackActivity.class.getName())));
        assertEquals(code, started[0].getStringExtra("charge_code"));
        assertEquals("PK_PREMIUM", started[0].getStringExtra("packs"));
        return Robolectric.buildActivity(SelectPackActivity.class, started[0]).setup().get();
    }

    private static ViewGroup grid(SelectPackActivity a, int group) {
        ViewGroup lin = a.findViewById(R.id.lin_grid);
        TestSupport.idleUntil(() -> lin.getChildCount() > group * 2 + 1
                && ((ViewGroup) lin.getChildAt(group * 2 + 1)).getChildCount() > 0);
        return (ViewGroup) lin.getChildAt(group * 2 + 1);
    }

    private static String tileText(ViewGroup grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_pack_price)).getText().toString();
    }

    private static Fragment step(SelectPackActivity a) {
        TestSupport.idle(100);
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static void tap(ViewGroup grid, int position) {
        grid.getChildAt(position).findViewById(R.id.rl_pack_name).performClick();
    }

    @Test
    public void lockedAssetOpensPacksByGroupWithActivationTile() {
        SelectPackActivity a = openPacks("VOD004");
        ViewGroup lin = a.findViewById(R.id.lin_grid);
        ViewGroup tv = grid(a, 0);
        assertEquals("TV packs", ((TextView) lin.getChildAt(0)).getText().toString());
        assertEquals("Activation Code", tileText(tv, 0));
        assertEquals("Rs 199", tileText(tv, 1));
        assertEquals("Rs 1999", tileText(tv, 2));
        assertEquals(3, tv.getChildCount());
        tap(tv, 0);
        assertTrue(step(a) instanceof ActivationCodeFragment);
        a.onBackPressed();
        tap(grid(a, 0), 1);
        Fragment options = step(a);
        assertTrue(options instanceof SelectPaymentOption);
        assertEquals("Pay 199", ((TextView) a.findViewById(R.id.btn_continue)).getText().toString());
    }
}
