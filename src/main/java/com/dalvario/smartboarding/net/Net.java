package com.dalvario.smartboarding.net;

/** ApiClient 가 만든 오류 문구의 종류를 가린다 (서버의 "아니오"와 구분). */
public final class Net {
    private Net() {}

    /** 연결 실패·시간 초과 등 통신 자체의 실패. */
    public static boolean isCommsFailure(String msg) {
        return msg != null && msg.startsWith(ApiClient.COMMS);
    }

    /** 2xx 가 아닌 응답, 해석할 수 없는 응답 등 서버/시스템 쪽 오류. */
    public static boolean isSystemFault(String msg) {
        return msg != null && msg.startsWith(ApiClient.SYSTEM);
    }
}
