/*
 * Keeps global, mutable debug settings and simulates a car moving along one of six fixed routes of
 * LatLng points. resetShowMyCarValues puts mode back to 1 and copies the chosen route's first and
 * last points into startLocation and puOrDoLocation. Each changeCarLocation call then writes the
 * point at step mode into newLocation and moves mode on by one, until the route's last step, where
 * it stays. testNumber picks the route for both methods and mode carries progress between calls,
 * so a reset must follow any change of route. All state is public static and shared by every
 * caller.
 */
package com.norlazo.clientLibrary.DebugArgs;

import com.google.android.gms.maps.model.LatLng;

/**
 * Has only static members, so every reader and writer works on one shared copy of each setting,
 * and creating an instance adds nothing.
 */
public class DebugArgs {

    // This flag indicates if we're debugging the app at this moment
    public static boolean IS_DEBUG = false;

    // Controls the simulated car location: testNumber picks the route, mode is the current step on it
    public static int mode;
    /**
     * Both methods read it. Values 1 to 6 select a route. Any other value matches no case, so
     * resetShowMyCarValues only resets mode and changeCarLocation changes nothing at all, not even
     * mode.
     */
    public static int testNumber;
    /**
     * Given 20000 by the static initializer below; being public and non-final, other code can
     * replace it at run time.
     */
    public static int CAR_LOCATION_BY_TRIP_REFRESH_TIME;
    /**
     * First point of the selected route, written by resetShowMyCarValues; like the other LatLng
     * fields it is null until first assigned.
     */
    public static LatLng startLocation;
    /**
     * Output of changeCarLocation, the point at the current step. It keeps its old value when a
     * call matches no case, and resetShowMyCarValues leaves it untouched, so after a reset it
     * still holds the last reported point until the next step.
     */
    public static LatLng newLocation;
    /**
     * Last point of the selected route, written by resetShowMyCarValues; it equals the point at
     * which changeCarLocation stops advancing.
     */
    public static LatLng puOrDoLocation;

    // Enables us to add a custom time for car time to come
    public static boolean USE_DEBUG_CUSTOM_TIME_TO_COME = false;
    /**
     * Value that the flag above enables; with no initializer this int starts at 0.
     */
    public static int CUSTOM_TIME_TO_COME;

    /**
     * Has no initializer, so it stays false until some caller sets it.
     */
    public static boolean HIDE_OR_SHOW_SAFETY_PING;

    /**
     * Starts false; being public and non-final, any caller can switch it.
     */
    public static boolean changeDriverLicenseNumber = false;

    /**
     * Starts at 20 and, being non-final, can be changed by any caller.
     */
    public static int OLD_ROUTE_SIZE=20;

    static {
        mode = 1;
        testNumber = 5;
        CAR_LOCATION_BY_TRIP_REFRESH_TIME = 20000;
    }

    /**
     * Rewinds the simulation for the current testNumber. Example: with testNumber 3, mode becomes
     * 1, startLocation becomes 40.761076, -73.957465 and puOrDoLocation becomes 40.7637762,
     * -73.9650136. These match steps 1 and 8 of route 3 in changeCarLocation, so the next step
     * reported is the start point.
     */
    public static void resetShowMyCarValues() {
        // Done before the switch, so mode returns to 1 even when testNumber matches no route.
        mode = 1;

        // An unmatched testNumber falls through, since there is no default branch, and leaves both
        // points as an earlier reset set them.
        switch (testNumber) {
            // Each branch's two points are step 1 and the last step of the same route in
            // changeCarLocation; both places must change together if a route changes.
            case 1:
                startLocation = new LatLng(40.79596157, -73.94368656);
                puOrDoLocation =  new LatLng(40.73373292667273, -73.99128779768944);
                break;
            // Route 2 ends at its step 7.
            case 2:
                startLocation = new LatLng(40.77374, -73.96613);
                puOrDoLocation = new LatLng(40.77349, -73.96539);
                break;
            // Route 3 ends at its step 8.
            case 3:
                startLocation = new LatLng(40.761076, -73.957465);
                puOrDoLocation = new LatLng(40.7637762, -73.9650136);
                break;
            // Routes 4 and 5 share their first and last points, so one branch serves both.
            case 4:
            case 5:
                startLocation = new LatLng(40.76798, -73.97019);
                puOrDoLocation = new LatLng(40.76861, -73.96973);
                break;
            // Route 6 ends at its step 91.
            case 6:
                startLocation = new LatLng(40.7366079, -73.9786359);
                puOrDoLocation = new LatLng(40.7614069, -73.9701718);
                break;
        }
    }

    // Moves the simulated car one step along the selected test route, staying at its last point
    public static void changeCarLocation() {

        // Each route pairs an inner switch on mode with a guard that stops the increment at the
        // route's last step. A mode outside the route's range matches no inner case, so
        // newLocation is unchanged, yet mode still grows. A value below 1 climbs back into range
        // one call at a time. A value above the last step keeps rising and never matches, for
        // example 40 left over from route 6 after switching to route 1. That is why
        // resetShowMyCarValues must follow any change of testNumber.
        switch (testNumber) {
            case 1:
                switch (mode) {
                    case 1:
                        newLocation = new LatLng(40.79596157, -73.94368656);
                        break;
                    case 2:
                        newLocation = new LatLng(40.786374, -73.975984);
                        break;
                    case 3:
                        newLocation = new LatLng(40.775115, -73.987149);
                        break;
                    case 4:
                        newLocation = new LatLng(40.759034, -73.970563);
                        break;
                    case 5:
                        newLocation = new LatLng(40.73373292667273, -73.99128779768944);
                        break;
                }
                // Trace from mode 1: calls one to four report steps 1 to 4 and leave mode at 5.
                // The fifth call reports step 5 and skips the increment, so every later call
                // reports step 5 again.
                if (mode!=5)
                    mode++;
                break;
            case 2:
                switch (mode) {
                    case 1:
                        newLocation = new LatLng(40.77374, -73.96613);
                        break;
                    case 2:
                        newLocation = new LatLng(40.77376, -73.964);
                        break;
                    case 3:
                        newLocation = new LatLng(40.77436, -73.96558);
                        break;
                    case 4:
                        newLocation = new LatLng(40.77437, -73.96352);
                        break;
                    case 5:
                        newLocation = new LatLng(40.77304, -73.96441);
                        break;
                    case 6:
                        newLocation = new LatLng(40.77473, -73.96439);
                        break;
                    case 7:
                        newLocation = new LatLng(40.77349, -73.96539);
                        break;
                }
                // Route 2 has seven steps, so the guard holds mode at 7.
                if (mode!=7)
                    mode++;
                break;
            case 3:
                switch (mode) {
                    case 1:
                        newLocation = new LatLng(40.761076, -73.957465);
                        break;
                    case 2:
                        newLocation = new LatLng(40.7618752, -73.9595579);
                        break;
                    case 3:
                        newLocation = new LatLng(40.7633488, -73.9592540);
                        break;
                    case 4:
                        newLocation = new LatLng(40.7644014, -73.9597213);
                        break;
                    case 5:
                        newLocation = new LatLng(40.7647102, -73.9613682);
                        break;
                    case 6:
                        newLocation = new LatLng(40.7630931, -73.9625215);
                        break;
                    case 7:
                        newLocation = new LatLng(40.7636010, -73.9636105);
                        break;
                    case 8:
                        newLocation = new LatLng(40.7637762, -73.9650136);
                        break;
                }
                // Route 3 has eight steps, so the guard holds mode at 8.
                if (mode!=8)
                    mode++;
                break;
            // Route 4 has eighteen steps. Steps 2 and 8 repeat the point before them, so the calls
            // that report them leave newLocation at the same position as the previous call.
            case 4:
                switch (mode) {
                    case 1:
                        newLocation = new LatLng(40.76798, -73.97019);
                        break;
                    case 2:
                        // Identical to step 1.
                        newLocation = new LatLng(40.76798, -73.97019);
                        break;
                    case 3:
                        newLocation = new LatLng(40.76786, -73.96987);
                        break;
                    case 4:
                        newLocation = new LatLng(40.76775, -73.96959);
                        break;
                    case 5:
                        newLocation = new LatLng(40.76764, -73.96934);
                        break;
                    case 6:
                        newLocation = new LatLng(40.76751, -73.96904);
                        break;
                    case 7:
                        newLocation = new LatLng(40.76739, -73.96878);
                        break;
                    case 8:
                        // Identical to step 7.
                        newLocation = new LatLng(40.76739, -73.96878);
                        break;
                    case 9:
                        newLocation = new LatLng(40.76762, -73.96846);
                        break;
                    case 10:
                        newLocation = new LatLng(40.76773, -73.96838);
                        break;
                    case 11:
                        newLocation = new LatLng(40.76785, -73.96828);
                        break;
                    case 12:
                        newLocation = new LatLng(40.76803, -73.96834);
                        break;
                    case 13:
                        newLocation = new LatLng(40.76810, -73.96852);
                        break;
                    case 14:
                        newLocation = new LatLng(40.76818, -73.96872);
                        break;
                    case 15:
                        newLocation = new LatLng(40.76826, -73.96891);
                        break;
                    case 16:
                        newLocation = new LatLng(40.76838, -73.96920);
                        break;
                    case 17:
                        newLocation = new LatLng(40.76845, -73.96935);
                        break;
                    case 18:
                        newLocation = new LatLng(40.76861, -73.96973);
                        break;

                }
                // Holds mode at 18, the last step of route 4.
                if (mode!=18)
                    mode++;
                break;
            // Route 5 shares its start, end and most points with route 4, but it has no repeated
            // steps and adds one point at step 7, giving seventeen steps. It is the route selected
            // by the static initializer.
            case 5:
                switch (mode) {
                    case 1:
                        newLocation = new LatLng(40.76798, -73.97019);
                        break;
                    case 2:
                        newLocation = new LatLng(40.76786, -73.96987);
                        break;
                    case 3:
                        newLocation = new LatLng(40.76775, -73.96959);
                        break;
                    case 4:
                        newLocation = new LatLng(40.76764, -73.96934);
                        break;
                    case 5:
                        newLocation = new LatLng(40.76751, -73.96904);
                        break;
                    case 6:
                        newLocation = new LatLng(40.76739, -73.96878);
                        break;
                    case 7:
                        // The one point route 4 lacks; it lies between the points route 4 uses at
                        // its steps 7 and 9.
                        newLocation = new LatLng(40.76749, -73.96854);
                        break;
                    case 8:
                        newLocation = new LatLng(40.76762, -73.96846);
                        break;
                    case 9:
                        newLocation = new LatLng(40.76773, -73.96838);
                        break;
                    case 10:
                        newLocation = new LatLng(40.76785, -73.96828);
                        break;
                    case 11:
                        newLocation = new LatLng(40.76803, -73.96834);
                        break;
                    case 12:
                        newLocation = new LatLng(40.76810, -73.96852);
                        break;
                    case 13:
                        newLocation = new LatLng(40.76818, -73.96872);
                        break;
                    case 14:
                        newLocation = new LatLng(40.76826, -73.96891);
                        break;
                    case 15:
                        newLocation = new LatLng(40.76838, -73.96920);
                        break;
                    case 16:
                        newLocation = new LatLng(40.76845, -73.96935);
                        break;
                    case 17:
                        newLocation = new LatLng(40.76861, -73.96973);
                        break;

                }
                // The guard at 17 keeps route 5 on its final point once that point is reached.
                if (mode!=17)
                    mode++;
                break;
            // Route 6 is the longest, at ninety-one steps. Several neighbouring points differ only
            // in their later decimal places, such as steps 1 to 4, so successive calls may report
            // almost the same position.
            case 6:
                switch (mode) {
                    case 1:
                        newLocation = new LatLng(40.7366079, -73.9786359);
                        break;
                    case 2:
                        newLocation = new LatLng(40.7366360, -73.9786613);
                        break;
                    case 3:
                        newLocation = new LatLng(40.7366030, -73.9785940);
                        break;
                    case 4:
                        newLocation = new LatLng(40.7366090, -73.9786280);
                        break;
                    case 5:
                        newLocation = new LatLng(40.7379020, -73.9777640);
                        break;
                    case 6:
                        newLocation = new LatLng(40.739143, -73.97681);
                        break;
                    case 7:
                        newLocation = new LatLng(40.739773, -73.976329);
                        break;
                    case 8:
                        newLocation = new LatLng(40.739716, -73.976349);
                        break;
                    case 9:
                        newLocation = new LatLng(40.739722, -73.976359);
                        break;
                    case 10:
                        newLocation = new LatLng(40.740142, -73.976117);
                        break;
                    case 11:
                        newLocation = new LatLng(40.740934, -73.975563);
                        break;
                    case 12:
                        newLocation = new LatLng(40.741404, -73.975199);
                        break;
                    case 13:
                        newLocation = new LatLng(40.741756, -73.974966);
                        break;
                    case 14:
                        newLocation = new LatLng(40.741904, -73.974849);
                        break;
                    case 15:
                        newLocation = new LatLng(40.741847, -73.974834);
                        break;
                    case 16:
                        newLocation = new LatLng(40.741991, -73.974848);
                        break;
                    case 17:
                        newLocation = new LatLng(40.742783, -73.974055);
                        break;
                    case 18:
                        newLocation = new LatLng(40.743439, -73.973887);
                        break;
                    case 19:
                        newLocation = new LatLng(40.744322, -73.972976);
                        break;
                    case 20:
                        newLocation = new LatLng(40.745509, -73.972207);
                        break;
                    case 21:
                        newLocation = new LatLng(40.746619, -73.971431);
                        break;
                    case 22:
                        newLocation = new LatLng(40.747750, -73.970595);
                        break;
                    case 23:
                        newLocation = new LatLng(40.748978, -73.969660);
                        break;
                    case 24:
                        // Same point as step 23, so this call leaves newLocation where the
                        // previous one put it.
                        newLocation = new LatLng(40.748978, -73.969660);
                        break;
                    case 25:
                        newLocation = new LatLng(40.752977, -73.966765);
                        break;
                    case 26:
                        newLocation = new LatLng(40.752967, -73.966647);
                        break;
                    case 27:
                        newLocation = new LatLng(40.752966, -73.966626);
                        break;
                    case 28:
                        newLocation = new LatLng(40.753001, -73.966619);
                        break;
                    case 29:
                        newLocation = new LatLng(40.753859, -73.966118);
                        break;
                    case 30:
                        newLocation = new LatLng(40.754680, -73.965520);
                        break;
                    case 31:
                        newLocation = new LatLng(40.755787, -73.964931);
                        break;
                    case 32:
                        newLocation = new LatLng(40.756141, -73.964668);
                        break;
                    case 33:
                        newLocation = new LatLng(40.757075, -73.963941);
                        break;
                    case 34:
                        newLocation = new LatLng(40.7575856, -73.9646962);
                        break;
                    case 35:
                        newLocation = new LatLng(40.7578753, -73.9652918);
                        break;
                    case 36:
                        newLocation = new LatLng(40.757883, -73.965320);
                        break;
                    case 37:
                        newLocation = new LatLng(40.758128, -73.965494);
                        break;
                    case 38:
                        newLocation = new LatLng(40.758255, -73.965486);
                        break;
                    case 39:
                        newLocation = new LatLng(40.757945, -73.965656);
                        break;
                    case 40:
                        newLocation = new LatLng(40.757962, -73.965773);
                        break;
                    case 41:
                        newLocation = new LatLng(40.758060, -73.965869);
                        break;
                    case 42:
                        newLocation = new LatLng(40.758075, -73.965884);
                        break;
                    case 43:
                        newLocation = new LatLng(40.758079, -73.965902);
                        break;
                    case 44:
                        newLocation = new LatLng(40.758190, -73.966105);
                        break;
                    case 45:
                        newLocation = new LatLng(40.758189, -73.966360);
                        break;
                    case 46:
                        newLocation = new LatLng(40.758162, -73.966391);
                        break;
                    case 47:
                        newLocation = new LatLng(40.758098, -73.966364);
                        break;
                    case 48:
                        newLocation = new LatLng(40.758207, -73.966674);
                        break;
                    case 49:
                        newLocation = new LatLng(40.758238, -73.966827);
                        break;
                    case 50:
                        newLocation = new LatLng(40.758291, -73.966779);
                        break;
                    case 51:
                        newLocation = new LatLng(40.758579, -73.966985);
                        break;
                    case 52:
                        newLocation = new LatLng(40.758477, -73.967030);
                        break;
                    case 53:
                        newLocation = new LatLng(40.758584, -73.967151);
                        break;
                    case 54:
                        newLocation = new LatLng(40.758995, -73.968343);
                        break;
                    case 55:
                        newLocation = new LatLng(40.758998, -73.968659);
                        break;
                    case 56:
                        newLocation = new LatLng(40.759003, -73.968799);
                        break;
                    case 57:
                        newLocation = new LatLng(40.758979, -73.968916);
                        break;
                    case 58:
                        newLocation = new LatLng(40.759038, -73.969005);
                        break;
                    case 59:
                        newLocation = new LatLng(40.758899, -73.969267);
                        break;
                    case 60:
                        newLocation = new LatLng(40.758764, -73.969254);
                        break;
                    case 61:
                        newLocation = new LatLng(40.758937, -73.968768);
                        break;
                    case 62:
                        newLocation = new LatLng(40.758934, -73.968765);
                        break;
                    case 63:
                        newLocation = new LatLng(40.759264, -73.968486);
                        break;
                    case 64:
                        newLocation = new LatLng(40.759016, -73.968658);
                        break;
                    case 65:
                        newLocation = new LatLng(40.759326, -73.968770);
                        break;
                    case 66:
                        newLocation = new LatLng(40.759394, -73.969815);
                        break;
                    case 67:
                        newLocation = new LatLng(40.7595815, -73.9698755);
                        break;
                    case 68:
                        newLocation = new LatLng(40.759573, -73.969781);
                        break;
                    case 69:
                        newLocation = new LatLng(40.7595804, -73.9697829);
                        break;
                    case 70:
                        newLocation = new LatLng(40.759643, -73.969784);
                        break;
                    case 71:
                        newLocation = new LatLng(40.759505, -73.969684);
                        break;
                    case 72:
                        newLocation = new LatLng(40.759539, -73.969427);
                        break;
                    case 73:
                        newLocation = new LatLng(40.759466, -73.970130);
                        break;
                    case 74:
                        newLocation = new LatLng(40.759303, -73.970302);
                        break;
                    case 75:
                        newLocation = new LatLng(40.758822, -73.970192);
                        break;
                    case 76:
                        newLocation = new LatLng(40.758811, -73.969838);
                        break;
                    case 77:
                        newLocation = new LatLng(40.758717, -73.969629);
                        break;
                    case 78:
                        newLocation = new LatLng(40.758604, -73.969220);
                        break;
                    case 79:
                        newLocation = new LatLng(40.758650, -73.968671);
                        break;
                    case 80:
                        newLocation = new LatLng(40.759042, -73.968291);
                        break;
                    case 81:
                        newLocation = new LatLng(40.759376, -73.968099);
                        break;
                    case 82:
                        newLocation = new LatLng(40.759966, -73.967674);
                        break;
                    case 83:
                        newLocation = new LatLng(40.760627, -73.968159);
                        break;
                    case 84:
                        newLocation = new LatLng(40.760930, -73.968905);
                        break;
                    case 85:
                        newLocation = new LatLng(40.760988, -73.968912);
                        break;
                    case 86:
                        newLocation = new LatLng(40.760944, -73.968964);
                        break;
                    case 87:
                        newLocation = new LatLng(40.761020, -73.969200);
                        break;
                    case 88:
                        newLocation = new LatLng(40.761387, -73.969724);
                        break;
                    case 89:
                        newLocation = new LatLng(40.761421, -73.970176);
                        break;
                    case 90:
                        newLocation = new LatLng(40.7614083, -73.9701768);
                        break;
                    case 91:
                        // Final point, equal to the puOrDoLocation set for route 6; step 90
                        // differs from it only in the last decimal places.
                        newLocation = new LatLng(40.7614069, -73.9701718);
                        break;
                }
                // Holds mode at 91. Starting from mode 1, the end point is first reported on the
                // ninety-first call and on every call after it.
                if (mode!=91)
                    mode++;
                break;
        }
    }
}
