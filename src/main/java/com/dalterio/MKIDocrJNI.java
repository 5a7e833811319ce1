/*
 * Declares the native OCR entry points, which resolve only after a native library is loaded, as
 * UFaceIDDetector.initScan does with System.loadLibrary.
 */
package com.dalterio;

public class MKIDocrJNI {
  public final static native String GetTextWithJpeg(byte[] _TrgbBuf, byte[] _TirBuf, byte[] _BrgbBuf, byte[] _BirBuf);

  public final static native String GetTextWithFilename(String _TrgbFile, String _TirFile, String _BrgbFile, String _BirFile);

  public final static native byte[] GetImage();

  public final static native int GetUsedIndex();
}
