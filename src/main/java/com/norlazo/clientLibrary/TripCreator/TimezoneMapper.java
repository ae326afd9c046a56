package com.norlazo.clientLibrary.TripCreator;

/**
 * Gives a time zone id for a point when the web service gives none. A small table of boxes
 * (south, north, west, east in degrees) around real zones of the Americas, Europe and Israel is
 * searched in order and the first box holding the point wins, so smaller areas come before the
 * wide ones around them. Outside every box the zone comes from the longitude alone: a whole-hour
 * "Etc/GMT" zone, whose sign is inverted by convention ("Etc/GMT+5" is UTC-5).
 */
public class TimezoneMapper {

    private static final Object[][] ZONES = {
            // Israel
            {29.4, 33.4, 34.2, 35.9, "Asia/Jerusalem"},
            // United States
            {18.5, 22.5, -160.5, -154.5, "Pacific/Honolulu"},
            {51.0, 72.0, -170.0, -130.0, "America/Anchorage"},
            {17.8, 18.6, -67.3, -65.2, "America/Puerto_Rico"},
            {31.3, 37.0, -114.8, -109.05, "America/Phoenix"},
            {32.5, 49.0, -125.0, -114.5, "America/Los_Angeles"},
            {31.3, 49.0, -114.5, -102.0, "America/Denver"},
            {25.8, 49.5, -102.0, -87.5, "America/Chicago"},
            {30.2, 36.7, -87.5, -85.5, "America/Chicago"},
            {24.5, 47.5, -87.5, -66.9, "America/New_York"},
            // Canada
            {48.3, 60.0, -139.0, -120.0, "America/Vancouver"},
            {49.0, 60.0, -120.0, -110.0, "America/Edmonton"},
            {49.0, 60.0, -110.0, -102.0, "America/Regina"},
            {49.0, 60.0, -102.0, -89.0, "America/Winnipeg"},
            {43.4, 47.1, -66.5, -59.7, "America/Halifax"},
            {41.7, 63.0, -89.0, -57.0, "America/Toronto"},
            // Mexico, Central America and the Caribbean
            {28.0, 32.7, -117.2, -114.7, "America/Tijuana"},
            {13.7, 17.8, -92.3, -88.2, "America/Guatemala"},
            {17.8, 21.7, -88.4, -86.7, "America/Cancun"},
            {14.5, 25.8, -105.5, -86.7, "America/Mexico_City"},
            {7.2, 9.7, -83.1, -77.2, "America/Panama"},
            {19.8, 23.3, -85.0, -74.1, "America/Havana"},
            {17.6, 20.0, -74.5, -68.3, "America/Santo_Domingo"},
            // South America
            {7.0, 12.2, -72.4, -59.8, "America/Caracas"},
            {0.6, 7.0, -67.8, -59.8, "America/Caracas"},
            {-4.3, 12.5, -79.0, -66.8, "America/Bogota"},
            {-18.4, -0.03, -81.4, -68.6, "America/Lima"},
            {-56.0, -17.5, -75.7, -68.5, "America/Santiago"},
            {-55.0, -21.8, -68.5, -53.6, "America/Argentina/Buenos_Aires"},
            {-34.0, -2.0, -53.0, -34.8, "America/Sao_Paulo"},
            // Europe
            {51.4, 55.4, -10.5, -6.0, "Europe/Dublin"},
            {49.9, 60.9, -8.2, 1.8, "Europe/London"},
            {36.9, 42.2, -9.6, -6.2, "Europe/Lisbon"},
            {36.0, 43.8, -9.3, 3.3, "Europe/Madrid"},
            {49.5, 51.3, 2.5, 6.4, "Europe/Brussels"},
            {50.75, 53.6, 3.3, 7.2, "Europe/Amsterdam"},
            {45.8, 47.8, 5.9, 10.5, "Europe/Zurich"},
            {42.3, 51.1, -4.8, 8.2, "Europe/Paris"},
            {47.3, 55.1, 5.9, 15.0, "Europe/Berlin"},
            {46.4, 49.0, 9.5, 17.2, "Europe/Vienna"},
            {45.7, 48.6, 17.2, 22.9, "Europe/Budapest"},
            {36.6, 47.1, 6.6, 18.5, "Europe/Rome"},
            {43.6, 48.3, 22.0, 28.2, "Europe/Bucharest"},
            {44.4, 51.5, 23.6, 36.5, "Europe/Kyiv"},
            {49.0, 54.9, 14.1, 24.2, "Europe/Warsaw"},
            {34.8, 41.8, 19.4, 28.3, "Europe/Athens"},
            {36.0, 42.1, 26.0, 44.8, "Europe/Istanbul"},
            {59.7, 65.0, 21.0, 30.0, "Europe/Helsinki"},
            {50.0, 60.0, 30.0, 50.0, "Europe/Moscow"},
            {55.3, 69.1, 4.5, 31.1, "Europe/Stockholm"},
    };

    public static String latLngToTimezoneString(double lat, double lng) {
        for (Object[] zone : ZONES) {
            if (lat >= (double) zone[0] && lat <= (double) zone[1]
                    && lng >= (double) zone[2] && lng <= (double) zone[3]) {
                return (String) zone[4];
            }
        }
        // One hour for every 15 degrees of longitude, east positive.
        int offset = (int) Math.round(lng / 15.0);
        if (offset == 0)
            return "Etc/GMT";
        return "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
    }
}
