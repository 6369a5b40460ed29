/*
 * Keeps a horizontal LinearLayout of TextView tabs, one per page of the pager's adapter, rebuilt
 * whenever that adapter reports a change. A page-change listener records the page and the scroll
 * fraction: onDraw uses them to slide the indicator, and scrollToChild uses them to keep the
 * active tab in view. onMeasure widens the tabs to share the width when their natural widths fit.
 * setViewPager must be called, with a pager that already has an adapter, before any tabs appear.
 */
package com.lorrilix.nexgtv.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;

/**
 * Row of tab titles for a ViewPager, with an indicator line under the selected tab that follows
 * the pager while it scrolls. Tapping a tab shows its page. The row scrolls sideways when the
 * tabs don't fit.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * True when the pages open further screens of their own and have many tabs: each tab is as
     * wide as its title. False: when the tabs fit, they share the strip's width evenly.
     */
    public boolean hasChild = false;

    /**
     * Its child i is the tab for page i; onMeasure and onDraw index it by page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();
    /**
     * Rebuilds the tabs when the pager's adapter calls notifyDataSetChanged.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    private ViewPager pager;
    private PagerAdapter observedAdapter;
    private int tabCount;
    /**
     * Page at the left of the pair being scrolled between, with the next field holding the
     * fraction from 0 to 1 towards the next page. Both are set by the page listener and read by
     * onDraw.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Last x passed to scrollTo, so repeated scroll callbacks with the same target do nothing.
     */
    private int lastScrollX = 0;
    private boolean restrictTabClick = false;

    private int indicatorColor = Color.WHITE;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xB3FFFFFF;
    private int selectedTextColor = Color.WHITE;
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    private final int scrollOffset;
    private final float textSizeSp = 14f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport lets the tab row stretch to the strip's width when the tabs are narrower.
        setFillViewport(true);
        // Without this the ViewGroup skips onDraw, and neither line would be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        tabPadding = dp(16);
        scrollOffset = dp(52);
        indicatorPaint.setStyle(Paint.Style.FILL);
        underlinePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Binds the strip to the pager and builds one tab per page title.
     */
    public void setViewPager(ViewPager pager) {
        // The old pager's listener and the old adapter's observer are removed first so they stop
        // updating this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
        }
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // The adapter is kept so it can be unregistered on the next call, even if the pager's
        // adapter changes in the meantime.
        observedAdapter = pager.getAdapter();
        observedAdapter.registerDataSetObserver(adapterObserver);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's titles.
     */
    public void notifyDataSetChanged() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        // Tabs are rebuilt from scratch, so earlier tab views and their weights are dropped.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // The pager's page is clamped to the last tab: with 3 tabs and current item 5 it gives 2,
        // and with no tabs it gives 0.
        currentPosition = Math.min(pager.getCurrentItem(), Math.max(0, tabCount - 1));
        currentPositionOffset = 0f;
        updateTabStyles(true);
        // Posted because the new tabs have no positions until they are laid out; scrolling now
        // would use a left of 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setAllCaps(true);
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!restrictTabClick && pager != null) {
                    // The position was captured when the tab was built, so it stays right until
                    // the next rebuild.
                    pager.setCurrentItem(position);
                }
            }
        });
        // Tabs start at their natural width so onMeasure can add them up before deciding to spread
        // them.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With hasChild the tabs keep their natural widths, and the row scrolls when they
        // overflow.
        if (hasChild || tabCount == 0) {
            return;
        }
        // Spread the tabs over the whole width when their titles fit in it.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int tabsWidth = 0;
        for (int i = 0; i < tabCount; i++) {
            tabsWidth += tabsContainer.getChildAt(i).getMeasuredWidth();
        }
        // Example: an inner width of 1000 px and tabs of 200, 300 and 250 px sum to 750, which
        // fits, so each becomes width 0 with weight 1 and gets about 333 px. A sum over 1000
        // leaves the natural widths in place and the row scrolls.
        if (width > 0 && tabsWidth > 0 && tabsWidth <= width) {
            boolean changed = false;
            for (int i = 0; i < tabCount; i++) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
                if (params.width != 0 || params.weight != 1f) {
                    params.width = 0;
                    params.weight = 1f;
                    changed = true;
                }
            }
            // Measures again only when a tab changed. Later passes see tabs already weighted,
            // whose sum equals the width, so they stay spread.
            if (changed) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Colours and fonts of the tabs again. With highlightSelected the selected tab's title is bold
     * and in the selected colour; otherwise every title is in the normal text colour.
     */
    public void updateTabStyles(boolean highlightSelected) {
        // Without a pager, the recorded position is used as the current item.
        int selected = pager == null ? currentPosition : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                boolean isSelected = highlightSelected && i == selected;
                tab.setTextColor(isSelected ? selectedTextColor : textColor);
                tab.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
                // The selected state follows the current page even when highlighting is off.
                tab.setSelected(i == selected);
            }
        }
    }

    /**
     * True ignores taps on the tabs (the pages change only by swiping); false lets a tap show its
     * page.
     */
    public void setRestrictTabClick(boolean restrict) {
        this.restrictTabClick = restrict;
    }

    /**
     * Colour of the titles of the tabs that are not selected.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles(true);
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    /**
     * Paints the strip in the app's theme colour.
     */
    public void changeBackGroundColor() {
        setBackgroundColor(getResources().getColor(R.color.den_theme));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        underlinePaint.setColor(underlineColor);
        // The underline runs under the whole tab row, which may be wider than the visible strip;
        // the canvas is in scrolled content coordinates.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        // Without a tab at the current position, only the underline is drawn.
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between pages the line slides from the current tab towards the next one.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // A linear blend by the scroll fraction: a current tab from 0 to 200 px, a next tab
            // from 200 to 500 px and a fraction of 0.25 give a line from 50 to 275 px.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        indicatorPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private void scrollToChild(int position, int offset) {
        // There is nothing to scroll to with no tabs or with a position past the last tab.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // Except for the first tab at rest, the target is pulled back by scrollOffset so the
            // tab sits 52 dp in from the left edge with the previous tab partly visible. scrollTo
            // clamps the result to the scrollable range.
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The row scrolls by the same fraction of the tab's width as the page: a fraction
                // of 0.5 on a 200 px tab aims 100 px past its left edge.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                // When scrolling stops, the row snaps to the selected tab and drops any partial
                // offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // The fraction resets to 0 so the indicator sits fully under the newly selected tab.
            currentPositionOffset = 0f;
            updateTabStyles(true);
            invalidate();
        }
    }
}
