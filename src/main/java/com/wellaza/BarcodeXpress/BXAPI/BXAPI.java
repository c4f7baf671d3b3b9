package com.wellaza.BarcodeXpress.BXAPI;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

/**
 * BXAPI is a Java wrapper that provides access to the Barcode Xpress SDK from 
 * JNI on (Android).
 * 
 */
public class BXAPI
{
	/**
	 * Blur detection is on by default, and the current value is passed to every recognize call at
	 * the time of that call.
	 */
	private boolean m_doBlurDetection = true;

	/**
	 * Both libraries load once, when the class is first used, so the native methods below are
	 * bound before any static or instance call runs.
	 */
	static
	{
		System.loadLibrary("crypto");
		System.loadLibrary("Wellaza.BarcodeXpress");
	}

	/**
	 * Gets the version for BXAPIWorker.
	 * @return version number
	 */
	public static String getWorkerLibraryVersion()
	{
		return JNIWorkerLibraryVersion();
	}
	private static native String JNIWorkerLibraryVersion();

	/**
	 * Make a call into the SDK to convert YUV to RGB565 format.
	 * 
	 * @param data
	 *            - Image data.
	 * @param width
	 *            - Width of the image.
	 * @param height
	 *            - Height of the image.
	 * @return Image data in RGB565 format.
	 */
	public static byte[] YUVtoRGB565(byte[] data, int width, int height)
	{
		return JNIYUVtoRGB565(data, width, height);
	}

	private static native byte[] JNIYUVtoRGB565(byte[] data, int width, int height);

	/**
	 * Constructs the BXAPI with the given license.
	 * @param license - The license to apply.
	 * @throws NullPointerException if the license could not be set.
	 */
	public BXAPI(BXLicense license)
	{
		// getSolutionKey must return at least four values; a shorter array throws
		// ArrayIndexOutOfBoundsException before the license is applied.
		long[] t_ = license.getSolutionKey();		
		// A rejected license surfaces as a NullPointerException, so callers that want to recover
		// must catch that type.
		if(!JNISetLicense(license.getOEMKey(), license.getApplication(), t_[0], t_[1], t_[2], t_[3]))
			throw new NullPointerException("BXAPI failed to set BXLicense during construction.");
	}
	private native boolean JNISetLicense(String oemKey, Application application, long key1, long key2, long key3, long key4);
	
	/*
	 * Binarizes the given image data in native code and returns the resulting pixel data.
	 */
	
	public byte[] binarizeImage(byte[] data, int width, int height, int rowbytes, int bitsPerPixel)
	{
		return JNIBinarizeImage(data, width, height, rowbytes, bitsPerPixel);
	}
	private native byte[] JNIBinarizeImage(byte[] data, int width, int height, int rowbytes, int bitsPerPixel);
	
	public boolean getBlurDetection()
	{
		return m_doBlurDetection;
	}
	
	/**
	 * Recognizes and returns a BXResult.  
	 * @deprecated Switch to recognize(Bitmap, long, int)
	 * @param image - The image used for recognition.
	 * @param barcodeTypes - A bit mask of barcode types to search for.
	 * @return BXResult.
	 */
	@Deprecated
	public BXResult recognizeImage(Bitmap image, long barcodeTypes)
	{
		// Asks for one result and returns element 0, so this relies on the native call returning a
		// non-empty array.
		return recognize(image, barcodeTypes, 1)[0];
	}
	
	/**
	 * Recognizes and returns a BXResult. 
	 * @deprecated Switch to recognize(byte[], int, int, int, int, long, int)
	 * @param data - Image data that is used for recognition.
	 * @param width - the width of the image.
	 * @param height - the height of the image.
	 * @param rowBytes - The stride.
	 * @param bitsPerPixel - The number of bits for each pixel.
	 * @param barcodeTypes - A bit mask of barcode types to search for.
	 * @return - BXResult
	 */
	@Deprecated
	public BXResult recognizeImage(byte[] data, int width, int height, int rowBytes, int bitsPerPixel, long barcodeTypes)
	{
		return recognize(data, width, height, rowBytes, bitsPerPixel, barcodeTypes, 1)[0];
	}
	
	/**
	 * Recognizes a barcode in compressed JPEG data and returns the first result.
	 * 
	 * @deprecated Switch to recognizeFromJPEGPixels(byte[], long, int)
	 * 
	 * @param jpegPixels Byte array of a JPEG. This is the raw compressed JPEG byte data.
	 * @param barcodeTypes A bit mask of barcode types to search for.
	 * @return the first BXResult found.
	 */
	@Deprecated
	public BXResult recognizeImageFromJPEGPixels(byte[] jpegPixels, long barcodeTypes)
	{
		return recognizeFromJPEGPixels(jpegPixels, barcodeTypes, 1)[0];
	}

	/**
	 * Recognizes and returns BXResult's. 
	 * @param image - The image used for recognition.
	 * @param barcodeTypes - A bit mask of barcode types to search for.
	 * @param resultCount - The maximum number of barcodes to find
	 * @return BXResult array.
	 */
	public BXResult[] recognize(Bitmap image, long barcodeTypes, int resultCount)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		
		// The stride can exceed width times bytes per pixel because rows may be padded, so native
		// code steps rows by rowBytes rather than by width.
		int rowBytes = image.getRowBytes();

		int bitsPerPixel = 0;

		Bitmap.Config config = image.getConfig();
		// Every config other than ARGB_8888 is reported to native code as 16 bits per pixel.
		switch (config)
		{
			case ARGB_8888:
				bitsPerPixel = 32;
				break;
			case RGB_565:
				bitsPerPixel = 16;
				break;
			default:
				bitsPerPixel = 16;
				break;
		}

		// The buffer must hold rowBytes * height bytes, or copyPixelsToBuffer throws. For example,
		// 640x480 RGB_565 with a stride of 1280 needs 614400 bytes. A heap buffer is used so that
		// array() exposes the backing bytes.
		ByteBuffer pixelBuff = ByteBuffer.allocate(image.getRowBytes() * image.getHeight());
		image.copyPixelsToBuffer(pixelBuff);
		return JNIRecognize(pixelBuff.array(), width, height, rowBytes, bitsPerPixel, barcodeTypes, m_doBlurDetection, resultCount);
	}
	
	/**
	 * Recognizes and returns BXResult's array. 
	 * @param data - Image data that is used for recognition.
	 * @param width - the width of the image.
	 * @param height - the height of the image.
	 * @param rowBytes - The stride.
	 * @param bitsPerPixel - The number of bits for each pixel.
	 * @param barcodeTypes - A bit mask of barcode types to search for.
	 * @param resultCount - The maximum number of barcodes to find
	 * @return BXResult array.
	 */
	public BXResult[] recognize(byte[] data, int width, int height, int rowBytes, int bitsPerPixel, long barcodeTypes, int resultCount)
	{
		// The data is passed unchanged, so width, height, rowBytes and bitsPerPixel must describe
		// its layout exactly.
		return JNIRecognize(data, width, height, rowBytes, bitsPerPixel, barcodeTypes, m_doBlurDetection, resultCount);
	}

	/**
	 * Recognizes barcodes in compressed JPEG data. The JPEG is decoded to an RGB_565 bitmap
	 * whose pixels are passed on for recognition.
	 * 
	 * @param jpegPixels Byte array of a JPEG. This is the raw compressed JPEG byte data.
	 * @param barcodeTypes A bit mask of barcode types to search for.
	 * @param resultCount The maximum number of barcodes to find.
	 * @return BXResult array.
	 */
	public BXResult[] recognizeFromJPEGPixels(byte[] jpegPixels, long barcodeTypes, int resultCount)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// Decoding to RGB_565 keeps the pixels consistent with the hard-coded 16 bits per pixel
		// below.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// decodeByteArray returns null for data it cannot decode, which makes the next lines throw
		// NullPointerException.
		Bitmap image = BitmapFactory.decodeByteArray(jpegPixels, 0, jpegPixels.length, options);
		int bitsPerPixel = 16;
		ByteBuffer pixelBuff = ByteBuffer.allocate(image.getRowBytes() * image.getHeight());
		image.copyPixelsToBuffer(pixelBuff);
		return JNIRecognize(pixelBuff.array(), image.getWidth(), image.getHeight(), image.getRowBytes(), bitsPerPixel, barcodeTypes, m_doBlurDetection, resultCount);
	}

	public void setBlurDetection(boolean enabled)
	{
		m_doBlurDetection = enabled;		
	}

	@Deprecated
	private native BXResult JNIRecognizeImage(byte[] img, int width, int height, int rowBytes, int bitsPerPixel, long barcodeTypes, boolean doBlurDetection);

	private native BXResult[] JNIRecognize(byte[] data, int width, int height, int rowBytes, int bitsPerPixel, long barcodeTypes, boolean doBlurDetection, int resultCount);
	
	private native BXResult[] JNIRecognizeNativeBuffer(long jpegPixels, int width, int height, int rowBytes, int bitsPerPixel, long barcodeTypes, boolean doBlurDetection, int resultCount);
}
