/*
 * Checks where launching the app ends: with no stored login on the connect screen; with an account
 * registered at the backend and its login saved before launch, on the map with that customer's
 * email loaded into Cust. Each test uses its own AppRun.
 */
package com.belleto.limousine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The app's start: from the launcher, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void newUserReachesTheConnectScreen() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        run.reach(com.belleto.limousine.Registration.Activities.ConnectToAccount.class);
    }

    @Test
    public void savedLoginReachesTheMap() throws Exception {
        AppRun run = new AppRun();
        // The account must exist and its login be saved before launch for the start to go to the
        // map.
        run.register("saved.login@example.com", "secret77");
        AppRun.savedLogin("saved.login@example.com", "secret77");
        run.launch();
        run.reach(com.belleto.limousine.TripCreator.Activities.MapActivity.class);
        assertEquals("saved.login@example.com", com.norlazo.clientLibrary.Modules.RequestModules.Cust.getInstance().getEmailAddr());
    }
}
