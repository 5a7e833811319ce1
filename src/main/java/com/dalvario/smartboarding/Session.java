package com.dalvario.smartboarding;

import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.net.model.Operation;

/**
 * 탑승 플로우 전역 상태.
 * Android 메모리 상주라 static 충분, 프로세스 종료 시 자동 소멸.
 */
public final class Session {

    /** 단일 인스턴스 — Session.get()로 접근. */
    private static final Session INSTANCE = new Session();

    /** 편집 모드. */
    public boolean editMode = false;

    /** 단일 인스턴스 접근자. */
    public static Session get() {
        // Always returns the same instance, so values set on one screen are read by the next.
        // Nothing is copied between screens.
        return INSTANCE;
    }

    /** 본인인증 식별자. */
    public String mobileAuthId;
    /** 본인인증 휴대폰. */
    public String mobile;

    /** 예매 응답. */
    public Operation operation;
    /** 회원 식별 응답. */
    public Member member;

    /** 사용자가 등록할 탑승 인원 — 기본 1. */
    public int personCount = 1;
    /** 선택한 결제 수단 — 기본 "direct". */
    public String payType = "direct";

    /** 등록 폼 입력값들. */
    public String name;
    public String gender;
    public String birthday;
    public String address;
    public String addressDetail;
    public String postcode;
    public String emergencyMobile;
    public String memberType;
    public boolean agreed;

    /** 캡처 결과 base64 페이로드들. */
    public String fingerPrintB64;
    public String idFaceB64;
    public String faceB64;
    /**
     * -1 means no finger has been captured. resetRegister puts it back to -1.
     */
    public int fingerNumber = -1;

    /** 등록 응답. */
    public String referenceId;
    /** 얼굴 검증 결과. */
    public String faceVerify;
    /** 얼굴 유사도. */
    public double faceSimilarity;

    /** 등록 요청 식별자. */
    public String registerRequestId;

    /**
     * The private constructor keeps INSTANCE as the only Session.
     */
    private Session() {}

    /** 플로우 진행 중 여부. */
    public volatile boolean flowActive = false;

    /** 세션 전체 초기화 (등록 정보 포함). */
    public void resetAll() {
        // Clears auth, booking and member state and restores the defaults 1 and "direct".
        // resetRegister at the end also clears the form and capture fields.
        mobileAuthId = null;
        mobile = null;
        member = null;
        operation = null;
        personCount = 1;
        payType = "direct";
        editMode = false;
        flowActive = false;
        resetRegister();
    }

    /** 얼굴/지문 캡처 결과만 클리어. */
    public void clearBio() {
        // Leaves idFaceB64 and fingerNumber as they are. Only resetRegister clears those.
        fingerPrintB64 = null;
        faceB64 = null;
    }

    /** 등록 폼 + 생체 정보 일괄 클리어. */
    public void resetRegister() {
        name = null;
        gender = null;
        birthday = null;
        address = null;
        addressDetail = null;
        postcode = null;
        emergencyMobile = null;
        memberType = null;
        agreed = false;
        fingerPrintB64 = null;
        idFaceB64 = null;
        faceB64 = null;
        fingerNumber = -1;
        referenceId = null;
        faceVerify = null;
        faceSimilarity = 0;
        editMode = false;
        registerRequestId = null;
    }
}
