/*
 * Runs under Robolectric so that the org.json classes behave as on a device. It checks two paths:
 * JSONParser reading the result object nested in the first element of "results", with defaults
 * when that object is missing, and Fare and Fop turning server JSON into models whose toJson keeps
 * the fields a request needs.
 */
package com.norlazo.clientLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlazo.clientLibrary.JSONParsers.JSONParser;
import com.norlazo.clientLibrary.Modules.TripObjects.Fare;
import com.norlazo.clientLibrary.Modules.TripObjects.Fop;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server replies read into models, and models written back as request JSON. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    @Test
    public void parserReadsResultOfFirstCall() throws Exception {
        // The getters are expected to find code, title and refreshFrequency at
        // results[0].data.result.
        JSONParser ok = new JSONParser(new JSONObject(
                "{\"results\":[{\"data\":{\"result\":{\"code\":\"OK\",\"title\":\"Hi\",\"refreshFrequency\":5000}}}]}"));
        assertEquals("OK", ok.getResultCode());
        assertEquals("Hi", ok.getResultTitle());
        assertEquals(5000, ok.getRefreshFrequency());

        JSONParser error = new JSONParser(new JSONObject(
                "{\"results\":[{\"data\":{\"result\":{\"code\":\"ERROR\",\"message\":\"Wrong password\",\"field\":\"password\"}}}]}"));
        assertEquals("ERROR", error.getResultCode());
        assertEquals("Wrong password", error.getResultMessage());
        // getResulfild gives the result's field entry, here the form field the error is about.
        assertEquals("password", error.getResulfild());

        // With no result object under data, the checks below fix the defaults callers see: empty
        // strings rather than null for code and message.
        JSONParser empty = new JSONParser(new JSONObject("{\"results\":[{\"data\":{}}]}"));
        assertEquals("", empty.getResultCode());
        assertEquals("", empty.getResultMessage());
        assertNull(empty.getResultTitle());
        assertEquals(10000, empty.getRefreshFrequency());
    }

    @Test
    public void fareGoesBackWithoutItsDisplayTexts() throws Exception {
        // total arrives as the integer 51 and is read back with getDouble, so the check holds
        // whether Fare keeps it as an int or a double.
        Fare fare = new Fare(new JSONObject("{\"fare\":42.5,\"total\":51,\"tolls\":2,"
                + "\"displayTextList\":[{\"id\":\"FARE_BASIC_DESC\",\"text\":\"Base fare\"}]}"));
        JSONObject json = fare.toJson();
        assertEquals(42.5, json.getDouble("fare"), 0);
        assertEquals(51, json.getDouble("total"), 0);
        assertEquals(2, json.getDouble("tolls"), 0);
        assertFalse(json.has("displayTextsMap"));
    }

    @Test
    public void cardRoundTripKeepsWhatTheServerNeeds() throws Exception {
        // cardNumber goes in but is never checked, so this test allows toJson to drop it.
        Fop card = new Fop(new JSONObject("{\"cardSeq\":3,\"fopCode\":\"VI\",\"autoCharge\":true,"
                + "\"cardNumber\":\"4111111111111111\",\"gratuityPct\":0.2}"));
        // Rebuilding from toJson proves the output can be read by the same constructor, not only
        // that the keys exist.
        Fop copy = new Fop(card.toJson());
        assertEquals(3, copy.toJson().getInt("cardSeq"));
        assertEquals("VI", copy.toJson().getString("fopCode"));
        assertTrue(copy.toJson().getBoolean("autoCharge"));
        // A zero delta means gratuityPct must come back as exactly 0.2.
        assertEquals(0.2, copy.toJson().getDouble("gratuityPct"), 0);
    }
}
