/*
 * Calls the kiosk, member and operation endpoints through ApiClient.post, one method per
 * func_type, passing the expected type so cb gets typed data without conversion. Holds only the
 * application context, so a Repo made from a screen does not keep that screen. Null arguments are
 * left out of every form.
 */
package com.dalvario.smartboarding.net;

import android.content.Context;

import com.dalvario.smartboarding.net.model.BoardingRow;
import com.dalvario.smartboarding.net.model.Harbor;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.net.model.Misc;
import com.dalvario.smartboarding.net.model.Operation;
import com.dalvario.smartboarding.net.model.Ship;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import static com.dalvario.smartboarding.net.ApiClient.form;
import static com.dalvario.smartboarding.net.ApiClient.post;

/** 화면들이 쓰는 서버 호출 (kiosk.php / member.php / operation.php). */
public class Repo {
    /**
     * File names appended to {base}api/web/.
     */
    private static final String KIOSK = "kiosk.php", MEMBER = "member.php", OPERATION = "operation.php";
    private final Context ctx;

    /**
     * Keeping the application context lets a Repo outlive the screen that made it.
     */
    public Repo(Context ctx) { this.ctx = ctx.getApplicationContext(); }

    // ── kiosk.php ──
    public void deviceInit(String deviceId, String deviceName, String harborId, String appVersion, Cb<Misc.KioskInfo> cb) {
        post(ctx, KIOSK, "device_init", form("device_id", deviceId, "device_name", deviceName,
                "harbor_id", harborId, "app_version", appVersion), Misc.KioskInfo.class, cb);
    }
    public void kioskLog(String kioskId, String logData, Cb<Misc.KioskInfo> cb) {
        post(ctx, KIOSK, "kiosk_log", form("kiosk_id", kioskId, "log_data", logData), Misc.KioskInfo.class, cb);
    }
    public void kioskDetail(String kioskId, Cb<Misc.KioskInfo> cb) {
        post(ctx, KIOSK, "kiosk_detail", form("kiosk_id", kioskId), Misc.KioskInfo.class, cb);
    }
    public void searchHarbor(String keyword, Cb<List<Harbor>> cb) {
        // TypeToken keeps the List<Harbor> element type; with a raw List Gson would build maps
        // instead of Harbor objects.
        post(ctx, KIOSK, "harbor_search", form("keyword", keyword), new TypeToken<List<Harbor>>() {}.getType(), cb);
    }
    public void searchShip(String keyword, Cb<List<Ship>> cb) {
        post(ctx, KIOSK, "ship_search", form("keyword", keyword), new TypeToken<List<Ship>>() {}.getType(), cb);
    }
    public void appVersion(Cb<Misc.AppVersion> cb) {
        // form() with no arguments is empty, so only func_type is sent.
        post(ctx, KIOSK, "app_version", form(), Misc.AppVersion.class, cb);
    }

    // ── member.php ──
    public void mobileSearch(String mobile, Cb<Member> cb) {
        // Same call as MemberApi.search, but ok gets the raw Member, including gender and
        // birthday.
        post(ctx, MEMBER, "mobile_search", form("mobile", mobile), Member.class, cb);
    }
    public void fingerprintCheck(String referenceId, String fingerPrint, Cb<Member> cb) {
        post(ctx, MEMBER, "fingerprint_check", form("reference_id", referenceId, "finger_print", fingerPrint), Member.class, cb);
    }
    public void faceAuth(String referenceId, String faceData, Cb<Void> cb) {
        // Void.class makes post ignore any data, so ok gets null.
        post(ctx, MEMBER, "face_auth", form("reference_id", referenceId, "face_data", faceData), Void.class, cb);
    }
    public void otpRequest(String mobile, Cb<Void> cb) {
        // Only success or failure matters here; ok gets null.
        post(ctx, MEMBER, "otp_request", form("mobile", mobile), Void.class, cb);
    }
    public void otpCheck(String mobile, String authCode, Cb<Misc.OtpCheck> cb) {
        post(ctx, MEMBER, "otp_check", form("mobile", mobile, "auth_code", authCode), Misc.OtpCheck.class, cb);
    }

    // ── operation.php ──
    public void operationList(String date, String shipId, String fishingType, String fishSpecies, String sido,
                              Cb<List<Operation>> cb) {
        // Filters passed as null are left out of the form.
        post(ctx, OPERATION, "operation_list", form("date", date, "ship_id", shipId, "fishing_type", fishingType,
                "fish_species", fishSpecies, "sido", sido), new TypeToken<List<Operation>>() {}.getType(), cb);
    }
    public void boardingCheck(String operationId, String mobile, Cb<BoardingRow> cb) {
        post(ctx, OPERATION, "boarding_check", form("operation_id", operationId, "mobile", mobile), BoardingRow.class, cb);
    }
    public void boardingAdd(Map<String, String> fields, Cb<BoardingRow> cb) {
        // The caller builds the form, for example with ApiClient.form.
        post(ctx, OPERATION, "boarding_add", fields, BoardingRow.class, cb);
    }
}
