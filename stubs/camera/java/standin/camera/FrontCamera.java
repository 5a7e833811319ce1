/*
 * Stands in for the kiosk's front camera under Robolectric. The tester adds the camera to
 * Robolectric's camera manager (install) and puts a picture in front of it (show); CameraX then
 * gets that picture as its analysis frames and its still photos. Robolectric opens the camera and
 * its capture session but delivers nothing, and its SurfaceView never makes a surface for the
 * preview: the three shadows below play those parts, registered with
 * @Config(shadows = {FrontCamera.Session.class, FrontCamera.Frame.class, FrontCamera.Screen.class}).
 * About 30 times a second the camera completes the repeating request and the next still request
 * with a capture result, and posts one frame into each ImageReader surface they target, stamped
 * with that tick's timestamp (CameraX pairs images and results by timestamp).
 */
package standin.camera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.impl.PhysicalCaptureResultInfo;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class FrontCamera {
    private FrontCamera() {}

    private static final String ID = "1";

    private static volatile Bitmap picture;
    private static volatile int shots;
    private static final List<Session> sessions = new ArrayList<>();
    /** The last frame posted into each ImageReader: {timestamp, picture at the reader's size}. */
    private static final Map<ImageReader, Object[]> frames = Collections.synchronizedMap(new WeakHashMap<>());
    private static ScheduledExecutorService ticker;
    private static long clock = 1_000_000_000L;

    /** Adds the front camera to Robolectric's camera manager. */
    public static void install() {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 1f);
        s.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(1f, 1f));
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[]{CameraMetadata.CONTROL_AE_MODE_ON});
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{CameraMetadata.CONTROL_AF_MODE_OFF});
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[]{CameraMetadata.CONTROL_AWB_MODE_AUTO});
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // 0x21 is the internal BLOB (JPEG) format, 0x22 the internal PRIVATE one.
        for (Size z : new Size[]{new Size(640, 480), new Size(320, 240)}) {
            map.addOutputSize(0x21, z).addOutputSize(ImageFormat.YUV_420_888, z).addOutputSize(0x22, z);
        }
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera(ID, c);
    }

    /** Puts a picture in front of the camera (null: a plain grey wall). */
    public static void show(Bitmap p) { picture = p; }

    /** How many still photos the camera has taken. */
    public static int shots() { return shots; }

    /** Stops the camera's clock and forgets its sessions, picture and photos (after each test). */
    public static synchronized void reset() {
        if (ticker != null) ticker.shutdownNow();
        ticker = null;
        synchronized (sessions) { sessions.clear(); }
        frames.clear();
        picture = null;
        shots = 0;
    }

    private static synchronized void run(Session s) {
        synchronized (sessions) { if (!sessions.contains(s)) sessions.add(s); }
        if (ticker != null) return;
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "front-camera-standin");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleWithFixedDelay(FrontCamera::tick, 30, 33, TimeUnit.MILLISECONDS);
    }

    private static void tick() {
        List<Session> live;
        synchronized (sessions) { live = new ArrayList<>(sessions); }
        long t;
        synchronized (FrontCamera.class) { t = clock += 33_333_333L; }
        for (Session s : live) {
            try { s.tick(t); } catch (Throwable e) { e.printStackTrace(); }
        }
    }

    private record Req(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback cb, int sequence) {}

    /** Plays the camera for a capture session: keeps its requests and answers them on each tick. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSessionImpl real;
        private Req repeating;
        private final List<Req> stills = new ArrayList<>();
        private int sequence;
        private long frameNumber;

        @Implementation
        protected int setSingleRepeatingRequest(CaptureRequest r, Executor e, CameraCaptureSession.CaptureCallback cb) {
            int seq;
            synchronized (this) { repeating = new Req(r, e, cb, seq = ++sequence); }
            run(this);
            return seq;
        }

        @Implementation
        protected int captureBurstRequests(List<CaptureRequest> rs, Executor e, CameraCaptureSession.CaptureCallback cb) {
            int seq;
            synchronized (this) {
                seq = ++sequence;
                for (CaptureRequest r : rs) stills.add(new Req(r, e, cb, seq));
            }
            run(this);
            return seq;
        }

        @Implementation protected synchronized void stopRepeating() { repeating = null; }

        @Implementation protected synchronized void abortCaptures() { stills.clear(); }

        @Override @Implementation protected void close() {
            synchronized (sessions) { sessions.remove(this); }
            synchronized (this) { repeating = null; stills.clear(); }
            super.close();
        }

        void tick(long t) {
            Req rep, still;
            synchronized (this) {
                rep = repeating;
                still = stills.isEmpty() ? null : stills.remove(0);
            }
            if (rep != null) complete(rep, t, false);
            if (still != null) complete(still, t, true);
        }

        private void complete(Req q, long t, boolean single) {
            long n = ++frameNumber;
            TotalCaptureResult result = new TotalCaptureResult(ID, new CameraMetadataNative(), q.request(),
                    q.sequence(), n, new ArrayList<>(), 0, new PhysicalCaptureResultInfo[0]);
            // The constructor drops what its metadata held: the timestamp goes into its own copy.
            CameraMetadataNative m = ReflectionHelpers.getField(result, "mResults");
            m.set(CaptureResult.SENSOR_TIMESTAMP, t);
            q.executor().execute(() -> {
                q.cb().onCaptureStarted(real, q.request(), t, n);
                q.cb().onCaptureCompleted(real, q.request(), result);
                if (single) q.cb().onCaptureSequenceCompleted(real, q.sequence(), n);
            });
            for (Surface target : q.request().getTargets()) post(target, t);
        }
    }

    /** Posts one frame of the current picture into an ImageReader's surface (the preview's is skipped). */
    private static void post(Surface target, long t) {
        if (!target.getClass().getName().startsWith(ShadowImageReader.class.getName())) return;
        ShadowImageReader owner = ReflectionHelpers.getField(target, "this$0");
        ImageReader reader = ReflectionHelpers.getField(owner, "imageReader");
        Bitmap p = picture;
        if (p == null) {
            p = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
            p.eraseColor(Color.GRAY);
        }
        frames.put(reader, new Object[]{t, Bitmap.createScaledBitmap(p, reader.getWidth(), reader.getHeight(), true)});
        if (reader.getImageFormat() == ImageFormat.JPEG) shots++;
        Canvas c = target.lockCanvas(null);
        target.unlockCanvasAndPost(c);
    }

    /**
     * The screen the preview is shown on: Robolectric's SurfaceView never makes its surface, so
     * this one makes it when the preview asks for its size.
     */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface();
            @Override public Surface getSurface() { return surface; }
            @Override public void setFixedSize(int w, int h) {
                for (Callback cb : new ArrayList<>(getCallbacks())) {
                    cb.surfaceCreated(this);
                    cb.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
                }
            }
        };

        @Override @Implementation protected SurfaceHolder getHolder() { return holder; }
    }

    /** Gives an acquired image the timestamp and planes of the frame last posted to its reader. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Image image;

        private Object[] frame() {
            return frames.get(ReflectionHelpers.<ImageReader>getField(image, "this$0"));
        }

        @Implementation protected long getTimestamp() { return (Long) frame()[0]; }

        @Implementation protected Image.Plane[] getPlanes() {
            Bitmap b = (Bitmap) frame()[1];
            if (getFormat() == ImageFormat.JPEG) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return new Image.Plane[]{plane(0, 0, out.toByteArray())};
            }
            // YUV_420_888 as I420: a full Y plane, then half-size U and V planes.
            int w = b.getWidth(), h = b.getHeight(), cw = (w + 1) / 2, ch = (h + 1) / 2;
            byte[] y = new byte[w * h], u = new byte[cw * ch], v = new byte[cw * ch];
            int[] px = new int[w * h];
            b.getPixels(px, 0, w, 0, 0, w, h);
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    int c = px[j * w + i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
                    y[j * w + i] = (byte) (((66 * r + 129 * g + 25 * bl + 128) >> 8) + 16);
                    if (j % 2 == 0 && i % 2 == 0) {
                        u[j / 2 * cw + i / 2] = (byte) (((-38 * r - 74 * g + 112 * bl + 128) >> 8) + 128);
                        v[j / 2 * cw + i / 2] = (byte) (((112 * r - 94 * g - 18 * bl + 128) >> 8) + 128);
                    }
                }
            }
            return new Image.Plane[]{plane(w, 1, y), plane(cw, 1, u), plane(cw, 1, v)};
        }

        private Image.Plane plane(int rowStride, int pixelStride, byte[] data) {
            Class<? extends Image.Plane> type = ReflectionHelpers.loadClass(image.getClass().getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane").asSubclass(Image.Plane.class);
            return ReflectionHelpers.callConstructor(type, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, rowStride), ClassParameter.from(int.class, pixelStride),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(data)));
        }
    }
}
