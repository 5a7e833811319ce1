/*
 * Registers the device with the server and keeps it reporting through a heartbeat on the main
 * looper every five minutes. Registration sends the device ID, name, harbor ID and app version,
 * then stores the returned kiosk_id in Prefs, where the heartbeat and the command check read it.
 * Each activity heartbeat runs the owner auto-update, posts kiosk_log, then fetches kiosk_detail
 * and acts on a restart or update command. The methods that take only a Context do the same work
 * without commands, for background use.
 */
package com.dalvario.smartboarding.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.Repo;
import com.dalvario.smartboarding.net.model.Misc;

/**
 * 키오스크 기기 관리.
 * - 앱 시작 시 기기 등록 -> 수신한 kiosk_id 를 Prefs 에 저장
 * - 주기적 heartbeat(kiosk_log) + kiosk_detail 로 받은 명령(재시작/업데이트) 처리
 */
public final class KioskManager {

    private KioskManager() {}

    /**
     * start and stop share these fields. The handler is created once and then kept for the life of
     * the process.
     */
    private static Handler h;
    private static Runnable beat;

    private static final long HEARTBEAT_MS = 300_000L; // 5분

    /** HomeActivity 에서 호출 (명령 처리에 Activity 필요) */
    public static void start(final Activity act) {
        // 1) 초기 등록
        register(act);
        // 2) 주기 heartbeat
        if (h == null) h = new Handler(Looper.getMainLooper());
        // Cancels any earlier beat, so calling start again does not stack two heartbeat loops.
        stop();
        beat = new Runnable() {
            @Override public void run() {
                heartbeat(act);
                // The runnable reschedules itself after each run, so the loop continues until stop
                // removes it.
                h.postDelayed(this, HEARTBEAT_MS);
            }
        };
        // The first beat runs five minutes after start, not at once; only registration happens
        // immediately.
        h.postDelayed(beat, HEARTBEAT_MS);
    }

    public static void stop() {
        if (h != null && beat != null) h.removeCallbacks(beat);
    }

    /** Context 만으로 기기 등록 — Activity 없이 백그라운드 호출용 (UI 명령 처리 X). */
    public static void registerCtx(final Context ctx) {
        String harborId = Prefs.harborId(ctx);
        // A missing harbor ID is sent as "0".
        if (harborId == null || harborId.isEmpty()) harborId = "0";
        new Repo(ctx).deviceInit(Prefs.deviceId(ctx), Prefs.deviceName(ctx), harborId, UpdateManager.appVersion(ctx),
                new Cb<Misc.KioskInfo>() {
                    @Override public void ok(Misc.KioskInfo info) {
                        // The stored kiosk_id changes only when the server returns one. Errors
                        // leave the old value in place.
                        if (info != null && info.kiosk_id != null) {
                            Prefs.setKioskId(ctx, info.kiosk_id);
                        }
                    }
                    @Override public void err(String msg) {}
                });
    }

    /** Context 만으로 heartbeat(kiosk_log) — 명령 처리 없이 기기 상태만 갱신(백그라운드 작업용). kiosk_id 없으면 등록. */
    public static void heartbeatCtx(final Context ctx) {
        String kioskId = Prefs.kioskId(ctx);
        // With no kiosk_id there is nothing to log against, so this call registers instead and a
        // later heartbeat does the logging.
        if (kioskId == null || kioskId.isEmpty()) { registerCtx(ctx); return; }
        String json = "{\"state\":\"on\",\"version\":\"" + UpdateManager.appVersion(ctx) + "\"}";
        new Repo(ctx).kioskLog(kioskId, json, new Cb<Misc.KioskInfo>() {
            @Override public void ok(Misc.KioskInfo info) {}
            @Override public void err(String msg) { registerCtx(ctx); } // 실패 시 재등록 시도
        });
    }

    private static void register(final Activity act) {
        registerCtx(act);
    }

    private static void heartbeat(final Activity act) {
        UpdateManager.autoUpdateIfOwner(act);
        heartbeatCtx(act);

        // kiosk_detail 로 원격 명령 확인
        String kioskId = Prefs.kioskId(act);
        // On a first run heartbeatCtx only starts an asynchronous registration, so the ID is
        // usually still empty here and commands are first checked on the next beat.
        if (kioskId == null || kioskId.isEmpty()) return;
        new Repo(act).kioskDetail(kioskId, new Cb<Misc.KioskInfo>() {
            @Override public void ok(Misc.KioskInfo info) {
                if (info == null) return;
                handleCommand(act, info.command);
            }
            @Override public void err(String msg) {}
        });
    }

    /** 서버가 보낸 원격 명령을 기기에서 실행 */
    public static void handleCommand(final Activity act, String cmd) {
        if (cmd == null || cmd.isEmpty()) return;
        // Commands are matched ignoring case, and any other value is ignored.
        if ("restart".equalsIgnoreCase(cmd)) {
            // 서버 지시로 앱 재시작
            AppControl.restart(act);
        } else if ("update".equalsIgnoreCase(cmd)) {
            UpdateManager.check(act, false);
        }
    }
}
