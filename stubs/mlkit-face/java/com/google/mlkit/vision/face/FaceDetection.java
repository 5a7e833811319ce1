/*
 * Stands in for ML Kit face detection (com.google.mlkit:face-detection is not served here).
 * Entry point: hands out a detector for the given options.
 */
package com.google.mlkit.vision.face;

public final class FaceDetection {

    private FaceDetection() {}

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
