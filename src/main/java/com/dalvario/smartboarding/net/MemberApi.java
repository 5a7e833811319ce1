/*
 * Wraps member.php calls and reduces the reply data to what screens use: a Boolean flag, a
 * reference_id string, or an Info copy of a Member. Every method goes through ApiClient.post, and
 * map converts the result on the main thread before it reaches cb.
 */
package com.dalvario.smartboarding.net;

import android.content.Context;

import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.net.model.Member;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.dalvario.smartboarding.net.ApiClient.form;
import static com.dalvario.smartboarding.net.ApiClient.map;
import static com.dalvario.smartboarding.net.ApiClient.post;

/** 회원 등록·수정 호출 (member.php). */
public final class MemberApi {
    private MemberApi() {}

    private static final String MEMBER = "member.php";

    /** 수정 화면에 채울 회원 정보. */
    public static class Info {
        public String referenceId, name, address, addressDetail, emergencyMobile, postcode;
    }

    /** 이 기기가 신규 등록을 받아도 되는지 (운영자 채택 여부). */
    public static void preflight(Context ctx, Cb<Boolean> cb) {
        // ok gets null when "allowed" is missing, so callers must tell null apart from false; a
        // null kiosk id is left out of the form.
        post(ctx, MEMBER, "preflight", form("kiosk_id", Prefs.kioskId(ctx)), JsonObject.class, map(cb, (JsonObject o) -> flag(o, "allowed")));
    }

    /** 휴대폰 번호로 회원 조회. 없으면 null. */
    public static void search(Context ctx, String mobile, Cb<Info> cb) {
        // A reply without data gives null Info.
        post(ctx, MEMBER, "mobile_search", form("mobile", mobile), Member.class, map(cb, MemberApi::info));
    }

    public static void updateContact(Context ctx, String referenceId, String mobile, String address, String addressDetail,
                                     String emergencyMobile, String postcode, Cb<Boolean> cb) {
        // Null arguments are left out of the form by post.
        post(ctx, MEMBER, "update_contact", form("reference_id", referenceId, "mobile", mobile, "address", address,
                "address_detail", addressDetail, "emergency_mobile", emergencyMobile, "postcode", postcode), JsonObject.class, saved(cb));
    }

    public static void updateFace(Context ctx, String referenceId, String mobile, String faceData, Cb<Boolean> cb) {
        post(ctx, MEMBER, "update_face", form("reference_id", referenceId, "mobile", mobile, "face_data", faceData),
                JsonObject.class, saved(cb));
    }

    public static void updateFinger(Context ctx, String referenceId, String mobile, String fingerNumber, String fingerPrint,
                                    Cb<Boolean> cb) {
        post(ctx, MEMBER, "update_finger", form("reference_id", referenceId, "mobile", mobile,
                "finger_number", fingerNumber, "finger_print", fingerPrint), JsonObject.class, saved(cb));
    }

    /** 신규/재등록. ok 에 reference_id. */
    public static void register(Context ctx, Map<String, String> fields, Cb<String> cb) {
        // fields is sent as given; post adds func_type first.
        post(ctx, MEMBER, "register", fields, JsonObject.class, map(cb, (JsonObject o) -> text(o, "reference_id")));
    }

    /**
     * Shared by the three update calls: ok gets the "saved" flag, or null when it is missing.
     */
    private static Cb<JsonObject> saved(Cb<Boolean> cb) { return map(cb, (JsonObject o) -> flag(o, "saved")); }

    private static Boolean flag(JsonObject o, String k) {
        // Gson reads a JSON boolean directly; a string reads as true only when it says "true", so
        // "1" gives false.
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsBoolean();
    }

    private static String text(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    /**
     * Only the contact fields are copied; gender, birthday and mobile are not carried into Info.
     */
    private static Info info(Member m) {
        if (m == null) return null;
        Info i = new Info();
        i.referenceId = m.reference_id; i.name = m.name; i.address = m.address;
        i.addressDetail = m.address_detail; i.emergencyMobile = m.emergency_mobile; i.postcode = m.postcode;
        return i;
    }
}
