/*
 * Reverse-geocodes coordinates with Android's Geocoder into UserAddress objects and parses a Play
 * services Place into one. getUserAddressByLocation first takes the filtered list from
 * getUserAddressesByLocation and, only when that yields nothing, queries the Geocoder again with
 * its own field mapping and validity rule. convertPlaceIntoUserAddress feeds a Place's coordinates
 * through that lookup and rejects incomplete results, while getAddressDetails reads fields out of
 * the Place's formatted address text instead. Geocoder I/O and argument errors are caught, logged
 * under the "SPLACE" tag and lead to null results. Addresses built from a lookup store the queried
 * coordinates, not the geocoded point.
 */
package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.user.AddressLocation;
import br.com.vallavel.socialplace.models.user.UserAddress;

import com.google.android.gms.location.places.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeUtil {

    /**
     * Returns the first list entry whose district and city are non-empty, else the first entry.
     * Only a null or empty list starts the second lookup below; that means a failed lookup or no
     * entry with a street.
     */
    public static UserAddress getUserAddressByLocation(final Context context, final double latitude, final double longitude) {
        final List<UserAddress> addresses = getUserAddressesByLocation(context, latitude, longitude, 10);
        if (addresses != null && !addresses.isEmpty()) {
            for (final UserAddress userAddress : addresses) {
                if (isValidUserAddress(userAddress))
                    return userAddress;
            }
            return addresses.get(0);
        }

        Geocoder geocoder;
        List<Address> addressList = null;
        geocoder = new Geocoder(context, Locale.getDefault());
        String errorMessage = null;

        try {
            // Asks for up to 10 matches; an IOException or IllegalArgumentException is logged with
            // a message from resources and leaves addressList null.
            addressList = geocoder.getFromLocation(latitude, longitude, 10);
        } catch (IOException ioException) {
            errorMessage = context.getString(R.string.service_not_available);
            Log.e("SPLACE", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = context.getString(R.string.invalid_lat_long_used);
            Log.e("SPLACE", errorMessage + ". Latitude = " + latitude + ", Longitude = " + longitude, illegalArgumentException);
        }

        if (addressList == null || addressList.size() == 0) {
            // The generic no-address message is logged only when no exception message was logged
            // already.
            if (TextUtils.isEmpty(errorMessage)) {
                final String msg = context.getString(R.string.no_address_found);
                Log.e("SPLACE", msg);
            }
        } else {
            for (final Address addr : addressList) {
                final UserAddress result = new UserAddress();
                // The postal code is kept only if it has at least 8 characters, e.g. "01000-000"
                // (9) is kept while "01000" leaves the field unset.
                if (addr.getPostalCode() != null && addr.getPostalCode().length() >= 8)
                    result.setAddress_cep(addr.getPostalCode());
                result.setAddress_state(getUFByEstado(addr.getAdminArea()));
                // City comes from the locality here but from the sub-admin area in
                // getUserAddressesByLocation, so the two lookups can give different cities for the
                // same point.
                result.setAddress_city(addr.getLocality());
                result.setAddress_district(addr.getSubLocality());
                result.setAddress_number(addr.getSubThoroughfare());
                result.setAddress(addr.getAddressLine(0));
                result.setAddress_street(addr.getThoroughfare());

                final AddressLocation addressLocation = new AddressLocation();
                addressLocation.setLat(latitude);
                addressLocation.setLng(longitude);

                result.setAddress_location(addressLocation);
                // Returns the first candidate with both district and city; if none qualifies, the
                // method ends with null.
                if (isValidUserAddress(result)) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Only district and city are required; street, number and postal code may be empty.
     */
    private static boolean isValidUserAddress(final UserAddress userAddress) {
        return !TextUtils.isEmpty(userAddress.getAddress_district()) && !TextUtils.isEmpty(userAddress.getAddress_city());
    }

    /**
     * Maps two state names, compared case-insensitively, to their two-letter codes. Null becomes
     * an empty string, and any other name, such as "Rio de Janeiro", is returned unchanged.
     */
    private static String getUFByEstado(final String estado) {
        if (estado == null)
            return "";
        else if (estado.equalsIgnoreCase("Minas Gerais"))
            return "MG";
        else if (estado.equalsIgnoreCase("São Paulo"))
            return "SP";

        return estado;
    }

    /**
     * Returns null when the lookup fails or finds nothing; otherwise it returns a list, possibly
     * empty, of the addresses that have a street name. The Geocoder is always asked for 10
     * results, so maxResults only caps the output and values above 10 change nothing.
     */
    public static List<UserAddress> getUserAddressesByLocation(final Context context, final double latitude, final double longitude, final int maxResults) {
        Geocoder geocoder;
        List<Address> addressList = null;
        geocoder = new Geocoder(context, Locale.getDefault());
        String errorMessage = null;

        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 10);
        } catch (IOException ioException) {
            errorMessage = context.getString(R.string.service_not_available);
            Log.e("SPLACE", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = context.getString(R.string.invalid_lat_long_used);
            Log.e("SPLACE", errorMessage + ". Latitude = " + latitude + ", Longitude = " + longitude, illegalArgumentException);
        }

        if (addressList == null || addressList.size() == 0) {
            if (TextUtils.isEmpty(errorMessage)) {
                final String msg = context.getString(R.string.no_address_found);
                Log.e("SPLACE", msg);
            }
        } else {
            final List<UserAddress> addresses = new ArrayList<>();
            for (final Address addr : addressList) {
                // Checked before adding, so the list never exceeds maxResults. A value of 0
                // returns an empty list at the first match, and a negative value never matches, so
                // every entry with a street is kept.
                if (addresses.size() == maxResults)
                    return addresses;

                // Entries without a street name are skipped and do not count toward maxResults.
                if (addr.getThoroughfare() != null && !addr.getThoroughfare().isEmpty()) {
                    final UserAddress result = new UserAddress();
                    // Unlike getUserAddressByLocation, the postal code is copied without a length
                    // check.
                    result.setAddress_cep(addr.getPostalCode());
                    result.setAddress_state(getUFByEstado(addr.getAdminArea()));
                    result.setAddress_city(addr.getSubAdminArea());
                    result.setAddress_district(addr.getSubLocality());
                    result.setAddress_number(addr.getSubThoroughfare());
                    result.setAddress(addr.getAddressLine(0));
                    result.setAddress_street(addr.getThoroughfare());

                    final AddressLocation addressLocation = new AddressLocation();
                    addressLocation.setLat(latitude);
                    addressLocation.setLng(longitude);

                    result.setAddress_location(addressLocation);
                    addresses.add(result);
                }
            }

            return addresses;
        }

        return null;
    }

    /**
     * Returns null for a null Place, one without coordinates, a failed lookup, or a result missing
     * city, district, street or state.
     */
    public static UserAddress convertPlaceIntoUserAddress(final Context context, final Place place) {
        UserAddress result = null;

        if (place != null && place.getLatLng() != null) {
            result = getUserAddressByLocation(context, place.getLatLng().latitude, place.getLatLng().longitude);
            if (result != null) {
                if (result.getAddress_city() == null || result.getAddress_district() == null || result.getAddress_street() == null || result.getAddress_state() == null)
                    return null;

                // A postal code shorter than 8 characters is replaced by an empty string, e.g.
                // "01000"; a null code stays null.
                if (result.getAddress_cep() != null && result.getAddress_cep().length() < 8) {
                    result.setAddress_cep("");
                }
            }
        }

        return result;
    }

    /**
     * Builds an address from the Place's formatted text alone, without geocoding. The number of
     * parts after splitting on ", " decides which fields are read, and any field not found stays
     * null.
     */
    public static UserAddress getAddressDetails(final Place place) {
        final UserAddress userAddress = new UserAddress();

        String street = null;
        String bairro = null;
        String cep = null;
        String estado = null;
        String cidade = null;

        if (place.getAddress() != null) {
            final String[] addressFullSplit = place.getAddress().toString().split(", ");

            if (addressFullSplit.length >= 1) {
                // The first comma-separated part is split on " - " into street and district; e.g.
                // "Rua A, 10 - Centro" yields street "Rua A" only, since the district lands in the
                // second part, read below.
                final String[] streetAndBairro = addressFullSplit[0].split(" - ");

                if (streetAndBairro.length >= 2) {
                    street = streetAndBairro[0];
                    bairro = streetAndBairro[1];
                } else {
                    street = streetAndBairro[0];
                }
            }
            // With a house number, e.g. "Rua A, 10 - Centro, São Paulo - SP, 01000-000, Brasil",
            // the district follows the number in the second part.
            if (addressFullSplit.length == 5) {
                // Only with exactly five parts is the district taken from the text after " - " in
                // the second part, which overrides any district found in the first part.
                final String[] numeroEBairro = addressFullSplit[1].split(" - ");
                if (numeroEBairro.length > 1) {
                    bairro = numeroEBairro[1];
                }
            }
            // With four or more parts the postal code is taken from the one before the last and
            // city/state from the one before it; with three parts only city/state is read, from
            // the second.
            if (addressFullSplit.length >= 4) {
                final String text = addressFullSplit[addressFullSplit.length - 2];
                final String[] cepText = text.split(" ");
                // The postal code is the first space-separated token and is kept only with exactly
                // 9 characters, such as "01000-000"; otherwise it is blanked.
                if (cepText.length > 0 && cepText[0] != null) {
                    cep = cepText[0];
                    if (cep.length() != 9)
                        cep = "";
                }
                // City and state come from the part three from the end, e.g. "São Paulo - SP" in
                // the five-part example; a state that is not exactly 2 characters long is blanked.
                final String text2 = addressFullSplit[addressFullSplit.length - 3];
                final String[] cidadeEstadoText = text2.split(" - ");
                if (cidadeEstadoText.length > 1) {
                    cidade = cidadeEstadoText[0];
                    estado = cidadeEstadoText[1];
                    if (estado.length() != 2)
                        estado = "";
                }
            } else if (addressFullSplit.length == 3) {
                // With three parts, e.g. "Rua A, São Paulo - SP, Brasil", the middle part gives
                // city and state.
                final String text = addressFullSplit[addressFullSplit.length - 2];
                final String[] cidadeEstadoText = text.split(" - ");
                if (cidadeEstadoText.length > 1) {
                    cidade = cidadeEstadoText[0];
                    estado = cidadeEstadoText[1];
                    if (estado.length() != 2)
                        estado = "";
                }
            }

            // Coordinates are stored only when the formatted address is present, since this check
            // sits inside that branch.
            if (place.getLatLng() != null) {
                final double latitude = place.getLatLng().latitude;
                final double longitude = place.getLatLng().longitude;

                final AddressLocation addressLocation = new AddressLocation();
                addressLocation.setLat(latitude);
                addressLocation.setLng(longitude);

                userAddress.setAddress_location(addressLocation);
            }
        }

        // Each field is set even when null, so a Place without address text yields street,
        // district, postal code, city and state all null and no location.
        userAddress.setAddress_street(street);
        userAddress.setAddress_district(bairro);
        userAddress.setAddress_cep(cep);
        userAddress.setAddress_city(cidade);
        userAddress.setAddress_state(estado);

        return userAddress;
    }
}
