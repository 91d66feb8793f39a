/*
 * Callback with one method that passes a code string to its implementer.
 */
package br.com.vallavel.socialplace.interfaces;

public interface SmsReceiverCallback {
    void onSocialPlaceSmsReceive(String code);
}
