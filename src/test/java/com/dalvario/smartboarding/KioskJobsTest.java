/*
 * Drives the kiosk's background jobs end to end against a local test server. Each test gets a
 * fresh server in up() and stops it in down(), and most tests begin with start(), which opens the
 * home screen and waits for the registration reply. Timed jobs run by advancing the main looper's
 * clock, and replies from network threads are collected by Kiosk.await. Commands queued on the
 * server reach the app in a heartbeat reply or when the home screen reopens, while crashes and
 * install failures go back to the server as error reports.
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
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.dalvario.smartboarding.admin.UpdateDeviceAdminReceiver;
import com.dalvario.smartboarding.net.KioskConfig;
import com.dalvario.smartboarding.ui.HomeActivity;
import com.dalvario.smartboarding.util.ErrorReporter;
import com.dalvario.smartboarding.util.InstallStatusReceiver;
import com.dalvario.smartboarding.util.KioskManager;
import com.dalvario.smartboarding.util.KioskService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

/** The kiosk's own jobs against the stand-in server: start, heartbeat and remote commands, crash reports, update. */
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest {
    private StandInServer server;
    private final Context app = Kiosk.app();

    /**
     * The server must be running before any screen opens, because Kiosk.serve writes its address
     * into Prefs and start() registers against whatever address is stored.
     */
    @Before public void up() { server = Kiosk.serve(); }
    @After public void down() { server.stop(); }

    /**
     * An empty kiosk id means registration has not answered yet, so waiting for a non-empty id
     * lets every later step see a registered kiosk.
     */
    private HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Kiosk.await(() -> !Prefs.kioskId(app).isEmpty());
        return home;
    }

    /**
     * Advances the main looper's fake clock by five minutes and runs every task that falls due in
     * that span, which is enough for the scheduled heartbeat in these tests.
     */
    private void fiveMinutesLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    }

    @Test
    public void startRegistersKioskStartsServiceAndLocksAsDeviceOwner() {
        ComponentName admin = new ComponentName(app, UpdateDeviceAdminReceiver.class);
        // Device-owner status for this receiver's component lets the app put its own package on
        // the lock-task list and enter locked mode, as the assertions below check.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        server.setFaceVerify(true);

        HomeActivity home = start();
        assertEquals(server.kioskIdOf(Prefs.deviceId(app)), Prefs.kioskId(app));
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(KioskService.class.getName(), service.getComponent().getClassName());
        assertEquals(app.getPackageName(), app.getSystemService(DevicePolicyManager.class).getLockTaskPackages(admin)[0]);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED,
                app.getSystemService(ActivityManager.class).getLockTaskModeState());

        // Registered now, the next home screen takes face_verify from the server.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Kiosk.await(() -> KioskConfig.faceVerify(app));

        // The service keeps the heartbeat going on its own, also when a busy kiosk's home screen starts it again.
        String id = Prefs.kioskId(app);
        // Start ids 1 here and 2 below imitate Android calling onStartCommand twice on the same
        // running service.
        ServiceController<KioskService> beat = Robolectric.buildService(KioskService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Robolectric.buildActivity(HomeActivity.class).setup();    // the next passenger is back home
        beat.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The two waits add up to the five minutes that fiveMinutesLater uses, so log_data
        // arriving shows that the second start command did not push the heartbeat back.
        Kiosk.await(() -> server.kioskInfo(id).get("log_data") != null);
    }

    @Test
    public void heartbeatCarriesRestartCommand() {
        HomeActivity home = start();
        String id = Prefs.kioskId(app);
        // The server hands this command to the kiosk in its next reply, and the heartbeat five
        // minutes on carries it.
        server.setCommand(id, "restart");
        fiveMinutesLater();
        Kiosk.await(() -> server.kioskInfo(id).get("log_data") != null && home.isFinishing());
        // A restart command kills this process and leaves an alarm scheduled, and the await above
        // also needs the home screen to be finishing first.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void commandTakenWhenHomeReopensIsCarriedOut() {
        start();
        server.setCommand(Prefs.kioskId(app), "restart");
        // No clock is advanced here: the fresh home screen fetches the queued command itself, and
        // the await passes only once the command has killed the process.
        Robolectric.buildActivity(HomeActivity.class).setup();    // back home after a passenger's flow
        Kiosk.await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void unknownKioskIdRegistersAgain() {
        start();
        String id = Prefs.kioskId(app);
        // The server does not know K-GONE, so the heartbeat is refused and the app registers
        // again, and the server maps the same device id back to the original kiosk id.
        Prefs.setKioskId(app, "K-GONE");
        KioskManager.heartbeatCtx(app);
        Kiosk.await(() -> id.equals(Prefs.kioskId(app)));
    }

    @Test
    public void updateCommandInstallsNewerApkAndReceiverHandlesItsStatus() {
        start();
        PackageInstaller pi = app.getPackageManager().getPackageInstaller();
        boolean[] committed = {false};
        pi.registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override public void onCreated(int id) {}
            @Override public void onBadgingChanged(int id) {}
            @Override public void onActiveChanged(int id, boolean active) {}
            @Override public void onProgressChanged(int id, float progress) {}
            @Override public void onFinished(int id, boolean success) { committed[0] = success; }
        });
        // The server now offers version 1.0.1 with that file as the package, and the update
        // command makes the app download it and commit an install session.
        server.setAppVersion("1.0.1", "target/resources.ap_");
        server.setCommand(Prefs.kioskId(app), "update");
        fiveMinutesLater();
        Kiosk.await(() -> committed[0]);

        // A pending confirmation opens the system's confirmation screen; a failure is reported to the server.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // The receiver is called directly with the extras PackageInstaller would send: first a
        // request for user confirmation, then a storage failure.
        new InstallStatusReceiver().onReceive(app, new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), shadowOf(Kiosk.app()).getNextStartedActivity().getAction());
        new InstallStatusReceiver().onReceive(app, new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE));
        // The report starts with the numeric value of STATUS_FAILURE_STORAGE, which is 6.
        Kiosk.await(() -> server.errors().stream().anyMatch(r -> r.data().startsWith("INSTALL_FAILED status=6")));
    }

    @Test
    public void crashesAreReportedAndTheThirdWithinAMinuteIsNotRestarted() {
        start();
        // Each test's App installs the reporter again; keep only this one.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The default handler is cleared first, so the handler fetched in the loop is the one this
        // install sets.
        ErrorReporter.install(Kiosk.app());
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // Each crash is reported; the first two each schedule exactly one alarm, and the third,
        // within the same minute, schedules none.
        for (int i = 1; i <= 3; i++) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom " + i));
            List<?> alarms = shadowOf(am).getScheduledAlarms();
            if (i < 3) {
                assertEquals(1, alarms.size());
                shadowOf(am).getNextScheduledAlarm(); // consumes it
            } else {
                assertTrue(alarms.isEmpty());
            }
        }
        assertEquals(3, server.errors().stream().filter(r -> r.data().startsWith("CRASH [")).count());

        // The exact match below requires that report() sends the text unchanged as an error
        // record.
        ErrorReporter.report("manual note");
        Kiosk.await(() -> server.errors().stream().anyMatch(r -> r.data().equals("manual note")));
    }
}
