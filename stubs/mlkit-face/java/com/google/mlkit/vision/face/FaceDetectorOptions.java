/*
 * Stands in for ML Kit face detection (com.google.mlkit:face-detection is not served here).
 * Options: performance mode (both modes use the same rule here) and the minimum face size.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_FAST     = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    final int   performanceMode;
    /** Smallest face width as a fraction of the upright image width. */
    final float minFaceSize;

    private FaceDetectorOptions(int performanceMode, float minFaceSize) {
        this.performanceMode = performanceMode;
        this.minFaceSize     = minFaceSize;
    }

    public static class Builder {
        private int   performanceMode = PERFORMANCE_MODE_FAST;
        private float minFaceSize     = 0.1f;

        public Builder setPerformanceMode(int mode) { performanceMode = mode; return this; }

        public Builder setMinFaceSize(float size) { minFaceSize = size; return this; }

        public FaceDetectorOptions build() { return new FaceDetectorOptions(performanceMode, minFaceSize); }
    }
}
