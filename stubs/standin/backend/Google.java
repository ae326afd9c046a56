// Stand-in for Google's web services (Geocoding, Places autocomplete and details, Directions,
// Time Zone) as the app calls them at https://maps.googleapis.com. Written from the app's callers;
// every answer is computed from the request and the address list in seed.json.
package standin.backend;

import static standin.backend.Json.a;
import static standin.backend.Json.num;
import static standin.backend.Json.o;
import static standin.backend.Json.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Google {

    private final List<Object> places;
    private final Map<String, Object> towns;

    Google(Map<String, Object> seed) {
        places = Json.arr(seed, "addresses");
        towns = Json.obj(seed, "towns");
    }

    /** Answers path (after /maps/api/) with query parameters q. */
    Map<String, Object> handle(String path, Map<String, String> q) {
        if (path.startsWith("geocode/")) return geocode(q);
        if (path.startsWith("place/autocomplete/")) return autocomplete(q);
        if (path.startsWith("place/details/")) return details(q);
        if (path.startsWith("directions/")) return directions(q);
        if (path.startsWith("timezone/")) return timezone(q);
        return o("status", "INVALID_REQUEST", "error_message", "Unknown service " + path);
    }

    // ---- geometry shared with the backend ----

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The point distKm from (lat,lng) along bearing deg. */
    static double[] offset(double lat, double lng, double distKm, double deg) {
        double b = Math.toRadians(deg);
        double dLat = distKm * Math.cos(b) / 111.32;
        double dLng = distKm * Math.sin(b) / (111.32 * Math.cos(Math.toRadians(lat)));
        return new double[]{lat + dLat, lng + dLng};
    }

    /** Time zone from the longitude: the US zones by their rough borders, elsewhere whole hours. */
    static String timeZoneId(double lat, double lng) {
        if (lat > 24 && lat < 50 && lng > -125 && lng < -66) {
            if (lng > -87.5) return "America/New_York";
            if (lng > -101) return "America/Chicago";
            if (lng > -114.5) return "America/Denver";
            return "America/Los_Angeles";
        }
        int h = (int) Math.round(lng / 15.0);
        if (h == 0) return "Etc/GMT";
        return "Etc/GMT" + (h > 0 ? "-" + h : "+" + (-h));
    }

    // ---- places ----

    Map<String, Object> nearest(double lat, double lng) {
        Map<String, Object> best = null;
        double bestKm = Double.MAX_VALUE;
        for (Object p : places) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) p;
            double d = km(lat, lng, num(m, "latitude", 0), num(m, "longitude", 0));
            if (d < bestKm) {
                bestKm = d;
                best = m;
            }
        }
        return best;
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.6f", v);
    }

    /** The Google place for a known address (index i) or a synthesized one for the point. */
    private Map<String, Object> place(Map<String, Object> p, String placeId, double lat, double lng, boolean exact) {
        List<Object> comps = new ArrayList<Object>();
        String number = exact ? str(p, "streetNumber", "") : "";
        String route = p != null ? str(p, "route", "") : "Unnamed Road";
        String routeShort = p != null ? str(p, "routeShort", route) : route;
        if (!number.isEmpty()) comps.add(o("long_name", number, "short_name", number, "types", a("street_number")));
        comps.add(o("long_name", route, "short_name", routeShort, "types", a("route")));
        String city = "", state = "", stateCode = "", postal = "";
        if (p != null) {
            String sub = str(p, "sublocality", "");
            city = str(p, "locality", "");
            state = str(p, "state", "");
            stateCode = str(p, "stateCode", "");
            postal = str(p, "postalCode", "");
            if (!sub.isEmpty()) comps.add(o("long_name", sub, "short_name", sub, "types", a("political", "sublocality", "sublocality_level_1")));
            comps.add(o("long_name", city, "short_name", city, "types", a("locality", "political")));
            comps.add(o("long_name", str(p, "county", ""), "short_name", str(p, "county", ""), "types", a("administrative_area_level_2", "political")));
            comps.add(o("long_name", state, "short_name", stateCode, "types", a("administrative_area_level_1", "political")));
            comps.add(o("long_name", "United States", "short_name", "US", "types", a("country", "political")));
            comps.add(o("long_name", postal, "short_name", postal, "types", a("postal_code")));
        }
        String street = number.isEmpty() ? routeShort : number + " " + routeShort;
        String formatted = p == null ? fmt(lat) + "," + fmt(lng)
                : street + ", " + city + ", " + stateCode + " " + postal + ", USA";
        Map<String, Object> loc = o("lat", lat, "lng", lng);
        double[] ne = offset(lat, lng, 0.15, 45), sw = offset(lat, lng, 0.15, 225);
        List<Object> types = exact && p != null ? Json.arr(p, "types") : a("route");
        return o("address_components", comps,
                "formatted_address", formatted,
                "geometry", o("location", loc, "location_type", exact ? "ROOFTOP" : "GEOMETRIC_CENTER",
                        "viewport", o("northeast", o("lat", ne[0], "lng", ne[1]), "southwest", o("lat", sw[0], "lng", sw[1]))),
                "name", exact && p != null ? str(p, "name") : street,
                "place_id", placeId,
                "types", types,
                "vicinity", p == null ? "" : street + ", " + city);
    }

    private Map<String, Object> placeFor(int i) {
        @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) places.get(i);
        return place(p, "SA" + i, num(p, "latitude", 0), num(p, "longitude", 0), true);
    }

    /** Nearest known address within 100 m, else a synthesized address at the point itself. */
    Map<String, Object> placeAt(double lat, double lng) {
        Map<String, Object> n = nearest(lat, lng);
        if (n != null && km(lat, lng, num(n, "latitude", 0), num(n, "longitude", 0)) <= 0.1) return placeFor(places.indexOf(n));
        Map<String, Object> near = n != null && km(lat, lng, num(n, "latitude", 0), num(n, "longitude", 0)) <= 30 ? n : null;
        return place(near, "SP" + fmt(lat) + "," + fmt(lng), lat, lng, false);
    }

    /**
     * Only reverse geocoding by latlng is answered, and always with a single result; the Geocoding
     * API also accepts an address and can return several results for one point.
     */
    private Map<String, Object> geocode(Map<String, String> q) {
        double[] ll = latLng(q.get("latlng"));
        if (ll == null) return o("results", a(), "status", "INVALID_REQUEST", "error_message", "latlng required");
        return o("results", a(placeAt(ll[0], ll[1])), "status", "OK");
    }

    /** A town or borough of the known addresses, answered as Google answers a locality: no street, at the town's own centre. */
    private Map<String, Object> locality(String name) {
        Map<String, Object> any = null;
        for (Object x : places) {
            @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) x;
            if (name.equalsIgnoreCase(str(p, "locality", ""))) any = p;
        }
        if (any == null) return null;
        String city = str(any, "locality", ""), code = str(any, "stateCode", "");
        Map<String, Object> centre = Json.obj(towns, city);
        List<Object> comps = a(o("long_name", city, "short_name", city, "types", a("locality", "political")),
                o("long_name", str(any, "state", ""), "short_name", code, "types", a("administrative_area_level_1", "political")),
                o("long_name", "United States", "short_name", "US", "types", a("country", "political")));
        return o("address_components", comps, "formatted_address", city + ", " + code + ", USA",
                "geometry", o("location", o("lat", num(centre, "latitude", 0), "lng", num(centre, "longitude", 0)), "location_type", "APPROXIMATE"),
                "name", city, "place_id", "SL" + city, "types", a("locality", "political"), "vicinity", city);
    }

    private Map<String, Object> placeById(String id) {
        if (id == null) return null;
        if (id.startsWith("SL")) return locality(id.substring(2));
        if (id.startsWith("SA")) {
            try {
                int i = Integer.parseInt(id.substring(2));
                if (i >= 0 && i < places.size()) return placeFor(i);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (id.startsWith("SP")) {
            double[] ll = latLng(id.substring(2));
            if (ll != null) return placeAt(ll[0], ll[1]);
        }
        return null;
    }

    private Map<String, Object> details(Map<String, String> q) {
        String id = q.get("placeid") != null ? q.get("placeid") : q.get("place_id");
        Map<String, Object> p = placeById(id);
        if (p == null) return o("status", id == null ? "INVALID_REQUEST" : "NOT_FOUND");
        // utc_offset comes from the rough zone in timeZoneId at the current moment. Outside the US
        // box it is therefore a whole-hour offset from the longitude, not the place's real zone.
        // For example, lng 30 gives Etc/GMT-2, which is 120 minutes.
        p.put("utc_offset", TimeZone.getTimeZone(timeZoneId(num(Json.obj(Json.obj(p, "geometry"), "location"), "lat", 0),
                num(Json.obj(Json.obj(p, "geometry"), "location"), "lng", 0))).getOffset(System.currentTimeMillis()) / 60000);
        return o("html_attributions", a(), "result", p, "status", "OK");
    }

    /** Indexes of known addresses whose name or address has a word starting with the input. */
    List<Integer> matches(String input) {
        List<Integer> out = new ArrayList<Integer>();
        String in = input == null ? "" : input.trim().toLowerCase(Locale.US);
        if (in.isEmpty()) return out;
        for (int i = 0; i < places.size(); i++) {
            Map<String, Object> p = placeFor(i);
            String text = (str(p, "name") + " " + str(p, "formatted_address")).toLowerCase(Locale.US);
            if (text.startsWith(in) || text.contains(" " + in) || text.contains("," + in)) out.add(i);
        }
        return out;
    }

    private Map<String, Object> autocomplete(Map<String, String> q) {
        String input = q.get("input");
        final double[] near = latLng(q.get("location"));
        List<Integer> found = matches(input);
        // A location here sorts the predictions strictly by distance, while in the Places API a
        // location only biases the results.
        if (near != null) {
            java.util.Collections.sort(found, new java.util.Comparator<Integer>() {
                public int compare(Integer x, Integer y) {
                    return Double.compare(dist(x, near), dist(y, near));
                }
            });
        }
        List<Object> preds = new ArrayList<Object>();
        for (int i : found) {
            Map<String, Object> p = placeFor(i);
            String main = str(p, "name"), secondary = str(p, "formatted_address");
            String desc = main + ", " + secondary;
            int at = desc.toLowerCase(Locale.US).indexOf(input.trim().toLowerCase(Locale.US));
            preds.add(o("description", desc, "place_id", str(p, "place_id"), "reference", str(p, "place_id"),
                    "matched_substrings", a(o("offset", Math.max(at, 0), "length", input.trim().length())),
                    "structured_formatting", o("main_text", main, "secondary_text", secondary),
                    "terms", a(o("offset", 0, "value", main)), "types", p.get("types")));
        }
        String in = input == null ? "" : input.trim().toLowerCase(Locale.US);
        List<String> towns = new ArrayList<String>();
        for (Object x : places) {
            @SuppressWarnings("unchecked") String town = str((Map<String, Object>) x, "locality", "");
            if (!in.isEmpty() && town.toLowerCase(Locale.US).startsWith(in) && !towns.contains(town)) towns.add(town);
        }
        for (String town : towns) {
            Map<String, Object> p = locality(town);
            preds.add(o("description", str(p, "formatted_address"), "place_id", str(p, "place_id"), "reference", str(p, "place_id"),
                    "matched_substrings", a(o("offset", 0, "length", in.length())),
                    "structured_formatting", o("main_text", town, "secondary_text", "USA"),
                    "terms", a(o("offset", 0, "value", town)), "types", p.get("types")));
        }
        return o("predictions", preds, "status", preds.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private double dist(int i, double[] ll) {
        @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) places.get(i);
        return km(ll[0], ll[1], num(p, "latitude", 0), num(p, "longitude", 0));
    }

    // ---- directions ----

    /** "lat,lng", "place_id:ID" or text that names a known address. */
    private double[] point(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        s = s.trim();
        if (s.startsWith("via:")) s = s.substring(4);
        double[] ll = latLng(s);
        if (ll != null) return ll;
        Map<String, Object> p = s.startsWith("place_id:") ? placeById(s.substring(9)) : null;
        if (p == null) {
            List<Integer> m = matches(s);
            if (!m.isEmpty()) p = placeFor(m.get(0));
        }
        if (p == null) return null;
        Map<String, Object> loc = Json.obj(Json.obj(p, "geometry"), "location");
        return new double[]{num(loc, "lat", 0), num(loc, "lng", 0)};
    }

    /** Points every ~200 m on the straight line from a to b, a bent a little so it reads as a road. */
    private static List<double[]> path(double[] a, double[] b) {
        List<double[]> pts = new ArrayList<double[]>();
        double d = km(a[0], a[1], b[0], b[1]);
        int n = Math.max(2, (int) Math.ceil(d / 0.2));
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            double bend = Math.sin(Math.PI * t) * Math.min(0.004, d / 400);
            pts.add(new double[]{a[0] + (b[0] - a[0]) * t + bend, a[1] + (b[1] - a[1]) * t - bend});
        }
        return pts;
    }

    static String encode(List<double[]> pts) {
        StringBuilder b = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            enc(b, lat - pLat);
            enc(b, lng - pLng);
            pLat = lat;
            pLng = lng;
        }
        return b.toString();
    }

    private static void enc(StringBuilder b, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }

    /** Road distance (km) and driving time (s) estimated from the straight distance. */
    static double roadKm(double straightKm) {
        // The figure is a fixed factor on the great-circle distance, not a road network. For
        // example, 10 km straight gives 13 km, and driveSeconds turns that into 1671 s at 28 km/h
        // plus 120 s, or 1791 s.
        return straightKm * 1.3;
    }

    static long driveSeconds(double roadKm) {
        return Math.round(roadKm / 28.0 * 3600) + 120;
    }

    private static Map<String, Object> distance(double km) {
        double mi = km / 1.609344;
        return o("text", String.format(Locale.US, "%.1f mi", mi), "value", Math.round(km * 1000));
    }

    private static Map<String, Object> duration(long s) {
        return o("text", Math.max(1, Math.round(s / 60.0)) + " mins", "value", s);
    }

    /**
     * The only waypoint skipped is an optimize: token, and the rest stay in the given order.
     * waypoint_order and geocoded_waypoints are left empty, whereas the Directions API reorders
     * waypoints when asked and returns one geocoded entry per point.
     */
    private Map<String, Object> directions(Map<String, String> q) {
        List<double[]> stops = new ArrayList<double[]>();
        stops.add(point(q.get("origin")));
        String wps = q.get("waypoints");
        if (wps != null && !wps.trim().isEmpty()) {
            for (String w : wps.split("\\|")) {
                if (w.startsWith("optimize:")) continue;
                stops.add(point(w));
            }
        }
        stops.add(point(q.get("destination")));
        for (double[] s : stops) if (s == null) return o("geocoded_waypoints", a(), "routes", a(), "status", "NOT_FOUND");
        List<Object> legs = new ArrayList<Object>();
        List<double[]> all = new ArrayList<double[]>();
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (int l = 0; l + 1 < stops.size(); l++) {
            double[] from = stops.get(l), to = stops.get(l + 1);
            List<double[]> pts = path(from, to);
            if (!all.isEmpty()) pts.remove(0);
            all.addAll(pts);
            List<Object> steps = new ArrayList<Object>();
            List<double[]> legPts = path(from, to);
            // per is ceil((points-1)/3), so each leg has at most three straight steps that only
            // say which way to head, instead of the API's turn-by-turn steps.
            int per = Math.max(1, (legPts.size() - 1 + 2) / 3);
            for (int s = 0; s < legPts.size() - 1; s += per) {
                List<double[]> sp = legPts.subList(s, Math.min(legPts.size(), s + per + 1));
                double[] s0 = sp.get(0), s1 = sp.get(sp.size() - 1);
                double rk = roadKm(km(s0[0], s0[1], s1[0], s1[1]));
                steps.add(o("distance", distance(rk), "duration", duration(driveSeconds(rk) - 120 / 3),
                        "start_location", o("lat", s0[0], "lng", s0[1]), "end_location", o("lat", s1[0], "lng", s1[1]),
                        "html_instructions", "Head " + compass(bearing(s0[0], s0[1], s1[0], s1[1])),
                        "polyline", o("points", encode(new ArrayList<double[]>(sp))), "travel_mode", "DRIVING"));
            }
            double rk = roadKm(km(from[0], from[1], to[0], to[1]));
            legs.add(o("distance", distance(rk), "duration", duration(driveSeconds(rk)),
                    "start_address", str(placeAt(from[0], from[1]), "formatted_address"),
                    "end_address", str(placeAt(to[0], to[1]), "formatted_address"),
                    "start_location", o("lat", from[0], "lng", from[1]), "end_location", o("lat", to[0], "lng", to[1]),
                    "steps", steps, "traffic_speed_entry", a(), "via_waypoint", a()));
        }
        for (double[] p : all) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLng = Math.max(maxLng, p[1]);
        }
        Map<String, Object> route = o("bounds", o("northeast", o("lat", maxLat, "lng", maxLng), "southwest", o("lat", minLat, "lng", minLng)),
                "copyrights", "Stand-in route", "legs", legs, "overview_polyline", o("points", encode(all)),
                "summary", "Direct", "warnings", a(), "waypoint_order", a());
        return o("geocoded_waypoints", a(), "routes", a(route), "status", "OK");
    }

    private static String compass(double deg) {
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round(deg / 45) % 8];
    }

    // ---- time zone ----

    private Map<String, Object> timezone(Map<String, String> q) {
        double[] ll = latLng(q.get("location"));
        if (ll == null) return o("status", "INVALID_REQUEST");
        long ts;
        try {
            // A missing or unreadable timestamp falls back to the current time, whereas the Time
            // Zone API requires a timestamp and refuses a request without one.
            ts = Long.parseLong(q.get("timestamp")) * 1000;
        } catch (Exception e) {
            ts = System.currentTimeMillis();
        }
        // Zone data is held only for the US borders in timeZoneId; elsewhere the answer is the
        // real service's for a point it has no zone for.
        if (!(ll[0] > 24 && ll[0] < 50 && ll[1] > -125 && ll[1] < -66)) return o("status", "ZERO_RESULTS");
        String id = timeZoneId(ll[0], ll[1]);
        TimeZone tz = TimeZone.getTimeZone(id);
        int raw = tz.getRawOffset() / 1000;
        int dst = tz.getOffset(ts) / 1000 - raw;
        return o("dstOffset", dst, "rawOffset", raw, "status", "OK", "timeZoneId", id,
                "timeZoneName", tz.getDisplayName(dst != 0, TimeZone.LONG, Locale.US));
    }

    static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
