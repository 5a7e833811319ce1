/*
 * Turns a captured JPEG into a cropped, downscaled face photo. The image is decoded and rotated
 * upright, and an accurate ML Kit detector finds the faces. The main face is chosen by its size
 * weighted by closeness to the centre, and the photo is rejected when another face is nearly as
 * large. The accepted face is cropped with a surrounding margin, shrunk to at most 640 pixels on
 * its long edge and returned as base64 JPEG through Cb. Each call creates its own detector and
 * closes it in whichever listener finishes the call.
 */
package com.dalvario.smartboarding.hw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Base64;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 촬영된 사진을 얼굴 front-and-center 기준으로 크롭·정규화.
 *
 * 흐름: JPEG bytes → 회전 보정 비트맵 → ML Kit 분석 → 주 얼굴 선택(크기·중앙 가중)
 *       → 주변 위험(다른 얼굴 같이 찍힘) 검사 → 컨텍스트 마진만큼 넓혀 크롭
 *       → 다운스케일 → base64 JPEG 로 콜백.
 */
public final class FaceImage {

    public interface Cb { void ok(String b64); void err(String msg); }

    private FaceImage() {}

    // ─── 정규화 파라미터 ────────────────────────────────────────────────────
    private static final float  MARGIN   = 0.45f;   // 얼굴 bbox 빙 두르는 컨텍스트 마진
    /**
     * Longest edge, in pixels, allowed for the returned image; smaller crops keep their size.
     */
    private static final int    MAX_DIM  = 640;
    // ────────────────────────────────────────────────────────────────────────

    public static void process(byte[] jpeg, int rot, Cb cb) {
        // Bytes that do not decode as an image yield null, which is reported as an error before
        // any detector is created.
        Bitmap raw = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (raw == null) { cb.err("이미지 디코딩 실패"); return; }

        Bitmap up = rotate(raw, rot);
        // The detector belongs to this call and is closed in the finally blocks of both listeners.
        final FaceDetector detector = FaceDetection.getClient(
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setMinFaceSize(0.12f)
                        .build());

        // The bitmap is already upright, so rotation 0 is passed to ML Kit.
        detector.process(InputImage.fromBitmap(up, 0))
                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> faces) {
                    try {
                    if (faces == null || faces.isEmpty()) {
                        cb.err("얼굴이 인식되지 않았어요. 카메라 정면을 바라보고 다시 시도해주세요."); return;
                    }
                    Face primary = pickPrimary(faces, up.getWidth(), up.getHeight());
                    int pArea = area(primary.getBoundingBox());

                    // ── 다른 얼굴 같이 찍힘 방어 ──
                    int nearby = 0;
                    for (Face f : faces) {
                        if (f == primary) continue;
                        // Another face counts when its box area is at least 45% of the primary
                        // one; with a 200x200 primary (40000), any other face of 18000 or more,
                        // about 134x134, rejects the photo.
                        if (area(f.getBoundingBox()) >= pArea * 0.45) {
                            nearby++;
                        }
                    }
                    if (nearby > 0) {
                        cb.err("주변에 다른 분이 함께 촬영됐어요. 한 분만 카메라 앞에 서서 다시 시도해주세요."); return;
                    }

                    // ── 얼굴 중심 + 컨텍스트 마진 크롭 ──
                    Bitmap cropped = cropWithMargin(up, primary.getBoundingBox());

                    // ── 다운스케일 ──
                    Bitmap out = downscale(cropped);

                    cb.ok(toB64(out));
                    } catch (Exception e) { cb.err("얼굴 처리 중 오류가 발생했어요. 다시 시도해주세요."); }
                    finally { detector.close(); }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    try { cb.err("얼굴 인식에 실패했어요. 다시 시도해주세요."); }
                    finally { detector.close(); }
                    }
                });
    }

    private static Bitmap rotate(Bitmap src, int deg) {
        // Multiples of 360, including 0, return the same bitmap; other angles create a new rotated
        // bitmap with filtering.
        if (deg % 360 == 0) return src;
        Matrix m = new Matrix();
        m.postRotate(deg);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Scores each face as area times (1 - min(0.6, distance of its centre from the image centre in
     * frame-normalised units)), so distance cuts the score by at most 60%. Example: a centred
     * 200x200 face scores 40000, while a 250x250 face at distance 0.5 scores 62500 * 0.5 = 31250,
     * so the smaller centred face wins.
     */
    private static Face pickPrimary(List<Face> faces, int w, int h) {
        float cx = w / 2f, cy = h / 2f;
        if (w <= 0) w = 1;
        if (h <= 0) h = 1;
        Face best = faces.get(0); double bestScore = -1;
        for (Face f : faces) {
            Rect b = f.getBoundingBox();
            double area = area(b);
            double dx = (b.exactCenterX() - cx) / w;
            double dy = (b.exactCenterY() - cy) / h;
            double centerDist = Math.sqrt(dx * dx + dy * dy);
            double score = area * (1.0 - Math.min(0.6, centerDist));
            if (score > bestScore) { bestScore = score; best = f; }
        }
        return best;
    }

    /**
     * Negative widths or heights count as zero, so inverted boxes get area 0.
     */
    private static int area(Rect r) { return Math.max(0, r.width()) * Math.max(0, r.height()); }

    /**
     * Widens the box on each side by 45% of its width horizontally and 45% of its height
     * vertically, clipped to the bitmap; a 200-wide box at left 100 becomes 10..390. A box lying
     * wholly outside the bitmap leaves an empty range, and then the whole bitmap is returned.
     */
    private static Bitmap cropWithMargin(Bitmap src, Rect box) {
        int mw = (int) (box.width()  * MARGIN);
        int mh = (int) (box.height() * MARGIN);
        int left   = Math.max(0, box.left - mw);
        int top    = Math.max(0, box.top  - mh);
        int right  = Math.min(src.getWidth(),  box.right + mw);
        int bottom = Math.min(src.getHeight(), box.bottom + mh);
        int w = right - left, h = bottom - top;
        if (w <= 0 || h <= 0) return src;
        return Bitmap.createBitmap(src, left, top, w, h);
    }

    private static Bitmap downscale(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int longEdge = Math.max(w, h);
        // Images whose long edge is already 640 or less are returned unchanged; otherwise both
        // sides scale by the same factor, so 1280x960 becomes 640x480.
        if (longEdge <= MAX_DIM) return src;
        float scale = (float) MAX_DIM / longEdge;
        return Bitmap.createScaledBitmap(src, Math.round(w*scale), Math.round(h*scale), true);
    }

    private static String toB64(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG quality is 82; NO_WRAP keeps the base64 text on one line with no line breaks.
        bmp.compress(Bitmap.CompressFormat.JPEG, 82, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
