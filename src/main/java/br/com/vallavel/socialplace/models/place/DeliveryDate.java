/*
 * Serializable delivery day whose constructor turns a server timestamp into display text. The
 * server day and the hour list are exposed only through getters, and getDay_server returns an
 * empty string in place of null.
 */
package br.com.vallavel.socialplace.models.place;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeliveryDate implements Serializable {

    private String day_server;
    private String day;
    private List<DeliveryTime> hour;
    private boolean available;

    public DeliveryDate(String strDate) {

        // Parses with the device default locale; the same formatter is then reused for output by
        // changing its pattern.
        SimpleDateFormat Date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date parse = null;
        try {
            parse = Date.parse(strDate);
            // Three y letters print the full year, because SimpleDateFormat truncates the year
            // only when the pattern has exactly two letters.
            Date.applyPattern("dd/MM/yyy");
            day = Date.format(parse);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, including null input, day keeps the raw input unchanged.
            day = strDate;
        }
    }

    public String getDay() {
        return day;
    }

    public String getDay_server() {
        if (day_server != null) {
            return day_server;
        }
        return "";
    }

    public List<DeliveryTime> getHour() {
        return hour;
    }

}
