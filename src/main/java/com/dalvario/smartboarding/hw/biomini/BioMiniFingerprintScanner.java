package com.dalvario.smartboarding.hw.biomini;

import android.app.Activity;
import android.util.Base64;

import com.biomini.standin.FingerReader;
import com.dalvario.smartboarding.hw.FingerprintScanner;

/**
 * BioMini 지문 스캐너 구현.
 *
 * capture() 는 백그라운드 스레드에서 손가락이 올라올 때까지 기다렸다가 템플릿을 Base64(NO_WRAP)로
 * 돌려준다. 콜백은 모두 UI 스레드에서, close() 이후에는 오지 않는다.
 */
public class BioMiniFingerprintScanner implements FingerprintScanner {

    private final Activity act;
    /** Opened on the first capture and kept until close(). */
    private FingerReader reader;
    private volatile boolean closed = false;

    public BioMiniFingerprintScanner(Activity act) { this.act = act; }

    /** timeoutSec <= 0 waits until a finger is placed or the scanner is closed. */
    @Override public void capture(int timeoutSec, Result l) {
        if (closed) return;
        new Thread(() -> {
            try {
                FingerReader r = open();
                if (r == null) return; // closed meanwhile
                byte[] tmpl = r.capture(timeoutSec > 0 ? timeoutSec * 1000L : 0);
                String b64 = Base64.encodeToString(tmpl, Base64.NO_WRAP);
                post(() -> l.onCaptured(b64));
            } catch (FingerReader.ReaderException e) {
                if (e.reason == FingerReader.ReaderException.NO_DEVICE) {
                    post(() -> l.onError("지문 인식기가 연결되어 있지 않습니다."));
                } else if (e.reason == FingerReader.ReaderException.TIMEOUT) {
                    post(() -> l.onError("지문이 인식되지 않았습니다. 손가락을 다시 올려주세요."));
                }
                // CLOSED: close() was called, nothing more is reported.
            } catch (Exception e) {
                post(() -> l.onError("지문 인식 중 오류가 발생했습니다."));
            }
        }, "biomini-capture").start();
    }

    private synchronized FingerReader open() throws FingerReader.ReaderException {
        if (closed) return null;
        if (reader == null) reader = FingerReader.open(act);
        return reader;
    }

    /** Runs on the UI thread, and not at all once closed. */
    private void post(Runnable r) {
        act.runOnUiThread(() -> { if (!closed) r.run(); });
    }

    @Override public void close() {
        closed = true;
        synchronized (this) {
            if (reader != null) { reader.close(); reader = null; }
        }
    }
}
