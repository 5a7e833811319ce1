package com.dalvario.smartboarding.hw;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.dalterio.ufaceidocrdetector.UFaceIDDetector;
import com.dalterio.ufaceidocrdetector.UFaceIDOCRResult;
import com.dalterio.ufaceidocrdetector.UFaceIDScanListener;
import com.dalvario.smartboarding.util.UsbPermissions;

/**
 * 신분증 스캐너(UFaceIDDetector) 연결.
 *
 * start(): USB 권한 확인 → 인식기 확인 → 연결 → 스캔 대기. 안내·결과·오류는 Listener 로
 * 전달하며, 모두 UI 스레드에서, close() 이후에는 보내지 않는다.
 */
public class IdScanner {

    public interface Listener {
        void onStatus(String msg);
        void onScanned(OcrResult r);
        void onError(String msg);
    }

    /** 신분증 인식 결과. */
    public static class OcrResult {
        public String name;
        /** 신분증 사진 JPEG 의 Base64(NO_WRAP), 없으면 null. */
        public String faceB64;
        /** 주민번호 앞 6자리(YYMMDD)와 뒷자리, 숫자만. */
        String nid1, nid2;

        /** YYYYMMDD; null when the ID number is missing or malformed. */
        public String birthday() {
            String c = century();
            return c == null ? null : c + nid1;
        }

        /** "M" for an odd first digit of the back part, "F" for an even one; null as above. */
        public String gender() {
            if (century() == null) return null;
            return (nid2.charAt(0) - '0') % 2 == 1 ? "M" : "F";
        }

        // 뒷자리 첫 숫자: 1,2,5,6 → 1900년대, 3,4,7,8 → 2000년대, 9,0 → 1800년대
        private String century() {
            if (nid1 == null || nid1.length() != 6 || nid2 == null || nid2.isEmpty()) return null;
            switch (nid2.charAt(0)) {
                case '1': case '2': case '5': case '6': return "19";
                case '3': case '4': case '7': case '8': return "20";
                default: return "18";
            }
        }
    }

    private final Activity act;
    private final Listener listener;
    private UFaceIDDetector detector;
    private volatile boolean closed = false;
    /** After the device failed to open, the scan thread's "insert card" prompts are dropped. */
    private volatile boolean failed = false;
    private volatile String lastStatus;

    public IdScanner(Activity act, Listener listener) {
        this.act = act;
        this.listener = listener;
    }

    public void start() {
        UsbPermissions.ensure(act, () -> {
            if (closed) return;
            // CalravexScanAPI keeps this context in static fields and registers its USB receiver
            // on it, so it gets the application context, not the activity.
            Context app = act.getApplicationContext();
            try {
                UFaceIDDetector d = new UFaceIDDetector();
                d.setIdScanListener(scanListener);
                if (!d.discoverDevice(app)) {
                    post(() -> listener.onError("신분증 인식기가 연결되어 있지 않습니다."));
                    return;
                }
                d.initScan(app);
                detector = d;
                d.connectDevice(app);
                // connectDevice reports deviceOpenFail at once when it lost the device; the scan
                // thread would then wait for it forever.
                if (!failed) d.startScan(app);
            } catch (Throwable t) {
                post(() -> listener.onError("신분증 인식기를 준비하지 못했습니다."));
            }
        });
    }

    /** closeDetector() sleeps, so it runs off the UI thread. */
    public void close() {
        closed = true;
        UFaceIDDetector d = detector;
        detector = null;
        if (d != null) new Thread(d::closeDetector, "id-scanner-close").start();
    }

    private void post(Runnable r) {
        act.runOnUiThread(() -> { if (!closed) r.run(); });
    }

    private final UFaceIDScanListener scanListener = new UFaceIDScanListener() {
        @Override public void deviceOpenFail() {
            failed = true;
            post(() -> listener.onError("신분증 인식기를 열지 못했습니다."));
        }

        @Override public void deviceOpenSuccess() {}

        @Override public void saveImageError() {
            post(() -> listener.onError("신분증 이미지를 읽지 못했습니다. 다시 넣어주세요."));
        }

        // Called every poll while no card is in; posted only when the text changes.
        @Override public void takeOutIDCard() {
            String msg = "신분증을 넣어주세요";
            if (failed || msg.equals(lastStatus)) return;
            lastStatus = msg;
            post(() -> listener.onStatus(msg));
        }

        @Override public void onCardResult(UFaceIDOCRResult r) {
            if (r == null) return;
            if (!"0000".equals(r.resp_code)) {
                String msg = r.resp_msg != null ? r.resp_msg : "신분증을 인식하지 못했습니다.";
                post(() -> listener.onError(msg));
                return;
            }
            OcrResult o = new OcrResult();
            o.name = r.name != null ? r.name.value : null;
            o.nid1 = digits(r.nid_01);
            o.nid2 = digits(r.nid_02);
            o.faceB64 = r.faceImageData != null
                    ? Base64.encodeToString(r.faceImageData, Base64.NO_WRAP) : null;
            post(() -> listener.onScanned(o));
        }
    };

    private static String digits(UFaceIDOCRResult.OCRData d) {
        return d == null || d.value == null ? null : d.value.replaceAll("[^0-9]", "");
    }
}
