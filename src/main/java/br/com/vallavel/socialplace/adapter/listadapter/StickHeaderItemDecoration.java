/*
 * onDrawOver asks the listener which header the first visible child belongs to, then gets a cached
 * header view that getHeader binds and measures for that position. It uses getChildInContact to
 * find the child at the header's lower edge, and shifts the drawing only when that child is itself
 * a header. Header views are inflated once per layout and bound again on every frame.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the header of the section at the top of the list over the items; the next header pushes
 * it up as it arrives.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The name the adapters implement; the methods are in RecyclerViewStickyHeaderInterface.
     */
    public interface StickyHeaderInterface extends RecyclerViewStickyHeaderInterface {
    }

    private final RecyclerViewStickyHeaderInterface mListener;
    // Header views by layout id; they are bound again on every draw.
    private final SparseArray<View> mHeaders = new SparseArray<>();

    public StickHeaderItemDecoration(RecyclerViewStickyHeaderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null) return;
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A frame is skipped when the top child has no adapter position, such as a child being
        // removed.
        if (topChildPosition == RecyclerView.NO_POSITION) return;
        int headerPosition = mListener.getHeaderPositionForItem(topChildPosition);
        // Nothing is drawn when the listener reports no header for this item.
        if (!mListener.isHeader(headerPosition)) return;

        View header = getHeader(parent, headerPosition);
        float offset = 0;
        // The child that spans the line at the header's height is the one touching the header's
        // bottom edge.
        View next = getChildInContact(parent, header.getHeight());
        if (next != null && next != topChild) {
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && mListener.isHeader(nextPosition)) {
                // Example: with a header 48 px tall and the next header's top at 30 px, the offset
                // is -18, so the sticky header is drawn from -18 to 30 and sits right above the
                // incoming one.
                offset = next.getTop() - header.getHeight();
            }
        }
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }

    private View getHeader(RecyclerView parent, int headerPosition) {
        int layout = mListener.getHeaderLayout(headerPosition);
        // One view per layout id is reused across frames and positions; bindHeaderData below fills
        // it for the current position.
        View header = mHeaders.get(layout);
        if (header == null) {
            header = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            mHeaders.put(layout, header);
        }
        mListener.bindHeaderData(header, headerPosition);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        // Width is the list width minus its horizontal padding; height follows the header's layout
        // params, with no upper bound.
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        // The header is laid out at the origin; onDrawOver moves it with the canvas translation.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    private View getChildInContact(RecyclerView parent, int contactPoint) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Top is inclusive and bottom exclusive, so a child ending exactly at the contact
            // point is not matched.
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                return child;
            }
        }
        return null;
    }
}
