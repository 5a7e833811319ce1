package com.dalvario.smartboarding.net;

import com.dalvario.smartboarding.App;

import static com.dalvario.smartboarding.net.ApiClient.form;
import static com.dalvario.smartboarding.net.ApiClient.map;
import static com.dalvario.smartboarding.net.ApiClient.post;

/** 얼굴 사진 품질 확인·신분증 사진과의 본인 판별 (face.php). */
public final class FaceVerifyApi {
    private FaceVerifyApi() {}

    private static final String FACE = "face.php";

    /** 본인 판별 결과: decision 은 MATCH / REVIEW / MISMATCH, similarity 는 0..1. */
    public static class Result {
        public double similarity;
        public String decision;
        public boolean isMatch() { return "MATCH".equals(decision); }
        public boolean isReview() { return "REVIEW".equals(decision); }
    }

    /** 등록 사진 품질. message 는 null 이 아니다 (빈 문자열일 수 있음). */
    public static class Quality {
        public boolean ok;
        public String message = "";
        public String reason = "";
    }

    public static void precheckEnroll(String faceB64, Cb<Quality> cb) {
        post(App.get(), FACE, "precheck_enroll", form("face_data", faceB64), Quality.class, map(cb, (Quality q) -> {
            if (q == null) q = new Quality();
            if (q.message == null) q.message = "";
            return q;
        }));
    }

    /** 실패 시 err 에 서버 코드 ("NO_FACE", "BAD_IMAGE" …) 또는 통신/서버 오류 문구. */
    public static void verify(String idFace, String face, Cb<Result> cb) {
        post(App.get(), FACE, "verify", form("id_face", idFace, "face", face), Result.class, cb);
    }

    /** 다시 찍으면 나아질 사진 문제인지. */
    public static boolean isRetake(String code) {
        return "NO_FACE".equals(code) || "BAD_IMAGE".equals(code)
                || "MULTI_FACE".equals(code) || "LOW_QUALITY".equals(code);
    }

    /** 코드별 안내 문구. */
    public static String messageOf(String code) {
        if (code == null) code = "";
        switch (code) {
            case "NO_FACE":      return "얼굴이 보이지 않습니다.\n화면 가운데에 얼굴을 맞춰 주세요.";
            case "BAD_IMAGE":    return "사진을 읽을 수 없습니다.\n다시 촬영해 주세요.";
            case "MULTI_FACE":   return "여러 사람이 보입니다.\n한 분만 화면에 나오도록 해 주세요.";
            case "LOW_QUALITY":  return "사진이 선명하지 않습니다.\n밝은 곳에서 화면을 보고 잠시 멈춰 주세요.";
            case "BAD_ID_IMAGE": return "신분증 사진을 읽을 수 없습니다.";
            default:             return "지금은 얼굴 확인을 할 수 없습니다.";
        }
    }
}
