/*
 * Stands in for the ID card OCR's native library (MKIDocr) behind com.dalterio.MKIDocrJNI: it
 * reads no text, it returns the fields printed on the card the scanner last scanned
 * (IdCardReader.Card) as the JSON that UFaceIDOCRResult reads, and the front's colour image it was
 * given.
 */
package standin.scanner;

import android.graphics.Rect;

import com.dalterio.MKIDocrJNI;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(MKIDocrJNI.class)
public class ShadowMKIDocrJNI {
    private static String frontColour;

    /** The scanned card's fields; the text boxes sit where a card prints them, left of the photo. */
    @Implementation
    protected static String GetTextWithFilename(String _TrgbFile, String _TirFile, String _BrgbFile, String _BirFile) {
        frontColour = _TrgbFile;
        IdCardReader.Card c = IdCardReader.scanned;
        int w = c.image().getWidth(), h = c.image().getHeight();
        JsonObject j = new JsonObject();
        j.addProperty("resp_code", "0000");
        j.addProperty("resp_msg", "OK");
        j.add("name", field(c.name(), new Rect(w * 5 / 100, h * 15 / 100, w * 45 / 100, h * 27 / 100)));
        j.add("nid_01", field(c.nid1(), new Rect(w * 5 / 100, h * 35 / 100, w * 25 / 100, h * 45 / 100)));
        j.add("nid_02", field(c.nid2(), new Rect(w * 27 / 100, h * 35 / 100, w * 47 / 100, h * 45 / 100)));
        j.add("issue_dt", field(c.issueDate(), new Rect(w * 30 / 100, h * 75 / 100, w * 60 / 100, h * 85 / 100)));
        j.add("face", field(null, c.photo()));
        return j.toString();
    }

    /** The card image: the front's colour file (a JPEG) that the last GetTextWithFilename was given. */
    @Implementation
    protected static byte[] GetImage() {
        try {
            return Files.readAllBytes(Path.of(frontColour));
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject field(String value, Rect r) {
        JsonObject box = new JsonObject();
        box.addProperty("x", r.left);
        box.addProperty("y", r.top);
        box.addProperty("w", r.width());
        box.addProperty("h", r.height());
        JsonObject f = new JsonObject();
        f.add("bBox", box);
        if (value != null) f.addProperty("value", value);
        return f;
    }
}
