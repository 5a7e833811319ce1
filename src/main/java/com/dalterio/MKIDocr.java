/*
 * Static facade for the OCR engine that forwards each call unchanged to the matching native method
 * in MKIDocrJNI and returns its result as is, adding no checks or state.
 */
package com.dalterio;

public class MKIDocr {
  public static String GetTextWithJpeg(byte[] _TrgbBuf, byte[] _TirBuf, byte[] _BrgbBuf, byte[] _BirBuf) {
    return MKIDocrJNI.GetTextWithJpeg(_TrgbBuf, _TirBuf, _BrgbBuf, _BirBuf);
  }

  public static String GetTextWithFilename(String _TrgbFile, String _TirFile, String _BrgbFile, String _BirFile) {
    return MKIDocrJNI.GetTextWithFilename(_TrgbFile, _TirFile, _BrgbFile, _BirFile);
  }

  public static byte[] GetImage() {
    return MKIDocrJNI.GetImage();
  }

  public static int GetUsedIndex() {
    return MKIDocrJNI.GetUsedIndex();
  }

}
