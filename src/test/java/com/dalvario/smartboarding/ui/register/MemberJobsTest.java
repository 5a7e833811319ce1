/*
 * Tests member registration and member edit one step at a time against a local test server with a
 * simulated fingerprint reader. knownMember seeds the server with a member whose print comes from
 * finger(1), so later fingerprint checks pass for that image and fail for others. The static
 * helpers finger, type and openSearch are shared with RegistrationTest, and press and button act
 * on whichever dialog was shown last. Screens are chained through the Intents they start, using
 * Kiosk.next, and network replies are awaited by polling the main looper.
 */
package com.dalvario.smartboarding.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.biomini.standin.FingerReader;
import com.dalvario.smartboarding.Kiosk;
import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.R;
import com.dalvario.smartboarding.Session;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.MemberApi;
import com.dalvario.smartboarding.ui.HomeActivity;
import com.dalvario.smartboarding.ui.PostcodeBridge;
import com.dalvario.smartboarding.ui.reserve.AuthActivity;
import com.dalvario.smartboarding.ui.reserve.PhoneEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.server.StandInServer;

/** Member registration's own steps, the fingerprint check and member edit, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    /**
     * The server knows this mobile number only after knownMember has run.
     */
    private static final String MOBILE = "01055556666";
    private StandInServer server;

    @Before public void up() {
        server = Kiosk.serve();
        // The reader must be attached before any screen or template() opens it.
        FingerReader.setAttached(true);
        shadowOf(Kiosk.app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    @After public void down() { server.stop(); }

    /** A finger image: stripes whose spacing depends on n. */
    public static Bitmap finger(int n) {
        // Worked example: for n = 1, pixel (3, 2) gives (3·2 + 2·1)/8 = 1, which is odd, so white.
        // For n = 0 the image is vertical stripes eight pixels wide, and other values of n change
        // the angle and spacing, so different n give different prints.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++)
            b.setPixel(x, y, ((x * (n + 1) + y * n) / 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
        return b;
    }

    /**
     * Places the image on the simulated reader, opens it and captures one template, returned as
     * unwrapped Base64 so it fits in a form field; the reader is closed even if capture throws.
     */
    private static String template(Bitmap finger) throws Exception {
        FingerReader.placeFinger(finger);
        FingerReader r = FingerReader.open(Kiosk.app());
        try { return Base64.encodeToString(r.capture(0), Base64.NO_WRAP); } finally { r.close(); }
    }

    /** A member the server knows, registered with finger(1). */
    private void knownMember() throws Exception {
        // Registers straight through MemberApi without any screens, with the template of finger(1)
        // and a new random request_id on each call.
        Map<String, String> p = new HashMap<>();
        p.put("name", "홍길동"); p.put("birthday", "19800101"); p.put("gender", "M"); p.put("mobile", MOBILE);
        p.put("emergency_mobile", "01012341234"); p.put("address", "충남 보령시 오천면"); p.put("finger_number", "6");
        p.put("finger_print", template(finger(1))); p.put("request_id", UUID.randomUUID().toString());
        String[] ref = {null};
        MemberApi.register(Kiosk.app(), p, new Cb<String>() {
            @Override public void ok(String id) { ref[0] = id; }
            @Override public void err(String m) { ref[0] = "err " + m; }
        });
        // The callback stores either the new id or "err " plus the message, so a non-null slot
        // ends the wait and the prefix shows which branch ran.
        Kiosk.await(() -> ref[0] != null);
        assertFalse(ref[0].startsWith("err"));
    }

    /**
     * Enters the digits on the keypad and then confirms with the OK key, which Kiosk.type alone
     * does not press.
     */
    public static void type(Activity a, String digits) {
        Kiosk.type(a, digits);
        a.findViewById(R.id.kok).performClick();
    }

    /** Clicks the text button of the latest plain dialog (BigConfirm) once it shows. */
    public static void press(String label) {
        // Waits for the button first, because the dialog may open only after a network reply.
        Kiosk.await(() -> button(label) != null);
        button(label).performClick();
    }

    private static View button(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no dialog exists or the latest one is dismissed, so press keeps
        // waiting instead of clicking a closed dialog.
        return d == null || !d.isShowing() ? null : Kiosk.labelled(d.getWindow().getDecorView(), label);
    }

    /** The address search's WebView, opened by the screen's search button. */
    public static WebView openSearch(Activity a) {
        a.findViewById(R.id.btn_search_address).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The search dialog's content view holds the WebView as its first child.
        return (WebView) ((ViewGroup) d.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void registerCardAsksTheServerFirst() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Kiosk.await(() -> !Prefs.kioskId(home).isEmpty());
        home.findViewById(R.id.card_register).performClick();
        // Before the server adopts this device, the register card raises only an alert and starts
        // no screen.
        Kiosk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // After adoption, the same click opens phone entry in register mode.
        server.adopt(Prefs.deviceId(home));
        home.findViewById(R.id.card_register).performClick();
        Kiosk.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        PhoneEntryActivity phone = Kiosk.next(home, PhoneEntryActivity.class);
        assertEquals(PhoneEntryActivity.MODE_REGISTER, phone.getIntent().getStringExtra(PhoneEntryActivity.EXTRA_MODE));
    }

    @Test
    public void knownMobileReRegistersWithTheIdCard() throws Exception {
        knownMember();
        PhoneEntryActivity phone = Robolectric.buildActivity(PhoneEntryActivity.class,
                new Intent().putExtra(PhoneEntryActivity.EXTRA_MODE, PhoneEntryActivity.MODE_REGISTER)).setup().get();
        type(phone, MOBILE);
        // A known mobile number makes the screen offer re-registration by ID card, and choosing it
        // carries the member's name into Session.
        press("신분증으로 재등록");
        Kiosk.next(phone, IdScanActivity.class);
        assertEquals("홍길동", Session.get().name);
    }

    @Test
    public void memberEditFromHome() throws Exception {
        knownMember();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Kiosk.await(() -> !Prefs.kioskId(home).isEmpty());
        server.adopt(Prefs.deviceId(home));
        home.findViewById(R.id.card_register).performClick();
        Kiosk.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        PhoneEntryActivity phone = Kiosk.next(home, PhoneEntryActivity.class);
        type(phone, MOBILE);
        press("정보 수정");

        // Identity by fingerprint: another finger counts a failure, the registered one passes.
        AuthActivity auth = Kiosk.next(phone, AuthActivity.class);
        auth.findViewById(R.id.btn_finger).performClick();
        FingerReader.placeFinger(finger(2));
        // finger(2) does not match the registered finger(1), so the status shows the first of
        // three counted failures.
        Kiosk.await(() -> text(auth, R.id.tv_status).contains("(1/3)"));
        FingerReader.placeFinger(finger(1));
        // The registered finger passes, and the check screen finishes and opens the edit menu.
        Kiosk.await(auth::isFinishing);
        EditMenuActivity menu = Kiosk.next(auth, EditMenuActivity.class);

        // Fingerprint: re-register another finger.
        String before = server.memberByMobile(MOBILE).get("finger_print");
        menu.findViewById(R.id.btn_finger).performClick();
        FingerSelectActivity select = Kiosk.next(menu, FingerSelectActivity.class);
        select.findViewById(R.id.c3).performClick();
        select.findViewById(R.id.btn_done).performClick();
        FingerScanActivity scan = Kiosk.next(select, FingerScanActivity.class);
        // The guide greets the member by name and gender, which shows the scan belongs to the
        // member being edited.
        assertTrue(text(scan, R.id.tv_guide).startsWith("홍길동(남)님"));   // the member being edited
        FingerReader.placeFinger(finger(3));
        Kiosk.await(() -> !before.equals(server.memberByMobile(MOBILE).get("finger_print")));
        // The chosen c3 is stored in the server's numbering, as converted by toLiveFingerNumber.
        assertEquals(String.valueOf(FingerScanActivity.toLiveFingerNumber(3)), server.memberByMobile(MOBILE).get("finger_number"));
        // The completion dialog appears after the server update, and confirming it finishes the
        // scan screen.
        Kiosk.await(() -> button("지문 재등록 완료") != null);
        press("확인");
        assertTrue(scan.isFinishing());

        // Contact: prefilled from the server, voice input, refusal, address search, save, home.
        menu.findViewById(R.id.btn_contact).performClick();
        EditContactActivity edit = Kiosk.next(menu, EditContactActivity.class);
        // The address field is filled from the server record asynchronously, so the test waits for
        // the seeded address.
        Kiosk.await(() -> text(edit, R.id.et_address).equals("충남 보령시 오천면"));
        edit.findViewById(R.id.btn_voice_address).performClick();
        // The voice button starts speech recognition for a result, and the returned phrase list
        // fills the address field.
        Intent voice = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        ArrayList<String> said = new ArrayList<>();
        said.add("보령시 대천동");
        shadowOf(edit).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, said));
        assertEquals("보령시 대천동", text(edit, R.id.et_address));
        ((EditText) edit.findViewById(R.id.et_emergency)).setText("010-123");
        // A too-short emergency number is refused with a toast before anything is sent.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("비상연락처를 정확히 입력하세요", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_address)).setText(" ");
        // A blank address is refused the same way.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("주소를 입력하세요", ShadowToast.getTextOfLatestToast());

        ((PostcodeBridge) shadowOf(openSearch(edit)).getJavascriptInterface("Android")).onComplete("충남 보령시 대천로 1", "33444");
        // Runs the bridge result posted to the main thread, which fills address and postcode.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.et_emergency)).setText("010-2222-3333");
        edit.findViewById(R.id.btn_save).performClick();
        // The saved emergency number has its dashes removed, so the server holds 01022223333.
        Kiosk.await(() -> "01022223333".equals(server.memberByMobile(MOBILE).get("emergency_mobile")));
        assertEquals("충남 보령시 대천로 1", server.memberByMobile(MOBILE).get("address"));
        assertEquals("33444", server.memberByMobile(MOBILE).get("postcode"));
        // Confirming the saved dialog returns to the home screen.
        press("확인");
        Kiosk.next(edit, HomeActivity.class);
    }

    @Test
    public void addressStepKeepsTermsInStepDropsPostcodeOnHandEditAndRefusesMissingFields() {
        Session.get().mobile = MOBILE;
        InfoAddressActivity a = Robolectric.buildActivity(InfoAddressActivity.class).setup().get();
        android.widget.CheckBox all = a.findViewById(R.id.cb_all), privacy = a.findViewById(R.id.cb_privacy);
        // Checking "all" checks each term; unchecking any one term clears "all" while the other
        // terms stay checked.
        all.setChecked(true);
        assertTrue(privacy.isChecked() && ((android.widget.CheckBox) a.findViewById(R.id.cb_location)).isChecked());
        privacy.setChecked(false);
        assertFalse(all.isChecked());
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.cb_service)).isChecked());

        // With nothing entered, the address is the first field refused.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("주소를 입력하세요", ShadowToast.getTextOfLatestToast());
        WebView wv = openSearch(a);
        // A complete-style URL is intercepted: shouldOverrideUrlLoading returns true and passes
        // the address and zone on.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
                "tobeaddr://complete?addr=%EC%B6%A9%EB%82%A8%20%EB%B3%B4%EB%A0%B9%EC%8B%9C&zone=33401&bridge=1"));
        // The result is posted, so the looper runs before the fields are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("충남 보령시", text(a, R.id.et_address));
        assertEquals("33401", Session.get().postcode);
        ((EditText) a.findViewById(R.id.et_address)).append(" 1");
        // Editing the address by hand after a search clears the stored postcode.
        assertNull(Session.get().postcode);

        ((EditText) a.findViewById(R.id.et_mobile)).setText("010-1234");
        // The field checks then run in order: mobile, emergency number, terms. Each fix moves the
        // refusal on to the next check.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("휴대폰 번호를 정확히 입력하세요", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_mobile)).setText(MOBILE);
        ((EditText) a.findViewById(R.id.et_emergency)).setText("010123");
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("비상연락처를 정확히 입력하세요", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_emergency)).setText("01012341234");
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("약관에 동의해주세요", ShadowToast.getTextOfLatestToast());
        privacy.setChecked(true);
        a.findViewById(R.id.btn_next).performClick();
        // With every field valid, the address with the hand-typed suffix is saved to Session and
        // finger selection opens.
        FingerSelectActivity select = Kiosk.next(a, FingerSelectActivity.class);
        assertEquals("충남 보령시 1", Session.get().address);
        // No finger is chosen yet, so the done button starts disabled.
        assertFalse(select.findViewById(R.id.btn_done).isEnabled());
    }

    @Test
    public void postcodeUrlsAndLiveFingerNumbers() {
        String[] got = {null, null};
        PostcodeBridge.Listener l = (addr, zone) -> { got[0] = addr; got[1] = zone; };
        // A URL outside the bridge's scheme is not handled and is left to the WebView.
        assertFalse(PostcodeBridge.handleUrl("https://postcode.example/next", l));
        // An error URL is handled, but the listener is never called.
        assertTrue(PostcodeBridge.handleUrl("tobeaddr://error?msg=boom", l));
        assertNull(got[0]);
        // Query values are percent-decoded, so a%26b arrives as a&b.
        assertTrue(PostcodeBridge.handleUrl("tobeaddr://complete?addr=a%26b&zone=01234&bridge=0", l));
        assertEquals("a&b", got[0]);
        assertEquals("01234", got[1]);

        // Right hand 5..9 → 1..5, left hand 0..4 → 6..10, anything else → 1.
        int[][] cases = {{5, 1}, {9, 5}, {0, 6}, {4, 10}, {-1, 1}, {10, 1}};
        // Worked example: 7 on the right hand maps to 3 and 2 on the left hand maps to 8, while -1
        // and 10 fall outside 0..9 and map to 1.
        for (int[] c : cases) assertEquals(c[1], FingerScanActivity.toLiveFingerNumber(c[0]));
    }
}
