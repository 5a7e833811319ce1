package com.dalvario.smartboarding.net.model;

/** 작은 응답들. */
public final class Misc {
    private Misc() {}

    /** device_init / kiosk_log / kiosk_detail. */
    public static class KioskInfo {
        public String kiosk_id, command, face_verify;
    }

    /** app_version: 최신 앱 버전과 APK 주소. */
    public static class AppVersion {
        public String version_name, apk_url;
    }

    /** otp_check. */
    public static class OtpCheck {
        public String mobile_auth_id;
    }
}
