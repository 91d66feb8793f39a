package br.com.vallavel.socialplace.adapter.listadapter;

import android.view.View;

/**
 *
 * classe utilizada como listener generico para o adapter do recyle view de promoções do guia
 */
public interface RecyclerViewPromotionsClickListener<T> {
    /**
     * vCarrinho is the row's cart view, passed along with the clicked item.
     */
    void onItemClick(T obj, int pos, View vCarrinho);
}
