/*
 * When expanded is false it measures like a normal ListView; when true it measures every row and
 * keeps the result as its own height.
 */
package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that, once expanded, takes the full height of its rows so it can sit inside a
 * ScrollView without scrolling itself.
 */
public class ExpandableList extends ListView {

    private boolean expanded;

    public ExpandableList(Context context) {
        super(context);
    }

    public ExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Forces a new measure pass so the change takes effect at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // MeasureSpec keeps its mode in the top two bits, so the size must fit in 30;
            // MAX_VALUE >> 2 is the largest such size, letting AT_MOST reach the height of all
            // rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            // Storing the measured height makes the parent lay the list out at full height.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
