package com.dalvario.smartboarding.hw;

import android.app.Activity;

import com.dalvario.smartboarding.hw.biomini.BioMiniFingerprintScanner;

/**
 * 지문 스캐너 추상화.
 *
 * SDK 연결이 없을 때 안내하는 구현은 {@link StubFingerprintScanner}, BioMini 구현은
 * {@link com.dalvario.smartboarding.hw.biomini.BioMiniFingerprintScanner} 로 둔다.
 * {@link FingerprintScanner.Factory#create(Activity)} 는 BioMini 구현을 리턴한다.
 */
public interface FingerprintScanner {

    /** 지문 캡처 결과 콜백. */
    interface Result {
        void onStatus(String msg);
        void onCaptured(String tmplBase64);
        void onError(String msg);
    }

    /** 스캔을 한 번 시작한다. */
    void capture(int timeoutSec, Result l);

    /** 디바이스/SDK 리소스 해제. */
    void close();

    /** 연결된 하드웨어가 없음을 UI 스레드에서 사용자에게 안내하는 구현. */
    final class StubFingerprintScanner implements FingerprintScanner {
        private static final boolean DEV_RETURN_DUMMY = false;

        private final Activity act;

        StubFingerprintScanner(Activity act) { this.act = act; }

        /**
         * Always reports an error, on the UI thread; the timeout is ignored.
         */
        @Override public void capture(int timeoutSec, Result l) {
            act.runOnUiThread(() -> l.onError("지문 스캐너 SDK가 연결되지 않았습니다.\n"
                    + "hw/FingerprintScanner.StubFingerprintScanner 를 실제 기기 SDK로 구현하세요."));
        }

        @Override public void close() { /* no-op */ }
    }

    /**
     * 실제 BioMini 구현을 사용하는 팩토리.
     */
    final class Factory {
        public static FingerprintScanner create(Activity act) {
            // Always returns the BioMini implementation; the stub is never returned here.
            return new BioMiniFingerprintScanner(act);
        }
    }
}
