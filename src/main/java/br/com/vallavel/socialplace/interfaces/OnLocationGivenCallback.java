/*
 * Callback that delivers a latitude and longitude pair as two doubles.
 */
package br.com.vallavel.socialplace.interfaces;

public interface OnLocationGivenCallback {

    void onLocationGiven(double lat, double lon);
}
