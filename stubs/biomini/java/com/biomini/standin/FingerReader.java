/*
 * Stands in for the fingerprint scanner SDK (BioMini), a device these machines lack.
 * A plain stand-in, not the vendor's API: a tester places a finger image with placeFinger() and
 * can unplug the device with setAttached(false); the app opens a reader, waits for a finger with
 * capture() and gets a template computed from the finger's image.
 */
package com.biomini.standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class FingerReader {

    private static final Object LOCK = new Object();
    private static boolean attached = true;
    /** The finger on the sensor that no capture has read yet; each placement is read once. */
    private static Bitmap finger;

    private boolean closed;

    private FingerReader() {}

    // ─── tester side ────────────────────────────────────────────────────────

    /** Puts a finger (its image) on the sensor; a waiting capture reads it. */
    public static void placeFinger(Bitmap image) {
        synchronized (LOCK) { finger = image; LOCK.notifyAll(); }
    }

    /** Same, from an encoded image (JPEG/PNG/BMP bytes). */
    public static void placeFinger(byte[] image) {
        Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (b == null) throw new IllegalArgumentException("not an image");
        placeFinger(b);
    }

    /** Takes the finger off before any capture read it. */
    public static void liftFinger() {
        synchronized (LOCK) { finger = null; }
    }

    /** false: no device plugged in (open fails, a waiting capture ends with NO_DEVICE). */
    public static void setAttached(boolean on) {
        synchronized (LOCK) { attached = on; LOCK.notifyAll(); }
    }

    // ─── app side ───────────────────────────────────────────────────────────

    public static FingerReader open(Context ctx) throws ReaderException {
        synchronized (LOCK) {
            if (!attached) throw new ReaderException(ReaderException.NO_DEVICE);
            return new FingerReader();
        }
    }

    /**
     * Blocks until a finger is placed and returns its template. timeoutMs <= 0 waits without limit.
     * Ends with TIMEOUT, NO_DEVICE (unplugged) or CLOSED (close() from another thread).
     */
    public byte[] capture(long timeoutMs) throws ReaderException, InterruptedException {
        Bitmap img;
        synchronized (LOCK) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (true) {
                if (closed) throw new ReaderException(ReaderException.CLOSED);
                if (!attached) throw new ReaderException(ReaderException.NO_DEVICE);
                if (finger != null) break;
                long left = timeoutMs > 0 ? end - System.currentTimeMillis() : 0;
                if (timeoutMs > 0 && left <= 0) throw new ReaderException(ReaderException.TIMEOUT);
                LOCK.wait(left);
            }
            img = finger;
            finger = null;
        }
        return template(img);
    }

    public void close() {
        synchronized (LOCK) { closed = true; LOCK.notifyAll(); }
    }

    /**
     * The image averaged down to 16x16 grey cells, one bit per cell (set when brighter than the
     * mean), 32 bytes, then the mean itself: the same image gives the same 33 bytes.
     */
    static byte[] template(Bitmap img) {
        int w = img.getWidth(), h = img.getHeight();
        long[] sum = new long[256];
        int[] cnt = new int[256];
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            img.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                int grey = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                int i = (y * 16 / h) * 16 + x * 16 / w;
                sum[i] += grey; cnt[i]++;
            }
        }
        int[] cellGrey = new int[256];
        long total = 0;
        for (int i = 0; i < 256; i++) {
            cellGrey[i] = cnt[i] == 0 ? 0 : (int) (sum[i] / cnt[i]);
            total += cellGrey[i];
        }
        int mean = (int) (total / 256);
        byte[] t = new byte[33];
        for (int i = 0; i < 256; i++) {
            if (cellGrey[i] > mean) t[i / 8] |= (byte) (0x80 >> (i % 8));
        }
        t[32] = (byte) mean;
        return t;
    }

    public static class ReaderException extends Exception {
        public static final int NO_DEVICE = 1;
        public static final int TIMEOUT   = 2;
        public static final int CLOSED    = 3;

        public final int reason;

        ReaderException(int reason) {
            super(reason == NO_DEVICE ? "no device" : reason == TIMEOUT ? "timeout" : "closed");
            this.reason = reason;
        }
    }
}
