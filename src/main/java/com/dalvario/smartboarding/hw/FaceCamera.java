/*
 * Drives a CameraX camera for face photos. bind() shows a preview and allows manual capture.
 * startAutoCapture() also feeds frames through an ML Kit face detector and takes a photo by itself
 * once a single face is large enough and centred for several frames in a row. analyze() scores
 * each frame, updates the shared stableFrames counter and pushes guidance text to AutoStatus; a
 * qualifying run calls capture(), which hands the JPEG to FaceImage for cropping and base64
 * encoding. The capturing flag blocks further automatic shots until resumeAuto() clears it, and
 * stopAuto() releases the camera, detector and analyser thread.
 */
package com.dalvario.smartboarding.hw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.dalvario.smartboarding.util.ErrorReporter;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CameraX 얼굴 촬영 + 자동 촬영.
 *
 * 사용법:
 *  - bind() / startAutoCapture() 로 카메라 시작 → 얼굴이 가운데 정렬되면 자동 촬영
 *  - 얼굴 크기/중앙 정렬로 판정하고 품질 % 를 안내한다
 *  - 안정 프레임 + 쿨다운으로 중복 촬영 방지
 *  - resumeAuto() 로 재가동
 */
@SuppressLint("UnsafeOptInUsageError")
public class FaceCamera {

    /**
     * Smallest face width, as a fraction of the upright frame width, that counts as close enough;
     * below it the user is asked to come nearer and the size score is 0.
     */
    private static final float  MIN_FACE_FRAC    = 0.18f;
    /**
     * Face width fraction that earns the full size score; between 0.18 and 0.34 the score rises
     * linearly, so 0.26 gives 0.5.
     */
    private static final float  TARGET_FACE_FRAC = 0.34f;
    /**
     * Largest allowed normalised centre offset on each axis, where 0 is the frame centre and 1 an
     * edge; 0.30 means the face centre must lie within 15% of the frame size from the middle.
     */
    private static final float  CENTER_TOL       = 0.30f;
    /**
     * Preferred zoom ratio applied after binding, lowered to the camera's maximum when that is
     * smaller.
     */
    private static final float  FOCUS_ZOOM_RATIO = 1.6f;
    /**
     * Consecutive qualifying frames required before an automatic shot; any failing frame resets
     * the count to zero.
     */
    private static final int    NEED_STABLE      = 3;
    /**
     * Minimum gap in milliseconds between automatic shots, measured from lastAttempt.
     */
    private static final long   COOLDOWN_MS      = 1500;

    private final Activity        act;
    private final PreviewView     view;
    private ImageCapture          imageCapture;
    private ImageAnalysis         imageAnalysis;
    private FaceDetector          detector;
    private ExecutorService       analyzerExec;
    private ProcessCameraProvider provider;
    /**
     * Both flags are read on the analyser thread and written elsewhere, hence volatile;
     * autoEnabled gates frame analysis, and capturing stays true from an automatic shot until
     * resumeAuto().
     */
    private volatile boolean autoEnabled = false;
    private volatile boolean capturing   = false;
    /**
     * Count of consecutive good frames and time of the last automatic shot; startAutoCapture and
     * resumeAuto reset both.
     */
    private int     stableFrames = 0;
    private long    lastAttempt  = 0;
    /**
     * Callbacks kept from the last startAutoCapture call so resumeAuto can restart the camera with
     * them after stopAuto.
     */
    private Captured    savedCb;
    private AutoStatus  savedStatus;

    public FaceCamera(Activity act, PreviewView view) {
        this.act  = act;
        this.view = view;
    }

    public void bind() { bind(null); }
    /**
     * Binds preview plus still capture without face analysis and reports a diagnostic text (camera
     * count, front/back availability) through Ready; the work runs on the main executor once the
     * provider future completes.
     */
    public void bind(Ready ready) {
        ListenableFuture<ProcessCameraProvider> future =
                ProcessCameraProvider.getInstance(act);
        future.addListener(() -> {
            String diag = "";
            try {
                ProcessCameraProvider p = future.get();
                this.provider = p;

                // Each probe is guarded separately, so a failing query only leaves its default (-1
                // or false) in the diagnostic instead of aborting the bind.
                int n = -1; try { n = p.getAvailableCameraInfos().size(); } catch (Exception ignore) {}
                boolean hasFront = false, hasBack = false;
                try { hasFront = p.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA); } catch (Exception ignore) {}
                try { hasBack  = p.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);  } catch (Exception ignore) {}
                diag = "카메라 " + n + "개 · 전면:" + (hasFront?"O":"X")
                        + " 후면:" + (hasBack?"O":"X");

                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(view.getSurfaceProvider());
                imageCapture = new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();

                // Unbinding first replaces whatever use cases an earlier bind or startAutoCapture
                // attached to this lifecycle.
                p.unbindAll();
                CameraSelector sel = pickSelector(p);
                // With no usable camera imageCapture is cleared, so a later capture() reports that
                // the camera is not ready instead of using an unbound use case.
                if (sel == null) {
                    imageCapture = null;
                    String d = diag + " → 바인딩 가능한 카메라 없음(USB/외장 카메라는 CameraX 미지원 가능)";
                    ErrorReporter.report("CAMERA_NO_DEVICE " + diag);
                    if (ready != null) ready.err(d);
                    return;
                }
                Camera cam = p.bindToLifecycle((LifecycleOwner)act, sel, preview, imageCapture);
                applyFocusZoom(cam);
                if (ready != null) ready.ok(diag + " → 바인딩 성공");
            } catch (Exception e) {
                // Any failure, including one from the provider future or from binding, also leaves
                // imageCapture null for the same reason.
                imageCapture = null;
                String d = diag + " → 초기화 예외: " + e.getClass().getSimpleName() + ": " + e.getMessage();
                ErrorReporter.report("CAMERA_BIND_FAIL " + diag + " / " + e);
                if (ready != null) ready.err(d);
            }
        }, ContextCompat.getMainExecutor(act));
    }

    /**
     * Binds preview, frame analysis and still capture, then arms automatic shooting; cb receives
     * the final base64 photo and status receives guidance text.
     */
    public void startAutoCapture(Captured cb, AutoStatus status) {
        this.savedCb     = cb;
        this.savedStatus = status;

        ListenableFuture<ProcessCameraProvider> future =
                ProcessCameraProvider.getInstance(act);
        future.addListener(() -> {
            try {
                provider = future.get();

                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(view.getSurfaceProvider());
                imageCapture = new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
                // KEEP_ONLY_LATEST drops frames that arrive while one is still open, so slow
                // detection lowers the analysis rate instead of building a queue.
                imageAnalysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();

                // The single analyser thread survives repeated starts and is only discarded by
                // stopAuto.
                if (analyzerExec == null) analyzerExec = Executors.newSingleThreadExecutor();
                // A detector left by a start that found no camera is closed before it is replaced.
                if (detector != null) detector.close();
                detector = FaceDetection.getClient(
                        new FaceDetectorOptions.Builder()
                                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                                .setMinFaceSize(0.15f).build());

                imageAnalysis.setAnalyzer(analyzerExec,
                        img -> analyze(img, cb, status));

                provider.unbindAll();
                CameraSelector sel = pickSelector(provider);
                if (sel == null) {
                    ErrorReporter.report("CAMERA_AUTO_NO_DEVICE");
                    if (status != null) status.on("카메라를 찾지 못했습니다. 지문으로 확인해 주세요.");
                    return;
                }
                Camera cam = provider.bindToLifecycle((LifecycleOwner)act, sel,
                        preview, imageAnalysis, imageCapture);
                applyFocusZoom(cam);

                // Counters are reset only after a successful bind, so a fresh start never inherits
                // a half-finished stable run or cooldown from an earlier session.
                autoEnabled  = true;
                capturing    = false;
                stableFrames = 0;
                lastAttempt  = 0;

                if (status != null) status.on("얼굴을 화면 안에 맞춰주세요");
            } catch (Exception e) {
                ErrorReporter.report("CAMERA_AUTO_FAIL " + e);
                if (status != null) status.on("카메라 준비 실패: " + e.getMessage());
            }
        }, ContextCompat.getMainExecutor(act));
    }

    /**
     * Runs on the analyser thread for each frame. The frame is closed at once when analysis is
     * off, a shot is in progress or there is no detector; otherwise it is closed only when
     * detection completes, which holds back the next frame until then.
     */
    @ExperimentalGetImage
    @SuppressWarnings("deprecation")
    private void analyze(ImageProxy proxy, Captured cb, AutoStatus status) {
        // The detector is read once into a local so that stopAuto setting the field to null does
        // not affect this frame.
        FaceDetector d = detector;
        if (!autoEnabled || capturing || d == null) { proxy.close(); return; }
        Image media = proxy.getImage();
        if (media == null) { proxy.close(); return; }

        try {
            int rot = proxy.getImageInfo().getRotationDegrees();
            // For 90 and 270 degree rotations width and height are swapped so that W and H
            // describe the upright image, matching the coordinates of the face boxes ML Kit
            // returns for a rotated input.
            boolean rotated = (rot == 90 || rot == 270);
            final int W = rotated ? proxy.getHeight() : proxy.getWidth();
            final int H = rotated ? proxy.getWidth()  : proxy.getHeight();

            InputImage input = InputImage.fromMediaImage(media, rot);
            d.process(input)
                    .addOnSuccessListener(faces -> {
                        boolean ok;
                        String msg;
                        int faceCount = (faces == null ? 0 : faces.size());

                        // Zero faces and a degenerate frame size share the 0% message; more than
                        // one face blocks capture without giving a score.
                        if (faceCount == 0 || W <= 0 || H <= 0) {
                            ok = false;  msg = "얼굴을 화면 안에 맞춰주세요  (0%)";
                        } else if (faceCount > 1) {
                            ok = false;  msg = "화면에 여러 분(" + faceCount + "명)이 보입니다.\n한 분만 화면 앞에 서주세요";
                        } else {
                            Face f = faces.get(0);
                            Rect box = f.getBoundingBox();
                            // Offsets run from 0 at the centre to 1 at an edge; a box centred at
                            // 65% of the width gives |0.65 - 0.5| * 2 = 0.3, exactly the
                            // tolerance.
                            float faceFrac  = box.width() / (float) W;
                            float offsetX   = Math.abs((box.exactCenterX() / W) - 0.5f) * 2f;
                            float offsetY   = Math.abs((box.exactCenterY() / H) - 0.5f) * 2f;
                            boolean centered = offsetX <= CENTER_TOL && offsetY <= CENTER_TOL;
                            boolean sizeOk = faceFrac >= MIN_FACE_FRAC;
                            int quality = qualityPercent(faceFrac, offsetX, offsetY);
                            // Size is checked before centring, so a face that is both small and
                            // off-centre gets the come-closer message.
                            if (!sizeOk) {
                                ok = false;  msg = "조금 더 가까이 와주세요  (" + quality + "%)";
                            } else if (centered) {
                                ok = true;   msg = "얼굴 인식 중…  (" + quality + "%)";
                            } else {
                                ok = false;  msg = "화면 가운데로 얼굴을 맞춰주세요  (" + quality + "%)";
                            }
                        }

                        // Any non-qualifying frame restarts the run, so the three good frames must
                        // be consecutive.
                        stableFrames = ok ? stableFrames + 1 : 0;
                        // Guidance is suppressed while a shot is pending so it does not overwrite
                        // the checking message.
                        if (status != null && !capturing) status.on(msg);

                        // Example: after good, good, good frames, with the last shot more than 1.5
                        // s ago, the third frame triggers a capture; capturing is set before
                        // capture() so later frames are dropped at the top of analyze.
                        if (ok && stableFrames >= NEED_STABLE
                                && !capturing
                                && System.currentTimeMillis() - lastAttempt > COOLDOWN_MS) {
                            capturing   = true;
                            lastAttempt = System.currentTimeMillis();
                            if (status != null) status.on("확인 중입니다…");
                            // The capture result does not clear capturing; the owner must call
                            // resumeAuto before another automatic shot can happen.
                            capture(cb);
                        }
                    })
                    .addOnCompleteListener(t -> proxy.close());
        } catch (Exception e) {
            // If building the input or starting detection throws, no completion listener is
            // attached, so the frame is closed here.
            proxy.close();
        }
    }

    /**
     * Averages a size score and a centring score, each 0..1, into a percent. Example: faceFrac
     * 0.26 with offsets 0.10 and 0.15 gives size (0.26 - 0.18) / 0.16 = 0.5 and centre 1 - 0.15 /
     * 0.30 = 0.5, so 50%.
     */
    private static int qualityPercent(float faceFrac, float offX, float offY) {
        float sizeScore = clamp01((faceFrac - MIN_FACE_FRAC) / (TARGET_FACE_FRAC - MIN_FACE_FRAC));
        // Only the worse axis counts, so a face perfectly centred horizontally still scores 0 for
        // centring when it sits at the vertical tolerance.
        float err = Math.max(offX, offY);
        float centerScore = 1f - clamp01(err / CENTER_TOL);
        float q = 0.5f * sizeScore + 0.5f * centerScore;
        return Math.max(0, Math.min(100, Math.round(q * 100f)));
    }

    private static float clamp01(float v) { return Math.max(0f, Math.min(1f, v)); }

    /**
     * When auto capture is not running, it restarts with the saved callbacks, or does nothing if
     * none were saved. Otherwise it rearms capture and stamps lastAttempt with the current time,
     * so the next shot needs both the cooldown and three fresh good frames.
     */
    public void resumeAuto() {
        if (!isRunning()) {
            if (savedCb != null || savedStatus != null) startAutoCapture(savedCb, savedStatus);
            return;
        }
        capturing    = false;
        stableFrames = 0;
        lastAttempt  = System.currentTimeMillis();
    }

    public void stopAuto() {
        autoEnabled = false;
        // unbindAll releases every use case on the lifecycle, including a preview bound by bind().
        try { if (provider != null) provider.unbindAll(); } catch (Exception ignore) {}
        try {
            if (detector != null) { detector.close(); detector = null; }
        } catch (Exception ignore) {}
        // The executor is dropped so that the next startAutoCapture creates a fresh thread.
        if (analyzerExec != null) { analyzerExec.shutdown(); analyzerExec = null; }
    }

    private static Face largest(List<Face> faces) {
        Face best = faces.get(0);
        int bestA = best.getBoundingBox().width() * best.getBoundingBox().height();
        for (Face f : faces) {
            int a = f.getBoundingBox().width() * f.getBoundingBox().height();
            if (a > bestA) { best = f; bestA = a; }
        }
        return best;
    }

    /**
     * Clamps the preferred zoom into [1, max]: a camera reporting a maximum of 5 gets 1.6, one
     * reporting 1.2 gets 1.2, and an unknown zoom state falls back to 1. Failures are ignored so
     * zoom never stops binding.
     */
    private void applyFocusZoom(Camera cam) {
        if (cam == null) return;
        try {
            float maxZoom = 1f;
            ZoomState zs = cam.getCameraInfo().getZoomState().getValue();
            if (zs != null) maxZoom = zs.getMaxZoomRatio();
            float target = Math.max(1f, Math.min(FOCUS_ZOOM_RATIO, maxZoom));
            cam.getCameraControl().setZoomRatio(target);
        } catch (Exception ignore) {}
    }

    /**
     * Prefers the front camera, then the back camera, then an unfiltered selector when any camera
     * exists; null means nothing can be bound. Each probe is guarded, so a throwing query just
     * moves on to the next option.
     */
    private CameraSelector pickSelector(ProcessCameraProvider p) {
        try {
            if (p.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) return CameraSelector.DEFAULT_FRONT_CAMERA;
        } catch (Exception ignore) {}
        try {
            if (p.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) return CameraSelector.DEFAULT_BACK_CAMERA;
        } catch (Exception ignore) {}
        // 전면/후면 카메라가 없으면 사용 가능한 아무 카메라나 선택한다.
        try {
            if (!p.getAvailableCameraInfos().isEmpty()) return new CameraSelector.Builder().build();
        } catch (Exception ignore) {}
        return null;
    }

    public void capture(Captured cb) {
        ImageCapture ic = imageCapture;
        // Without a bound ImageCapture, either before binding or after a failed bind, the callback
        // gets an error immediately.
        if (ic == null) { cb.err("카메라 준비 중입니다. 잠시 후 다시 시도하세요."); return; }

        ic.takePicture(ContextCompat.getMainExecutor(act),
                new ImageCapture.OnImageCapturedCallback() {
                    @Override public void onCaptureSuccess(@NonNull ImageProxy image) {
                        try {
                            int rot = image.getImageInfo().getRotationDegrees();
                            // The first plane's buffer holds the encoded JPEG; it is copied out
                            // before the finally block closes the image, which would invalidate
                            // the buffer.
                            ByteBuffer buf = image.getPlanes()[0].getBuffer();
                            byte[] jpegBytes = new byte[buf.remaining()];
                            buf.get(jpegBytes);
                            // The rotation is passed on so FaceImage can turn the decoded bitmap
                            // upright before detecting and cropping.
                            FaceImage.process(jpegBytes, rot, new FaceImage.Cb() {
                                @Override public void ok(String b64) { cb.ok(b64); }
                                @Override public void err(String msg) { cb.err(msg); }
                            });
                        } catch (Exception e) {
                            cb.err("이미지 변환 오류: " + e.getMessage());
                        } finally { image.close(); }
                    }
                    @Override public void onError(@NonNull ImageCaptureException e) {
                        cb.err("촬영 오류: " + e.getMessage());
                    }
                });
    }

    /**
     * Running means armed and holding a detector; stopAuto clears both.
     */
    public boolean isRunning() { return autoEnabled && detector != null; }

    public interface Captured { void ok(String b64);  void err(String msg); }
    public interface Ready    { void ok(String diag); void err(String msg); }
    public interface AutoStatus { void on(String msg); }
}
