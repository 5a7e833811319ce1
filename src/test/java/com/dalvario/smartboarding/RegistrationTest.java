/*
 * Walks one new member through the whole registration flow from the home screen, with card
 * scanner, front camera, fingerprint reader and server all simulated in-process, then reads back
 * what the server stored. Each screen is built from the Intent the previous one fired, through
 * Kiosk.next, and network replies are awaited by polling the main looper. The finger step first
 * fails against an unreachable address and is retried, to show that the retry reuses the
 * registration request id.
 */
package com.dalvario.smartboarding;

import static com.dalvario.smartboarding.ui.register.MemberJobsTest.finger;
import static com.dalvario.smartboarding.ui.register.MemberJobsTest.openSearch;
import static com.dalvario.smartboarding.ui.register.MemberJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.biomini.standin.FingerReader;
import com.dalvario.smartboarding.ui.HomeActivity;
import com.dalvario.smartboarding.ui.PostcodeBridge;
import com.dalvario.smartboarding.ui.register.FaceCaptureActivity;
import com.dalvario.smartboarding.ui.register.FingerScanActivity;
import com.dalvario.smartboarding.ui.register.FingerSelectActivity;
import com.dalvario.smartboarding.ui.register.IdScanActivity;
import com.dalvario.smartboarding.ui.register.InfoAddressActivity;
import com.dalvario.smartboarding.ui.register.RegisterDoneActivity;
import com.dalvario.smartboarding.ui.reserve.PhoneEntryActivity;
import com.dalvario.smartboarding.ui.reserve.ShipListActivity;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.camera.FrontCamera;
import standin.scanner.IdCardReader;
import standin.scanner.ShadowCalravexScanAPI;
import standin.scanner.ShadowMKIDocrJNI;
import standin.server.StandInServer;

/** A new member registers from the home screen: ID card, face, address, fingerprint. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCalravexScanAPI.class, ShadowMKIDocrJNI.class,
        FrontCamera.Session.class, FrontCamera.Frame.class, FrontCamera.Screen.class},
        instrumentedPackages = {"com.calravex.", "com.dalterio."})
public class RegistrationTest {
    private static final String MOBILE = "01033334444";
    private StandInServer server;

    // Before any screen opens, the server address is set, camera and location permissions are
    // granted, the simulated front camera is installed, the card reader is plugged in and the
    // fingerprint reader is attached.
    @Before public void up() {
        server = Kiosk.serve();
        MlKitContext.initializeIfNeeded(Kiosk.app());
        shadowOf(Kiosk.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FaceStepsTest.cameraXOff();
        FrontCamera.install();
        IdCardReader.plug(Kiosk.app());
        FingerReader.setAttached(true);
    }

    @After public void down() {
        FrontCamera.reset();
        FaceStepsTest.cameraXOff();
        server.stop();
    }

    @Test
    public void newMemberRegistersFromHome() {
        // The server must adopt this device id first; otherwise the register card shows a dialog
        // instead of starting the flow, as MemberJobsTest checks.
        server.adopt(Prefs.deviceId(Kiosk.app()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_register).performClick();
        Kiosk.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        PhoneEntryActivity phone = Kiosk.next(home, PhoneEntryActivity.class);
        type(phone, MOBILE);
        Kiosk.await(() -> shadowOf(phone).peekNextStartedActivity() != null);

        IdScanActivity scan = Kiosk.next(phone, IdScanActivity.class);
        // From this card's name, birth date and number digits, the server record below ends up
        // with birthday 19900303 and gender M.
        IdScanTest.scanCard(scan, IdScanTest.card("박새벽", "900303", "1234567"));
        // The id is read before any request is sent, so the final assertion can show that the
        // retried request reused it.
        String requestId = Session.get().registerRequestId;
        scan.findViewById(R.id.btn_next).performClick();

        // The face must be on the simulated camera before the capture screen starts, because the
        // await below expects that screen to move on by itself.
        FrontCamera.show(FaceStepsTest.person(0, 320));
        FaceCaptureActivity face = Kiosk.next(scan, FaceCaptureActivity.class);
        Kiosk.await(() -> shadowOf(face).peekNextStartedActivity() != null);

        InfoAddressActivity info = Kiosk.next(face, InfoAddressActivity.class);
        WebView wv = openSearch(info);
        Dialog search = ShadowDialog.getLatestDialog();
        ((PostcodeBridge) shadowOf(wv).getJavascriptInterface("Android")).onComplete("충남 보령시 오천면 1", "33420");
        // Completing the search through the JavaScript bridge closes the search dialog, and the
        // await lets that reach the main thread.
        Kiosk.await(() -> !search.isShowing());
        ((EditText) info.findViewById(R.id.et_address_detail)).setText("101호");
        ((EditText) info.findViewById(R.id.et_emergency)).setText("01099990000");
        info.findViewById(R.id.cb_all).performClick();
        info.findViewById(R.id.btn_next).performClick();

        FingerSelectActivity select = Kiosk.next(info, FingerSelectActivity.class);
        select.findViewById(R.id.c6).performClick();
        select.findViewById(R.id.btn_done).performClick();

        // The first try can't reach the server; the retry sends the same request_id.
        Prefs.setBaseUrl(Kiosk.app(), "https://localhost:1/");
        // The screen goes off and on again before the finger: scanning starts again.
        ActivityController<FingerScanActivity> scanScreen = Robolectric.buildActivity(FingerScanActivity.class,
                shadowOf(select).getNextStartedActivity()).setup();
        scanScreen.pause().stop().restart().start().resume();
        FingerScanActivity fs = scanScreen.get();
        FingerReader.placeFinger(finger(5));
        // The address set above can't be reached, so the submission fails and the retry overlay
        // shows.
        Kiosk.await(() -> fs.findViewById(R.id.retry_overlay).getVisibility() == View.VISIBLE);
        // The working address goes back before the retry, and the finger is placed again for the
        // new scan.
        Prefs.setBaseUrl(Kiosk.app(), server.baseUrl());
        fs.findViewById(R.id.btn_retry).performClick();
        FingerReader.placeFinger(finger(5));
        Kiosk.await(fs::isFinishing);

        // Each field entered along the way is checked in the server's stored record for this
        // mobile number.
        Map<String, String> m = server.memberByMobile(MOBILE);
        assertEquals("박새벽", m.get("name"));
        assertEquals("19900303", m.get("birthday"));
        assertEquals("M", m.get("gender"));
        assertEquals("충남 보령시 오천면 1", m.get("address"));
        assertEquals("101호", m.get("address_detail"));
        assertEquals("33420", m.get("postcode"));
        assertEquals("01099990000", m.get("emergency_mobile"));
        assertEquals("2", m.get("finger_number"));   // c6, the right index finger
        assertEquals(requestId, Session.get().registerRequestId);   // the retry kept the id
        assertNotNull(m.get("face_data"));

        // The done screen offers two ways on: reserve leads to the ship list and start leads home,
        // and both clicks are checked from the same screen.
        RegisterDoneActivity done = Kiosk.next(fs, RegisterDoneActivity.class);
        done.findViewById(R.id.btn_reserve).performClick();
        Kiosk.next(done, ShipListActivity.class);
        done.findViewById(R.id.btn_start).performClick();
        Kiosk.next(done, HomeActivity.class);
    }
}
