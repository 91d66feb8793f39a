// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), written for this app, with only what the app calls.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

// A horizontal list that settles with one item centred.
public class DiscreteScrollView extends RecyclerView {
    private boolean slideOnFling;
    private int slideOnFlingThreshold = 2100;
    private int itemTransitionTimeMillis = 150;
    private DiscreteScrollItemTransformer itemTransformer;
    private int lastScrollState = SCROLL_STATE_IDLE;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain horizontal LinearLayoutManager lays out the items instead of the library's own
        // layout manager, so any snapping and centring come only from fling, onScrollStateChanged
        // and slideTo.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        this.slideOnFlingThreshold = threshold;
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.itemTransitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransformer();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        View centre = centreChild();
        if (centre == null) return super.fling(velocityX, velocityY);
        int position = getChildAdapterPosition(centre);
        // In this stub a fling moves at most one item. With velocityX 2500 and the default
        // threshold 2100 it slides to the next position. Below the threshold, or with slideOnFling
        // off, it slides back to the current centre item. The real view can pass several items in
        // one fling when slideOnFling is on.
        if (slideOnFling && Math.abs(velocityX) > slideOnFlingThreshold) {
            position += velocityX > 0 ? 1 : -1;
        }
        slideTo(position);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A drag released without a fling settles on the nearest item.
        View centre = centreChild();
        if (state == SCROLL_STATE_IDLE && lastScrollState == SCROLL_STATE_DRAGGING && centre != null) {
            slideTo(getChildAdapterPosition(centre));
        }
        lastScrollState = state;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
    }

    private void slideTo(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) return;
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return itemTransitionTimeMillis;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    private int offsetFromCentre(View child) {
        return (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
    }

    private View centreChild() {
        View best = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (best == null || Math.abs(offsetFromCentre(child)) < Math.abs(offsetFromCentre(best))) best = child;
        }
        return best;
    }

    private void applyTransformer() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float width = Math.max(1, child.getWidth());
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, offsetFromCentre(child) / width)));
        }
    }
}
