/*
 * Drives a USB ID-card scanner through CalravexScanAPI and runs OCR on its images through MKIDocr.
 * initScan loads the native OCR library and initialises the scanner API, connectDevice sets the
 * ScanStart flag once a device with vendor id 8548 is attached, and startScan starts one worker
 * thread that waits for that flag, opens the scanner and then polls its status every 300 ms. When
 * the status bits report a card ready, the worker saves two pairs of JPEG files in the app's files
 * directory and getOCR parses the JSON result, cuts out the face, fills the name, date and id
 * boxes in black, and passes the result to the listener. closeDetector sets a flag that the loop
 * reads before it ends. The worker calls the listener without null checks, so setIdScanListener
 * must run before startScan.
 */
package com.dalterio.ufaceidocrdetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.calravex.CalravexScanAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UFaceIDDetector
{

	/**
	 * Bit masks tested against the value from CalravexScanAPI.GetStatus.
	 */
	static int WT_STATUS_START_SENSOR1 = 0x1;
	static int WT_STATUS_START_SENSOR2 = 0x2;
	static int WT_STATUS_SCAN = 0x10;
	static int WT_STATUS_JAM = 0x20;

	private Thread thread;
	/**
	 * Volatile because connectDevice writes it from the caller's thread while the worker thread
	 * reads it; the worker stays idle while it is 0.
	 */
	private volatile int ScanStart = 0;

	private short m_FwVersion = 0;

	public UFaceIDScanListener idScanListener;

	String strTRGBSaveFile;
	String strTIRSaveFile;
	String strBRGBSaveFile;
	String strBIRSaveFile;

	/**
	 * Set nonzero only by closeDetector and read by the worker on each pass to leave its loop.
	 */
	private volatile int m_ThreadOut = 0;
	/**
	 * Used only on the worker thread: 0 means no successful open, 1 means opened but firmware not
	 * yet read, 2 means the firmware has been read.
	 */
	private int m_GetFwFlag = 0;

	String str_FwVersion;

	public UFaceIDDetector()
	{
	}

	public void closeDetector()
	{
		// The one-second pause spans at least one 300 ms poll, but the worker's close-and-reopen
		// steps sleep another 2.5 s and may still be running when this returns.
		m_ThreadOut = 1;
		SystemClock.sleep(1000);
	}

	public void initScan(Context context)
	{
		// Must run before startScan: the MKIDocr natives called by getOCR only resolve once this
		// library is loaded, and loadLibrary throws UnsatisfiedLinkError if it is not found.
		System.loadLibrary("MKIDocr");
		CalravexScanAPI.Init(context);
	}

	// 디바이스 연결
	public void connectDevice(Context context) {
		// Only checks that the device is present; the worker opens it later and calls
		// deviceOpenSuccess or deviceOpenFail again with that result.
		if (discoverDevice(context)) {
			ScanStart = 1;

			if (idScanListener != null) {
				idScanListener.deviceOpenSuccess();
			}
		}
		else {
			if (idScanListener != null) {
				idScanListener.deviceOpenFail();
			}
		}
	}

	public boolean discoverDevice(Context context) {
		// Asks for no USB permission and opens nothing; it returns false when the device list is
		// null or empty.
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

		{
			List<UsbDevice> devices = new ArrayList<UsbDevice>();
			if (deviceList != null)
			{
				devices.addAll(deviceList.values());
			}

			// vendor id 8548 인 장치가 있으면 연결된 것으로 본다
			for (int i = 0; i < devices.size(); i++)
			{
				int nGetVendorID = devices.get(i).getVendorId();
				if (nGetVendorID == 8548)
				{
					return true;
				}
			}
		}

		return false;
	}

	public void startScan(Context context)
	{
		// One worker per detector; the field is never set back to null, so later calls do nothing.
		if (thread != null) return;

		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Waits, at the poll's pace, until connectDevice finds the device.
				while (ScanStart == 0)
				{
					SystemClock.sleep(300);
				}

				if (!CalravexScanAPI.Open())
				{
					// Called without a null check on the listener.
					idScanListener.deviceOpenFail();
					m_GetFwFlag = 0;
					// Nothing to poll without an open device.
					return;
				}
				else
				{
					idScanListener.deviceOpenSuccess();
					m_GetFwFlag = 1;
				}

				CalravexScanAPI.ScannerOn();

				// Fixed names, so each scan overwrites the same four files.
				strTRGBSaveFile = context.getFilesDir().getPath() + "/image1color.jpg";
				strTIRSaveFile = context.getFilesDir().getPath() + "/image1gray.jpg";
				strBRGBSaveFile = context.getFilesDir().getPath() + "/image2color.jpg";
				strBIRSaveFile = context.getFilesDir().getPath() + "/image2gray.jpg";
				Log.d("filePath", "filePath : " + context.getFilesDir().getPath());
				while (true)
				{
					// The firmware version is read once, on the first pass after a successful
					// open.
					if (m_GetFwFlag == 1)
					{
						m_GetFwFlag = 2;

						m_FwVersion = CalravexScanAPI.GetFirmwareVersion();
						str_FwVersion = toHexString(m_FwVersion);
					}

					// On shutdown the scanner is closed, reopened and switched on again before the
					// loop exits, so it stays open and powered.
					if (m_ThreadOut != 0)
					{
						CalravexScanAPI.Close();
						SystemClock.sleep(2000);
						CalravexScanAPI.Open();
						SystemClock.sleep(500);
						CalravexScanAPI.ScannerOn();
						break;
					}
					SystemClock.sleep(300);

					if (ScanStart == 0) continue;

					int nGetState = CalravexScanAPI.GetStatus();
					// 장치가 문서 촬영할 준비가 되었음을 알려주는 값입니다.
					int nOnSensor = nGetState & WT_STATUS_START_SENSOR1 | nGetState & WT_STATUS_START_SENSOR2;
					int nGetStatusScan = nGetState & WT_STATUS_SCAN;
					int nGetStatusJam = nGetState & WT_STATUS_JAM;

					// Example: status 0x11 has sensor 1 and scan set with no jam, so the card is
					// captured; 0x31 has the jam bit and 0x01 lacks the scan bit, so both go to
					// takeOutIDCard.
					if (nOnSensor > 0 && nGetStatusScan > 0 && nGetStatusJam == 0)
					{
						CalravexScanAPI.SetDPI();

						CalravexScanAPI.ReverseScanSelectBuf();

						// A result above 0 counts as failure; the second pair is saved only if the
						// first succeeds, and OCR runs only after both are saved.
						if (CalravexScanAPI.SaveImageJpg(strTRGBSaveFile, strTIRSaveFile, 1) > 0)
							idScanListener.saveImageError();
						else
						{
							if (CalravexScanAPI.SaveImageJpg(strBRGBSaveFile, strBIRSaveFile, 0) > 0)
								idScanListener.saveImageError();
							else
							{
								getOCR();
							}
						}
					}
					else
					{
						// Fires on every 300 ms pass whose status fails the check, so it repeats
						// for as long as no card is ready.
						idScanListener.takeOutIDCard();
					}
				}
			}
		});

		thread.start();
	}

	void getOCR()
	{
		Log.d("getOCR", "getOCRStart");
		UFaceIDOCRResult result;
		Log.d("getOCR", "GetTextWithJpeg");
		// Each side's RGB file is passed before its IR file.
		String jsonResult = com.dalterio.MKIDocr.GetTextWithFilename(strTRGBSaveFile, strTIRSaveFile, strBRGBSaveFile, strBIRSaveFile);
		Log.d("result", "result : " + jsonResult);

		Gson gson = new Gson();
		result = gson.fromJson(jsonResult, UFaceIDOCRResult.class);
		byte[] cropImage = com.dalterio.MKIDocr.GetImage();
		if(cropImage != null)
			result.cropImage = cropImage;
		Log.d("result", "useIndex : " + com.dalterio.MKIDocr.GetUsedIndex());
		// Without a card image there is nothing to crop or mask; the fields are still reported.
		if(result.resp_code.equals("0000") && cropImage != null)
		{
			Bitmap cropImageBitmap = byteArrayToBitmap(cropImage);
			// Makes a mutable copy for the Canvas to draw on, while the face is cut from the
			// unmasked decoded bitmap so the face image keeps no black boxes.
			Bitmap copyBitmap = cropImageBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if(result.face != null)
			{
				// createBitmap throws IllegalArgumentException if the box reaches past the image
				// edges.
				result.faceImage = Bitmap.createBitmap(cropImageBitmap, result.face.bBox.x, result.face.bBox.y, result.face.bBox.w, result.face.bBox.h);
				result.faceImageData = getJpegByte(result.faceImage, 100);
			}
			if(result.name != null)
				drawMasking(copyBitmap, result.name.bBox);
			if(result.issue_dt != null)
				drawMasking(copyBitmap, result.issue_dt.bBox);
			if(result.nid_01 != null)
				drawMasking(copyBitmap, result.nid_01.bBox);
			if(result.nid_02 != null)
				drawMasking(copyBitmap, result.nid_02.bBox);

			result.maskImage = copyBitmap;
		}
		// Called for every OCR outcome; unless resp_code is "0000" and a card image came back,
		// faceImage and maskImage stay null.
		idScanListener.onCardResult(result);
	}

	private Bitmap byteArrayToBitmap( byte[] byteArray ) {
		// decodeByteArray returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length);
	}

	private static byte[] getJpegByte(Bitmap bitmap, int quality)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	private void drawMasking(Bitmap bitmap, UFaceIDOCRResult.LocationPoint point)
	{
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bitmap);
		// Width and height become right and bottom edges: x=30, y=40, w=200, h=50 gives Rect(30,
		// 40, 230, 90), filled in the default opaque black of a new Paint.
		Rect rect = new Rect(point.x, point.y, point.x + point.w, point.y + point.h);
		canvas.drawRect(rect, paint);
	}

	/**
	 * Returns null when the file does not exist or an exception is thrown while reading.
	 */
	public byte[] readFile(String filePath)
	{
		File file = new File(filePath);
		FileInputStream fis;
		byte[] data = null;

		if(file.exists())
		{
			try
			{
				fis = new FileInputStream(file);
				data = new byte[(int) file.length()];
				fis.read(data);
				fis.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * Each masked nibble gives one of four uppercase digits: 0x0102 gives "0102", and the mask
	 * keeps sign extension out, so (short) 0xFFFF gives "FFFF".
	 */
	static String toHexString(short b) {
		char hexDigit[] = {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};

		StringBuffer buf = new StringBuffer();
		buf.append(hexDigit[b >>> 12 & 0xf]);
		buf.append(hexDigit[b >>> 8 & 0xf]);
		buf.append(hexDigit[b >>> 4 & 0xf]);
		buf.append(hexDigit[b & 0xf]);
		return buf.toString();
	}

	public String getFwVersion()
	{
		// Null until the worker has opened the scanner and read its firmware.
		return str_FwVersion;
	}

	public void setIdScanListener(UFaceIDScanListener idScanListener)
	{
		this.idScanListener = idScanListener;
	}
}
