/*
 * Stands in for the ID card scanner's native libraries (scan2, jniScan) behind
 * com.calravex.CalravexScanAPI: the native methods the scanner code calls, answered from
 * IdCardReader. Natives not shadowed here return 0 (Robolectric).
 */
package standin.scanner;

import android.graphics.Bitmap;

import com.calravex.CalravexScanAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(CalravexScanAPI.class)
public class ShadowCalravexScanAPI {

    /** Sensor 1 and scan-ready bits, as UFaceIDDetector tests them. */
    private static final int CARD_IN = 0x1 | 0x10;
    /** UFaceIDDetector's poll interval. */
    private static final long POLL_MS = 300;

    @Implementation
    protected static void DeviceOpen() { IdCardReader.open = true; }

    @Implementation
    protected static int DeviceClose() {
        IdCardReader.open = false;
        return 0;
    }

    /**
     * Answers at the scan thread's pace: under Robolectric its SystemClock.sleep(300) does not
     * wait but moves the fake clock on, so without a real wait here the thread polls thousands of
     * times a second and runs the clock past the screens' idle timer.
     */
    @Implementation
    protected static int GetStatus() {
        try {
            Thread.sleep(POLL_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return IdCardReader.inSlot != null ? CARD_IN : 0;
    }

    /** Scans the card in the slot: its image as BMP, in colour at the first path and as the IR sensor's grey at the second. 0 = done. */
    @Implementation
    protected static int SaveBMP(String strBMPPath, String strOCRInfo, int bOneBitBmp) {
        IdCardReader.Card c = IdCardReader.inSlot;
        if (c == null) return 1;
        Bitmap b = c.image();
        BufferedImage img = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        img.setRGB(0, 0, b.getWidth(), b.getHeight(), px, 0, b.getWidth());
        BufferedImage ir = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        ir.getGraphics().drawImage(img, 0, 0, null);
        try {
            if (!ImageIO.write(img, "bmp", new File(strBMPPath))) return 1;
            if (!ImageIO.write(ir, "bmp", new File(strOCRInfo))) return 1;
        } catch (IOException e) {
            return 1;
        }
        IdCardReader.scanned = c;
        return 0;
    }

    @Resetter
    public static void reset() { IdCardReader.reset(); }
}
