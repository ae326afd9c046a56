// Stand-in for the app's backend (the JSON methods posted to .../JobsWebServ/v2_00/Impl). Written
// from the app's callers and parsers; keeps customers, addresses, cards, trips, car positions and
// ledgers in memory and computes every answer from earlier requests and seed.json.
package standin.backend;

import static standin.backend.Json.a;
import static standin.backend.Json.arr;
import static standin.backend.Json.bool;
import static standin.backend.Json.integer;
import static standin.backend.Json.num;
import static standin.backend.Json.o;
import static standin.backend.Json.obj;
import static standin.backend.Json.str;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Backend {

    static final String ZONE = "America/New_York";
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Object> seed;
    private final Google google;
    String pictureBase = "https://www.service.example/JobsWebServ/v2_00/CustImage";

    final List<Customer> customers = new ArrayList<Customer>();
    private final Map<Integer, Trip> trips = new LinkedHashMap<Integer, Trip>();
    private final Map<String, Integer> tripByCallId = new LinkedHashMap<String, Integer>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    private int traces;
    private int nextCustId = 1;
    private int nextTripId = 100001;

    static final class Customer {
        int id;
        String loginId, email, password, firstName, lastName, pictureUrl = "", language, fbUserId, deviceAlertId;
        Map<String, Object> phone = o("countryCode", "+1", "number", ""), phoneIce = o("countryCode", "+1", "number", "");
        boolean autoPostToCalendar, debugUser, guestUser;
        Integer rewardProgramId;
        String rewardProgramMember;
        String referralCode, referredBy;
        int points;
        int addrSeq, recentSeq, cashSeq;
        final List<Map<String, Object>> addrs = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> recents = new ArrayList<Map<String, Object>>();
        final Map<Integer, Map<String, Object>> cards = new LinkedHashMap<Integer, Map<String, Object>>();
        final List<Map<String, Object>> carCash = new ArrayList<Map<String, Object>>();
        final List<Integer> carCashRequests = new ArrayList<Integer>();

        Map<String, Object> toJson(boolean withPassword) {
            return o("autoPostToCalendar", autoPostToCalendar, "debugUser", debugUser, "emailAddr", email,
                    "firstName", firstName, "guestUser", guestUser, "lastName", lastName, "loginId", loginId,
                    "password", withPassword ? password : null, "phone", phone, "phoneIce", phoneIce,
                    "pictureUrl", pictureUrl, "rewardProgramId", rewardProgramId,
                    "rewardProgramMember", rewardProgramMember, "language", language);
        }

        double carCashTotal() {
            double t = 0;
            for (Map<String, Object> e : carCash) t += num(e, "amount", 0);
            return round2(t);
        }
    }

    static final class Trip {
        int id, custId;
        String status = "Booked", tripDate, tripTime, cancelReason = "", serviceType, requestedDriverGender;
        long pickupMillis;
        boolean asap, prepaid, useCarCash, custArrived, custFirstTrip, verifiedTerminal;
        Map<String, Object> addrPu, addrDo, carClass, vehicle, fare, fop, account, rating;
        int luggQty, passQty, terminalId, safetyPings;
        String airlineCode;
        double carLat, carLng, carBearing;
        boolean carPlaced;
        final List<Map<String, Object>> charges = new ArrayList<Map<String, Object>>();
    }

    Backend(Map<String, Object> seed, Google google) {
        this.seed = seed;
        this.google = google;
        // Accounts stored before this service started (seed.json "customers"), e.g. from before a
        // phone number was required.
        for (Map<String, Object> c : maps(arr(seed, "customers"))) newCustomer(c, str(c, "password"));
    }

    // ---------------------------------------------------------------- envelope

    /** Answers one request body: single call or shared call envelope. */
    public synchronized Map<String, Object> handle(Map<String, Object> body) {
        Map<String, Object> shared = obj(body, "sharedParams");
        List<Object> results = new ArrayList<Object>();
        Map<String, Object> first = null;
        for (Object c : arr(body, "calls")) {
            Map<String, Object> p = obj(c, "params");
            if (p == null) p = new LinkedHashMap<String, Object>();
            if (shared != null) for (Map.Entry<String, Object> e : shared.entrySet()) if (!p.containsKey(e.getKey())) p.put(e.getKey(), e.getValue());
            Map<String, Object> data;
            try {
                data = call(str(c, "method", ""), str(c, "id", ""), p);
            } catch (RuntimeException e) {
                e.printStackTrace();
                data = err("ERROR", "Server error: " + e, null);
            }
            if (first == null) first = data;
            results.add(o("data", data));
        }
        if (results.isEmpty()) first = err("ERROR", "No calls in the request.", null);
        Map<String, Object> out = o("results", results);
        if (first != null) out.put("result", first.get("result"));
        return out;
    }

    static Map<String, Object> result(String code, String title, String message, String field) {
        return o("code", code, "title", title, "message", message, "field", field);
    }

    static Map<String, Object> err(String code, String message, String field) {
        return o("result", result(code, "Attention", message, field));
    }

    static Map<String, Object> ok(Map<String, Object> data, String title, String message) {
        if (data == null) data = new LinkedHashMap<String, Object>();
        data.put("result", result("OK", title, message, null));
        return data;
    }

    private Map<String, Object> call(String m, String id, Map<String, Object> p) {
        Map<String, Object> cred = obj(p, "Credentials");
        noteDevice(cred);
        // Calls that establish identity themselves.
        if (m.equals("AppSettings")) return appSettings(cred);
        if (m.equals("CustLogin")) return custLogin(cred);
        if (m.equals("FacebookLogin")) return withFacebookLogin(facebookLogin(p, cred), obj(p, "FacebookLogin"));
        if (m.equals("CustRegister")) return custRegister(p);
        if (m.equals("CustPassword")) return custPassword(obj(p, "CustPassword"));
        if (m.equals("SendTrace")) { traces++; return ok(null, null, "Trace " + traces + " received."); }

        Customer c = identify(cred);
        boolean claims = cred != null && (!str(cred, "custLoginId", "").isEmpty() || obj(cred, "facebookAuth") != null);
        if (claims && c == null) {
            // TripUpdate re-sends forever on INVALID_CREDENTIALS, so it gets a plain error.
            if (m.equals("TripUpdate")) return err("ERROR", "Please sign in again.", null);
            return err("INVALID_CREDENTIALS", "Your sign-in details are no longer valid. Please sign in again.", null);
        }
        // Calls that need no customer.
        if (m.equals("AirportList")) return airportList(str(p, "airportListType", "All"));
        if (m.equals("CountryList")) return countryList();
        if (m.equals("FopTypeList")) return fopTypeList();
        if (m.equals("ServiceByAddr")) return serviceByAddr(obj(p, "Addr"));
        if (m.equals("PerkList")) return perkList(obj(cred, "custLocation"));
        if (m.equals("AirlineList")) return airlineList(p);
        if (m.equals("ValidateAccount")) return validateAccount(obj(p, "Account"));
        if (m.equals("SendFeedback")) return sendFeedback(obj(p, "Feedback"), c);
        if (m.equals("PriceList")) return priceList(obj(p, "Trip"), c);
        // Guests get the programs too (the language change reloads them), with no membership.
        if (m.equals("RewardProgramList")) return rewardProgramList(c);
        if (c == null) {
            if (m.equals("TripUpdate")) return err("ERROR", "Please sign in to book a ride.", null);
            return err("INVALID_CREDENTIALS", "Please sign in.", null);
        }
        if (m.equals("CustUpdate")) return custUpdate(c, obj(p, "Cust"));
        if (m.equals("AppNotify")) return appNotify(c);
        if (m.equals("TripList")) return tripList(c, str(p, "tripListType", "Future"));
        if (m.equals("CustFopList")) return ok(o("fopList", fopList(c)), null, null);
        if (m.equals("CustFopUpdate")) return custFopUpdate(c, obj(p, "Fop"));
        if (m.equals("CustFopDelete")) return custFopDelete(c, integer(p, "cardSeq", 0));
        if (m.equals("CustAddrList")) return ok(o("addrList", new ArrayList<Object>(c.addrs)), null, null);
        if (m.equals("CustAddrUpdate")) return custAddrUpdate(c, obj(p, "Addr"));
        if (m.equals("CustAddrDelete")) return custAddrDelete(c, integer(p, "addrSeq", 0));
        if (m.equals("CustRecentTripList")) return ok(o("tripList", new ArrayList<Object>(c.recents)), null, null);
        if (m.equals("CustRecentTripUpdate")) return recentTripUpdate(c, obj(p, "RecentTrip"));
        if (m.equals("CustRecentTripDelete")) return recentTripDelete(c, integer(p, "recentTripSeq", 0));
        if (m.equals("CustRewardUpdate")) return custUpdate(c, withGroup(obj(p, "Cust"), "REWARD"));
        if (m.equals("AppReferral")) return appReferral(c, obj(p, "AppReferral"));
        if (m.equals("CustCarCashList")) return custCarCashList(c, obj(p, "CustCarCash"));
        if (m.equals("TripUpdate")) return tripUpdate(c, id, obj(p, "Trip"));
        if (m.equals("Trip")) return tripGet(c, integer(p, "tripId", 0));
        if (m.equals("CustArrived")) return custArrived(c, obj(p, "CustArrived"));
        if (m.equals("CarLocationByTrip")) return carLocation(c, integer(p, "tripId", 0), bool(p, "safetyPing"));
        if (m.equals("TripCancel")) return tripCancel(c, obj(p, "TripCancel"));
        if (m.equals("TripCharge")) return tripCharge(c, obj(p, "TripCharge"));
        if (m.equals("DriverRating")) return driverRating(c, obj(p, "DriverRating"));
        return err("ERROR", "Unknown method " + m + ".", null);
    }

    private static Map<String, Object> withGroup(Map<String, Object> cust, String group) {
        if (cust == null) cust = new LinkedHashMap<String, Object>();
        cust.put("updateGroup", group);
        return cust;
    }

    // ---------------------------------------------------------------- customers

    Customer byLogin(String login) {
        if (login == null) return null;
        for (Customer c : customers) {
            if (login.equalsIgnoreCase(c.loginId) || login.equalsIgnoreCase(c.email)) return c;
        }
        return null;
    }

    Customer identify(Map<String, Object> cred) {
        if (cred == null) return null;
        Map<String, Object> fb = obj(cred, "facebookAuth");
        if ("F".equals(str(cred, "custAuthType")) && fb != null && str(fb, "userId") != null) {
            for (Customer c : customers) if (str(fb, "userId").equals(c.fbUserId)) return c;
            return null;
        }
        Customer c = byLogin(str(cred, "custLoginId"));
        return c != null && c.password.equals(str(cred, "custPassword")) ? c : null;
    }

    private void noteDevice(Map<String, Object> cred) {
        Customer c = identify(cred);
        String token = str(obj(cred, "appData"), "deviceAlertId");
        if (c != null && token != null && !token.isEmpty()) c.deviceAlertId = token;
    }

    private Map<String, Object> appSettings(Map<String, Object> cred) {
        Map<String, Object> v = obj(seed, "version");
        String have = str(obj(cred, "appData"), "version", "");
        // The system properties stand for the operator changing the policy while the service runs.
        String latest = System.getProperty("standin.version.latest", str(v, "latest", "0"));
        boolean required = !have.isEmpty() && compareVersions(have, System.getProperty("standin.version.minimum", str(v, "minimum", "0"))) < 0;
        boolean available = !have.isEmpty() && compareVersions(have, latest) < 0;
        Map<String, Object> d = o("updateAvailable", available, "updateRequired", required, "airportSearch", true);
        String code = required ? "UPDATE_REQUIRED" : available ? "UPDATE_AVAILABLE" : "OK";
        Map<String, Object> r = result(code, required || available ? "New version" : null,
                required ? "Version " + have + " is no longer supported; please update to " + latest + "."
                        : available ? "Version " + latest + " is available." : null, null);
        r.put("updateUrl", str(v, "updateUrl"));
        d.put("result", r);
        return d;
    }

    static int compareVersions(String x, String y) {
        String[] a = x.split("[^0-9]+"), b = y.split("[^0-9]+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int p = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int q = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private Map<String, Object> custLogin(Map<String, Object> cred) {
        String login = str(cred, "custLoginId", "").trim();
        if (login.isEmpty()) return err("ERROR", "Please enter your e-mail address.", "emailAddr");
        Customer c = byLogin(login);
        if (c == null) return err("ERROR", "There is no account for " + login + ".", "emailAddr");
        if (!c.password.equals(str(cred, "custPassword"))) return err("ERROR", "The password is not correct.", "password");
        return ok(c.toJson(true), "Welcome", "Welcome back, " + c.firstName + "!");
    }

    private String validateProfile(Map<String, Object> cust, Customer self, List<String> fields) {
        if (str(cust, "firstName", "").trim().isEmpty()) { fields.add("firstName"); return "Please enter your first name."; }
        if (str(cust, "lastName", "").trim().isEmpty()) { fields.add("lastName"); return "Please enter your last name."; }
        String email = str(cust, "emailAddr", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) { fields.add("emailAddr"); return "Please enter a valid e-mail address."; }
        Customer other = byLogin(email);
        if (other != null && other != self) { fields.add("emailAddr"); return "An account with " + email + " already exists."; }
        String digits = str(obj(cust, "phone"), "number", "").replaceAll("[^0-9]", "");
        if (digits.length() < 7) { fields.add("phone"); return "Please enter a valid phone number."; }
        return null;
    }

    private Customer newCustomer(Map<String, Object> cust, String password) {
        Customer c = new Customer();
        c.id = nextCustId++;
        c.email = str(cust, "emailAddr", "").trim();
        c.loginId = c.email;
        // Customers whose e-mail starts with "debug" are debug users (the profile shows their debug settings).
        c.debugUser = c.email.toLowerCase(Locale.US).startsWith("debug");
        c.password = password;
        c.firstName = str(cust, "firstName", "").trim();
        c.lastName = str(cust, "lastName", "").trim();
        if (obj(cust, "phone") != null) c.phone = cleanPhone(obj(cust, "phone"));
        if (obj(cust, "phoneIce") != null) c.phoneIce = cleanPhone(obj(cust, "phoneIce"));
        c.language = str(cust, "language");
        if (c.language != null) c.language = c.language.toUpperCase(Locale.US);
        c.pictureUrl = str(cust, "pictureUrl", "");
        String letters = (c.firstName + c.lastName + "XXX").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
        c.referralCode = letters.substring(0, 3) + (1000 + c.id * 37);
        customers.add(c);
        return c;
    }

    private static Map<String, Object> cleanPhone(Map<String, Object> p) {
        return o("countryCode", str(p, "countryCode", "+1"), "number", str(p, "number", ""));
    }

    private Map<String, Object> custRegister(Map<String, Object> p) {
        Map<String, Object> cust = obj(p, "Cust");
        Map<String, Object> pw = obj(p, "CustPassword");
        List<String> field = new ArrayList<String>();
        String problem = validateProfile(cust, null, field);
        if (problem != null) return err("ERROR", problem, field.get(0));
        String p1 = str(pw, "newPassword1", str(cust, "password", ""));
        String p2 = str(pw, "newPassword2", p1);
        if (p1.length() < 6) return err("ERROR", "The password needs at least 6 characters.", "newPassword1");
        if (!p1.equals(p2)) return err("ERROR", "The passwords do not match.", "newPassword2");
        Customer c = newCustomer(cust, p1);
        return ok(c.toJson(true), "Welcome", "Your account " + c.loginId + " is ready, " + c.firstName + ".");
    }

    private Map<String, Object> custPassword(Map<String, Object> pw) {
        Customer c = byLogin(str(pw, "custLoginId"));
        if (c == null) return err("ERROR", "There is no account for " + str(pw, "custLoginId", "that e-mail") + ".", "custLoginId");
        if (bool(pw, "resetPassword")) {
            StringBuilder b = new StringBuilder();
            String chars = "abcdefghjkmnpqrstuvwxyz23456789";
            for (int i = 0; i < 8; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
            c.password = b.toString();
            return ok(o("resetPassword", true, "custLoginId", c.loginId), "Password reset",
                    "A temporary password was sent to " + c.email + ": " + c.password);
        }
        if (!c.password.equals(str(pw, "currentPassword"))) return err("ERROR", "The current password is not correct.", "currentPassword");
        String p1 = str(pw, "newPassword1", "");
        if (p1.length() < 6) return err("ERROR", "The new password needs at least 6 characters.", "newPassword1");
        if (!p1.equals(str(pw, "newPassword2"))) return err("ERROR", "The new passwords do not match.", "newPassword2");
        c.password = p1;
        return ok(o("resetPassword", false, "custLoginId", c.loginId, "currentPassword", p1), "Password changed", "Your password was changed.");
    }

    private Map<String, Object> custUpdate(Customer c, Map<String, Object> cust) {
        String group = str(cust, "updateGroup", "PROFILE").toUpperCase(Locale.US);
        if (group.equals("LANGUAGE")) {
            String lang = str(cust, "language", "");
            if (lang.isEmpty()) return err("ERROR", "Please choose a language.", "language");
            c.language = lang.toUpperCase(Locale.US);
            return ok(c.toJson(true), null, "Language set to " + c.language + ".");
        }
        if (group.equals("REWARD")) {
            Integer pid = cust.get("rewardProgramId") instanceof Number ? ((Number) cust.get("rewardProgramId")).intValue() : null;
            String member = str(cust, "rewardProgramMember", "").trim();
            Map<String, Object> prog = pid == null ? null : findById(arr(seed, "rewardPrograms"), "id", pid);
            if (pid != null && prog == null) return err("ERROR", "Unknown reward program.", "rewardProgramId");
            if (pid == null || (member.isEmpty() && pid != 11) || (pid == 11 && member.equals(c.rewardProgramMember) && pid.equals(c.rewardProgramId))) {
                c.rewardProgramId = null;
                c.rewardProgramMember = null;
                return ok(c.toJson(true), null, "You left the reward program.");
            }
            c.rewardProgramId = pid;
            c.rewardProgramMember = member.isEmpty() ? "RP" + (700000 + c.id) : member;
            return ok(c.toJson(true), null, "You now collect " + str(prog, "name") + " (member " + c.rewardProgramMember + ").");
        }
        Map<String, Object> merged = c.toJson(true);
        for (String k : new String[]{"firstName", "lastName", "emailAddr", "phone", "phoneIce", "pictureUrl", "autoPostToCalendar"}) {
            if (cust != null && cust.get(k) != null) merged.put(k, cust.get(k));
        }
        List<String> field = new ArrayList<String>();
        String problem = validateProfile(merged, c, field);
        if (problem != null) return err("ERROR", problem, field.get(0));
        c.firstName = str(merged, "firstName").trim();
        c.lastName = str(merged, "lastName").trim();
        c.email = str(merged, "emailAddr").trim();
        c.loginId = c.email;
        c.phone = cleanPhone(obj(merged, "phone"));
        if (obj(merged, "phoneIce") != null) c.phoneIce = cleanPhone(obj(merged, "phoneIce"));
        c.pictureUrl = str(merged, "pictureUrl", "");
        c.autoPostToCalendar = bool(merged, "autoPostToCalendar");
        return ok(c.toJson(true), "Profile saved", "Your profile was updated.");
    }

    private Map<String, Object> facebookLogin(Map<String, Object> p, Map<String, Object> cred) {
        Map<String, Object> fl = obj(p, "FacebookLogin");
        Map<String, Object> cust = obj(fl, "cust");
        String userId = str(obj(cred, "facebookAuth"), "userId", "");
        if (userId.isEmpty()) return fbError("Facebook sign-in failed: no user id.", null);
        for (Customer c : customers) {
            if (userId.equals(c.fbUserId)) return ok(o("cust", c.toJson(true)), "Welcome", "Welcome back, " + c.firstName + "!");
        }
        String email = str(cust, "emailAddr", "").trim();
        if (email.isEmpty() || bool(fl, "emailUnavailable") && email.isEmpty()) return fbError("Please enter your e-mail address.", "EMAIL_REQUIRED");
        if (str(cust, "firstName", "").trim().isEmpty()) return fbError("Please enter your first name.", "NAME_REQUIRED");
        if (str(cust, "lastName", "").trim().isEmpty()) return fbError("Please enter your last name.", "NAME_REQUIRED");
        Customer existing = byLogin(email);
        Map<String, Object> action = obj(fl, "userAction");
        if (existing != null) {
            if (!bool(fl, "userActionRequired") || action == null) {
                Map<String, Object> d = fbError("An account with " + email + " already exists.", "USER_ACTION_REQUIRED");
                d.put("userAction", o("actionID", 1, "actionMessage", "An account with " + email + " already exists. Link it to Facebook?",
                        "options", a(o("optionID", 1, "optionText", "Link my account (password needed)", "abort", false),
                                o("optionID", 2, "optionText", "Use another e-mail for a new account", "abort", false),
                                o("optionID", 3, "optionText", "Cancel", "abort", true))));
                return d;
            }
            int option = integer(action, "selectedOptionID", 0);
            if (option == 1) {
                if (!existing.password.equals(str(cust, "password"))) return fbError("The password is not correct.", "INCORRECT_PASSWORD");
                existing.fbUserId = userId;
                return ok(o("cust", existing.toJson(true)), "Welcome", "Your Facebook account is now linked to " + email + ".");
            }
            return fbError("Please enter another e-mail address for the new account.", "EMAIL_REQUIRED");
        }
        if (str(obj(cust, "phone"), "number", "").replaceAll("[^0-9]", "").length() < 7) return fbError("Please enter your phone number.", "PHONE_REQUIRED");
        StringBuilder pw = new StringBuilder("fb");
        for (int i = 0; i < 10; i++) pw.append((char) ('a' + RANDOM.nextInt(26)));
        String given = str(cust, "password", "");
        Customer c = newCustomer(cust, given.length() >= 6 ? given : pw.toString());
        c.fbUserId = userId;
        return ok(o("cust", c.toJson(true)), "Welcome", "Your account " + c.loginId + " is ready, " + c.firstName + ".");
    }

    /**
     * A refused FacebookLogin answers with the FacebookLogin it was sent (the customer's details,
     * the action chosen) plus its loginResult, so the client's next try carries them again.
     */
    private static Map<String, Object> withFacebookLogin(Map<String, Object> d, Map<String, Object> sent) {
        if (!d.containsKey("loginResult") || sent == null) return d;
        Map<String, Object> cust = obj(sent, "cust") == null ? null : Json.copy(obj(sent, "cust"));
        if (cust != null) cust.remove("password");
        if (cust != null && !d.containsKey("cust")) d.put("cust", cust);
        if (obj(sent, "userAction") != null && !d.containsKey("userAction")) d.put("userAction", obj(sent, "userAction"));
        d.put("userActionRequired", bool(sent, "userActionRequired") || String.valueOf(d.get("loginResult")).contains("USER_ACTION_REQUIRED"));
        d.put("emailUnavailable", bool(sent, "emailUnavailable"));
        return d;
    }

    private static Map<String, Object> fbError(String message, String loginResult) {
        Map<String, Object> d = err("ERROR", message, null);
        if (loginResult != null) d.put("loginResult", a(loginResult));
        return d;
    }

    // ---------------------------------------------------------------- catalog

    @SuppressWarnings("unchecked")
    static Map<String, Object> findById(List<Object> list, String key, Object value) {
        for (Object x : list) {
            Map<String, Object> m = (Map<String, Object>) x;
            if (String.valueOf(value).equalsIgnoreCase(str(m, key))) return m;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(List<Object> l) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object x : l) out.add((Map<String, Object>) x);
        return out;
    }

    private static Map<String, Object> airportJson(Map<String, Object> ap) {
        return o("airportCode", str(ap, "airportCode"), "airportName", str(ap, "airportName"),
                "latitude", num(ap, "latitude", 0), "longitude", num(ap, "longitude", 0));
    }

    private Map<String, Object> airportList(String type) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> ap : maps(arr(seed, "airports"))) {
            if (type.equalsIgnoreCase("Service") && !bool(ap, "served")) continue;
            out.add(airportJson(ap));
        }
        return ok(o("airportList", out), null, null);
    }

    private Map<String, Object> countryList() {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : maps(arr(seed, "countries"))) {
            Map<String, Object> x = Json.copy(c);
            x.put("flagUrl", "");
            out.add(x);
        }
        return ok(o("countryList", out), null, null);
    }

    private List<Object> tipOptions(double base) {
        List<Object> out = new ArrayList<Object>();
        for (Object t : arr(seed, "tipPcts")) {
            double pct = ((Number) t).doubleValue();
            double amt = round2(base * pct);
            out.add(o("tipPct", pct, "tipAmt", amt, "tipDescription", Math.round(pct * 100) + "%" + (base > 0 ? " (" + money(amt) + ")" : "")));
        }
        return out;
    }

    private Map<String, Object> fopTypeList() {
        return ok(o("fopTypeList", maps(arr(seed, "fopTypes")), "tipOptions", tipOptions(0), "tipOptionDefaultSeq", integer(seed, "defaultTipSeq", 1),
                "displayTextList", a(text("FOP_TYPE_BASIC_DESC", "Tip and tolls are paid to the driver."),
                        text("FOP_TYPE_ALL_INCLUSIVE_DESC", "Tip, tolls and taxes are included."),
                        text("FOP_TYPE_AUTO_CHRG_DESC", "Rides are charged to this card automatically."))), null, null);
    }

    private static Map<String, Object> text(String id, String t) {
        return o("id", id, "text", t);
    }

    Map<String, Object> marketAt(double lat, double lng, boolean servedOnly) {
        for (Map<String, Object> m : maps(arr(seed, "markets"))) {
            if (servedOnly && !bool(m, "served")) continue;
            if (Google.km(lat, lng, num(m, "latitude", 0), num(m, "longitude", 0)) <= num(m, "radiusKm", 0)) return m;
        }
        return null;
    }

    Map<String, Object> airportAt(double lat, double lng) {
        for (Map<String, Object> ap : maps(arr(seed, "airports"))) {
            if (Google.km(lat, lng, num(ap, "latitude", 0), num(ap, "longitude", 0)) <= num(ap, "snapKm", 1)) return ap;
        }
        return null;
    }

    private Map<String, Object> airportOf(Map<String, Object> addr) {
        if (addr == null) return null;
        String code = str(addr, "airportCode");
        if (code != null && !code.isEmpty()) {
            Map<String, Object> ap = findById(arr(seed, "airports"), "airportCode", code);
            if (ap != null) return ap;
        }
        return has(addr) ? airportAt(num(addr, "latitude", 0), num(addr, "longitude", 0)) : null;
    }

    private static boolean has(Map<String, Object> addr) {
        return addr != null && (num(addr, "latitude", 0) != 0 || num(addr, "longitude", 0) != 0);
    }

    /** The address as the server keeps it: airport snapping, service location and time zone added. */
    private Map<String, Object> enrich(Map<String, Object> in) {
        Map<String, Object> a = Json.copy(in);
        double lat = num(a, "latitude", 0), lng = num(a, "longitude", 0);
        Map<String, Object> ap = airportAt(lat, lng);
        if (ap != null) {
            a.put("airport", true);
            a.put("airportCode", str(ap, "airportCode"));
            a.put("addressDescription", str(ap, "airportName"));
            if (str(a, "addressName", "").isEmpty()) a.put("addressName", str(ap, "airportName"));
            a.put("latitude", num(ap, "latitude", 0));
            a.put("longitude", num(ap, "longitude", 0));
        } else {
            a.put("airport", false);
        }
        if (ap == null && str(a, "streetName", "").isEmpty() && str(a, "addressName", "").isEmpty()) {
            // A bare point gets the parts of the address the Google stand-in finds for it.
            Map<String, Object> place = google.placeAt(lat, lng);
            for (Object comp : arr(place, "address_components")) {
                List<Object> types = arr(comp, "types");
                if (types.contains("street_number")) a.put("streetNumber", str(comp, "short_name"));
                if (types.contains("route")) a.put("streetName", str(comp, "short_name"));
                if (types.contains("locality")) a.put("cityName", str(comp, "long_name"));
                if (types.contains("administrative_area_level_1")) a.put("stateCode", str(comp, "short_name"));
                if (types.contains("postal_code")) a.put("postalCode", str(comp, "long_name"));
                if (types.contains("country")) a.put("countryCode", str(comp, "short_name"));
            }
            a.put("addressName", str(place, "name"));
        }
        Map<String, Object> m = marketAt(lat, lng, true);
        a.put("isRecognised", m != null);
        a.put("isPriceSupported", m != null);
        if (m != null) a.put("serviceLocation", o("locationID", integer(m, "id", 0), "locationName", str(m, "name")));
        // A market outside the zone borders Google.timeZoneId knows carries its own zone.
        a.put("timeZoneId", m != null && m.containsKey("timeZone") ? str(m, "timeZone") : Google.timeZoneId(lat, lng));
        a.remove("updateMode");
        return a;
    }

    // ---------------------------------------------------------------- fleet and prices

    private boolean busy(Map<String, Object> vehicle, long at, Trip except) {
        for (Trip t : trips.values()) {
            if (t == except || t.vehicle != vehicle || t.status.equals("Canceled") || t.status.equals("Completed")) continue;
            if (!t.status.equals("Booked") || Math.abs(t.pickupMillis - at) < 90 * 60000L) return true;
        }
        return false;
    }

    private Map<String, Object> freeVehicle(String classId, long at, Trip except) {
        for (Map<String, Object> v : maps(arr(seed, "fleet"))) {
            if (classId.equalsIgnoreCase(str(v, "carClassID")) && !busy(v, at, except)) return v;
        }
        return null;
    }

    /** Earliest time after at when a car of the class is free again. */
    private long nextFree(String classId, long at) {
        long best = Long.MAX_VALUE;
        for (Map<String, Object> v : maps(arr(seed, "fleet"))) {
            if (!classId.equalsIgnoreCase(str(v, "carClassID"))) continue;
            // Moved past each booked trip of this car near the time; a car on a ride stays busy.
            long free = at;
            for (boolean moved = true; moved; ) {
                moved = false;
                for (Trip t : trips.values()) {
                    if (t.vehicle == v && t.status.equals("Booked") && Math.abs(t.pickupMillis - free) < 90 * 60000L) {
                        free = t.pickupMillis + 90 * 60000L;
                        moved = true;
                    }
                }
            }
            if (!busy(v, free, null)) best = Math.min(best, free);
        }
        return best == Long.MAX_VALUE ? Math.max(at, System.currentTimeMillis() + 90 * 60000L) : best;
    }

    /** Idle cars seen around a point: placement computed from the car index and the clock. */
    private List<Object> idleCars(double lat, double lng, List<Double> kmOut) {
        List<Object> out = new ArrayList<Object>();
        long minute = System.currentTimeMillis() / 60000;
        List<Map<String, Object>> fleet = maps(arr(seed, "fleet"));
        for (int k = 0; k < fleet.size(); k++) {
            Map<String, Object> v = fleet.get(k);
            if (busy(v, System.currentTimeMillis(), null)) continue;
            double dist = 0.6 + 0.45 * k + (minute % 5) * 0.08;
            double deg = (k * 73 + minute * 6) % 360;
            double[] p = Google.offset(lat, lng, dist, deg);
            kmOut.add(dist);
            out.add(o("driverLocation", o("latitude", p[0], "longitude", p[1], "bearing", (deg + 180) % 360),
                    "car", o("carID", str(v, "carID"), "carClassID", str(v, "carClassID"),
                            "maxPassengers", integer(classOf(v), "maxPassengers", 0), "maxLuggage", integer(classOf(v), "maxLuggage", 0))));
        }
        return out;
    }

    private Map<String, Object> classOf(Map<String, Object> vehicle) {
        return findById(arr(seed, "carClasses"), "carClassID", str(vehicle, "carClassID"));
    }

    private Map<String, Object> serviceByAddr(Map<String, Object> addr) {
        if (!has(addr)) return err("ERROR", "Invalid Address Specified.", null);
        double lat = num(addr, "latitude", 0), lng = num(addr, "longitude", 0);
        Map<String, Object> a = enrich(addr);
        List<Object> near = new ArrayList<Object>();
        for (Map<String, Object> ap : maps(arr(seed, "airports"))) {
            if (bool(ap, "served") && Google.km(lat, lng, num(ap, "latitude", 0), num(ap, "longitude", 0)) < 50) near.add(airportJson(ap));
        }
        Map<String, Object> market = marketAt(lat, lng, true);
        Map<String, Object> d = o("addr", a, "airportList", o("airportList", near));
        if (market == null) {
            d.put("carList", o("closestCar", 0, "carList", a(), "result", result("ERROR", null, "Invalid Address Specified.", null)));
            d.put("addrPriceSupported", false);
            d.put("addrVerifyRequired", false);
            Map<String, Object> r = result("OK", null, "We do not serve this area yet.", null);
            r.put("refreshFrequency", 30000);
            d.put("result", r);
            return d;
        }
        List<Double> kms = new ArrayList<Double>();
        List<Object> cars = idleCars(num(a, "latitude", 0), num(a, "longitude", 0), kms);
        int closest = kms.isEmpty() ? 0 : (int) Math.max(1, Math.ceil(Collections.min(kms) / 0.4));
        d.put("carList", o("closestCar", closest, "carList", cars, "result", result(cars.isEmpty() ? "ERROR" : "OK", null,
                cars.isEmpty() ? "No cars are free right now." : "Closest car " + closest + " min away.", null)));
        d.put("addrPriceSupported", true);
        d.put("addrVerifyRequired", str(a, "streetNumber", "").isEmpty() && !bool(a, "airport"));
        Map<String, Object> r = result("OK", null, null, null);
        r.put("refreshFrequency", 10000);
        d.put("result", r);
        return d;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.US, "$%.2f", v);
    }

    private boolean inZone(Map<String, Object> a) {
        Map<String, Object> z = obj(seed, "congestionZone");
        double lat = num(a, "latitude", 0), lng = num(a, "longitude", 0);
        return lat >= num(z, "south", 0) && lat <= num(z, "north", 0) && lng >= num(z, "west", 0) && lng <= num(z, "east", 0);
    }

    /** The fare for a car class between two addresses (drop-off may be missing: as directed); a tip amount given replaces the percentage. */
    private Map<String, Object> fare(Map<String, Object> cls, Map<String, Object> pu, Map<String, Object> dO, double gratuityPct, Double tip) {
        double miles = 0, minutes = 60;
        if (has(dO)) {
            double road = Google.roadKm(Google.km(num(pu, "latitude", 0), num(pu, "longitude", 0), num(dO, "latitude", 0), num(dO, "longitude", 0)));
            miles = road / 1.609344;
            minutes = Google.driveSeconds(road) / 60.0;
        }
        double base = round2(Math.max(num(cls, "minimum", 0), num(cls, "base", 0) + num(cls, "perMile", 0) * miles + num(cls, "perMinute", 0) * minutes));
        Map<String, Object> ap = airportOf(pu);
        double airportFee = ap != null ? num(ap, "airportFee", 0) : 0;
        double congestion = inZone(pu) || (has(dO) && inZone(dO)) ? num(obj(seed, "congestionZone"), "fee", 0) : 0;
        double hudson = num(seed, "hudsonLongitude", -74.02);
        double tolls = has(dO) && (num(pu, "longitude", 0) < hudson) != (num(dO, "longitude", 0) < hudson) ? num(seed, "hudsonToll", 0) : 0;
        double taxPct = num(seed, "taxPct", 0);
        double gratuity = tip != null ? round2(tip) : round2(base * gratuityPct), tax = round2(base * taxPct);
        // The app adds fare, congestion fee, tolls, fees and tip (it reads no tax or airport fee), so those two are in the fees.
        double fees = round2(tax + airportFee);
        double total = round2(base + gratuity + fees + congestion + tolls);
        return o("fare", base, "fareForDisplay", base, "total", total, "gratuity", gratuity, "gratuityPct", tip != null ? null : gratuityPct,
                "gratuityOverride", tip != null, "tax", tax, "taxPct", taxPct, "airportFee", airportFee, "congestionFee", congestion, "tolls", tolls,
                "fees", fees, "parking", 0.0, "stops", 0.0, "misc", 0.0, "other", 0.0,
                "hourlyRate", round2(num(cls, "perMinute", 0) * 60 + num(cls, "base", 0)), "jobHourQty", has(dO) ? 0 : 1,
                "displayTextList", a(text("FARE_BASIC_DESC", "Base fare " + money(base) + String.format(Locale.US, " for %.1f mi", miles)),
                        text("FARE_ALL_INCLUSIVE_DESC", "All inclusive " + money(total) + " with tip, tax and fees"),
                        text("FARE_PRICE_QUOTE", "Quote " + money(total)),
                        text("CONGESTION_FEE_DESC", congestion > 0 ? "Congestion fee " + money(congestion) : "")));
    }

    long pickupTime(Map<String, Object> trip) {
        String d = str(trip, "tripDate"), t = str(trip, "tripTime");
        if (d == null || t == null || d.isEmpty() || t.isEmpty()) return System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(ZONE));
        try {
            return f.parse(d + " " + t).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    static String format(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(ZONE));
        return f.format(millis);
    }

    private Map<String, Object> checkRoute(Map<String, Object> trip) {
        Map<String, Object> pu = obj(trip, "addrPu"), dO = obj(trip, "addrDo");
        if (!has(pu)) return err("ERROR", "Invalid Address Specified.", "addrPu");
        if (marketAt(num(pu, "latitude", 0), num(pu, "longitude", 0), true) == null)
            return err("ERROR", "We do not pick up at this address yet.", "addrPu");
        if (has(dO) && Google.km(num(pu, "latitude", 0), num(pu, "longitude", 0), num(dO, "latitude", 0), num(dO, "longitude", 0)) > 400)
            return err("ERROR", "The drop-off is too far from the pick-up.", "addrDo");
        return null;
    }

    private Map<String, Object> priceList(Map<String, Object> trip, Customer c) {
        Map<String, Object> bad = checkRoute(trip);
        if (bad != null) return bad;
        Map<String, Object> pu = enrich(obj(trip, "addrPu"));
        Map<String, Object> dO = has(obj(trip, "addrDo")) ? enrich(obj(trip, "addrDo")) : null;
        long at = pickupTime(trip);
        if (at < System.currentTimeMillis() - 15 * 60000L) return err("ERROR", "The pick-up time has passed. Please choose a later time.", "tripTime");
        List<Object> prices = new ArrayList<Object>();
        boolean any = false;
        long next = Long.MAX_VALUE;
        double pct = ((Number) arr(seed, "tipPcts").get(integer(seed, "defaultTipSeq", 1) - 1)).doubleValue();
        boolean cash = cashAllowed(pu);
        for (Map<String, Object> cls : maps(arr(seed, "carClasses"))) {
            String id = str(cls, "carClassID");
            boolean available = freeVehicle(id, at, null) != null;
            if (!available) next = Math.min(next, nextFree(id, at));
            boolean female = false, male = false;
            for (Map<String, Object> v : maps(arr(seed, "fleet"))) {
                if (!id.equals(str(v, "carClassID"))) continue;
                if ("F".equals(str(obj(v, "driver"), "genderCode"))) female = true; else male = true;
            }
            Map<String, Object> f = fare(cls, pu, dO, pct, null);
            prices.add(o("carClassID", id, "carClassDesc", str(cls, "carClassDesc"), "pictureUrl", pictureBase + "/carclass-" + id + ".png",
                    "available", available, "selected", false, "maxPassengers", integer(cls, "maxPassengers", 0),
                    "maxLuggage", integer(cls, "maxLuggage", 0), "maxWeelchairs", integer(cls, "maxWeelchairs", 0),
                    "cashAllowed", cash, "cashHide", !cash, "carCashAvailable", c == null ? 0.0 : c.carCashTotal(),
                    "driverGenderAvailableAny", true, "driverGenderAvailableFemale", female, "driverGenderAvailableMale", male,
                    "custFare", f,
                    "priceFopTypes", priceFopTypes(cash),
                    "tipOptions", tipOptions(num(f, "fare", 0))));
            any |= available;
        }
        if (!any) {
            Map<String, Object> d = err("NEXT_CAR", "All cars are busy at that time. The next car is free at " + format(next, "hh:mma") + ".", null);
            obj(d, "result").put("nextCarTime", format(next, "hh:mma"));
            return d;
        }
        String quote = has(dO) ? String.format(Locale.US, "%.1f mi, about %d min", Google.roadKm(Google.km(num(pu, "latitude", 0), num(pu, "longitude", 0),
                num(dO, "latitude", 0), num(dO, "longitude", 0))) / 1.609344, Math.round(Google.driveSeconds(Google.roadKm(Google.km(num(pu, "latitude", 0),
                num(pu, "longitude", 0), num(dO, "latitude", 0), num(dO, "longitude", 0)))) / 60.0)) : "As directed, billed by the hour";
        return ok(o("priceList", prices, "displayTextList", a(text("PRICE_LIST_QUOTE", quote),
                text("FARE_BASIC_DESC", "Tip, tolls and fees are added to the base fare."),
                text("FARE_ALL_INCLUSIVE_DESC", "All inclusive price with a " + Math.round(pct * 100) + "% tip."))), null, null);
    }

    /** Whether the market of the pick-up takes cash (a market may say it does not). */
    private boolean cashAllowed(Map<String, Object> pu) {
        Map<String, Object> m = marketAt(num(pu, "latitude", 0), num(pu, "longitude", 0), true);
        return m == null || !Boolean.FALSE.equals(m.get("cashAllowed"));
    }

    private static List<Object> priceFopTypes(boolean cash) {
        List<Object> types = a(o("fopTypeCode", "CC", "fopTypeDesc", "Credit card", "status", "A", "prepayTypes", a("BASE", "AI")));
        if (cash) types.add(o("fopTypeCode", "CA", "fopTypeDesc", "Cash", "status", "A"));
        types.add(o("fopTypeCode", "CH", "fopTypeDesc", "Charge account", "status", "A"));
        return types;
    }

    // ---------------------------------------------------------------- cards

    static boolean luhn(String n) {
        int sum = 0;
        boolean dbl = false;
        for (int i = n.length() - 1; i >= 0; i--) {
            int d = n.charAt(i) - '0';
            if (dbl) { d *= 2; if (d > 9) d -= 9; }
            sum += d;
            dbl = !dbl;
        }
        return n.length() >= 12 && sum % 10 == 0;
    }

    static String brand(String n) {
        if (n.startsWith("4")) return "VI";
        if (n.matches("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720).*")) return "MC";
        if (n.matches("^3[47].*")) return "AE";
        if (n.matches("^(30[0-5]|36|38).*")) return "DC";
        if (n.matches("^(6011|65|64[4-9]).*")) return "DS";
        return null;
    }

    private String checkCard(Map<String, Object> f, List<String> field) {
        String number = str(f, "cardNumber", "").replaceAll("[^0-9]", "");
        if (str(f, "cardHolder", "").trim().isEmpty()) { field.add("cardHolder"); return "Please enter the card holder's name."; }
        String brand = brand(number);
        if (!luhn(number) || brand == null) { field.add("fopCode"); return "The card number is not valid."; }
        String code = str(f, "fopCode", "");
        if (!code.isEmpty() && !code.equalsIgnoreCase(brand)) { field.add("fopCode"); return "The card number is not a " + code + " card."; }
        int month = integer(f, "cardExpMonth", 0), year = integer(f, "cardExpYear", -1);
        if (month < 1 || month > 12) { field.add("cardExpMonth"); return "Please choose the expiry month."; }
        if (year < 100) year += 2000;
        int nowYm = Integer.parseInt(format(System.currentTimeMillis(), "yyyyMM"));
        if (year * 100 + month < nowYm) { field.add("cardExpYear"); return "The card has expired."; }
        if (year > nowYm / 100 + 20) { field.add("cardExpYear"); return "Please choose the expiry year."; }
        String cvv = str(f, "cardCvvCode", "");
        if (!cvv.matches(brand.equals("AE") ? "[0-9]{4}" : "[0-9]{3}")) { field.add("cardCvvCode"); return "The security code needs " + (brand.equals("AE") ? 4 : 3) + " digits."; }
        if (str(f, "billingAddr", "").trim().isEmpty()) { field.add("billingAddr"); return "Please enter the billing address."; }
        if (str(f, "billingCity", "").trim().isEmpty()) { field.add("billingCity"); return "Please enter the billing city."; }
        String country = str(f, "billingCountryCode", "US");
        if ((country.isEmpty() || country.equalsIgnoreCase("US")) && !str(f, "billingState", "").trim().matches("[A-Za-z]{2}")) { field.add("billingState"); return "Please enter the billing state (2 letters)."; }
        if ((country.isEmpty() || country.equalsIgnoreCase("US")) && !str(f, "billingZip", "").trim().matches("[0-9]{5}(-[0-9]{4})?")) { field.add("billingZip"); return "Please enter a 5-digit ZIP code."; }
        return null;
    }

    private List<Object> fopList(Customer c) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> card : c.cards.values()) {
            Map<String, Object> x = Json.copy(card);
            x.remove("cardCvvCode");
            x.put("onFile", true);
            out.add(x);
        }
        return out;
    }

    private Map<String, Object> custFopUpdate(Customer c, Map<String, Object> f) {
        if (f == null) return err("ERROR", "No card was sent.", "fopCode");
        int seq = integer(f, "cardSeq", 0);
        boolean update = "Update".equalsIgnoreCase(str(f, "updateMode", "")) && c.cards.containsKey(seq);
        Map<String, Object> card = update ? Json.copy(c.cards.get(seq)) : new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : f.entrySet()) if (e.getValue() != null && !"".equals(e.getValue())) card.put(e.getKey(), e.getValue());
        String number = str(card, "cardNumber", "").replaceAll("[^0-9]", "");
        card.put("cardNumber", number);
        List<String> field = new ArrayList<String>();
        String problem = checkCard(card, field);
        if (problem != null) return err("ERROR", problem, field.get(0));
        if (!update) {
            for (Map<String, Object> other : c.cards.values()) {
                if (number.equals(str(other, "cardNumber"))) return err("ERROR", "This card is already on file.", "fopCode");
            }
            if (c.cards.size() >= 2) return err("ERROR", "You can keep at most two cards. Please remove one first.", "fopCode");
            if (seq < 1 || seq > 2 || c.cards.containsKey(seq)) seq = c.cards.containsKey(1) ? 2 : 1;
        }
        card.put("cardSeq", seq);
        card.put("fopCode", brand(number));
        card.remove("updateMode");
        card.remove("saveNew");
        card.put("autoCharge", bool(f, "autoCharge") || c.cards.isEmpty() || (c.cards.size() == 1 && c.cards.containsKey(seq)));
        if (bool(card, "autoCharge")) for (Map<String, Object> other : c.cards.values()) other.put("autoCharge", false);
        c.cards.put(seq, card);
        if (!hasAuto(c)) card.put("autoCharge", true);
        return ok(o("Fop", fopList(c).get(indexOfSeq(c, seq))), "Card saved",
                str(card, "fopCode") + " ending " + number.substring(number.length() - 4) + (bool(card, "autoCharge") ? " is your automatic payment card." : " was saved."));
    }

    private static int indexOfSeq(Customer c, int seq) {
        int i = 0;
        for (Integer k : c.cards.keySet()) {
            if (k == seq) return i;
            i++;
        }
        return 0;
    }

    private static boolean hasAuto(Customer c) {
        for (Map<String, Object> card : c.cards.values()) if (bool(card, "autoCharge")) return true;
        return false;
    }

    private Map<String, Object> custFopDelete(Customer c, int seq) {
        Map<String, Object> card = c.cards.remove(seq);
        if (card == null) return err("ERROR", "There is no card " + seq + " on file.", "cardSeq");
        if (!c.cards.isEmpty() && !hasAuto(c)) c.cards.values().iterator().next().put("autoCharge", true);
        return ok(null, null, "The card was removed.");
    }

    private Map<String, Object> cardFor(Customer c, Map<String, Object> fop) {
        if (fop != null && fop.get("cardSeq") != null && c.cards.containsKey(integer(fop, "cardSeq", 0))) return c.cards.get(integer(fop, "cardSeq", 0));
        String number = str(fop, "cardNumber", "").replaceAll("[^0-9]", "");
        for (Map<String, Object> card : c.cards.values()) {
            String n = str(card, "cardNumber");
            if (!number.isEmpty() && (n.equals(number) || (number.length() == 4 && n.endsWith(number)))) return card;
        }
        if (number.isEmpty()) for (Map<String, Object> card : c.cards.values()) if (bool(card, "autoCharge")) return card;
        return null;
    }

    private Map<String, Object> validateAccount(Map<String, Object> acc) {
        Map<String, Object> a = findById(arr(seed, "accounts"), "accountId", str(acc, "accountId", ""));
        if (a == null) return err("ERROR", "There is no account " + str(acc, "accountId", "") + ".", "accountId");
        if (!str(a, "accountPassword").equals(str(acc, "accountPassword"))) return err("ERROR", "The account password is not correct.", "accountPassword");
        Map<String, Object> d = Json.copy(a);
        d.remove("accountPassword");
        return ok(d, null, "Rides are billed to " + str(a, "accountEmpl") + ".");
    }

    // ---------------------------------------------------------------- addresses and recent trips

    private Map<String, Object> custAddrUpdate(Customer c, Map<String, Object> addr) {
        if (!has(addr)) return err("ERROR", "Invalid Address Specified.", "addressName");
        String mode = str(addr, "updateMode", "Insert");
        Map<String, Object> saved = enrich(addr);
        saved.put("favorite", addr.get("favorite") == null || bool(addr, "favorite"));
        Map<String, Object> target = null;
        if (mode.equalsIgnoreCase("Update")) {
            for (Map<String, Object> x : c.addrs) if (integer(x, "addrSeq", -1) == integer(addr, "addrSeq", -2)) target = x;
            if (target == null) return err("ERROR", "That address is no longer saved.", "addrSeq");
        } else {
            for (Map<String, Object> x : c.addrs) if (near(x, saved, 0.01)) target = x;
        }
        if (target == null) {
            saved.put("addrSeq", ++c.addrSeq);
            c.addrs.add(saved);
        } else {
            saved.put("addrSeq", integer(target, "addrSeq", 0));
            c.addrs.set(c.addrs.indexOf(target), saved);
        }
        String name = str(saved, "addressNickName", str(saved, "addressName", "The address"));
        return ok(Json.copy(saved), "Saved", name + " is in your favorites.");
    }

    private static boolean near(Map<String, Object> x, Map<String, Object> y, double km) {
        return has(x) && has(y) && Google.km(num(x, "latitude", 0), num(x, "longitude", 0), num(y, "latitude", 0), num(y, "longitude", 0)) <= km;
    }

    private Map<String, Object> custAddrDelete(Customer c, int seq) {
        for (Map<String, Object> x : c.addrs) {
            if (integer(x, "addrSeq", -1) == seq) {
                c.addrs.remove(x);
                return ok(null, null, "The address was removed.");
            }
        }
        return err("ERROR", "That address is no longer saved.", "addrSeq");
    }

    private void rememberTrip(Customer c, Trip t) {
        List<Map<String, Object>> ends = new ArrayList<Map<String, Object>>();
        ends.add(t.addrPu);
        ends.add(t.addrDo);
        for (Map<String, Object> a : ends) {
            if (!has(a)) continue;
            boolean known = false;
            for (Map<String, Object> x : c.addrs) known |= near(x, a, 0.01);
            if (!known) {
                Map<String, Object> r = Json.copy(a);
                r.put("favorite", false);
                r.put("addrSeq", ++c.addrSeq);
                c.addrs.add(r);
            }
        }
        for (Map<String, Object> r : c.recents) {
            if (near(obj(r, "addrPu"), t.addrPu, 0.05) && (t.addrDo == null ? obj(r, "addrDo") == null : near(obj(r, "addrDo"), t.addrDo, 0.05))) {
                r.put("tripId", t.id);
                return;
            }
        }
        c.recents.add(o("recentTripSeq", ++c.recentSeq, "tripId", t.id, "addrPu", Json.copy(t.addrPu), "addrDo", Json.copy(t.addrDo), "favorite", false, "tripNickName", ""));
    }

    private Map<String, Object> recentTripUpdate(Customer c, Map<String, Object> rt) {
        if (rt == null) return err("ERROR", "No trip was sent.", null);
        Map<String, Object> target = null;
        for (Map<String, Object> r : c.recents) {
            if (rt.get("recentTripSeq") != null ? integer(r, "recentTripSeq", -1) == integer(rt, "recentTripSeq", -2)
                    : integer(r, "tripId", -1) == integer(rt, "tripId", -2)) target = r;
        }
        if (target == null && "Update".equalsIgnoreCase(str(rt, "updateMode", ""))) return err("ERROR", "That trip is no longer saved.", "recentTripSeq");
        if (target == null) {
            Trip t = trips.get(integer(rt, "tripId", 0));
            Map<String, Object> pu = t != null && t.custId == c.id ? t.addrPu : obj(rt, "addrPu");
            Map<String, Object> dO = t != null && t.custId == c.id ? t.addrDo : obj(rt, "addrDo");
            if (!has(pu)) return err("ERROR", "The trip needs a pick-up address.", "addrPu");
            target = o("recentTripSeq", ++c.recentSeq, "tripId", integer(rt, "tripId", 0), "addrPu", Json.copy(pu), "addrDo", Json.copy(dO));
            c.recents.add(target);
        }
        target.put("favorite", rt.get("favorite") == null ? Boolean.TRUE : rt.get("favorite"));
        target.put("tripNickName", str(rt, "tripNickName", str(target, "tripNickName", "")));
        return ok(Json.copy(target), "Saved", bool(target, "favorite") ? "The trip is in your favorites." : "The trip was updated.");
    }

    private Map<String, Object> recentTripDelete(Customer c, int seq) {
        for (Map<String, Object> r : c.recents) {
            if (integer(r, "recentTripSeq", -1) == seq) {
                c.recents.remove(r);
                return ok(null, null, "The trip was removed.");
            }
        }
        return err("ERROR", "That trip is no longer saved.", "recentTripSeq");
    }

    // ---------------------------------------------------------------- rewards, referral, car cash, perks, airlines

    private Map<String, Object> rewardProgramList(Customer c) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> p : maps(arr(seed, "rewardPrograms"))) {
            int id = integer(p, "id", 0);
            boolean member = c != null && c.rewardProgramId != null && c.rewardProgramId == id;
            int total = member ? c.points * integer(p, "pointsPerDollar", 1) : 0;
            list.add(o("id", id, "name", str(p, "name"), "memberDesc", str(p, "memberDesc"), "memberID", member ? c.rewardProgramMember : null,
                    "showTerms", bool(p, "showTerms"), "termsUrl", pictureBase.replace("CustImage", "Terms") + "?program=" + id, "termsDesc", str(p, "termsDesc"),
                    "totalPoints", total, "redeemPoints", integer(p, "redeemAt", 0) > 0 && total >= integer(p, "redeemAt", 0),
                    "redeemPointsUrl", pictureBase.replace("CustImage", "Redeem") + "?program=" + id));
        }
        return ok(o("disclaimer", "Points are added when a ride is completed.", "rewardList", list), null, null);
    }

    private Map<String, Object> marketOf(Customer c) {
        for (int i = c.recents.size() - 1; i >= 0; i--) {
            Map<String, Object> pu = obj(c.recents.get(i), "addrPu");
            Map<String, Object> m = has(pu) ? marketAt(num(pu, "latitude", 0), num(pu, "longitude", 0), false) : null;
            if (m != null) return m;
        }
        return maps(arr(seed, "markets")).get(0);
    }

    private void addCarCash(Customer c, Map<String, Object> market, String category, double amount, String desc) {
        long now = System.currentTimeMillis();
        c.carCash.add(o("seq", ++c.cashSeq, "marketId", integer(market, "id", 0), "category", category, "amount", round2(amount), "desc", desc,
                "issued", format(now, "MM/dd/yyyy"), "expires", amount > 0 ? format(now + 365L * 86400000L, "MM/dd/yyyy") : ""));
    }

    private Map<String, Object> appReferral(Customer c, Map<String, Object> r) {
        if (r != null && bool(r, "enterCode")) {
            String code = str(r, "referralCode", "").trim().toUpperCase(Locale.US);
            Customer owner = null;
            for (Customer x : customers) if (code.equals(x.referralCode)) owner = x;
            if (owner == null) return err("ERROR", "The code " + code + " is not valid.", "referralCode");
            if (owner == c) return err("ERROR", "You can't use your own code.", "referralCode");
            if (c.referredBy != null) return err("ERROR", "You already used a referral code.", "referralCode");
            c.referredBy = code;
            Map<String, Object> m = marketOf(c);
            double amt = num(m, "referralCarCash", 10);
            addCarCash(c, m, "Referral", amt, "Referral code " + code);
            addCarCash(owner, marketOf(owner), "Referral", num(marketOf(owner), "referralCarCash", 10), "Friend " + c.firstName + " joined");
            return ok(o("totalCarCash", c.carCashTotal(), "referralCode", c.referralCode), "Thank you", money(amt) + " car cash was added to your account.");
        }
        Map<String, Object> m = marketOf(c);
        String amt = money(num(m, "referralCarCash", 10));
        String msg = "Ride with us and get " + amt + " off: use my code " + c.referralCode + ".";
        return ok(o("referralCode", c.referralCode, "sendCode", true, "enterCode", c.referredBy == null, "totalCarCash", c.carCashTotal(),
                "appReferralMsg", "Give " + amt + ", get " + amt + " when a friend uses your code " + c.referralCode + ".",
                "emailSubject", c.firstName + " sends you " + amt + " of car cash", "emailMsg", msg, "smsMsg", msg,
                "facebookMsg", msg, "twitterMsg", msg), null, null);
    }

    private Map<String, Object> custCarCashList(Customer c, Map<String, Object> req) {
        List<Object> marketList = new ArrayList<Object>();
        for (Map<String, Object> m : maps(arr(seed, "markets"))) marketList.add(o("id", integer(m, "id", 0), "name", str(m, "name")));
        String message = null;
        if (req != null && bool(req, "requestCarCash")) {
            Map<String, Object> m = findById(arr(seed, "markets"), "id", integer(req, "requestedMarket", 0));
            if (m == null) return err("ERROR", "Please choose a city.", "requestedMarket");
            if (!c.carCashRequests.contains(integer(m, "id", 0))) c.carCashRequests.add(integer(m, "id", 0));
            message = "Thanks! We will tell you when car cash is offered in " + str(m, "name") + ".";
        }
        Map<String, List<Map<String, Object>>> byCat = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (Map<String, Object> e : c.carCash) {
            String key = str(e, "category") + " - " + str(findById(arr(seed, "markets"), "id", integer(e, "marketId", 0)), "name");
            if (!byCat.containsKey(key)) byCat.put(key, new ArrayList<Map<String, Object>>());
            byCat.get(key).add(e);
        }
        List<Object> groups = new ArrayList<Object>();
        int seq = 0;
        for (Map.Entry<String, List<Map<String, Object>>> g : byCat.entrySet()) {
            double sum = 0;
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> e : g.getValue()) {
                sum += num(e, "amount", 0);
                items.add(o("carCashAmount", num(e, "amount", 0), "carCashDescription", str(e, "desc"), "issuedDate", str(e, "issued"), "expiresDate", str(e, "expires")));
            }
            groups.add(o("carCashSeq", ++seq, "categoryDescription", g.getKey(), "totalAmount", round2(sum), "carCashList", items));
        }
        int requested = c.carCashRequests.isEmpty() ? 0 : c.carCashRequests.get(c.carCashRequests.size() - 1);
        return ok(o("carCashTitle", "Car cash " + money(c.carCashTotal()), "totalAmount", c.carCashTotal(), "requestCarCash", message != null,
                "requestedMarket", requested, "custCarDollarsList", groups, "marketList", marketList), message == null ? null : "Car cash", message);
    }

    private Map<String, Object> perkList(Map<String, Object> loc) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        final boolean located = loc != null && (num(loc, "latitude", 0) != 0 || num(loc, "longitude", 0) != 0);
        final double lat = located ? num(loc, "latitude", 0) : 0, lng = located ? num(loc, "longitude", 0) : 0;
        for (Map<String, Object> p : maps(arr(seed, "perks"))) {
            List<Integer> m = google.matches(str(p, "address"));
            if (m.isEmpty()) continue;
            @SuppressWarnings("unchecked") Map<String, Object> place = (Map<String, Object>) arr(seed, "addresses").get(m.get(0));
            double d = located ? Google.km(lat, lng, num(place, "latitude", 0), num(place, "longitude", 0)) : 0;
            if (located && d > 15) continue;
            String[] hours = str(p, "hours", "09:00-17:00").split("-");
            List<Object> oh = new ArrayList<Object>();
            for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
                oh.add(o("day", day, "timeFrom", hours[0], "timeTo", hours[1], "closed", false));
            }
            List<Object> offers = new ArrayList<Object>();
            for (Map<String, Object> off : maps(arr(p, "offers"))) {
                Map<String, Object> x = Json.copy(off);
                x.put("perkImageUrl", "");
                offers.add(x);
            }
            Map<String, Object> addr = o("latitude", num(place, "latitude", 0), "longitude", num(place, "longitude", 0),
                    "addressName", str(place, "name"), "streetNumber", str(place, "streetNumber"), "streetName", str(place, "route"),
                    "cityName", str(place, "locality"), "stateCode", str(place, "stateCode"), "postalCode", str(place, "postalCode"), "countryCode", "US");
            found.add(o("businessName", str(p, "businessName"), "businessDesc", str(p, "businessDesc"), "category", str(p, "category"),
                    "perkTitle", str(p, "perkTitle"), "businessLogoUrl", "", "contactName", str(p, "contactName"), "contactEmail", str(p, "contactEmail"),
                    "contactPhone", str(p, "contactPhone"), "phone", str(p, "phone"), "addr", addr, "operationHours", oh, "perkOffers", offers, "km", d));
        }
        Collections.sort(found, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Double.compare(num(x, "km", 0), num(y, "km", 0));
            }
        });
        for (Map<String, Object> f : found) f.remove("km");
        return ok(o("perkList", new ArrayList<Object>(found), "noPerksMsg", found.isEmpty() ? "There are no perks near you yet." : null,
                "termsUrl", pictureBase.replace("CustImage", "Terms") + "?perks", "termsDesc", "Offers are made by the businesses listed.",
                "businessMsg", "Own a business near our riders?", "businessAddText", "Add your business",
                "businessAddUrl", pictureBase.replace("CustImage", "Business")), null, null);
    }

    private static Map<String, Object> airlineJson(Map<String, Object> al) {
        String name = str(al, "name") + " " + str(al, "code");
        return o("name", name, "airlineName", name, "code", str(al, "code"), "airlineCode", str(al, "code"));
    }

    private Map<String, Object> airlineList(Map<String, Object> p) {
        Map<String, Object> byAirport = new LinkedHashMap<String, Object>();
        Map<String, Integer> count = new LinkedHashMap<String, Integer>();
        Map<String, Map<String, Object>> any = new LinkedHashMap<String, Map<String, Object>>();
        List<Object> codes = arr(p, "airportList");
        if (codes.isEmpty()) for (Map<String, Object> ap : maps(arr(seed, "airports"))) codes.add(str(ap, "airportCode"));
        for (Object code : codes) {
            Map<String, Object> ap = findById(arr(seed, "airports"), "airportCode", code);
            if (ap == null) continue;
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> al : maps(arr(ap, "airlines"))) {
                list.add(airlineJson(al));
                Integer n = count.get(str(al, "code"));
                count.put(str(al, "code"), n == null ? 1 : n + 1);
                any.put(str(al, "code"), al);
            }
            byAirport.put(str(ap, "airportCode"), o("airlineList", list));
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(count.entrySet());
        Collections.sort(ranked, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> x, Map.Entry<String, Integer> y) {
                return y.getValue() - x.getValue();
            }
        });
        List<Object> top = new ArrayList<Object>();
        for (Map.Entry<String, Integer> e : ranked) if (!bool(p, "topAirlines") || top.size() < 5) top.add(airlineJson(any.get(e.getKey())));
        return ok(o("airlineListByAirport", byAirport, "airlineList", top), null, null);
    }

    private Map<String, Object> sendFeedback(Map<String, Object> f, Customer c) {
        if (f == null) return err("ERROR", "No feedback was sent.", "description");
        // A signed-in customer's form hides the contact fields and sends them empty: the account's own are used.
        String name = str(f, "contactName", "").trim(), email = str(f, "contactEmail", "").trim();
        if (c != null && name.isEmpty()) name = c.firstName;
        if (c != null && email.isEmpty()) email = c.email;
        if (name.isEmpty()) return err("ERROR", "Please enter your name.", "contactName");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("ERROR", "Please enter a valid e-mail address.", "contactEmail");
        if (str(f, "subject", "").trim().isEmpty()) return err("ERROR", "Please enter a subject.", "subject");
        if (str(f, "description", "").trim().isEmpty()) return err("ERROR", "Please describe your feedback.", "description");
        feedback.add(f);
        return ok(null, "Thank you", "Your feedback was received as ticket #" + (5000 + feedback.size()) + ".");
    }

    // ---------------------------------------------------------------- trips

    private Trip own(Customer c, int tripId) {
        Trip t = trips.get(tripId);
        return t != null && t.custId == c.id ? t : null;
    }

    private Customer custOf(Trip t) {
        for (Customer c : customers) if (c.id == t.custId) return c;
        return null;
    }

    private static boolean active(Trip t) {
        return !t.status.equals("Canceled") && !t.status.equals("Completed");
    }

    private static boolean dispatched(Trip t) {
        return t.status.equals("EnRoute") || t.status.equals("OnLocation") || t.status.equals("InProgress");
    }

    private static boolean isCard(Map<String, Object> fop) {
        String code = str(fop, "fopCode", "");
        return !code.isEmpty() && !code.equals("CA") && !code.equals("CH");
    }

    private List<Object> tripOptions(Trip t, Customer c) {
        List<Object> o = new ArrayList<Object>();
        boolean favorite = false;
        for (Map<String, Object> r : c.recents) if (integer(r, "tripId", 0) == t.id && bool(r, "favorite")) favorite = true;
        if (t.status.equals("Canceled")) {
            o.add("CopyTrip");
            return o;
        }
        if (t.status.equals("Completed")) {
            if (isCard(t.fop)) o.add("ExtraCharge");
            o.add("CopyTrip");
            if (!favorite) o.add("RecentTrip");
            return o;
        }
        long minutes = (t.pickupMillis - System.currentTimeMillis()) / 60000;
        boolean airport = airportOf(t.addrPu) != null;
        if (dispatched(t) || minutes <= 30) {
            o.add("CarLocation");
            o.add("DisplayCarLocation");
        }
        if (airport) {
            o.add("PickUpInstructions");
            if (!t.custArrived && minutes <= 120) o.add("CustArrived");
            if (!t.custArrived && t.terminalId == 0 && minutes <= 120) o.add("VerifyTerminal");
        }
        if (!t.status.equals("InProgress")) o.add("CancelTrip");
        if (!t.prepaid && isCard(t.fop)) o.add("PrepayTrip");
        o.add("CopyTrip");
        if (!favorite) o.add("RecentTrip");
        if (t.custFirstTrip) o.add("FirstTrip");
        if (!t.asap) o.add("PostTripCalendar");
        return o;
    }

    private Map<String, Object> carJson(Trip t) {
        Map<String, Object> v = t.vehicle;
        return o("carID", str(v, "carID"), "carClassID", str(t.carClass, "carClassID"), "carClassDesc", str(t.carClass, "carClassDesc"),
                "carClassPictureUrl", pictureBase + "/carclass-" + str(t.carClass, "carClassID") + ".png",
                "carMake", str(v, "carMake"), "carModel", str(v, "carModel"), "carColor", str(v, "carColor"), "carPlateNum", str(v, "carPlateNum"),
                "carVinNum", "", "carPictureUrl", pictureBase + "/car-" + str(v, "carID") + ".png?id=" + str(v, "carID"),
                "companyID", "1", "companyName", str(seed, "companyName"), "companyBaseID", str(v, "companyBaseID"),
                "maxPassengers", integer(t.carClass, "maxPassengers", 0), "maxLuggage", integer(t.carClass, "maxLuggage", 0),
                "maxWeelchairs", integer(t.carClass, "maxWeelchairs", 0));
    }

    private Map<String, Object> driverJson(Trip t) {
        Map<String, Object> d = Json.copy(obj(t.vehicle, "driver"));
        d.put("emailAddr", str(d, "firstName", "").toLowerCase(Locale.US) + "@drivers.service.example");
        // The app reads the driver's phones as Phone objects (countryCode, number).
        Map<String, Object> phone = o("countryCode", "+1", "number", str(d, "phoneCell", "").replaceAll("^\\+1", ""));
        d.put("phoneCell", phone);
        d.put("phoneDevice", phone);
        d.put("custGenderCodePref", t.requestedDriverGender);
        d.put("licenceExpDate", System.currentTimeMillis() + 400L * 86400000L);
        d.put("pictureUrl", pictureBase + "/driver-" + str(t.vehicle, "carID") + ".png?id=" + str(t.vehicle, "carID"));
        return d;
    }

    Map<String, Object> tripJson(Trip t) {
        Customer c = custOf(t);
        Map<String, Object> ap = airportOf(t.addrPu);
        String when = format(t.pickupMillis, "EEE MMM d, h:mm a");
        Map<String, Object> addrPu = Json.copy(t.addrPu);
        if (ap != null && t.terminalId != 0) addrPu.put("airportPuLocation", terminalName(ap, t.terminalId));
        if (t.airlineCode != null) addrPu.put("airlineCode", t.airlineCode);
        return o("tripId", t.id, "tripDate", t.tripDate, "tripTime", t.tripTime, "asap", t.asap,
                "addrPu", addrPu, "addrDo", t.addrDo, "cust", c.toJson(false), "car", carJson(t),
                "driver", dispatched(t) || t.status.equals("Completed") ? driverJson(t) : null,
                "driverRating", t.rating, "fare", t.fare, "Fop", t.fop, "account", t.account,
                "luggQty", t.luggQty, "passQty", t.passQty, "prepaid", t.prepaid, "useCarCash", t.useCarCash,
                "requestedDriverGender", t.requestedDriverGender, "serviceType", t.serviceType, "tripStatus", t.status,
                "completed", t.status.equals("Completed"), "canceled", t.status.equals("Canceled"), "cancelReason", t.cancelReason,
                "custArrived", t.custArrived, "custFirstTrip", t.custFirstTrip, "puInstructions", ap != null,
                "showExtraCharge", t.status.equals("Completed") && isCard(t.fop), "showPrepay", active(t) && !t.prepaid && isCard(t.fop),
                "verifyTerminal", ap != null && t.terminalId == 0 && !t.custArrived,
                "displayTextList", a(text("ITINERARY_MESSAGE", "Trip " + t.id + ": " + str(t.carClass, "carClassDesc") + " on " + when + ", " + money(num(t.fare, "total", 0))),
                        text("CAR_LOCATION_MESSAGE", dispatched(t) ? statusMessage(t) : "Your car's location shows 30 minutes before pick-up.")),
                "tripOptions", tripOptions(t, c));
    }

    private static String terminalName(Map<String, Object> ap, int id) {
        Map<String, Object> term = findById(arr(ap, "terminals"), "id", id);
        return term == null ? null : str(term, "name");
    }

    private Map<String, Object> tripUpdate(Customer c, String callId, Map<String, Object> in) {
        if (callId != null && !callId.isEmpty() && tripByCallId.containsKey(callId)) {
            Trip t = trips.get(tripByCallId.get(callId));
            return ok(tripJson(t), "Booked", "Trip " + t.id + " is booked.");
        }
        if (in == null) return err("ERROR", "No trip was sent.", null);
        Trip existing = integer(in, "tripId", 0) > 0 ? own(c, integer(in, "tripId", 0)) : null;
        if (integer(in, "tripId", 0) > 0 && (existing == null || !existing.status.equals("Booked")))
            return err("ERROR", "Trip " + integer(in, "tripId", 0) + " can no longer be changed.", "tripId");
        Map<String, Object> bad = checkRoute(in);
        if (bad != null) return bad;
        if (str(c.phone, "number", "").replaceAll("[^0-9]", "").length() < 7)
            return err("CUST_PROFILE_ERROR", "Please add your phone number to your profile so the driver can reach you.", "phone");
        Map<String, Object> car = obj(in, "car");
        Map<String, Object> cls = findById(arr(seed, "carClasses"), "carClassID", str(car, "carClassID", ""));
        if (cls == null) return err("ERROR", "Please choose a car.", "carClassID");
        long at = pickupTime(in);
        if (at < System.currentTimeMillis() - 15 * 60000L) return err("ERROR", "The pick-up time has passed. Please choose a later time.", "tripTime");
        Map<String, Object> vehicle = freeVehicle(str(cls, "carClassID"), at, existing);
        if (vehicle == null) {
            long next = nextFree(str(cls, "carClassID"), at);
            Map<String, Object> d = err("NEXT_CAR", "No " + str(cls, "carClassDesc") + " is free then. The next one is free at " + format(next, "hh:mma") + ".", null);
            obj(d, "result").put("nextCarTime", format(next, "hh:mma"));
            return d;
        }
        Map<String, Object> fop = obj(in, "Fop") != null ? obj(in, "Fop") : obj(in, "fop");
        String code = str(fop, "fopCode", "");
        Map<String, Object> account = null;
        Map<String, Object> savedFop;
        if (code.equals("CA")) {
            if (!cashAllowed(obj(in, "addrPu")))
                return err("ERROR", "Cash is not taken at this pick-up. Please pay by card.", "fopCode");
            savedFop = o("fopCode", "CA", "prepayType", str(fop, "prepayType", "BASE"));
        } else if (code.equals("CH")) {
            Map<String, Object> a = findById(arr(seed, "accounts"), "accountId", str(obj(in, "account"), "accountId", ""));
            if (a == null) return err("ERROR", "Please enter a valid charge account.", "accountId");
            account = Json.copy(a);
            account.remove("accountPassword");
            savedFop = o("fopCode", "CH");
        } else {
            Map<String, Object> card = cardFor(c, fop);
            if (card == null) return err("CARD_ERROR", "Please add a card or choose another way to pay.", "fopCode");
            List<String> f = new ArrayList<String>();
            if (checkCard(card, f) != null) return err("CARD_ERROR", "The card ending " + str(card, "cardNumber").substring(str(card, "cardNumber").length() - 4) + " can't be used: " + checkCard(card, new ArrayList<String>()), f.get(0));
            savedFop = Json.copy(card);
            savedFop.remove("cardCvvCode");
            savedFop.put("prepayType", str(fop, "prepayType", str(card, "prepayType", "AI")));
        }
        Map<String, Object> reqFare = obj(in, "fare");
        double pct = reqFare != null && reqFare.get("gratuityPct") != null ? num(reqFare, "gratuityPct", 0.2)
                : ((Number) arr(seed, "tipPcts").get(integer(seed, "defaultTipSeq", 1) - 1)).doubleValue();
        // A typed ("Other") tip comes as an amount with gratuityOverride.
        Double tip = reqFare != null && bool(reqFare, "gratuityOverride") ? Double.valueOf(num(reqFare, "gratuity", 0)) : null;
        Trip t = existing != null ? existing : new Trip();
        boolean isNew = existing == null;
        if (isNew) {
            t.id = nextTripId++;
            t.custId = c.id;
            boolean first = true;
            for (Trip x : trips.values()) if (x.custId == c.id) first = false;
            t.custFirstTrip = first;
        }
        t.addrPu = enrich(obj(in, "addrPu"));
        t.addrDo = has(obj(in, "addrDo")) ? enrich(obj(in, "addrDo")) : null;
        t.pickupMillis = at;
        t.tripDate = format(at, "MM/dd/yyyy");
        t.tripTime = format(at, "HH:mm");
        t.asap = bool(in, "asap") || at - System.currentTimeMillis() < 20 * 60000L;
        t.carClass = cls;
        t.vehicle = vehicle;
        t.fop = savedFop;
        t.account = account;
        t.luggQty = integer(in, "luggQty", 0);
        t.passQty = integer(in, "passQty", 1);
        t.requestedDriverGender = str(in, "requestedDriverGender", "");
        t.serviceType = str(in, "serviceType", has(obj(in, "addrDo")) ? "Transfer" : "AsDirected");
        t.fare = fare(cls, t.addrPu, t.addrDo, pct, tip);
        if (isCard(savedFop) && "BASE".equals(str(savedFop, "prepayType"))) {
            // Base fare only (with the congestion fee), as the app's Pay button; tip, tolls and fees are settled after the ride.
            t.fare.put("gratuity", 0.0);
            t.fare.put("total", round2(num(t.fare, "fare", 0) + num(t.fare, "congestionFee", 0)));
        }
        if (str(obj(in, "addrPu"), "airlineCode") != null) t.airlineCode = str(obj(in, "addrPu"), "airlineCode");
        t.useCarCash = bool(in, "useCarCash") && c.carCashTotal() > 0;
        if (t.useCarCash && isNew) {
            double use = Math.min(c.carCashTotal(), num(t.fare, "total", 0));
            t.fare.put("carCashAmt", use);
            t.fare.put("carCashDescription", "Car cash used: " + money(use));
            t.fare.put("total", round2(num(t.fare, "total", 0) - use));
            addCarCash(c, marketOf(c), "Used", -use, "Trip " + t.id);
        }
        t.fare.put("carCashAvailable", c.carCashTotal());
        Map<String, Object> cust = obj(in, "cust");
        if (cust != null && cust.get("rewardProgramId") instanceof Number && findById(arr(seed, "rewardPrograms"), "id", cust.get("rewardProgramId")) != null) {
            c.rewardProgramId = ((Number) cust.get("rewardProgramId")).intValue();
            if (str(cust, "rewardProgramMember") != null) c.rewardProgramMember = str(cust, "rewardProgramMember");
        }
        trips.put(t.id, t);
        if (callId != null && !callId.isEmpty()) tripByCallId.put(callId, t.id);
        rememberTrip(c, t);
        return ok(tripJson(t), isNew ? "Booked" : "Updated", "Trip " + t.id + " is " + (isNew ? "booked" : "updated") + " for " + format(at, "EEE MMM d, h:mm a") + ".");
    }

    private Map<String, Object> tripGet(Customer c, int id) {
        Trip t = own(c, id);
        if (t == null) return err("ERROR", "There is no trip " + id + ".", "tripId");
        return ok(tripJson(t), null, null);
    }

    private Map<String, Object> tripList(Customer c, String type) {
        List<Trip> list = new ArrayList<Trip>();
        final boolean future = !type.equalsIgnoreCase("History");
        for (Trip t : trips.values()) if (t.custId == c.id && active(t) == future) list.add(t);
        Collections.sort(list, new Comparator<Trip>() {
            public int compare(Trip x, Trip y) {
                return future ? Long.compare(x.pickupMillis, y.pickupMillis) : Long.compare(y.pickupMillis, x.pickupMillis);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Trip t : list) out.add(tripJson(t));
        Map<String, Object> d = ok(o("tripList", out), null, null);
        obj(d, "result").put("refreshFrequency", future ? 30000 : 300000);
        return d;
    }

    private Map<String, Object> custArrived(Customer c, Map<String, Object> ca) {
        Trip t = own(c, integer(ca, "tripId", 0));
        if (t == null) return err("ERROR", "There is no trip " + integer(ca, "tripId", 0) + ".", "tripId");
        Map<String, Object> ap = airportOf(t.addrPu);
        if (ap != null && str(ca, "airlineCode") != null && !str(ca, "airlineCode").isEmpty()) t.airlineCode = str(ca, "airlineCode");
        if (ap != null && bool(ca, "updateTerminal")) {
            int term = integer(ca, "terminalId", 0);
            if (terminalName(ap, term) != null) t.terminalId = term; // unknown ids are left alone
        }
        if (ap != null && t.terminalId == 0 && t.airlineCode != null) {
            Map<String, Object> al = findById(arr(ap, "airlines"), "code", t.airlineCode);
            if (al != null) t.terminalId = integer(al, "terminal", 0);
        }
        if (bool(ca, "markCustArrived")) {
            t.custArrived = true;
            if (t.status.equals("Booked")) dispatch(t);
        }
        Map<String, Object> d = o("tripId", t.id, "airportCode", ap == null ? null : str(ap, "airportCode"),
                "airportName", ap == null ? null : str(ap, "airportName"), "airlineCode", t.airlineCode,
                "markCustArrived", t.custArrived, "terminalId", t.terminalId, "updateTerminal", false);
        if (ap != null && t.terminalId == 0 && bool(ca, "verifyTerminal")) {
            List<Object> terms = new ArrayList<Object>();
            for (Map<String, Object> term : maps(arr(ap, "terminals"))) terms.add(o("id", integer(term, "id", 0), "name", str(term, "name")));
            d.put("verifyTerminal", true);
            d.put("terminalList", terms);
            return ok(d, null, "Please choose your terminal at " + str(ap, "airportName") + ".");
        }
        d.put("verifyTerminal", false);
        String where = ap != null && t.terminalId != 0 ? " at " + terminalName(ap, t.terminalId) : "";
        return ok(d, null, t.custArrived ? "Thanks, your driver is on the way" + where + "." : "Terminal noted" + where + ".");
    }

    private void dispatch(Trip t) {
        t.status = "EnRoute";
        if (!t.carPlaced) {
            double deg = (Integer.parseInt(str(t.vehicle, "carID").replaceAll("[^0-9]", "")) * 57) % 360;
            double[] p = Google.offset(num(t.addrPu, "latitude", 0), num(t.addrPu, "longitude", 0), 3.0, deg);
            t.carLat = p[0];
            t.carLng = p[1];
            t.carBearing = (deg + 180) % 360;
            t.carPlaced = true;
        }
    }

    /** Moves the car one step (km) toward the point; true when it got there. */
    private static boolean step(Trip t, Map<String, Object> to, double km) {
        double lat = num(to, "latitude", 0), lng = num(to, "longitude", 0);
        double left = Google.km(t.carLat, t.carLng, lat, lng);
        if (left > 0.001) t.carBearing = Google.bearing(t.carLat, t.carLng, lat, lng);
        if (left <= km) {
            t.carLat = lat;
            t.carLng = lng;
            return true;
        }
        double[] p = Google.offset(t.carLat, t.carLng, km, t.carBearing);
        t.carLat = p[0];
        t.carLng = p[1];
        return false;
    }

    private void advance(Trip t) {
        if (t.status.equals("Booked")) dispatch(t);
        if (t.status.equals("EnRoute")) {
            if (step(t, t.addrPu, 0.7)) t.status = "OnLocation";
        } else if (t.status.equals("OnLocation")) {
            t.status = "InProgress";
        } else if (t.status.equals("InProgress")) {
            if (t.addrDo == null || step(t, t.addrDo, 1.5)) complete(t);
        }
    }

    private void complete(Trip t) {
        t.status = "Completed";
        Customer c = custOf(t);
        if (c != null) c.points += (int) Math.floor(num(t.fare, "total", 0));
    }

    private String statusMessage(Trip t) {
        if (t.status.equals("EnRoute")) {
            int min = (int) Math.max(1, Math.ceil(Google.km(t.carLat, t.carLng, num(t.addrPu, "latitude", 0), num(t.addrPu, "longitude", 0)) / 0.5));
            return "Your driver " + str(obj(t.vehicle, "driver"), "firstName") + " is " + min + " MINUTES away";
        }
        if (t.status.equals("OnLocation")) return "Your driver is ON LOCATION in a " + str(t.vehicle, "carColor") + " " + str(t.vehicle, "carMake") + " " + str(t.vehicle, "carPlateNum");
        if (t.status.equals("InProgress")) {
            int min = t.addrDo == null ? 0 : (int) Math.max(1, Math.ceil(Google.km(t.carLat, t.carLng, num(t.addrDo, "latitude", 0), num(t.addrDo, "longitude", 0)) / 0.6));
            return t.addrDo == null ? "Trip IN PROGRESS" : "ARRIVING in " + min + " MINUTES";
        }
        if (t.status.equals("Completed")) return "Trip COMPLETED";
        if (t.status.equals("Canceled")) return "Trip CANCELED";
        return "Pick-up at " + format(t.pickupMillis, "h:mm a");
    }

    private Map<String, Object> carLocation(Customer c, int tripId, boolean safetyPing) {
        Trip t = own(c, tripId);
        if (t == null) return err("ERROR", "There is no trip " + tripId + ".", "tripId");
        if (safetyPing) {
            t.safetyPings++;
            return ok(o("tripId", t.id), null, "Safety ping " + t.safetyPings + " received at " + format(System.currentTimeMillis(), "h:mm a") + ".");
        }
        if (!active(t)) return err("ERROR", "Trip " + t.id + " is " + t.status.toLowerCase(Locale.US) + ".", "tripId");
        advance(t);
        String mode = t.status.equals("EnRoute") || t.status.equals("OnLocation") ? "DriverPu" : t.status.equals("InProgress") ? "DriverDo" : "Do";
        Map<String, Object> ap = airportOf(t.addrPu);
        Map<String, Object> pu = ap == null ? o("puInstruction", false, "puInstructions", false)
                : o("puInstruction", true, "puInstructions", true, "puInstructionsProvider", str(ap, "airportName"),
                "puInstructionsTel1", str(ap, "puInstructionsTel1", ""), "puInstructionsTel2", str(obj(t.vehicle, "driver"), "phoneCell"),
                "puInstructionsText", str(ap, "puInstructions", "") + (t.terminalId != 0 ? " (" + terminalName(ap, t.terminalId) + ")" : ""));
        Map<String, Object> d = ok(o("trip", tripJson(t), "driverLocation", o("latitude", t.carLat, "longitude", t.carLng, "bearing", t.carBearing),
                "routeMode", mode, "showDriverPhone", t.status.equals("EnRoute") || t.status.equals("OnLocation"),
                "showSafetyPing", t.status.equals("InProgress"), "safetyPingMessage", "Tap to let us know you are safe.",
                "puInstructions", pu), null, statusMessage(t));
        obj(d, "result").put("refreshFrequency", active(t) ? 5000 : 60000);
        return d;
    }

    private Map<String, Object> tripCancel(Customer c, Map<String, Object> tc) {
        int id = integer(tc, "tripId", integer(obj(tc, "trip"), "tripId", 0));
        Trip t = own(c, id);
        if (t == null) return err("ERROR", "There is no trip " + id + ".", "tripId");
        if (!active(t) || t.status.equals("InProgress")) return err("ERROR", "Trip " + t.id + " can no longer be canceled.", "tripId");
        boolean late = dispatched(t) || t.pickupMillis - System.currentTimeMillis() < 60 * 60000L;
        double fee = late ? round2(Math.max(num(t.carClass, "minimum", 0) * 0.5, num(t.fare, "fare", 0) * 0.5)) : 0;
        if (late) {
            int answer = 0;
            for (Map<String, Object> ua : maps(arr(tc, "userActions"))) if (integer(ua, "actionID", 0) == 1) answer = integer(ua, "selectedOptionID", 0);
            if (answer == 0) {
                return ok(o("tripId", t.id, "userActionRequired", true, "userActions", a(o("actionID", 1,
                        "actionMessage", "Your pick-up is at " + format(t.pickupMillis, "h:mm a") + ". Canceling now costs " + money(fee) + ".",
                        "options", a(o("optionID", 1, "optionText", "Cancel and pay " + money(fee), "abort", false),
                                o("optionID", 2, "optionText", "Keep my trip", "abort", true))))), null, null);
            }
            if (answer != 1) return err("ERROR", "Trip " + t.id + " was not canceled.", null);
        }
        t.status = "Canceled";
        t.cancelReason = "Canceled by customer";
        t.fare.put("cancelFee", fee);
        t.fare.put("cancelFeeDescription", fee > 0 ? "Late cancellation fee " + money(fee) : "No cancellation fee");
        if (fee > 0) t.charges.add(o("type", "CancelFee", "amount", fee));
        return ok(o("tripId", t.id), "Trip canceled", "Trip " + t.id + " was canceled." + (fee > 0 ? " A fee of " + money(fee) + " applies." : ""));
    }

    private Map<String, Object> tripCharge(Customer c, Map<String, Object> tc) {
        Trip t = own(c, integer(tc, "tripId", 0));
        if (t == null) return err("ERROR", "There is no trip " + integer(tc, "tripId", 0) + ".", "tripId");
        String type = str(tc, "chargeType", "PrepayRide");
        boolean extra = type.equalsIgnoreCase("ExtraCharge");
        if (extra && !t.status.equals("Completed")) return err("ERROR", "Extras can be added after the ride.", null);
        if (!extra && (t.prepaid || !active(t))) return err("ERROR", "Trip " + t.id + " is already " + (t.prepaid ? "paid" : t.status.toLowerCase(Locale.US)) + ".", null);
        double base = num(t.fare, "fare", 0);
        Map<String, Object> card = cardFor(c, obj(tc, "fop") != null ? obj(tc, "fop") : isCard(t.fop) ? t.fop : null);
        if (!bool(tc, "charge")) {
            Map<String, Object> fare;
            if (extra) {
                fare = o("fare", 0.0, "gratuity", 0.0, "tolls", 0.0, "parking", 0.0, "misc", 0.0, "total", 0.0, "fareForDisplay", base);
            } else {
                fare = Json.copy(t.fare);
            }
            Map<String, Object> fop = card == null ? null : Json.copy(card);
            if (fop != null) fop.remove("cardCvvCode");
            return ok(o("tripId", t.id, "chargeType", type, "charge", false, "fare", fare, "fop", fop, "tipOptions", tipOptions(base),
                    "tipOptionDefaultSeq", integer(seed, "defaultTipSeq", 1), "carCashAvailable", c.carCashTotal(),
                    "prepayTypes", extra ? null : a("BASE", "AI"), "useCarCash", false), null, null);
        }
        if (card == null) return err("ERROR", "Please add a card to pay.", "fopCode");
        if (checkCard(card, new ArrayList<String>()) != null) return err("ERROR", checkCard(card, new ArrayList<String>()), "fopCode");
        Map<String, Object> f = obj(tc, "fare");
        double amount;
        if (extra) {
            amount = num(f, "gratuity", 0) + num(f, "tolls", 0) + num(f, "parking", 0) + num(f, "misc", 0) + num(f, "other", 0);
            if (amount <= 0 && tc.get("tipOptionDefaultSeq") != null) {
                List<Object> tips = tipOptions(base);
                int seq = integer(tc, "tipOptionDefaultSeq", 0);
                if (seq >= 1 && seq <= tips.size()) amount = num(tips.get(seq - 1), "tipAmt", 0); // counts from 1
            }
            if (amount <= 0) return err("ERROR", "Please choose an amount.", "gratuity");
        } else if ("BASE".equalsIgnoreCase(str(obj(tc, "fop"), "prepayType", ""))) {
            // Base fare only (with the congestion fee); tip, tolls and fees are settled after the ride.
            amount = base + num(t.fare, "congestionFee", 0);
        } else {
            double gratuity = f != null && bool(f, "gratuityOverride") ? round2(num(f, "gratuity", 0))
                    : f != null && f.get("gratuityPct") != null ? round2(base * num(f, "gratuityPct", 0)) : num(t.fare, "gratuity", 0);
            // What the app's Pay button adds up: fare, congestion fee, tip, tolls and fees, less the car cash used at booking.
            amount = base + num(t.fare, "congestionFee", 0) + gratuity + num(t.fare, "tolls", 0) + num(t.fare, "fees", 0) - num(t.fare, "carCashAmt", 0);
            t.fare.put("gratuity", gratuity);
            t.fare.put("total", round2(amount));
        }
        amount = round2(amount);
        double cash = 0;
        if (bool(tc, "useCarCash") && c.carCashTotal() > 0) {
            cash = Math.min(c.carCashTotal(), amount);
            addCarCash(c, marketOf(c), "Used", -cash, "Trip " + t.id + " " + type);
        }
        double charged = round2(amount - cash);
        t.charges.add(o("type", type, "amount", charged, "carCash", cash, "cardSeq", integer(card, "cardSeq", 0)));
        if (!extra) t.prepaid = true;
        String number = str(card, "cardNumber");
        return ok(o("tripId", t.id, "chargeType", type, "charge", true), "Thank you",
                money(charged) + " was charged to " + str(card, "fopCode") + " ending " + number.substring(number.length() - 4)
                        + (cash > 0 ? " and " + money(cash) + " car cash was used." : "."));
    }

    private Map<String, Object> driverRating(Customer c, Map<String, Object> r) {
        Trip t = own(c, integer(r, "tripId", 0));
        if (t == null) return err("ERROR", "There is no trip " + integer(r, "tripId", 0) + ".", "tripId");
        int rating = integer(r, "ratingId", -1);
        if (rating < 0 || rating > 4) return err("ERROR", "Please choose a rating.", "ratingId");
        t.rating = o("tripId", t.id, "ratingId", rating, "ratingTitle", str(r, "ratingTitle", ""), "ratingMessage", str(r, "ratingMessage", ""), "editable", false);
        return ok(null, "Thank you", "Your rating for " + str(obj(t.vehicle, "driver"), "firstName") + " was saved.");
    }

    private Map<String, Object> appNotify(Customer c) {
        Trip next = null;
        for (Trip t : trips.values()) {
            if (t.custId == c.id && active(t) && (next == null || t.pickupMillis < next.pickupMillis)) next = t;
        }
        if (next == null) return ok(null, null, null);
        long minutes = (next.pickupMillis - System.currentTimeMillis()) / 60000;
        boolean airport = airportOf(next.addrPu) != null;
        String type;
        List<Object> options = new ArrayList<Object>();
        String title, message;
        if (next.status.equals("OnLocation")) {
            type = "OnLocation";
            options.add("CarLocation");
            title = "Your car is here";
            message = statusMessage(next);
        } else if (dispatched(next)) {
            type = airport ? "AirportLiveCar" : "CityLiveCar";
            options.add("CarLocation");
            title = "Trip " + next.id;
            message = statusMessage(next);
        } else if (airport && minutes <= 120) {
            type = next.custArrived ? "AirportLive" : "AirportStandBy";
            options.add(next.custArrived ? "CarLocation" : "CustArrived");
            title = "Welcome to " + str(airportOf(next.addrPu), "airportName");
            message = next.custArrived ? "Your driver is being sent." : "Tell us when you have your luggage and we send your car.";
        } else if (minutes <= 30) {
            type = "CityLive";
            options.add("CarLocation");
            title = "Trip " + next.id;
            message = "Your car is assigned for " + format(next.pickupMillis, "h:mm a") + ".";
        } else {
            type = minutes <= 180 ? "CityTooEarly" : "Message";
            title = "Upcoming trip";
            message = "Trip " + next.id + " on " + format(next.pickupMillis, "EEE MMM d 'at' h:mm a") + ".";
        }
        return ok(o("appNotifyType", type, "appNotifyOptions", options.isEmpty() ? null : options, "title", title, "message", message,
                "url", null, "trip", tripJson(next)), null, null);
    }

    /** Called by the picture upload: the customer the Credentials header names gets the URL. */
    synchronized void setPicture(Map<String, Object> cred, String url) {
        Customer c = identify(cred);
        if (c != null) c.pictureUrl = url;
    }
}
