package com.dalvario.smartboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.dalvario.smartboarding.hw.FaceImage;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.KioskConfig;
import com.dalvario.smartboarding.net.MemberApi;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.ui.register.EditMenuActivity;
import com.dalvario.smartboarding.ui.register.FaceCaptureActivity;
import com.dalvario.smartboarding.ui.register.InfoAddressActivity;
import com.dalvario.smartboarding.ui.reserve.AuthActivity;
import com.dalvario.smartboarding.ui.reserve.ReserveDetailActivity;
import com.dalvario.smartboarding.util.KioskManager;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.IntBinaryOperator;

import standin.camera.FrontCamera;
import standin.server.StandInServer;

/** The face steps: registration step 2, the face check before boarding, the member's new face; FaceImage's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrontCamera.Session.class, FrontCamera.Frame.class, FrontCamera.Screen.class})
public class FaceStepsTest {
    private static final int MEMBER = 0, MEMBER_IN_A_HAT = 1, SOMEONE_ELSE = 2, MEMBER_IN_THE_DARK = 3;
    private static boolean mlKitReady;
    private StandInServer server;

    @Before public void up() {
        server = Kiosk.serve();
        // Android starts ML Kit through its manifest provider; Robolectric does not (once per JVM).
        if (!mlKitReady) { MlKitContext.initializeIfNeeded(Kiosk.app()); mlKitReady = true; }
        shadowOf(Kiosk.app()).grantPermissions(Manifest.permission.CAMERA);
        Session.get().resetAll();
        // CameraX's provider is one per JVM, and one an earlier test left running knows no camera.
        cameraXOff();
    }

    @After public void down() {
        FrontCamera.reset();
        cameraXOff();
        server.stop();
    }

    // ── the jobs ──

    @Test public void registrationPhotoMatchingTheIdPhotoGoesOnToTheAddress() {
        faceVerifyOn();
        Session.get().idFaceB64 = photo(person(MEMBER, 320));
        FrontCamera.install();
        FrontCamera.show(person(MEMBER, 320));
        FaceCaptureActivity face = Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
        awaitNext(face, InfoAddressActivity.class);
        assertEquals("match", Session.get().faceVerify);
        assertTrue(Session.get().faceSimilarity >= 0.8);
        assertEquals(1, FrontCamera.shots());
    }

    @Test public void memberFacePassesTheCheckBeforeBoarding() {
        signIn(register(photo(person(MEMBER, 320))));
        FrontCamera.install();
        FrontCamera.show(person(MEMBER, 320));
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.btn_face).performClick();
        awaitNext(auth, ReserveDetailActivity.class);
        assertTrue(auth.isFinishing());
    }

    @Test public void editMenuFaceSavesTheNewPhoto() {
        String old = photo(person(SOMEONE_ELSE, 320));
        signIn(register(old));
        FrontCamera.install();
        FrontCamera.show(person(MEMBER, 320));
        EditMenuActivity menu = Robolectric.buildActivity(EditMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_face).performClick();
        FaceCaptureActivity face = Kiosk.next(menu, FaceCaptureActivity.class);
        Kiosk.tap(awaitDialog("얼굴 재등록 완료"), "확인");
        assertTrue(face.isFinishing());
        String saved = server.memberByMobile("01055556666").get("face_data");
        assertNotEquals(old, saved);
        assertEquals(1, FrontCamera.shots());
    }

    // ── the rules they rest on ──

    /** A mismatch retakes three times (the first photo taken with the button), then the staff PIN lets the member on. */
    @Test public void mismatchRetakesUpToTheLimitThenAsksTheStaff() {
        faceVerifyOn();
        Session.get().idFaceB64 = photo(person(MEMBER, 320));
        FrontCamera.install();
        // Off-centre: no automatic photo, so the button comes after 12 s.
        FrontCamera.show(person(SOMEONE_ELSE, 480));
        FaceCaptureActivity face = Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
        Button button = face.findViewById(R.id.btn_capture);
        Kiosk.await(() -> ((TextView) face.findViewById(R.id.tv_guide)).getText().toString().contains("가운데"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("직접 촬영", button.getText().toString());
        button.performClick();
        shots(person(SOMEONE_ELSE, 320), 1, 2, 3);
        Dialog staff = awaitDialog("신분증 사진과 다르게 보입니다");
        assertEquals(4, FrontCamera.shots());
        staffPin(face, staff);
        assertEquals("staff_ok", Session.get().faceVerify);
    }

    /** After the retakes the best try counts: a REVIEW first, then mismatches, asks the staff to judge; so does a missing ID photo. */
    @Test public void staffJudgesTheBestReviewAndAMissingIdPhoto() {
        faceVerifyOn();
        Session.get().idFaceB64 = photo(person(MEMBER, 320));
        FrontCamera.install();
        FrontCamera.show(person(MEMBER_IN_A_HAT, 320));
        FaceCaptureActivity face = Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
        shots(person(SOMEONE_ELSE, 320), 1);
        Kiosk.await(() -> Session.get().faceSimilarity > 0);
        double review = Session.get().faceSimilarity;
        assertTrue(review >= 0.6 && review < 0.8);
        Dialog staff = awaitDialog("본인 확인이 애매합니다");
        assertEquals(4, FrontCamera.shots());
        assertEquals(review, Session.get().faceSimilarity, 0);
        staffPin(face, staff);
        assertEquals("review_ok", Session.get().faceVerify);

        Session.get().idFaceB64 = null;
        FaceCaptureActivity again = Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
        Dialog noId = awaitDialog("신분증 사진을 확인할 수 없습니다");
        // The person keeps facing the camera while the staff decide: no photo is taken behind the dialog.
        int shots = FrontCamera.shots();
        long end = System.currentTimeMillis() + 3000;
        Kiosk.await(() -> System.currentTimeMillis() > end);
        assertEquals(shots, FrontCamera.shots());
        staffPin(again, noId);
        assertEquals("no_id", Session.get().faceVerify);
    }

    /** With verification off only quality counts: a dark photo is retaken three times, then the staff decides. */
    @Test public void poorPhotoRetakesThenAsksTheStaffWhenVerificationIsOff() {
        FrontCamera.install();
        FrontCamera.show(person(MEMBER_IN_THE_DARK, 320));
        FaceCaptureActivity face = Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
        Dialog staff = awaitDialog("사진이 선명하지 않습니다");
        assertEquals(4, FrontCamera.shots());
        staffPin(face, staff);
        assertEquals("capture_low_quality", Session.get().faceVerify);
    }

    /** No camera: six restarts 0.8 s apart, then "다시 시도" and the staff way on. */
    @Test public void cameraThatNeverStartsEndsAtRetryOrStaff() {
        FaceCaptureActivity face = Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
        // The first failure has scheduled the first restart.
        Kiosk.await(() -> {
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            return next > 0 && next <= SystemClock.uptimeMillis() + 800;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * 800));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Dialog dead = awaitDialog("카메라가 준비되지 않았습니다");
        assertEquals("다시 시도", ((Button) face.findViewById(R.id.btn_capture)).getText().toString());
        staffPin(face, dead);
        assertEquals("camera_dead", Session.get().faceVerify);
    }

    /** Other faces count toward the three failures that show the SMS button; a communication fault does not. */
    @Test public void otherFacesCountTowardSmsButCommunicationFaultsDoNot() {
        signIn(register(photo(person(MEMBER, 320))));
        FrontCamera.install();
        FrontCamera.show(person(SOMEONE_ELSE, 320));
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        List<String> said = said(auth.findViewById(R.id.tv_status));
        auth.findViewById(R.id.btn_face).performClick();
        Kiosk.await(() -> said.contains("얼굴을 다시 맞춰주세요 (1/3)"));
        assertEquals(View.GONE, auth.findViewById(R.id.btn_otp).getVisibility());
        Prefs.setBaseUrl(Kiosk.app(), "https://localhost:1/");
        FrontCamera.show(person(MEMBER, 320));
        Kiosk.await(() -> said.stream().anyMatch(s -> s.startsWith("통신이 원활하지 않습니다")));
        Prefs.setBaseUrl(Kiosk.app(), server.baseUrl());
        FrontCamera.show(person(SOMEONE_ELSE, 320));
        Kiosk.await(() -> said.contains("얼굴을 다시 맞춰주세요 (2/3)"));
        Kiosk.await(() -> said.stream().anyMatch(s -> s.startsWith("계속 시도하실 수 있습니다")));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.btn_otp).getVisibility());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    /** One face is cropped with its margin and scaled down; none, or a second person, is refused. */
    @Test public void faceImageCropsOneFaceAndRefusesNoneOrTwo() {
        // A 400x520 face in a 1600x1200 photo: with 45% margins about 760x990, scaled to 640 high.
        Bitmap one = decode(photo(paint(1600, 1200, (x, y) -> oval(x, y, 800, 600, 200, 260) ? 60 : 200)));
        assertEquals(640, one.getHeight());
        int w = one.getWidth();
        assertEquals(60, Color.red(one.getPixel(w / 2, 320)), 20);
        // The face fills the middle 53% of the width; a crop without its margin would be face at 10%.
        assertEquals(200, Color.red(one.getPixel(w / 10, 320)), 20);
        // A small face in the back (under 45% of the main one) is tolerated.
        assertFalse(photo(paint(1600, 1200, (x, y) -> oval(x, y, 800, 600, 200, 260) || oval(x, y, 1400, 300, 120, 150) ? 60 : 200)).startsWith("!"));

        assertEquals("!얼굴이 인식되지 않았어요. 카메라 정면을 바라보고 다시 시도해주세요.",
                photo(paint(1600, 1200, (x, y) -> 200)));
        assertEquals("!주변에 다른 분이 함께 촬영됐어요. 한 분만 카메라 앞에 서서 다시 시도해주세요.",
                photo(paint(1600, 1200, (x, y) -> oval(x, y, 500, 600, 200, 260) || oval(x, y, 1150, 600, 180, 240) ? 60 : 200)));
    }

    // ── helpers ──

    static void cameraXOff() {
        try {
            Future<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(Kiosk.app());
            Kiosk.await(provider::isDone);
            Future<Void> off = provider.get().shutdownAsync();
            Kiosk.await(off::isDone);
        } catch (Exception e) { throw new AssertionError(e); }
    }

    /** A person at x = cx in front of the camera (640x480, grey levels). */
    static Bitmap person(int who, int cx) {
        return paint(640, 480, (x, y) -> {
            if (!oval(x, y, cx, 240, 100, 130)) {
                if (who == MEMBER_IN_A_HAT && Math.abs(x - cx) < 80 && y > 70 && y < 160) return 30;
                return who == MEMBER_IN_THE_DARK ? 10 : who == SOMEONE_ELSE ? 110 : 200;
            }
            if (who == SOMEONE_ELSE) return y < 170 ? 20 : 240;
            boolean eye = Math.hypot(x - cx + 40, y - 200) < 20 || Math.hypot(x - cx - 40, y - 200) < 20;
            if (who == MEMBER_IN_THE_DARK) return eye ? 100 : 70;
            return eye ? 255 : Math.abs(x - cx) < 30 && Math.abs(y - 309) < 9 ? 30 : 110;
        });
    }

    private static Bitmap paint(int w, int h, IntBinaryOperator grey) {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) { int v = grey.applyAsInt(x, y); px[y * w + x] = Color.rgb(v, v, v); }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    private static boolean oval(int x, int y, int cx, int cy, int rx, int ry) {
        double dx = (x - cx) / (double) rx, dy = (y - cy) / (double) ry;
        return dx * dx + dy * dy <= 1;
    }

    /** The kiosk's face photo of a picture (FaceImage's base64 JPEG), or "!" + its refusal. */
    private static String photo(Bitmap picture) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String[] out = new String[1];
        FaceImage.process(jpeg.toByteArray(), 0, new FaceImage.Cb() {
            @Override public void ok(String b64) { out[0] = b64; }
            @Override public void err(String msg) { out[0] = "!" + msg; }
        });
        Kiosk.await(() -> out[0] != null);
        return out[0];
    }

    private static Bitmap decode(String b64) {
        byte[] b = Base64.decode(b64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** Shows `next` once the camera has taken each of the given photo counts, waiting for the shot after the last. */
    private static void shots(Bitmap next, int... after) {
        for (int n : after) {
            Kiosk.await(() -> FrontCamera.shots() >= n);
            FrontCamera.show(next);
        }
    }

    /** Kiosk registered, and the server has face verification on. */
    private void faceVerifyOn() {
        server.setFaceVerify(true);
        KioskManager.registerCtx(Kiosk.app());
        Kiosk.await(() -> !Prefs.kioskId(Kiosk.app()).isEmpty());
        KioskConfig.refresh(Kiosk.app());
        Kiosk.await(() -> KioskConfig.faceVerify(Kiosk.app()));
    }

    /** A member with that face; returns the reference id. */
    private static String register(String face) {
        String[] ref = new String[1];
        MemberApi.register(Kiosk.app(), Map.of("name", "김바다", "mobile", "01055556666", "face_data", face), new Cb<String>() {
            @Override public void ok(String r) { ref[0] = r; }
            @Override public void err(String m) { throw new AssertionError(m); }
        });
        Kiosk.await(() -> ref[0] != null);
        return ref[0];
    }

    /** What the phone-number screen leaves in the session for that member. */
    private static void signIn(String ref) {
        Member m = new Member();
        m.reference_id = ref;
        m.name = "김바다";
        Session.get().member = m;
        Session.get().mobile = "01055556666";
    }

    private static void awaitNext(Activity from, Class<?> next) {
        Kiosk.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(next.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static Dialog awaitDialog(String text) {
        Kiosk.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Kiosk.labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** "직원 확인", then the default staff PIN; the screen goes on to the address. */
    private static void staffPin(Activity screen, Dialog d) {
        Kiosk.tap(d, "직원 확인");
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Kiosk.find(pin.getWindow().getDecorView(), v -> v instanceof EditText)).setText("0000");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitNext(screen, InfoAddressActivity.class);
    }

    /** Every text the view is given from now on. */
    private static List<String> said(TextView tv) {
        List<String> out = new ArrayList<>();
        tv.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { out.add(s.toString()); }
            @Override public void afterTextChanged(Editable s) {}
        });
        return out;
    }
}
