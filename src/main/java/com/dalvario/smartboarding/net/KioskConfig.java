package com.dalvario.smartboarding.net;

import android.app.Activity;
import android.content.Context;

import com.dalvario.smartboarding.Prefs;
import com.dalvario.smartboarding.net.model.Misc;
import com.dalvario.smartboarding.util.KioskManager;

/** 서버가 내려주는 키오스크 설정 (kiosk_detail). 지금은 얼굴 본인 판별 여부만. */
public final class KioskConfig {
    private KioskConfig() {}

    private static final String KEY_FACE_VERIFY = "face_verify";

    /**
     * kiosk_detail 을 받아 face_verify 를 저장. kiosk_id 가 없으면 아무것도 하지 않는다.
     * 서버는 kiosk_detail 로 넘긴 원격 명령을 지우므로, 함께 온 명령은 화면이 있으면 여기서 처리한다.
     */
    public static void refresh(Context ctx) {
        final Context app = ctx.getApplicationContext();
        String kioskId = Prefs.kioskId(app);
        if (kioskId == null || kioskId.isEmpty()) return;
        new Repo(app).kioskDetail(kioskId, new Cb<Misc.KioskInfo>() {
            @Override public void ok(Misc.KioskInfo info) {
                if (info == null) return;
                Prefs.sp(app).edit().putBoolean(KEY_FACE_VERIFY, "Y".equalsIgnoreCase(info.face_verify)).apply();
                if (ctx instanceof Activity) KioskManager.handleCommand((Activity) ctx, info.command);
            }
            @Override public void err(String message) {} // 실패 시 이전 값 유지
        });
    }

    /** 등록 때 신분증 사진과 본인 판별을 할지. 기본 false. */
    public static boolean faceVerify(Context ctx) {
        return Prefs.sp(ctx).getBoolean(KEY_FACE_VERIFY, false);
    }
}
