/*
 * Small stand-in for the SectionTitleIndicator of the outside library
 * xyz.danoz:recyclerviewfastscroller, which is served only on the old support library and can't be
 * had here on androidx: a rounded bubble with the section's title, moved by
 * VerticalRecyclerViewFastScroller along its parent's height while the handle is dragged.
 */
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class SectionTitleIndicator<T> extends FrameLayout {

    private final TextView title;
    private final GradientDrawable bubble = new GradientDrawable();

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        bubble.setCornerRadius(28 * dp);
        bubble.setColor(Color.DKGRAY);
        title = new TextView(context);
        title.setBackground(bubble);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        addView(title, new LayoutParams((int) (56 * dp), (int) (56 * dp), Gravity.END | Gravity.TOP));
        setAlpha(0f);
    }

    /** Shows the given section; called with the section of the item the drag has reached. */
    public abstract void setSection(T section);

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setIndicatorTextColor(int color) {
        title.setTextColor(color);
    }

    public void setIndicatorBackgroundColor(int color) {
        bubble.setColor(color);
    }

    /** Moves the bubble to the given fraction (0..1) of the parent's height. */
    public void setProgress(float progress) {
        View parent = (View) getParent();
        setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), progress * parent.getHeight() - getHeight() / 2f)));
    }
}
