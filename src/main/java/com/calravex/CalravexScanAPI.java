/*
 * Wraps a USB document scanner for Android: it finds and opens the device, and it exposes USB
 * transfer helpers and image-saving helpers around native scanner calls. Init looks for a device
 * with vendor 0x2164 and product 0x01, 0x02 or 0x0A, and it asks for permission when none is held.
 * The permission broadcast reaches usbReceiver, which calls Init again, and only then does Init
 * store mDevice. Open must come after that, because it opens a connection to mDevice and then
 * calls DeviceOpen. Every method shares the static connection, device and context fields, so only
 * one scanner is handled at a time.
 */
package com.calravex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class CalravexScanAPI {
	// USB
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Stored by Init and used by Open to reach UsbManager, so Open returns false until Init has
	 * run.
	 */
	static Context m_Context = null;
	static UsbDeviceConnection m_UsbConnection = null;
	
	/**
	 * Controls optional logging: above 0 logs attach, detach and permission requests, and above 1
	 * also logs a successful Init; the Init lines without a check always log.
	 */
	static int level_ = 2;
	/**
	 * The context that usbReceiver is registered on, kept so that Close can unregister it; it is
	 * null when no registration is active.
	 */
	static Context m_UsbRegisterContext;
	static UsbEndpoint m_InEndPoint = null;
	static UsbEndpoint m_OutEndPoint = null;
	private static UsbDevice mDevice = null;
	
    static {
        // Native methods are resolved against these libraries when the class first loads; if
        // either is missing, System.loadLibrary throws UnsatisfiedLinkError and the class cannot
        // be used.
        System.loadLibrary("scan2");
        System.loadLibrary("jniScan");
    }
    
    static public native void DeviceOpen();
    static public native int DeviceClose();
    static public native int DeviceRelease();
    static public native int ScannerOn();
    static public native int ScannerOff();
    static public native int GetStatus();
    static public native int IsPaper();
    static public native int Reset();
    static public native  String GetLibVer();
    static public native short GetFirmwareVersion();
    static public native int Eject_Reject();
    static public native int FirmwareUpdate(String filename);
    static public native int SetDPI();
    static public native int SaveBMP(String strBMPPath, String strOCRInfo, int bOneBitBmp);
    static public native String getJNIString(String str);
    static public native int ReverseScanSelectBuf();
    
    public static int setDebugLevel(int level)
    {
    	level_ = level;
    	return 0;
    }

    public static byte[] GetJpegByte(Bitmap bitmap)// Bitmap to Jpeg
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * I/O errors are printed rather than thrown, so a caller cannot tell from the return whether
	 * the data was written; if the file cannot be opened, nothing is written.
	 */
	public static void SaveFile(String path, byte[] data)// byte to File
	{
		File file = new File(path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			fos.write(data);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try { fos.close(); } catch (IOException e1) { e1.printStackTrace(); }
		}
	}

	/**
	 * SaveBMP writes two BMPs at each argument plus ".bmp"; each is re-encoded as quality-100 JPEG
	 * at the bare path and its temporary BMP is deleted. For example, "/d/a.jpg" becomes
	 * "/d/a.jpg.bmp" and then "/d/a.jpg". The method returns 1 if either output is missing.
	 */
	public static int SaveImageJpg(String strJPGPath, String strBMPPath, int bOneBitBmp)// Jpeg Save
	{
		int nVal = SaveBMP(strJPGPath + ".bmp", strBMPPath + ".bmp", bOneBitBmp);
		if (nVal != 0)
			return nVal;
		
		Bitmap bm = BitmapFactory.decodeFile(strJPGPath + ".bmp");
		
		File file = new File(strJPGPath);
		// An old file is removed first, so the existence check below reflects only this write; if
		// decodeFile returned null, compress throws, the catch prints the error, and the method
		// returns 1.
		if (file.exists()) file.delete();
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		file = new File(strJPGPath + ".bmp");
		if (file.exists()) file.delete();

		file = new File(strJPGPath);
		if (file.exists() == false) return 1; // File Not Created

		// The second image follows the same decode, write, delete and check steps, but its JPEG is
		// written to strBMPPath without the ".bmp" suffix.
		bm = BitmapFactory.decodeFile(strBMPPath + ".bmp");
		
		file = new File(strBMPPath);
		if (file.exists()) file.delete();
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		file = new File(strBMPPath + ".bmp");
		if (file.exists()) file.delete();

		file = new File(strBMPPath);
		if (file.exists() == false) 
			return 1; // File Not Created

		return 0;
	}

	public static int SaveImagePng(String strPNGPath, String strBMPPath, int bOneBitBmp)// png Save
	{
		// As in SaveImageJpg, a non-zero SaveBMP result is returned unchanged.
		int nVal = SaveBMP(strPNGPath + ".bmp", strBMPPath + ".bmp", bOneBitBmp);
		if (nVal != 0)
			return nVal;

		// If decodeFile returns null, compress throws inside the try, the error is printed, and
		// the missing-file check returns 1.
		Bitmap bitmap = BitmapFactory.decodeFile(strPNGPath + ".bmp");

		File file = new File(strPNGPath);
		
		if (file.exists()) file.delete();

		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		file = new File(strPNGPath + ".bmp");
		
		if (file.exists()) file.delete();

		file = new File(strPNGPath);
		
		// Returns 1 when the first PNG was not produced, because compress errors are only printed.
		if (file.exists() == false)
			return 1; // File Not Created

		// The second BMP is converted to PNG at strBMPPath in the same way, and the final
		// existence check decides between 0 and 1.
		bitmap = BitmapFactory.decodeFile(strBMPPath + ".bmp");
		
		file = new File(strBMPPath);
		if (file.exists())
			file.delete();
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		file = new File(strBMPPath + ".bmp");
		
		if (file.exists()) 
			file.delete();

		file = new File(strBMPPath);
		
		if (file.exists())
			return 0;

		return 1;//File Not Created
	}

	/**
	 * Each call registers usbReceiver again on the given context and replaces
	 * m_UsbRegisterContext; a null context registers nothing.
	 */
	public static void RegisterUsbBroadcast(Context context) {
		if (context != null) {
			m_UsbRegisterContext = context;
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
			ContextCompat.registerReceiver(m_UsbRegisterContext, usbReceiver, filter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	
	/**
	 * Handles three broadcasts: a granted permission or an attach runs Init again, which can now
	 * set mDevice; a detach of a matching scanner releases the native side and drops the
	 * connection and device.
	 */
	private static BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							Init(context);
						}
					}
				}
			}
			else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				
				if (level_ > 0)	Log.d("Calravex5555", "ACTION_USB_DEVICE_ATTACHED");
				
				if (device != null) {
					Init(context);
				}
			}
			else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				if (level_ > 0) Log.d("Calravex5555", "ACTION_USB_DEVICE_DETACHED");
				
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				
				if (device != null) {
					int nVID = device.getVendorId();
					int nUSBID = device.getProductId();
					if (nVID == 0x2164) {
						if (nUSBID == 0x02 || nUSBID == 0x01 || nUSBID == 0x0A) {
							// DeviceRelease runs before the Java connection is closed; clearing
							// mDevice makes Open return false until Init finds the scanner again.
							DeviceRelease();
							if (m_UsbConnection != null) m_UsbConnection.close();
							m_UsbConnection = null;
							mDevice = null;
						}
					}
				}
			}
		}
	};

	/**
	 * Init never opens the device. If permission is already held, it only sets mDevice; otherwise
	 * it asks for permission and returns, and the answer comes back through usbReceiver. If
	 * several matching devices have permission, the last one iterated is kept.
	 */
	public static void Init(Context context) {
		m_Context = context;
		RegisterUsbBroadcast(context);
		Log.d("Calravex5555", "Calravex Scanner: Init Module");
		
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList != null) {
			Log.d("Calravex5555", "Device List Exist");
            Iterator<UsbDevice> i = deviceList.values().iterator();
            
            while (i.hasNext()) {
            	Log.d("Calravex5555", "Device Get List");
                UsbDevice device = i.next();
                int nVID = device.getVendorId();
                int nUSBID = device.getProductId();
				Log.d("Calravex5555", "Device ID:" + nVID);
                Log.d("Calravex5555", "Device ID:" + nUSBID);
                
                if (nVID == 0x2164) {
                	if((nUSBID == 0x02) || (nUSBID == 0x01) || (nUSBID == 0x0A)) {
						if (!usbManager.hasPermission(device)) {
							if(level_ > 0) Log.d("Calravex5555", "Calravex Scanner: Request permission");
							// The intent is limited to this package so that the non-exported
							// usbReceiver can receive the permission result.
							PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
		                    usbManager.requestPermission(device, mPermissionIntent);
		               	}
						else {
							mDevice = device;
							if (level_ > 1) Log.d("Calravex5555", "Device Init OK! Must call Open to use");
		                }
		            }
				}
				else {
					Log.d("Calravex5555", "Product ID mismatch.!!!!!!!");
				}
			}
        }
        else {
        	Log.d("Calravex5555", "Device List is NULL");
        }
    }
	
	
	// API Functions-------------------------
		
	// USB APIs
	public static boolean Open() {
		if (mDevice == null) return false;
		if (m_Context == null) return false;

		UsbManager usbManager = (UsbManager) m_Context.getSystemService(Context.USB_SERVICE);
		// A connection left open by an earlier Open is closed before it is replaced.
		if (m_UsbConnection != null) m_UsbConnection.close();
		UsbDeviceConnection connection = usbManager.openDevice(mDevice);
		
		if (connection != null) {
			m_UsbConnection = connection;
			DeviceOpen();
		}
		else {
			m_UsbConnection = null;
			return false;
		}
		
		return true;
	}
	
	public static void Close() {
		// Close does nothing unless RegisterUsbBroadcast ran since the last Close, so a second call
		// does not unregister the receiver again.
		if (m_UsbRegisterContext != null) {
			m_UsbRegisterContext.unregisterReceiver(usbReceiver);
			m_UsbRegisterContext = null;
			
			if (m_UsbConnection != null) {
				// DeviceClose runs while the USB connection is still open, and the connection is
				// closed afterwards.
				DeviceClose();
				m_UsbConnection.close();
				m_UsbConnection = null;
				mDevice = null;
			}
		}
	}
	
	/**
	 * Request type 64 (0x40) is a host-to-device vendor request in the USB standard.
	 * controlTransfer returns the byte count or a negative value on failure, and 0 is also
	 * returned when no connection exists.
	 */
	public static int Write_Command(int brequest, int wvalue, int windex, byte[] buffer, int bufferlength, int timeout) {
		if (m_UsbConnection != null) {
			return m_UsbConnection.controlTransfer(64, brequest, wvalue, windex, buffer, bufferlength, timeout);
		}
		
		return 0;
	}
	
	public static int Write_Stream(byte[] buffer, int bufferlength, int timeout) {
		if (m_UsbConnection != null) {
	        // Builds an endpoint object for bulk OUT address 0x02 without claiming an interface;
	        // the ints must be written in the order UsbEndpoint.CREATOR reads them, and the
	        // position is reset to 0 before reading.
	        Parcel parcel = Parcel.obtain();
	        parcel.writeInt(0x02); // (bEndpointAddress), OUT endpoint 2

	        parcel.writeInt(UsbConstants.USB_ENDPOINT_XFER_BULK); // (bmAttributes)
	        
	        parcel.writeInt(0x200); // (wMaxPacketSize),
	        
	        parcel.writeInt(0); // (bInterval),
	        
	        parcel.setDataPosition(0);
	        UsbEndpoint EndPoint = UsbEndpoint.CREATOR.createFromParcel(parcel);
			// Returns the byte count from bulkTransfer, or a negative value on failure; the parcel
			// is recycled once the transfer finishes.
			int nLength = m_UsbConnection.bulkTransfer(EndPoint, buffer, bufferlength, timeout);
			parcel.recycle();
			return nLength;
		}
		
		return 0;
	}

	/**
	 * Request type 192 (0xC0) is a device-to-host vendor request, so the device fills buffer; as
	 * with Write_Command, 0 means either no connection or an empty reply.
	 */
	public static int Read_Command(int brequest, int wvalue, int windex, byte[] buffer, int bufferlength, int timeout) {
		if (m_UsbConnection != null) {
			return m_UsbConnection.controlTransfer(192, brequest, wvalue, windex, buffer, bufferlength, timeout);
		}
		return 0;
	}
	
	static class DataTransferThread extends Thread {
		private byte[] buffer;
		private int length;
		private int timeout;
		/** What bulkTransfer returned: the bytes read, or negative on failure. */
		private int nLength;
		/**
		 * Shared by every instance and never reset; it grows by the requested length of each read,
		 * not by the bytes actually received.
		 */
		static int nTotalLength = 0;
		
		public DataTransferThread(byte[] buffer, int length, int timeout) {
			this.buffer = buffer;
			this.length = length;
			this.timeout = timeout;
		}

		@Override
		public void start() {
			if (m_UsbConnection != null) {
				Parcel parcel = Parcel.obtain();
		        parcel.writeInt(0x82); // (bEndpointAddress), IN endpoint 2

		        parcel.writeInt(UsbConstants.USB_ENDPOINT_XFER_BULK); // (bmAttributes)
		        
		        parcel.writeInt(0x200); // (wMaxPacketSize),
		        
		        parcel.writeInt(0); // (bInterval),
		        
		        parcel.setDataPosition(0);
		        UsbEndpoint EndPoint = UsbEndpoint.CREATOR.createFromParcel(parcel);
		        // The caller's timeout is multiplied by ten, so a timeout of 500 gives
		        // bulkTransfer 5000 ms.
		        int nOverTime = timeout * 10;
				nLength = m_UsbConnection.bulkTransfer(EndPoint, buffer, length, nOverTime);
				nTotalLength += length;
				parcel.recycle();
			}
		}
	}
	
	public static int Read_Stream(byte[] buffer, int bufferlength, int timeout) {
		// start() is overridden to run the transfer on this thread, so its count is ready here.
		if (m_UsbConnection != null) {
			DataTransferThread transfer = new DataTransferThread(buffer, bufferlength, timeout);
			transfer.start();
			return transfer.nLength;
		}
		return 0;
	}
}
