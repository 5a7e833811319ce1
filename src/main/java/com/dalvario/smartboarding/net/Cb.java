package com.dalvario.smartboarding.net;

/** 서버 호출 결과 콜백. 둘 다 메인 스레드에서 불린다. */
public interface Cb<T> {
    void ok(T data);
    void err(String message);
}
