package br.com.vallavel.socialplace.adapter.listadapter;

/**
 *
 * o listener do recylcerView do carrinho
 *
 */
public interface RecyclerViewCarrinhoListener<T> {
    /**
     * This is called with the changed cart item and its position.
     */
    void onListChanged(T obj, int pos);
}
