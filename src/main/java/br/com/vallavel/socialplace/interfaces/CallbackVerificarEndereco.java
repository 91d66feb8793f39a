/*
 * Listener with four no-argument outcome methods, plus onError inherited from OnErrorCallback.
 */
package br.com.vallavel.socialplace.interfaces;

public interface CallbackVerificarEndereco extends OnErrorCallback {

    void onSucess();

    void onChangeAddress();

    void onChangeAddressFirstTime();

    void onCanceled();

}
