package br.com.vallavel.socialplace.utils;

/**
 * Marker exception carrying a message for crash reports.
 */
public class SocialPlaceException extends Exception {

    public SocialPlaceException(String message) {
        super(message);
    }
}
