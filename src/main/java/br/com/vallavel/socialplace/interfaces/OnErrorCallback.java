/*
 * Callback that reports a failure to its implementer as a message string.
 */
package br.com.vallavel.socialplace.interfaces;

public interface OnErrorCallback {
    void onError(String msg);
}
