/*
 * Runs BXAPI under Robolectric with native graphics. ZXing's MultiFormatWriter renders QR and
 * EAN-13 codes, which draw and paint put into Bitmaps and rgba packs into raw byte arrays. The
 * tests then check the recognition, JPEG, binarization, NV21 conversion, type-name and Parcel
 * paths, looking at statuses, texts, types and corner points. Each test starts from an instance
 * built without its constructor, with blur detection switched on.
 */
package com.wellaza.BarcodeXpress.BXAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BXAPITest
{
	private static final String QR_TEXT = "Wellaza QR 42";
	/**
	 * The last digit is the EAN-13 check digit of the first twelve: with weights 1,3,1,3… the
	 * weighted sum is 83, and 10 − 3 gives 7.
	 */
	private static final String EAN_TEXT = "5901234123457";

	private BXAPI api;

	/** Tests begin behind the licence check, which the stand-in never passes: the constructor is not run. */
	@Before
	public void behindLicence() throws Exception
	{
		// Unsafe.getUnsafe refuses ordinary callers, so the singleton is read by reflection from
		// its private static field.
		Field field = Unsafe.class.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		// allocateInstance makes the object without running any constructor or field initializer,
		// so every field starts at its default.
		api = (BXAPI) ((Unsafe) field.get(null)).allocateInstance(BXAPI.class);
		// Gives every test the same known setting; blurDetection relies on it being on at the
		// start.
		api.setBlurDetection(true);
	}

	private static BitMatrix code(String text, BarcodeFormat format, int width, int height) throws Exception
	{
		// The matrix includes ZXing's quiet-zone margin as unset modules, which stay white when
		// painted.
		return new MultiFormatWriter().encode(text, format, width, height);
	}

	private static Bitmap draw(Bitmap.Config config, int width, int height, BitMatrix code)
	{
		// A new bitmap starts fully transparent, so it is erased to white to give light modules a
		// background.
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		bitmap.eraseColor(Color.WHITE);
		return paint(bitmap, code, 0, 0);
	}

	private static Bitmap paint(Bitmap bitmap, BitMatrix code, int left, int top)
	{
		// Only dark modules are set, so the light ones leave the pixels below untouched. The code
		// must fit inside the bitmap, since setPixel rejects coordinates outside it. For example,
		// the EAN drawn at (240, 40) covers x 240–539 and y 40–159 of a 560×200 image.
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					bitmap.setPixel(left + x, top + y, Color.BLACK);
		return bitmap;
	}

	/** Four bytes a pixel, R,G,B,A as on a device, gray levels for dark and light. */
	private static byte[] rgba(BitMatrix code, int dark, int light)
	{
		// The rows are packed with no padding, so callers pass width × 4 as the row length, such
		// as 800 for a width of 200.
		byte[] data = new byte[code.getWidth() * code.getHeight() * 4];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 4 == 3 ? 0xff : code.get(i / 4 % code.getWidth(), i / 4 / code.getWidth()) ? dark : light);
		return data;
	}

	@Test
	public void licenceIsRefused()
	{
		// The test expects a refused licence to end construction with a NullPointerException that
		// carries this message.
		NullPointerException refused = assertThrows(NullPointerException.class,
				() -> new BXAPI(new BXLicense("OEM", RuntimeEnvironment.getApplication(), 1L, 2L, 3L, 4L)));
		assertEquals("BXAPI failed to set BXLicense during construction.", refused.getMessage());
	}

	@Test
	public void workerLibraryVersionNamesTheStandIn()
	{
		assertTrue(BXAPI.getWorkerLibraryVersion().contains("stand-in"));
	}

	@Test
	public void yuvToRgb565()
	{
		// 4x2 NV21: left half red (Y 81, V 240, U 90), right half white (Y 235, V/U 128)
		byte[] nv21 = { 81, 81, (byte) 235, (byte) 235, 81, 81, (byte) 235, (byte) 235, (byte) 240, 90, (byte) 128, (byte) 128 };
		// RGB565 stored low byte first: pure red is 0xF800, giving bytes 00 f8, and white is
		// 0xFFFF.
		byte[] red = { 0x00, (byte) 0xf8 }, white = { (byte) 0xff, (byte) 0xff };
		byte[] rgb = BXAPI.YUVtoRGB565(nv21, 4, 2);
		// 4 × 2 pixels at two bytes each makes 16 bytes.
		assertEquals(16, rgb.length);
		for (int pixel = 0; pixel < 8; pixel++)
			assertArrayEquals(pixel % 4 < 2 ? red : white, Arrays.copyOfRange(rgb, 2 * pixel, 2 * pixel + 2));
	}

	@Test
	public void recognizesTwoBarcodesInABitmap() throws Exception
	{
		// A 560×200 white image with the QR at its left (x 0–199) and the EAN drawn at (240, 40),
		// so the two codes never overlap.
		Bitmap bitmap = paint(draw(Bitmap.Config.ARGB_8888, 560, 200, code(QR_TEXT, BarcodeFormat.QR_CODE, 200, 200)),
				code(EAN_TEXT, BarcodeFormat.EAN_13, 300, 120), 240, 40);

		BXResult[] results = api.recognize(bitmap, BXTypeConstants.AllBarcodeTypes, 2);
		assertEquals(2, results.length);
		for (BXResult result : results)
		{
			assertEquals(BXResult.STATUS_DECODED, result.getResultStatus());
			// Results may come in either order, so each one picks its expectations by its type.
			boolean qr = result.getBarcodeType() == BXTypeConstants.QRCodeBarcodeType;
			assertEquals(qr ? QR_TEXT : EAN_TEXT, result.getDataString());
			assertEquals(qr ? BXTypeConstants.QRCodeBarcodeType : BXTypeConstants.EAN13BarcodeType, result.getBarcodeType());
			assertEquals(result.getDataString(), new String(result.getDataBytes()));
			// The texts are ASCII, so the byte count equals the character count.
			assertEquals(result.getDataString().length(), result.getDataLength().longValue());
			BXResultIdentLocation[] points = result.getResultPoints();
			// The QR's top-right corner lies left of 200; the EAN's corners lie inside its 240–539
			// column span.
			assertTrue(qr ? points[1].x < 200 : points[0].x > 240 && points[1].x < 540);
			// Checks that the four points form an upright box in the order top-left, top-right,
			// bottom-right, bottom-left.
			assertTrue(points[0].x < points[1].x && points[0].y == points[1].y && points[2].x == points[1].x && points[3].x == points[0].x);
		}
		assertNotEquals(results[0].getBarcodeType(), results[1].getBarcodeType());
		// The same image with a limit of one gives one result, so resultCount caps the array.
		assertEquals(1, api.recognize(bitmap, BXTypeConstants.AllBarcodeTypes, 1).length);
	}

	@Test
	public void recognizesRgb565BitmapsBytesAndJpegs() throws Exception
	{
		BitMatrix qr = code(QR_TEXT, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = draw(Bitmap.Config.RGB_565, 200, 200, qr);
		assertEquals(QR_TEXT, api.recognizeImage(bitmap, BXTypeConstants.QRCodeBarcodeType).getDataString());

		// Gray levels of 30 and 220 instead of pure black and white. The arguments are 800 bytes
		// per row (200 × 4) and 32 bits per pixel.
		assertEquals(QR_TEXT, api.recognizeImage(rgba(qr, 30, 220), 200, 200, 800, 32, BXTypeConstants.QRCodeBarcodeType).getDataString());

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 90 is lossy, so this checks that decoding survives JPEG artefacts.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		BXResult[] results = api.recognizeFromJPEGPixels(jpeg.toByteArray(), BXTypeConstants.AllBarcodeTypes, 1);
		assertEquals(QR_TEXT, results[0].getDataString());
		assertEquals(BXTypeConstants.QRCodeBarcodeType, results[0].getBarcodeType());
		assertEquals(QR_TEXT, api.recognizeImageFromJPEGPixels(jpeg.toByteArray(), BXTypeConstants.QRCodeBarcodeType).getDataString());
	}

	@Test
	public void statusWhenNothingIsDecoded() throws Exception
	{
		BitMatrix ean = code(EAN_TEXT, BarcodeFormat.EAN_13, 300, 120);
		byte[] data = rgba(ean, 0, 255);
		// These bytes hold only an EAN, so asking for QR alone finds nothing, while asking for
		// EAN-13 on the same bytes decodes.
		assertEquals(BXResult.STATUS_NO_BC_FOUND, api.recognizeImage(data, 300, 120, 1200, 32, BXTypeConstants.QRCodeBarcodeType).getResultStatus());
		assertEquals(BXResult.STATUS_DECODED, api.recognizeImage(data, 300, 120, 1200, 32, BXTypeConstants.EAN13BarcodeType).getResultStatus());
		// The test expects this postal type to be reported as unsupported and not as not found.
		assertEquals(BXResult.STATUS_UNSUPPORTED_BARCODE_TYPE, api.recognizeImage(data, 300, 120, 1200, 32, BXTypeConstants.PostNetBarcodeType).getResultStatus());
		// 900 bytes per row matches 300 pixels of 3 bytes, yet a depth of 24 bits is expected to
		// be refused.
		assertEquals(BXResult.STATUS_UNSUPPORTED_BIT_DEPTH, api.recognizeImage(data, 300, 120, 900, 24, BXTypeConstants.AllBarcodeTypes).getResultStatus());
		// One row too many: 1200 × 121 = 145200 bytes are needed, but the array holds 1200 × 120 =
		// 144000, and the test expects STATUS_EXCEPTION.
		assertEquals(BXResult.STATUS_EXCEPTION, api.recognizeImage(data, 300, 121, 1200, 32, BXTypeConstants.AllBarcodeTypes).getResultStatus());

		// new BitMatrix(1) is a single unset module, so the bitmap stays plain white.
		Bitmap blank = draw(Bitmap.Config.ARGB_8888, 100, 100, new BitMatrix(1));
		BXResult[] results = api.recognize(blank, BXTypeConstants.AllBarcodeTypes, 3);
		// Asking for up to three results on a blank image still gives one result, and it holds the
		// status.
		assertEquals(1, results.length);
		assertEquals(BXResult.STATUS_NO_BC_FOUND, results[0].getResultStatus());
	}

	@Test
	public void blurDetection()
	{
		// Contrast with no sharp edge: a gradient from black to white across the image
		byte[] gradient = new byte[200 * 50 * 4];
		for (int i = 0; i < gradient.length; i++)
			gradient[i] = (byte) (i % 4 == 3 ? 0xff : i / 4 % 200 * 255 / 199);
		assertTrue(api.getBlurDetection());
		assertEquals(BXResult.STATUS_BLURRED, api.recognizeImage(gradient, 200, 50, 800, 32, BXTypeConstants.AllBarcodeTypes).getResultStatus());
		api.setBlurDetection(false);
		assertFalse(api.getBlurDetection());
		// With detection off, the same image is reported only as having no barcode.
		assertEquals(BXResult.STATUS_NO_BC_FOUND, api.recognizeImage(gradient, 200, 50, 800, 32, BXTypeConstants.AllBarcodeTypes).getResultStatus());
	}

	@Test
	public void binarizesEachPixelToBlackOrWhite() throws Exception
	{
		BitMatrix qr = code(QR_TEXT, BarcodeFormat.QR_CODE, 120, 120);
		// Gray levels 70 and 180 must come back as exactly 0 and 255, with each alpha byte still
		// 0xff. The row length is 480 bytes (120 × 4).
		byte[] binary = api.binarizeImage(rgba(qr, 70, 180), 120, 120, 480, 32);
		assertArrayEquals(rgba(qr, 0, 255), binary);
	}

	@Test
	public void typeNames()
	{
		assertEquals("QR_CODE", BXTypeConstants.toString(BXTypeConstants.QRCodeBarcodeType));
		assertEquals("EAN_13", BXTypeConstants.toString(BXTypeConstants.EAN13BarcodeType));
		assertEquals("UPU4StateBarcodeType", BXTypeConstants.toString(BXTypeConstants.UPU4StateBarcodeType));
		assertEquals("AllBarcodeTypes", BXTypeConstants.toString(BXTypeConstants.AllBarcodeTypes));
		// A flag value the test expects to have no name.
		assertEquals("Unknown Barcode Type", BXTypeConstants.toString(0x3L));
	}

	@Test
	public void resultThroughAParcel() throws Exception
	{
		BXResult result = api.recognizeImage(draw(Bitmap.Config.ARGB_8888, 200, 200, code(QR_TEXT, BarcodeFormat.QR_CODE, 200, 200)),
				BXTypeConstants.QRCodeBarcodeType);
		Parcel parcel = Parcel.obtain();
		result.writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so the parcel is rewound before CREATOR reads
		// it.
		parcel.setDataPosition(0);
		BXResult copy = BXResult.CREATOR.createFromParcel(parcel);
		assertEquals(QR_TEXT, copy.getDataString());
		assertEquals(BXTypeConstants.QRCodeBarcodeType, copy.getBarcodeType());
		assertEquals(BXResult.STATUS_DECODED, copy.getResultStatus());
		assertArrayEquals(result.getDataBytes(), copy.getDataBytes());
		// The four corner points must survive the round trip in the same order.
		for (int i = 0; i < 4; i++)
		{
			assertEquals(result.getResultPoints()[i].x, copy.getResultPoints()[i].x);
			assertEquals(result.getResultPoints()[i].y, copy.getResultPoints()[i].y);
		}
		// Returns the parcel to Android's pool; it must not be used after this.
		parcel.recycle();
	}
}
