/*
 * Derives a device identifier in order of preference. It uses the hardware serial when the app is
 * device owner on API 26+, then ANDROID_ID, then a random UUID. usable filters out placeholder
 * values at each of the first two steps. Only the first two branches can give the same value
 * across calls.
 */
package com.dalvario.smartboarding.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 기기 고유 ID 수집 (kiosk-tablet 식별/등록)
 * 우선순위: 시리얼(Device Owner 일 때) -> ANDROID_ID -> 실패 시 UUID fallback.
 */
public final class KioskId {

    private KioskId() {}

    /** Device Owner 우선 시리얼 -> ANDROID_ID -> UUID fallback */
    public static String compute(Context ctx) {
        // 1) Device Owner 이면 하드웨어 시리얼 (앱 재설치/초기화와 무관하게 기기 고유)
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // The owner check comes first because Build.getSerial is only reached on that path.
            // Any failure falls through to ANDROID_ID.
            if (dpm != null && dpm.isDeviceOwnerApp(ctx.getPackageName())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String serial = null;
                try { serial = Build.getSerial(); } catch (Throwable ignore) {}
                // The SN- prefix marks that the ID came from the serial rather than from
                // ANDROID_ID.
                if (usable(serial)) return "SN-" + serial.trim();
            }
        } catch (Throwable ignore) {}
        // 2) ANDROID_ID
        try {
            String aid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (usable(aid)) return aid.trim();
        } catch (Throwable ignore) {}
        // 3) UUID fallback (호출마다 새 값)
        return "UUID-" + UUID.randomUUID().toString().replace("-", "");
    }

    /** 사용 가능한(유효한) 값인지 — 너무 짧거나 고정값/기본값 제외 */
    private static boolean usable(String v) {
        if (v == null) return false;
        v = v.trim();
        // Anything shorter than 4 characters after trimming is rejected, such as "abc". "0000"
        // passes this check but fails the all-zeros match below.
        if (v.length() < 4) return false;
        String lower = v.toLowerCase();
        if (lower.equals("unknown") || lower.equals("null") || lower.equals("0")) return false;
        // 구형 단말의 공용 ANDROID_ID 고정값 제외
        if (lower.equals("9774d56d682e549c")) return false;
        if (v.matches("0+")) return false;
        return true;
    }
}
