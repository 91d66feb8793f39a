package br.com.vallavel.socialplace.adapter.listadapter;

/**
 *
 * classe utilizada como listener generico para o adapter do recyle view
 */
public interface RecyclerViewClickListener<T> {
    /**
     * This is called with the clicked item and its adapter position.
     */
    void onItemClick(T obj, int pos);
}
