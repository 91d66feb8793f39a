package br.com.vallavel.socialplace.adapter.listadapter;

/**
 *
 * classe utilizada como listener generico para o adapter do recyle view
 */
public interface RecyclerViewLongClickListener<T> {
    /**
     * This is called with the long-pressed item and its adapter position.
     */
    void onItemLongClick(T obj, int pos);
}
