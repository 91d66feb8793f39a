package br.com.vallavel.socialplace.adapter.listadapter;

/**
 * classe utilizada como listener generico para o adapter do recyle view
 */
public interface RecyclerViewSpecificProductClickListener<T> {
    void onFavorite(T obj, int pos);

    /**
     * Every callback receives the row's product and the adapter position it had when it was bound.
     */
    void onItemClick(T obj, int pos);

    void onItemAddedLongClick(T obj, int pos);

    void onItemAdded(T obj, int pos);

    void onItemRemoved(T obj, int pos);

    void onItemRemovedLongClick(T obj, int pos);

    void onAdicional(T obj, int pos);

    void onMyRecyclerViewError(T obj, int pos);


}
