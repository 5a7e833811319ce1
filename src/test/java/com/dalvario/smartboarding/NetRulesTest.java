/*
 * Checks how Net classifies the error messages Repo's callback receives by causing three failures
 * in turn against one test server. It also checks the address normalisation ApiClient.sanitize
 * applies.
 */
package com.dalvario.smartboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvario.smartboarding.net.ApiClient;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.Net;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.Misc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** ApiClient's error kinds as Net reads them, and the server address rule. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

    /** Sends kiosk_log for an unknown kiosk and returns the error message. */
    private static String logError() {
        // A null slot means no callback has run yet; either branch fills it, so the wait ends on
        // success or on failure.
        String[] msg = {null};
        new Repo(Kiosk.app()).kioskLog("K-NONE", "{}", new Cb<Misc.KioskInfo>() {
            @Override public void ok(Misc.KioskInfo data) { msg[0] = "ok"; }
            @Override public void err(String message) { msg[0] = message; }
        });
        Kiosk.await(() -> msg[0] != null);
        return msg[0];
    }

    @Test
    public void errorKinds() {
        StandInServer server = Kiosk.serve();
        // The server answers but rejects the unknown kiosk, and Net counts that as neither a
        // communications failure nor a system fault.
        String refused = logError();                       // the server's own "no"
        assertFalse(Net.isCommsFailure(refused) || Net.isSystemFault(refused));

        // A path the server does not serve makes it reply 404, which Net counts as a system fault.
        Prefs.setBaseUrl(Kiosk.app(), server.baseUrl() + "missing/");
        String notFound = logError();                      // HTTP 404
        assertTrue(Net.isSystemFault(notFound) && !Net.isCommsFailure(notFound));

        // With the server stopped the connection itself fails, and Net counts that only as a
        // communications failure.
        server.stop();
        String down = logError();                          // nothing listening
        assertTrue(Net.isCommsFailure(down) && !Net.isSystemFault(down));
        assertFalse(Net.isCommsFailure(null) || Net.isSystemFault(null));
    }

    @Test
    public void sanitizeKeepsAValidAddressAndNormalisesTheRest() {
        assertEquals("https://kiosk.example.com:8443/app/", ApiClient.sanitize("https://kiosk.example.com:8443/app/"));
        // Leading blanks are trimmed, a trailing slash is added, and query and fragment are
        // dropped.
        assertEquals("https://kiosk.example.com/", ApiClient.sanitize("  https://kiosk.example.com"));
        assertEquals("https://kiosk.example.com/a/", ApiClient.sanitize("https://kiosk.example.com/a/?x=1#f"));
        // An address without a scheme gives an empty string, and so does null.
        assertEquals("", ApiClient.sanitize("kiosk.example.com"));
        assertEquals("", ApiClient.sanitize(null));
    }
}
