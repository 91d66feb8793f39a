/*
 * Callback with a single no-argument method that notifies its implementer.
 */
package br.com.vallavel.socialplace.interfaces;

public interface CallbackOnEnderecoAtendeAdicionarItem {

    void onEnderecoAtendeAdicionarItem();
}
