package br.com.vallavel.socialplace.adapter.listadapter;

import android.view.View;

/**
 * The interface of sticky item
 */
public interface RecyclerViewStickyHeaderInterface {

    /**
     * @return the layout resource id of DummyHeader
     * @param parentPosition the position of the parent holder (returns by getHeaderPositionForItem)
     */
    int getHeaderLayout(int parentPosition);

    /**
     * @param childPosition the dummy card's position which follows it's real header
     * @return the position of the parent holder
     */
    int getHeaderPositionForItem(int childPosition);

    /**
     *
     * @param position the position of view
     * @return true, when the card of the position is a dummy header
     */
    boolean isHeader(int position);

    /**
     * This method should only bind the view, without giving it a header style.
     *
     * @param headerView DummyHeader view
     * @param parentPosition the position of the parent holder (returns by getHeaderPositionForItem)
     */
    void bindHeaderData(View headerView, int parentPosition);

}
