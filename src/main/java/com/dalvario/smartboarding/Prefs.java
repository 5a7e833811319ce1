/*
 * Reads and writes app settings as strings in one private SharedPreferences store, and each getter
 * returns a fixed default when its key is absent. Setters use apply(), so the disk write is
 * asynchronous but later reads in the same process see the new value. deviceId derives an
 * identifier through KioskId on first use and stores it, so later calls return the same value.
 */
package com.dalvario.smartboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvario.smartboarding.util.KioskId;

/**
 * App configuration & device identity, kept in one store.
 * The admin PIN is stored hashed.
 */
public final class Prefs {
    private static final String PREFS_FILE = "smartboarding";
    /**
     * All settings share this private file; changing PREFS_FILE or any key leaves existing stored values
     * unread.
     */
    public static SharedPreferences sp(Context c) {
        return c.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    // ── app ──
    public static String baseUrl(Context c) { return sp(c).getString("base_url", "https://smartboarding.example/"); }
    public static void   setBaseUrl(Context c, String v) { sp(c).edit().putString("base_url", v).apply(); }

    /**
     * An empty string, not null, is what callers get for an unset harbor, and the same holds for
     * the other empty-default getters.
     */
    public static String harborId(Context c) { return sp(c).getString("harbor_id", ""); }
    public static void   setHarborId(Context c, String v) { sp(c).edit().putString("harbor_id", v).apply(); }
    public static String harborName(Context c) { return sp(c).getString("harbor_name", ""); }
    public static void   setHarborName(Context c, String v) { sp(c).edit().putString("harbor_name", v).apply(); }

    public static String mainShipId(Context c) { return sp(c).getString("main_ship_id", ""); }
    public static void   setMainShipId(Context c, String v) { sp(c).edit().putString("main_ship_id", v).apply(); }
    public static String mainShipName(Context c) { return sp(c).getString("main_ship_name", ""); }
    public static void   setMainShipName(Context c, String v) { sp(c).edit().putString("main_ship_name", v).apply(); }

    public static String deviceName(Context c) { return sp(c).getString("device_name", ""); }
    public static void   setDeviceName(Context c, String v) { sp(c).edit().putString("device_name", v).apply(); }

    // ── kiosk ──
    public static String kioskId(Context c) { return sp(c).getString("kiosk_id", ""); }
    public static void   setKioskId(Context c, String v) { sp(c).edit().putString("kiosk_id", v).apply(); }
    /**
     * Defaults to "2000", which isBoardingMode treats as boarding mode.
     */
    public static String kioskMode(Context c) { return sp(c).getString("kiosk_mode", "2000"); }
    public static void   setKioskMode(Context c, String v) { sp(c).edit().putString("kiosk_mode", v).apply(); }

    /**
     * Exact string match: "2000" gives true, while "2001" or " 2000" give false.
     */
    public static boolean isBoardingMode(Context c) { return "2000".equals(kioskMode(c)); }

    // ── admin PIN (hashed) ──
    public static String adminPinHash(Context c) { return sp(c).getString("admin_pin_hash", ""); }
    public static void   setAdminPinHash(Context c, String v) { sp(c).edit().putString("admin_pin_hash", v).apply(); }

    // ── stable deviceId, computed once and then cached ──
    public static synchronized String deviceId(Context c) {
        SharedPreferences p = sp(c);
        String id = p.getString("device_id_stable", "");
        // An empty stored value counts as missing, so it is computed again.
        if (id == null || id.isEmpty()) {
            id = KioskId.compute(c);
            p.edit().putString("device_id_stable", id).apply();
        }
        return id;
    }
}
