package br.com.vallavel.socialplace.adapter.listadapter;

/**
 *
 * Esse é o listener usado pelo combo spinner no adapter do recyclerview
 *
 */
public interface RecyclerViewComboListener<T> {
    /**
     * This is called when a combo spinner value changes for the item at pos.
     */
    void onComboChange(T obj, int pos);
}
