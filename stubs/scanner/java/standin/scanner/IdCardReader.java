/*
 * Stands in for the ID card scanner, a USB device these machines lack (vendor 0x2164, which
 * UFaceIDDetector and CalravexScanAPI look for), and its card slot. A plain stand-in: a tester
 * plugs it in with plug(app), puts a card in with insert(card) and takes it out with remove();
 * ShadowCalravexScanAPI and ShadowMKIDocrJNI answer the scanner code's native calls from it.
 */
package standin.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class IdCardReader {

    /**
     * A card: its image and the fields printed on it, as the OCR would read them. nid1 is the
     * front half of the ID number (YYMMDD), nid2 the back half; photo is the photo's box.
     */
    public record Card(Bitmap image, String name, String nid1, String nid2, String issueDate, Rect photo) {}

    static volatile Card inSlot;
    /** The card the last SaveBMP scanned; the OCR reads this one. */
    static volatile Card scanned;
    static volatile boolean open;

    private IdCardReader() {}

    /** Plugs the scanner in (product id 0x02), with the app's permission to use it. */
    public static void plug(Context app) {
        UsbDevice d = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2164, 0x02, 0, 0, 0,
                "standin", "id-scanner", "1.0", new UsbConfiguration[0], "0",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(d, true);
    }

    public static void insert(Card card) { inSlot = card; }

    public static void remove() { inSlot = null; }

    /** Whether the scanner code has the device open (DeviceOpen called, DeviceClose not yet). */
    public static boolean isOpen() { return open; }

    static void reset() {
        inSlot = null;
        scanned = null;
        open = false;
    }
}
