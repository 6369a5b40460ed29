/*
 * Small stand-in for the VerticalRecyclerViewFastScroller of the outside library
 * xyz.danoz:recyclerviewfastscroller, which is served only on the old support library and can't be
 * had here on androidx. It keeps just the members the app calls: a track with a handle at the right
 * edge; dragging it scrolls the RecyclerView and shows the section of the reached item in the
 * SectionTitleIndicator, and scrolling the list moves the handle.
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class VerticalRecyclerViewFastScroller extends FrameLayout {

    /** Set by the app when the list has rows; with none the handle stays at the top. */
    public boolean hasItem;

    private final View handle;
    private final GradientDrawable handleShape = new GradientDrawable();
    private RecyclerView recyclerView;
    private SectionTitleIndicator sectionIndicator;
    private boolean dragging;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) moveHandleTo(scrollProgress());
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        View bar = new View(context);
        bar.setBackgroundColor(Color.LTGRAY);
        addView(bar, new LayoutParams((int) (2 * dp), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        handleShape.setCornerRadius(4 * dp);
        handleShape.setColor(Color.DKGRAY);
        handle = new View(context);
        handle.setBackground(handleShape);
        addView(handle, new LayoutParams((int) (8 * dp), (int) (48 * dp), Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setHandleColor(int color) {
        handleShape.setColor(color);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setSectionIndicator(SectionTitleIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                if (sectionIndicator != null) sectionIndicator.animate().alpha(1f).setDuration(150);
            case MotionEvent.ACTION_MOVE:
                scrollTo(Math.max(0f, Math.min(1f, event.getY() / getHeight())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragging = false;
                if (sectionIndicator != null) sectionIndicator.animate().alpha(0f).setDuration(150);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("unchecked")
    private void scrollTo(float progress) {
        moveHandleTo(progress);
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        int position = Math.min((int) (adapter.getItemCount() * progress), adapter.getItemCount() - 1);
        recyclerView.scrollToPosition(position);
        if (sectionIndicator != null && adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            Object[] sections = indexer.getSections();
            if (sections != null && sections.length > 0) {
                sectionIndicator.setSection(sections[Math.min(indexer.getSectionForPosition(position), sections.length - 1)]);
            }
            sectionIndicator.setProgress(progress);
        }
    }

    private float scrollProgress() {
        if (!hasItem || recyclerView == null) return 0f;
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : Math.min(1f, (float) recyclerView.computeVerticalScrollOffset() / range);
    }

    private void moveHandleTo(float progress) {
        handle.setTranslationY(progress * (getHeight() - handle.getHeight()));
    }
}
