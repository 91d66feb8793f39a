/*
 * Static helpers shared by the app's screens: Gson conversion, soft-keyboard and simple-dialog
 * handling, connectivity and location checks, phone calls, media paths, reverse geocoding, and
 * parsing and formatting of server dates. Date text goes through converteDateISO8601Formato, which
 * tries DATE_PATTERNS in order, and then through format or getTempoPassado for display. Failures
 * in calls, media queries and geocoding are logged to Crashlytics and answered with a fallback
 * value rather than thrown. The permission helpers only ask Android for a permission; the asking
 * activity gets the answer later in its own callbacks.
 */
package br.com.vallavel.socialplace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.app.SocialPlaceApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no mutable state; each method builds its own Gson or SimpleDateFormat, so no formatter is
 * shared between calls or threads.
 */
public class SocialUtils {

    /**
     * Server date patterns, most specific first; the 'Z' forms are UTC, the others local time.
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy"};

    /**
     * Parse errors reach the caller.
     */
    public static <T> T jsonToObject(String json, Class<T> cls) {
        // A default Gson matches JSON keys to field names exactly, with no naming policy.
        return new Gson().fromJson(json, cls);
    }

    /**
     * For generic targets such as lists, whose element type a Class cannot carry; pass a
     * TypeToken's getType().
     */
    public static <T> T jsonToObject(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

    public static String objectToString(Object object) {
        // A default Gson leaves out fields that are null.
        return new Gson().toJson(object);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        // showSoftInput acts on the focused view, so focus is requested first; SHOW_IMPLICIT lets
        // the system decline if it judges the request unwanted.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service the call does nothing.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the field's window token, so the field must be attached to a window for the
            // keyboard to close.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static boolean isEmptyEdit(EditText editText) {
        // Whitespace-only text counts as empty: "   " trims to "" and gives true.
        return editText.getText() == null || editText.getText().toString().trim().isEmpty();
    }

    public static void showOkDialog(Activity activity, int title, int content) {
        // title and content are string resource ids, not text.
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText("OK")
                .show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline; isConnected
        // also rejects a network that is only connecting.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Places the call; without the CALL_PHONE permission it asks for it with request code 101,
     * on whose grant the callers ask again.
     */
    public static void call(Context context, String phone) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The cast throws ClassCastException for a non-Activity context; the catch below
                // logs it and no call is made.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 101);
                return;
            }
            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (Exception e) {
            // SecurityException or a missing dialer is only logged; the caller gets no signal.
            Crashlytics.logException(e);
        }
    }

    /**
     * File path of a media content URI, or the URI's own path when the provider has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Asks only for the DATA column; an empty cursor makes moveToFirst false and leads to
            // the fallback.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider lacks the column; that is caught,
                // logged and falls back.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                // Runs even after the early return above, so the cursor is closed on every path.
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * Time of date plus minutes, as HH:mm.
     */
    public static String addMinutesToDateAndGetFormated(String date, int minutes) {
        // minutes may be negative; Calendar carries the change across hours and days, so 23:50
        // plus 15 gives 00:05.
        return format(date, minutes, "HH:mm");
    }

    public static String getDateTimeFormated(String date) {
        return format(date, 0, "dd/MM/yyyy HH:mm");
    }

    public static String getDateFormated(String date) {
        return format(date, 0, "dd/MM/yyyy");
    }

    public static String getHourFormated(String date) {
        return format(date, 0, "HH:mm");
    }

    /**
     * An unparsable date is returned as it came, and null as "".
     */
    private static String format(String date, int minutes, String pattern) {
        try {
            // Uses the device's default time zone, so UTC server times are shown in local time.
            Calendar calendar = Calendar.getInstance();
            // Throws ParseException for null or unmatched text, which the catch below turns into
            // the fallback.
            calendar.setTime(converteDateISO8601Formato(date));
            calendar.add(Calendar.MINUTE, minutes);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
        } catch (ParseException e) {
            return date == null ? "" : date;
        }
    }

    public static Date converteDateISO8601Formato(String date) throws ParseException {
        if (date != null) {
            // DateFormat.parse reads only a prefix and ignores trailing text, so a shorter pattern
            // such as "yyyy-MM-dd" would accept a full timestamp and drop its time; the longer
            // patterns must come first.
            for (String pattern : DATE_PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                // Only the 'Z' patterns are read as UTC; the rest use the device's time zone.
                if (pattern.endsWith("'Z'")) {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                try {
                    return format.parse(date);
                } catch (ParseException ignored) {
                }
            }
        }
        // Reached for null input and for text no pattern accepts; the offset is always 0.
        throw new ParseException("Data invalida: " + date, 0);
    }

    /**
     * "agora", "há 5 min" and "há 2 h" for today, "ontem", else dd/MM.
     */
    public static String getTempoPassado(Date date, Context context) {
        // Integer division truncates: 59.9 minutes gives 59 ("há 59 min"), 150 minutes gives 150 /
        // 60 = 2 ("há 2 h"); a future date gives a negative count and so "agora".
        long minutos = (System.currentTimeMillis() - date.getTime()) / 60000;
        Calendar inicioDoDia = Calendar.getInstance();
        // Start of today in local time; any date at or after it, future ones included, takes the
        // "today" branch.
        inicioDoDia.set(Calendar.HOUR_OF_DAY, 0);
        inicioDoDia.set(Calendar.MINUTE, 0);
        inicioDoDia.set(Calendar.SECOND, 0);
        inicioDoDia.set(Calendar.MILLISECOND, 0);
        if (date.getTime() >= inicioDoDia.getTimeInMillis()) {
            if (minutos < 1) {
                return "agora";
            }
            return minutos < 60 ? "há " + minutos + " min" : "há " + (minutos / 60) + " h";
        }
        // Moves to the start of yesterday; Calendar handles month and year boundaries.
        inicioDoDia.add(Calendar.DAY_OF_MONTH, -1);
        if (date.getTime() >= inicioDoDia.getTimeInMillis()) {
            return "ontem";
        }
        // Older dates show day and month only, with no year.
        return new SimpleDateFormat("dd/MM", Locale.getDefault()).format(date);
    }

    /**
     * One-line address of the point, or "" when the geocoder finds none.
     */
    public static String getAddressForLatLong(double lat, double lng) {
        try {
            // getFromLocation blocks until the lookup ends; an IOException when no geocoding
            // service answers is caught and gives "".
            List<Address> addresses = new Geocoder(SocialPlaceApp.getGlobalContext(), Locale.getDefault()).getFromLocation(lat, lng, 1);
            // Only the first address and its first line are used.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return "";
    }

    /**
     * True when the location permission is granted and GPS or network location is on.
     */
    public static boolean verifyLocationUser(Context context) {
        // Only fine location is checked; a user with coarse location alone gets false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Asks for the permission if missing, else opens the location settings; both answer with
     * request code Constants.LOCATION_REQUEST.
     */
    public static void showDialogLocation(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title("Localização desativada")
                .content("Ative a localização para ver os estabelecimentos perto de você.")
                .positiveText("Ativar")
                .negativeText("Agora não")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The permission is checked when the button is tapped, not when the dialog
                        // is built.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_REQUEST);
                        } else {
                            // Permission and settings answers arrive in different callbacks
                            // (onRequestPermissionsResult and onActivityResult), so a caller must
                            // handle the code in both.
                            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.LOCATION_REQUEST);
                        }
                    }
                })
                .show();
    }
}
