package br.com.vallavel.socialplace.adapter.listadapter;

import java.util.List;

/**
 *
 * classe utilizada como listener generico para o adapter do recyle view do carousel filed
 */
public interface RecyclerViewClickListenerCarouselFilter<T> {
    /**
     * This passes the clicked item together with the current list of selected items.
     */
    void onItemClick(T obj, int pos, List<T> listSelecteds);
}
