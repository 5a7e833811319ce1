/*
 * Preloads the CameraX provider and the ML Kit face detector once per process, so later camera
 * screens start faster. Every failure is swallowed.
 */
package com.dalvario.smartboarding.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

/**
 * 카메라 프로바이더 + ML Kit 얼굴탐지 모델을 백그라운드에서 미리 로드.
 * 앱 시작 시 한 번만 호출하면 스캔 화면 진입 없이도 각 바이너리가 준비된다.
 * 로드 실패는 조용히 무시 — 단순 예열 용도.
 */
public final class CameraWarmer {

    /**
     * The flag is set before any work starts, so later calls return at once even if warming
     * failed.
     */
    private static volatile boolean warmed = false;

    private CameraWarmer() {}

    public static void warm(Context ctx) {
        if (warmed) return;
        warmed = true;
        Context app = ctx.getApplicationContext();

        // 1) CameraX 프로바이더 선로드
        try {
            // The returned future is not kept. Asking for it is enough to start provider
            // initialization.
            ProcessCameraProvider.getInstance(app);
        } catch (Throwable ignore) {
            // 단순 예열 - 실패는 무시
        }

        // 2) ML Kit 얼굴탐지 모델 예열 (더미 비트맵으로 최초 추론 비용 선불)
        try {
            FaceDetector det = FaceDetection.getClient(
                    new FaceDetectorOptions.Builder()
                            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                            .build());
            // A blank 64x64 image with rotation 0 runs one detection only to load the model, and
            // the result is ignored.
            Bitmap dummy = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            InputImage img = InputImage.fromBitmap(dummy, 0);
            det.process(img).addOnCompleteListener(t -> {
                // The listener runs on success or failure, so the detector is released either way.
                try { det.close(); } catch (Throwable ignore) {}
            });
        } catch (Throwable ignore) {}
    }
}
