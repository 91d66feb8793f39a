/*
 * Callback with a single method that hands its implementer an int position.
 */
package br.com.vallavel.socialplace.interfaces;

public interface CallbackAdicional {

    void onAdicional(int position);
}
