/*
 * Stands in for ML Kit face detection (com.google.mlkit:face-detection is not served here).
 * It finds "faces" from the image's own pixels: the image is averaged down to a grid of cells,
 * the background is the dominant colour of the border cells, cells clearly different from it are
 * foreground, and each 4-connected foreground region at least minFaceSize of the upright image
 * width wide is one face. A blank image has none; two separate figures give two.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceDetector {

    /** Cells along the longer side of the image. */
    private static final int GRID = 64;
    /** A cell is foreground when any channel differs from the background by more than this. */
    private static final int DIFF = 40;

    // Detection runs off the caller's thread; the task's listeners then run on the main thread.
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "face-detector-standin");
        t.setDaemon(true);
        return t;
    });

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) { this.options = options; }

    public Task<List<Face>> process(InputImage image) {
        TaskCompletionSource<List<Face>> tcs = new TaskCompletionSource<>();
        EXEC.execute(() -> {
            try { tcs.setResult(detect(image)); }
            catch (Exception e) { tcs.setException(e); }
        });
        return tcs.getTask();
    }

    /** Nothing is held per detector. */
    public void close() {}

    private List<Face> detect(InputImage in) {
        // vision-common already turns a JPEG media image into an upright bitmap, so only a bitmap
        // or a YUV_420_888 image (its Y plane read as grey) arrives here.
        Bitmap bmp = in.getBitmapInternal();
        Image media = in.getMediaImage();
        int w, h;
        if (bmp != null) { w = bmp.getWidth(); h = bmp.getHeight(); }
        else if (media != null) { w = media.getWidth(); h = media.getHeight(); }
        else throw new IllegalArgumentException("unsupported image format " + in.getFormat());
        List<Face> faces = new ArrayList<>();
        if (w <= 0 || h <= 0) return faces;

        int cell = Math.max(1, (Math.max(w, h) + GRID - 1) / GRID);
        int gw = (w + cell - 1) / cell, gh = (h + cell - 1) / cell;
        long[] sr = new long[gw * gh], sg = new long[gw * gh], sb = new long[gw * gh];
        int[] cnt = new int[gw * gh];

        if (bmp != null) {
            int[] row = new int[w];
            for (int y = 0; y < h; y++) {
                bmp.getPixels(row, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    int c = row[x], i = (y / cell) * gw + x / cell;
                    sr[i] += (c >> 16) & 0xff; sg[i] += (c >> 8) & 0xff; sb[i] += c & 0xff; cnt[i]++;
                }
            }
        } else {
            Image.Plane p = media.getPlanes()[0];
            ByteBuffer buf = p.getBuffer();
            int rs = Math.max(w, p.getRowStride()), ps = Math.max(1, p.getPixelStride());
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int k = y * rs + x * ps;
                    if (k >= buf.limit()) continue;
                    int v = buf.get(k) & 0xff, i = (y / cell) * gw + x / cell;
                    sr[i] += v; sg[i] += v; sb[i] += v; cnt[i]++;
                }
            }
        }
        int n = gw * gh;
        int[] r = new int[n], g = new int[n], b = new int[n];
        for (int i = 0; i < n; i++) {
            int c = Math.max(1, cnt[i]);
            r[i] = (int) (sr[i] / c); g[i] = (int) (sg[i] / c); b[i] = (int) (sb[i] / c);
        }

        // Background: the most frequent coarse colour (8 levels a channel) among the border cells,
        // averaged over the border cells that have it.
        List<Integer> border = new ArrayList<>();
        for (int x = 0; x < gw; x++) { border.add(x); if (gh > 1) border.add((gh - 1) * gw + x); }
        for (int y = 1; y < gh - 1; y++) { border.add(y * gw); if (gw > 1) border.add(y * gw + gw - 1); }
        int[] votes = new int[512];
        int best = 0;
        for (int i : border) {
            int key = bucket(r[i], g[i], b[i]);
            if (++votes[key] > votes[best]) best = key;
        }
        long br = 0, bg = 0, bb = 0; int bn = 0;
        for (int i : border) {
            if (bucket(r[i], g[i], b[i]) != best) continue;
            br += r[i]; bg += g[i]; bb += b[i]; bn++;
        }
        br /= bn; bg /= bn; bb /= bn;

        boolean[] fg = new boolean[n];
        for (int i = 0; i < n; i++) {
            fg[i] = Math.abs(r[i] - br) > DIFF || Math.abs(g[i] - bg) > DIFF || Math.abs(b[i] - bb) > DIFF;
        }

        int rot = in.getRotationDegrees();
        int uprightW = (rot == 90 || rot == 270) ? h : w;
        boolean[] seen = new boolean[n];
        int[] queue = new int[n];
        for (int start = 0; start < n; start++) {
            if (!fg[start] || seen[start]) continue;
            // 4-connected flood fill, keeping the region's cell bounds.
            int head = 0, tail = 0;
            queue[tail++] = start; seen[start] = true;
            int minX = gw, minY = gh, maxX = -1, maxY = -1;
            while (head < tail) {
                int i = queue[head++], x = i % gw, y = i / gw;
                minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                int[] next = { x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1,
                               y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1 };
                for (int j : next) {
                    if (j >= 0 && fg[j] && !seen[j]) { seen[j] = true; queue[tail++] = j; }
                }
            }
            Rect box = upright(new Rect(minX * cell, minY * cell,
                    Math.min(w, (maxX + 1) * cell), Math.min(h, (maxY + 1) * cell)), w, h, rot);
            if (box.width() >= options.minFaceSize * uprightW) faces.add(new Face(box));
        }
        return faces;
    }

    private static int bucket(int r, int g, int b) { return (r >> 5) << 6 | (g >> 5) << 3 | (b >> 5); }

    /** Maps a box in the buffer (w x h) to the picture turned clockwise by rot degrees. */
    private static Rect upright(Rect s, int w, int h, int rot) {
        switch (rot) {
            case 90:  return new Rect(h - s.bottom, s.left, h - s.top, s.right);
            case 180: return new Rect(w - s.right, h - s.bottom, w - s.left, h - s.top);
            case 270: return new Rect(s.top, w - s.right, s.bottom, w - s.left);
            default:  return s;
        }
    }
}
