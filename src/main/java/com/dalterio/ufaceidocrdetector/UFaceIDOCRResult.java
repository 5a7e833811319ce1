/*
 * Holds one OCR outcome: codes and text fields with pixel boxes that Gson fills from the native
 * JSON, and images that getOCR attaches afterwards from the cropped card picture.
 */
package com.dalterio.ufaceidocrdetector;

import android.graphics.Bitmap;

public class UFaceIDOCRResult
{
    /**
     * x and y are the box's top-left corner, and w and h its size, in pixels of the cropped card
     * image.
     */
    public class LocationPoint {
        public int x;
        public int y;
        public int w;
        public int h;
    }

    public class OCRData {
        public LocationPoint bBox;
        public String value;
    }

    public String resp_code;
    public String resp_msg;
    public OCRData face;
    public Bitmap faceImage;
    public byte[] faceImageData;
    public OCRData name;
    public OCRData issue_dt;
    public OCRData nid_01;
    public OCRData nid_02;
    public byte[] cropImage;
    public Bitmap maskImage;
}
