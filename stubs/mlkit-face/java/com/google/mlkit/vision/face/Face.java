/*
 * Stands in for ML Kit face detection (com.google.mlkit:face-detection is not served here).
 * A detected face: only its bounding box, in upright image pixels.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect box;

    Face(Rect box) { this.box = box; }

    public Rect getBoundingBox() { return box; }
}
