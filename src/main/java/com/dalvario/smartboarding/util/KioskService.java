/*
 * Started service that runs KioskManager.heartbeatCtx every five minutes on the main looper,
 * whatever screen is shown. onCreate schedules the first beat after a delay, each beat schedules
 * the next, and onDestroy removes the pending one.
 */
package com.dalvario.smartboarding.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 백그라운드 heartbeat 서비스 — 화면과 무관하게 5분마다 KioskManager.heartbeatCtx 로 기기 상태를 보고한다.
 */
public class KioskService extends Service {

    private static final long HEARTBEAT_MS = 300_000L; // 5분

    private final Handler h = new Handler(Looper.getMainLooper());
    private final Runnable beat = new Runnable() {
        @Override public void run() {
            KioskManager.heartbeatCtx(KioskService.this);
            h.postDelayed(this, HEARTBEAT_MS);
        }
    };

    public static void start(Context ctx) {
        // Any exception from startService is ignored, so callers never fail here.
        try { ctx.startService(new Intent(ctx, KioskService.class)); } catch (Exception ignore) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 루프는 서비스가 만들어질 때 한 번만 — 다시 시작돼도 그대로 둔다.
        h.postDelayed(beat, HEARTBEAT_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // schedules the loop again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        h.removeCallbacks(beat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
