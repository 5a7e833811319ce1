package com.dalvario.smartboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dalvario.smartboarding.ui.register.FaceCaptureActivity;
import com.dalvario.smartboarding.ui.register.IdScanActivity;
import com.dalvario.smartboarding.ui.register.MemberJobsTest;
import com.dalvario.smartboarding.ui.reserve.PhoneEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.scanner.IdCardReader;
import standin.scanner.ShadowCalravexScanAPI;
import standin.scanner.ShadowMKIDocrJNI;
import standin.server.StandInServer;

/** Registration's ID scan step, through the first commit's scanner code and the scanner stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCalravexScanAPI.class, ShadowMKIDocrJNI.class},
        instrumentedPackages = {"com.calravex.", "com.dalterio."})
public class IdScanTest {
    private static final String INSERT = "신분증을 넣어주세요";
    private static final int PHOTO = 0xFF3366CC;
    private StandInServer server;

    @Before public void up() { server = Kiosk.serve(); }
    @After public void down() { server.stop(); }

    @Test
    public void newMemberScansIdCardIntoTheForm() {
        IdCardReader.plug(Kiosk.app());
        PhoneEntryActivity phone = Robolectric.buildActivity(PhoneEntryActivity.class,
                new Intent(Kiosk.app(), PhoneEntryActivity.class)
                        .putExtra(PhoneEntryActivity.EXTRA_MODE, PhoneEntryActivity.MODE_REGISTER)).setup().get();
        MemberJobsTest.type(phone, "01077778888");
        Kiosk.await(() -> shadowOf(phone).peekNextStartedActivity() != null);
        IdScanActivity scan = Kiosk.next(phone, IdScanActivity.class);

        scanCard(scan, card("홍길동", "850101", "1234567"));
        assertEquals("홍길동", text(scan, R.id.et_name));
        assertEquals("19850101", text(scan, R.id.et_birth));
        // The card's photo, cut out of the card's colour image by UFaceIDDetector, kept for the face check.
        byte[] jpeg = Base64.decode(Session.get().idFaceB64, Base64.NO_WRAP);
        Bitmap face = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(36, face.getWidth());
        assertEquals(48, face.getHeight());
        int p = face.getPixel(18, 24);
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - 0x33) + Math.abs(Color.green(p) - 0x66)
                + Math.abs(Color.blue(p) - 0xCC) < 24);

        next(scan, "홍길동", "19850101", "M");
    }

    /** Birthday and gender from the ID number, card after card through 다시 스캔. */
    @Test
    public void idNumberGivesCenturyAndGender() {
        IdCardReader.plug(Kiosk.app());
        IdScanActivity scan = Robolectric.buildActivity(IdScanActivity.class).setup().get();

        // A front half misread (a letter O for 0): no birthday and no gender, which "next" refuses.
        scanCard(scan, card("김영희", "8501O1", "2345678"));
        assertEquals("김영희", text(scan, R.id.et_name));
        assertEquals("", text(scan, R.id.et_birth));
        scan.findViewById(R.id.btn_next).performClick();
        assertEquals("생년월일 8자리를 입력하세요 (예: 19851202)", ShadowToast.getTextOfLatestToast());

        // The back half's first digit: 1,2,5,6 → 19xx, 3,4,7,8 → 20xx, 9,0 → 18xx; odd male, even female.
        String[][] cases = {{"050301", "4123456", "20050301", "F"}, {"790101", "5123456", "19790101", "M"},
                {"991231", "0123456", "18991231", "F"}};
        for (String[] c : cases) {
            rescan(scan);
            scanCard(scan, card("김영희", c[0], c[1]));
            next(scan, "김영희", c[2], c[3]);
        }
    }

    @Test
    public void noScannerThenManualEntryAndItsRefusals() {
        Session.get().idFaceB64 = "previous member's photo";
        IdScanActivity scan = Robolectric.buildActivity(IdScanActivity.class).setup().get();
        Kiosk.await(() -> "신분증 인식기가 연결되어 있지 않습니다.".equals(text(scan, R.id.tv_status)));

        scan.findViewById(R.id.btn_manual).performClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.panel_confirm).getVisibility());
        assertNull(Session.get().idFaceB64);

        String[][] refused = {{"  ", "19850101", "이름을 입력하세요"},
                {"홍길동", "1985011", "생년월일 8자리를 입력하세요 (예: 19851202)"},
                {"홍길동", "19850101", "성별을 선택하세요"}};
        for (String[] r : refused) {
            ((TextView) scan.findViewById(R.id.et_name)).setText(r[0]);
            ((TextView) scan.findViewById(R.id.et_birth)).setText(r[1]);
            scan.findViewById(R.id.btn_next).performClick();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(scan).getNextStartedActivity());
        }
        scan.findViewById(R.id.btn_female).performClick();
        next(scan, "홍길동", "19850101", "F");
    }

    /** A small card image with its photo (a plain colour) at (110,20), 36x48. */
    static IdCardReader.Card card(String name, String nid1, String nid2) {
        int w = 160, h = 100;
        int[] px = new int[w * h];
        Arrays.fill(px, 0xFFE8E8E8);
        for (int y = 20; y < 68; y++) Arrays.fill(px, y * w + 110, y * w + 146, PHOTO);
        return new IdCardReader.Card(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888),
                name, nid1, nid2, "2015.03.02", new Rect(110, 20, 146, 68));
    }

    /** As the screen asks: waits for its prompt, inserts the card, waits for the form, takes the card out. */
    static void scanCard(IdScanActivity a, IdCardReader.Card c) {
        Kiosk.await(() -> INSERT.equals(text(a, R.id.tv_status)));
        IdCardReader.insert(c);
        Kiosk.await(() -> a.findViewById(R.id.panel_confirm).getVisibility() == View.VISIBLE);
        IdCardReader.remove();
    }

    /** 다시 스캔, once the last reader has let go of the device (seconds, for a person). */
    private static void rescan(IdScanActivity a) {
        Kiosk.await(() -> !IdCardReader.isOpen());
        a.findViewById(R.id.btn_rescan).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.panel_scan).getVisibility());
    }

    /** "다음" passes the form's values on to the face check. */
    private static void next(IdScanActivity a, String name, String birthday, String gender) {
        a.findViewById(R.id.btn_next).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FaceCaptureActivity.class.getName(), i.getComponent().getClassName());
        Session s = Session.get();
        assertEquals(name + " " + birthday + " " + gender, s.name + " " + s.birthday + " " + s.gender);
        assertFalse(a.isFinishing()); // not sent home by the idle timer meanwhile
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
