/*
 * Part of the stand-in for the kiosk operator's server: the photo checks behind face.php and
 * member.php face_auth, done plainly on downscaled grey pixels (no face detection).
 */
package standin.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

final class Photos {
    private Photos() {}

    static final int SIDE = 32;

    /** Base64 (line breaks allowed) JPEG/PNG -> image, or null when it does not decode. */
    static BufferedImage decode(String b64) {
        if (b64 == null || b64.isEmpty()) return null;
        try { return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64))); }
        catch (Exception e) { return null; }
    }

    /** SIDE x SIDE grey levels 0..255. */
    static double[] grey(BufferedImage img) {
        BufferedImage g = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g2 = g.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(img, 0, 0, SIDE, SIDE, null);
        g2.dispose();
        double[] v = new double[SIDE * SIDE];
        for (int i = 0; i < v.length; i++) v[i] = g.getRaster().getSample(i % SIDE, i / SIDE, 0);
        return v;
    }

    static double mean(double[] v) { double s = 0; for (double x : v) s += x; return s / v.length; }

    static double std(double[] v) { double m = mean(v), s = 0; for (double x : v) s += (x - m) * (x - m); return Math.sqrt(s / v.length); }

    /** Normalised correlation of the grey pixels, clamped to 0..1 (a flat photo gives 0). */
    static double similarity(BufferedImage a, BufferedImage b) {
        double[] x = grey(a), y = grey(b);
        double mx = mean(x), my = mean(y), sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++) {
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
        }
        if (sxx == 0 || syy == 0) return 0;
        double r = sxy / Math.sqrt(sxx * syy);
        return Math.round(Math.max(0, Math.min(1, r)) * 1000) / 1000.0;
    }

    static String decision(double similarity) {
        return similarity >= 0.8 ? "MATCH" : similarity >= 0.6 ? "REVIEW" : "MISMATCH";
    }

    /** {reason, message} of why the photo is not usable for enrolment, or null when it is. */
    static String[] problem(BufferedImage img) {
        if (img == null) return new String[]{"BAD_IMAGE", "사진을 읽을 수 없습니다. 다시 촬영해 주세요."};
        if (img.getWidth() < 64 || img.getHeight() < 64)
            return new String[]{"TOO_SMALL", "사진이 너무 작습니다. 화면에 조금 더 가까이 와 주세요."};
        double[] g = grey(img);
        double m = mean(g);
        if (m < 50) return new String[]{"TOO_DARK", "사진이 너무 어둡습니다. 밝은 곳에서 다시 찍어 주세요."};
        if (m > 215) return new String[]{"TOO_BRIGHT", "사진이 너무 밝습니다. 빛을 등지지 말고 다시 찍어 주세요."};
        if (std(g) < 20) return new String[]{"LOW_CONTRAST", "사진이 흐릿합니다. 화면을 보고 잠시 멈춰 주세요."};
        return null;
    }
}
