/*
 * Robolectric tests of the admin settings path: a double tap or long press on the logo opens a PIN
 * dialog, the right PIN starts DeviceSetupActivity, and its buttons pick harbor and ship, save,
 * change the PIN, leave lock task, restart and check for updates. Each test runs against a fresh
 * server started in up and stopped in down, and reads results back through Prefs, the server's
 * recorded state, toasts and shadow dialogs. Background replies are awaited with Kiosk.await,
 * while main-thread work is run with idle, which pin calls before and after touching a dialog.
 */
package com.dalvario.smartboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvario.smartboarding.admin.UpdateDeviceAdminReceiver;
import com.dalvario.smartboarding.ui.DeviceSetupActivity;
import com.dalvario.smartboarding.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

import standin.server.StandInServer;

/** 관리자 설정: 로고 → PIN → DeviceSetupActivity 의 검색·저장·PIN 변경·재시작·정비 모드·업데이트 확인. */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingsTest {
    private StandInServer server;

    /**
     * A new server per test keeps recorded kiosks and a changed app version from one test out of
     * the next.
     */
    @Before public void up() { server = Kiosk.serve(); }
    @After public void down() { server.stop(); }

    @Test
    public void adminOpensSettingsFromHomeAndRegistersTheKiosk() throws Exception {
        Context app = Kiosk.app();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Kiosk.await(() -> !Prefs.kioskId(app).isEmpty());   // the home screen's own registration
        View logo = home.findViewById(R.id.logo);
        logo.performClick(); logo.performClick();            // quick double tap
        // "0000" is the PIN accepted before any change, which the PIN test also relies on.
        pin("0000");
        DeviceSetupActivity s = Kiosk.next(home, DeviceSetupActivity.class);
        // The screen opens with the server address already stored in Prefs and the installed
        // version 1.0.0, the value the update test compares against.
        assertEquals(server.baseUrl(), this.<EditText>view(s, R.id.et_base).getText().toString());
        assertEquals("앱 버전 1.0.0", this.<TextView>view(s, R.id.tv_version).getText().toString());

        // The harbor list holds 3 entries; searching "여수" leaves one, whose name 국동항 and id H2 are
        // checked below.
        pick(s, R.id.btn_pick_harbor, 3, "여수");
        assertEquals("국동항", this.<TextView>view(s, R.id.tv_harbor).getText().toString());
        // Likewise the ship list holds 4, and the single hit for "은갈치" is 은갈치호 with id S3.
        pick(s, R.id.btn_pick_ship, 4, "은갈치");
        assertEquals("은갈치호", this.<TextView>view(s, R.id.tv_ship).getText().toString());
        this.<EditText>view(s, R.id.et_name).setText("1번 단말");
        // Reserve mode is stored as kiosk mode "1000", as checked after the save.
        s.findViewById(R.id.btn_mode_reserve).performClick();
        Prefs.setKioskId(app, "");                            // the id must come from this save's device_init
        s.findViewById(R.id.btn_save).performClick();
        // The screen finishes only after the save's server reply, so the test waits for finishing
        // instead of idling.
        Kiosk.await(s::isFinishing);

        assertEquals("저장되었습니다", ShadowToast.getTextOfLatestToast());
        assertEquals("H2", Prefs.harborId(app));
        assertEquals("국동항", Prefs.harborName(app));
        assertEquals("S3", Prefs.mainShipId(app));
        assertEquals("은갈치호", Prefs.mainShipName(app));
        assertEquals("1번 단말", Prefs.deviceName(app));
        assertEquals("1000", Prefs.kioskMode(app));
        // The server maps the device id to the kiosk id it issued, and that id must be the one
        // stored locally.
        String id = server.kioskIdOf(Prefs.deviceId(app));
        assertEquals(id, Prefs.kioskId(app));
        Map<String, String> k = server.kioskInfo(id);
        assertEquals("1번 단말", k.get("device_name"));
        assertEquals("H2", k.get("harbor_id"));
    }

    @Test
    public void wrongPinOpensNothingAndPinChangeNeedsCurrentPinAndFourDigits() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();          // the startup permission request
        // A long press opens the same PIN dialog as the double tap; a wrong PIN gives a toast and
        // starts no activity.
        home.findViewById(R.id.logo).performLongClick();
        pin("1234");
        assertEquals("PIN 이 올바르지 않습니다", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        DeviceSetupActivity s = Robolectric.buildActivity(DeviceSetupActivity.class).setup().get();
        View change = s.findViewById(R.id.btn_change_pin);
        // The dialog is remembered so the check below can show that a wrong current PIN leaves it
        // as the latest one.
        change.performClick(); Dialog asked = ShadowDialog.getLatestDialog(); pin("9999");
        assertEquals("PIN 이 올바르지 않습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, ShadowDialog.getLatestDialog());      // no new-PIN dialog
        // After the current PIN passes, a second dialog asks for the new one; spaces around three
        // digits still count as too short.
        change.performClick(); pin("0000"); pin(" 123 ");
        assertEquals("4자리 이상 입력하세요", ShadowToast.getTextOfLatestToast());
        change.performClick(); pin("0000"); pin("5678");     // 0000 still holds
        assertEquals("PIN 이 변경되었습니다", ShadowToast.getTextOfLatestToast());

        // The old PIN now opens nothing, while the new one starts the settings screen.
        home.findViewById(R.id.logo).performLongClick(); pin("0000");
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.logo).performLongClick(); pin("5678");
        Kiosk.next(home, DeviceSetupActivity.class);
    }

    @Test
    public void saveRefusesEachBadFieldAndStoresNothing() {
        DeviceSetupActivity s = Robolectric.buildActivity(DeviceSetupActivity.class).setup().get();
        // Each row pairs an address with the toast it must cause; the last address is valid, so
        // the refusal moves on to the missing harbor.
        String[][] cases = {
                {"  ", "서버 주소를 입력하세요"},
                {"http://localhost:1/", "서버 주소는 https:// 로 시작해야 합니다"},
                {"https://bad host/", "서버 주소 형식이 올바르지 않습니다"},
                {server.baseUrl(), "출조점(항구)을 선택하세요"}};   // no harbor picked yet
        for (String[] c : cases) {
            this.<EditText>view(s, R.id.et_base).setText(c[0]);
            s.findViewById(R.id.btn_save).performClick();
            // Runs posted main-thread work before the toast is read.
            idle();
            // The address serves as the assertion message, naming the failing row.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(s.isFinishing());
        }
        // The stored address is still the server's, so no refused address was written, and the
        // empty device name shows the rest was not saved either.
        assertEquals(server.baseUrl(), Prefs.baseUrl(Kiosk.app()));
        assertEquals("", Prefs.deviceName(Kiosk.app()));
    }

    @Test
    public void storedSettingsAreShownAndKeptWhenTheServerCannotBeReached() throws Exception {
        Context app = Kiosk.app();
        // Preset settings, including an old kiosk id that the failed save must leave in place.
        Prefs.setHarborId(app, "H1"); Prefs.setHarborName(app, "오천항");
        Prefs.setMainShipId(app, "S1"); Prefs.setMainShipName(app, "청룡호");
        Prefs.setDeviceName(app, "입구"); Prefs.setKioskMode(app, "1000"); Prefs.setKioskId(app, "K-OLD");
        DeviceSetupActivity s = Robolectric.buildActivity(DeviceSetupActivity.class).setup().get();
        assertEquals("오천항", this.<TextView>view(s, R.id.tv_harbor).getText().toString());
        assertEquals("청룡호", this.<TextView>view(s, R.id.tv_ship).getText().toString());
        assertEquals("입구", this.<EditText>view(s, R.id.et_name).getText().toString());

        // Clearing the main ship keeps the harbor, and the ship label switches to its unset text.
        s.findViewById(R.id.btn_clear_ship).performClick();
        assertEquals("미지정 (출조점의 모든 선박)", this.<TextView>view(s, R.id.tv_ship).getText().toString());
        // Boarding mode is stored as "2000", as checked after the save.
        s.findViewById(R.id.btn_mode_boarding).performClick();
        int port;
        // The socket takes a free port and is closed at once, so nothing listens there and the
        // save's server call cannot connect.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        this.<EditText>view(s, R.id.et_base).setText("https://localhost:" + port);
        s.findViewById(R.id.btn_save).performClick();
        Kiosk.await(s::isFinishing);

        // The save still completes; the toast starts with the connection-failure prefix and
        // carries the error after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("저장(서버 연결 실패): "));
        // The address is kept with a trailing slash added.
        assertEquals("https://localhost:" + port + "/", Prefs.baseUrl(app));
        assertEquals("H1", Prefs.harborId(app));
        assertEquals("", Prefs.mainShipId(app));
        assertEquals("", Prefs.mainShipName(app));
        assertEquals("2000", Prefs.kioskMode(app));
        // With no server reply there is no new kiosk id, so K-OLD stays.
        assertEquals("K-OLD", Prefs.kioskId(app));
    }

    @Test
    public void maintenanceLeavesLockTaskForTheHomeScreenAndRestartRelaunches() {
        Context app = Kiosk.app();
        // The app is made device owner before the screen starts, and lock task is then reported as
        // locked so leaving it can be observed.
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setDeviceOwner(new ComponentName(app, UpdateDeviceAdminReceiver.class));
        ActivityManager am = app.getSystemService(ActivityManager.class);
        DeviceSetupActivity s = Robolectric.buildActivity(DeviceSetupActivity.class).setup().get();
        shadowOf(am).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_LOCKED);
        s.findViewById(R.id.btn_maintenance).performClick();
        // Choosing the maintenance option must end lock task, start the system home screen and
        // close settings.
        Kiosk.tap(ShadowDialog.getLatestDialog(), "정비 모드로 나가기");
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(s.isFinishing());

        s = Robolectric.buildActivity(DeviceSetupActivity.class).setup().get();
        // Restart asks for confirmation; the positive button schedules an alarm and kills the
        // process.
        s.findViewById(R.id.btn_restart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(s.isFinishing());
        // The next scheduled alarm's PendingIntent holds the intent that relaunches HomeActivity
        // after the kill.
        Intent again = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void updateCheckSaysLatestOrInstallsTheNewerApk() {
        DeviceSetupActivity s = Robolectric.buildActivity(DeviceSetupActivity.class).setup().get();
        View check = s.findViewById(R.id.btn_update);
        check.performClick();
        // The check replies through a background call, so the test polls for an AlertDialog that
        // is showing.
        Kiosk.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // By default the server reports nothing newer, so the answer is the latest-version dialog.
        assertNotNull(Kiosk.labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "최신 버전"));

        // Version 1.0.1 is higher than the installed 1.0.0, and the build's resources file is
        // served as the APK body.
        server.setAppVersion("1.0.1", "target/resources.ap_");
        check.performClick();
        Kiosk.await(() -> Kiosk.labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "업데이트") != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PackageInstaller installer = Kiosk.app().getPackageManager().getPackageInstaller();
        Kiosk.await(() -> !installer.getAllSessions().isEmpty());
        // The session carries this app's package name, as UpdateManager.install sets it.
        assertEquals(s.getPackageName(), installer.getAllSessions().get(0).getAppPackageName());
    }

    // ── helpers ──

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Casts to whatever view type the call site names, e.g. this.<EditText>view(...).
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(DeviceSetupActivity a, int id) { return (T) a.findViewById(id); }

    /** Types into the latest PIN dialog and presses its positive button. */
    private static void pin(String pin) {
        // Idling first lets the dialog opened by the preceding click become the latest one.
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Kiosk.find(d.getWindow().getDecorView(), v -> v instanceof EditText)).setText(pin);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling afterwards runs what the button posted, such as the next dialog or a toast,
        // before the caller checks.
        idle();
    }

    /** Opens a picker, waits for its full list, searches keyword and picks the only hit. */
    private static void pick(DeviceSetupActivity s, int button, int all, String keyword) {
        s.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        ListView lv = (ListView) Kiosk.find(root, v -> v instanceof ListView);
        // The full list is awaited first, so the later count of 1 is the search result and not a
        // list still loading.
        Kiosk.await(() -> lv.getCount() == all);
        ((EditText) Kiosk.find(root, v -> v instanceof EditText)).setText(keyword);
        Kiosk.labelled(root, "검색").performClick();
        Kiosk.await(() -> lv.getCount() == 1);
        // Clicks the single remaining row, after which the picker must be closed.
        lv.performItemClick(null, 0, 0);
        idle();
        assertFalse(d.isShowing());
    }
}
