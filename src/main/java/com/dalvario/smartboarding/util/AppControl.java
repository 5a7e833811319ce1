package com.dalvario.smartboarding.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalvario.smartboarding.ui.HomeActivity;

/**
 * 앱 재시작 / 정비 모드 종료.
 * 재시작은 알람으로 홈 화면 실행을 예약한 뒤 프로세스를 끝낸다.
 */
public final class AppControl {

    private AppControl() {}

    /** delayMs 뒤에 홈 화면으로 앱을 다시 띄우도록 예약. */
    public static void scheduleRestart(Context ctx, long delayMs) {
        Context app = ctx.getApplicationContext();
        Intent i = new Intent(app, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pi = PendingIntent.getActivity(app, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (am != null) am.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pi);
    }

    /** 앱 재시작: 재실행 예약 → 화면 모두 닫기 → 프로세스 종료. */
    public static void restart(Activity act) {
        scheduleRestart(act, 500L);
        act.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** 정비 모드: 키오스크 고정을 풀고 기기 홈 화면을 띄운 뒤 앱 화면을 닫는다. */
    public static void exitForMaintenance(Activity act) {
        KioskLock.exit(act);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try { act.startActivity(home); } catch (Exception ignore) {}
        act.finishAffinity();
    }
}
