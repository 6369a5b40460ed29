/*
 * Holds a view pager and a tab strip for subclasses and recolors the tab strip. A click on a view
 * whose tag holds a color string passes the parsed color to changeColor, which builds a
 * color-over-bottom-layer drawable and cross-fades to it from the last one it set. oldBackground
 * carries that last drawable between calls. On platform versions below JELLY_BEAN_MR1, a
 * Handler-backed drawable callback drives the fade's frames. pager and tabs are not assigned here,
 * so they must be set before changeColor or disableOrEnableSwip runs.
 */
package com.lorrilix.nexgtv.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.utils.MyViewPager;
import com.lorrilix.nexgtv.utils.PagerSlidingTabStrip;

public abstract class BasePagerFragment extends BaseFragment {
    final Handler handler = new Handler();
    MyViewPager pager;
    PagerSlidingTabStrip tabs;
    Drawable oldBackground = null;
    /**
     * Routes the drawable's scheduled frames onto the handler so the transition animates where it
     * is attached; invalidation requests are ignored.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the tab strip's background to the color over the bottom layer, cross-fading from the
     * previous one when there is one.
     */
    protected void changeColor(int newColor) {

        tabs.setIndicatorColor(newColor);

        ColorDrawable colorDrawable = new ColorDrawable(newColor);

        Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);

        LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

        // On the first call there is nothing to fade from, so the new layer is set directly.
        if (oldBackground == null) {

            // noinspection deprecation
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ld.setCallback(drawableCallback);
            }
            tabs.setBackground(ld);

        } else {

            TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldBackground, ld});

            // noinspection deprecation
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                td.setCallback(drawableCallback);
            }
            tabs.setBackground(td);

            // Fades from the previous background to the new layer over 200 milliseconds.
            td.startTransition(200);

        }

        // Keeps the plain layer rather than the transition, so the next call fades from this color
        // alone.
        oldBackground = ld;

    }

    public void onColorClicked(View v) {
        // The tag must hold a string that Color.parseColor accepts, such as "#FF0000"; anything
        // else throws IllegalArgumentException.
        int color = Color.parseColor(v.getTag().toString());
        changeColor(color);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * True lets the user swipe between pages and false blocks it; pager must already be set.
     */
    public void disableOrEnableSwip(boolean enableOrDisable) {
        pager.setPagingEnabled(enableOrDisable);

    }

}
