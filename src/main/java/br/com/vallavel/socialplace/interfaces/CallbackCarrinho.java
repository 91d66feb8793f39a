/*
 * Callback with one no-argument method that notifies its implementer of an action.
 */
package br.com.vallavel.socialplace.interfaces;

public interface CallbackCarrinho {

    void onAction();
}
