/*
 * Wraps Android lock task mode for a device-owner app. configure adds this package to the lock
 * task whitelist and keeps the screen on while plugged in. enter starts lock task only when none
 * is active, and exit stops it only when one is. enter relies on the whitelist that configure
 * sets. Every method checks isOwner first and swallows exceptions, so all of them do nothing when
 * the app is not device owner.
 */
package com.dalvario.smartboarding.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.dalvario.smartboarding.admin.UpdateDeviceAdminReceiver;

/**
 * 단독 키오스크 잠금(LockTask).
 * Device Owner 권한을 가진 경우에만 기기 Home/Back/상태표시줄 차단이 활성화됨.
 * 비-Owner 환경(일반 기기/미설정)에서도 호출부 수정 없이 안전하게 no-op.
 *
 * 동작:
 *  - Device Owner: LockTask 패키지 화이트리스트 등록 후 startLockTask() -> 시스템 잠금.
 *  - exit() 는 stopLockTask() 로 잠금을 '스스로 해제'하여 그 아래(홈/런처)를 노출.
 *  - enter() 가 다시 startLockTask() 호출 시 재진입.
 */
public final class KioskLock {

    private KioskLock() {}

    private static DevicePolicyManager dpm(Context ctx) {
        return (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Any exception from the policy service counts as not being the owner.
     */
    public static boolean isOwner(Context ctx) {
        try {
            DevicePolicyManager d = dpm(ctx);
            return d != null && d.isDeviceOwnerApp(ctx.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    /** LockTask 화이트리스트 등록 + 충전 시 화면 켜짐(STAY_ON_WHILE_PLUGGED_IN=7). Owner 아니면 no-op. */
    public static void configure(Context ctx) {
        try {
            if (!isOwner(ctx)) return;
            DevicePolicyManager d = dpm(ctx);
            // This receiver component names this app as the admin for both policy calls below.
            ComponentName admin = new ComponentName(ctx, UpdateDeviceAdminReceiver.class);
            d.setLockTaskPackages(admin, new String[]{ctx.getPackageName()});
            // 충전(AC=1)/USB(2)/무선(4) 중 하나라도 연결 시 화면 유지 → 크레들에 꽂으면 절전 없이 켜짐
            d.setGlobalSetting(admin, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, "7");
        } catch (Exception ignore) {}
    }

    /** 잠금을 해제해 기기 홈/설정을 사용 가능하게 함. 잠금 중이 아니면 no-op. */
    public static void exit(Activity act) {
        try {
            if (!isOwner(act)) return;
            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            // Any state other than NONE, whether locked or pinned, is stopped.
            if (am != null && am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
                act.stopLockTask();
            }
        } catch (Exception ignore) {}
    }

    /** 잠금 보장(아직 미잠금이면 시작). */
    public static void enter(Activity act) {
        try {
            if (!isOwner(act)) return;
            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            // Checking the state first means repeated enter calls never restart a lock that is
            // already active.
            if (am != null && am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                act.startLockTask();
            }
        } catch (Exception ignore) {}
    }
}
