/*
 * Listener that receives search text through two methods, each taking a string.
 */
package br.com.vallavel.socialplace.interfaces;

public interface CallbackSearch {

    void onSearchText(String text);
    void onClearText(String text);
}
