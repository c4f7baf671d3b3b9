// Stand-in for the native library Wellaza.BarcodeXpress, the JNI side of the Barcode Xpress SDK,
// which can't be had here: a Robolectric shadow of BXAPI (named in robolectric.properties) that
// implements its native methods. It refuses every licence; recognition and binarization hand on to ZXing.
package com.wellaza.BarcodeXpress.BXAPI;

import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BXAPI.class)
public class ShadowBXAPI
{
	/** The BXTypeConstants flag of each barcode format that ZXing decodes. */
	private static final Map<BarcodeFormat, Long> TYPES = new EnumMap<BarcodeFormat, Long>(BarcodeFormat.class);
	static
	{
		TYPES.put(BarcodeFormat.CODE_39, BXTypeConstants.Code39BarcodeType);
		TYPES.put(BarcodeFormat.CODE_93, BXTypeConstants.Code93BarcodeType);
		TYPES.put(BarcodeFormat.CODE_128, BXTypeConstants.Code128BarcodeType);
		TYPES.put(BarcodeFormat.CODABAR, BXTypeConstants.CodabarBarcodeType);
		TYPES.put(BarcodeFormat.EAN_13, BXTypeConstants.EAN13BarcodeType);
		TYPES.put(BarcodeFormat.EAN_8, BXTypeConstants.EAN8BarcodeType);
		TYPES.put(BarcodeFormat.UPC_A, BXTypeConstants.UPCABarcodeType);
		TYPES.put(BarcodeFormat.UPC_E, BXTypeConstants.UPCEBarcodeType);
		TYPES.put(BarcodeFormat.ITF, BXTypeConstants.Interleaved2of5BarcodeType);
		TYPES.put(BarcodeFormat.PDF_417, BXTypeConstants.PDF417BarcodeType);
		TYPES.put(BarcodeFormat.DATA_MATRIX, BXTypeConstants.DataMatrixBarcodeType);
		TYPES.put(BarcodeFormat.AZTEC, BXTypeConstants.AztecBarcodeType);
		TYPES.put(BarcodeFormat.QR_CODE, BXTypeConstants.QRCodeBarcodeType);
		TYPES.put(BarcodeFormat.RSS_14, BXTypeConstants.GS1DataBarType);
		TYPES.put(BarcodeFormat.RSS_EXPANDED, BXTypeConstants.GS1DataBarType);
	}

	@Implementation
	protected static String JNIWorkerLibraryVersion()
	{
		return "Barcode Xpress stand-in 1.0 (ZXing)";
	}

	/** An NV21 frame (the Y plane, then V/U pairs at half resolution) to little-endian RGB565. */
	@Implementation
	protected static byte[] JNIYUVtoRGB565(byte[] data, int width, int height)
	{
		byte[] out = new byte[width * height * 2];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int c = 298 * ((data[y * width + x] & 0xff) - 16) + 128;
				int vu = width * height + (y / 2) * width + (x & ~1);
				int v = (data[vu] & 0xff) - 128;
				int u = (data[vu + 1] & 0xff) - 128;
				int pixel = (clamp(c + 409 * v) >> 3) << 11 | (clamp(c - 100 * u - 208 * v) >> 2) << 5 | clamp(c + 516 * u) >> 3;
				out[2 * (y * width + x)] = (byte) pixel;
				out[2 * (y * width + x) + 1] = (byte) (pixel >> 8);
			}
		}
		return out;
	}

	private static int clamp(int value)
	{
		return Math.max(0, Math.min(255, value >> 8));
	}

	/** No licence is valid for the stand-in. */
	@Implementation
	protected static boolean JNISetLicense(String oemKey, Application application, long key1, long key2, long key3, long key4)
	{
		return false;
	}

	/** The same pixel layout back, each pixel black or white. */
	@Implementation
	protected static byte[] JNIBinarizeImage(byte[] data, int width, int height, int rowBytes, int bitsPerPixel)
	{
		BitMatrix black;
		try
		{
			black = new HybridBinarizer(luminance(data, width, height, rowBytes, bitsPerPixel)).getBlackMatrix();
		}
		catch (NotFoundException e)
		{
			return null;
		}
		byte[] out = data.clone();
		int colourBytes = bitsPerPixel == 32 ? 3 : 2;
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				for (int i = 0; i < colourBytes; i++)
				{
					out[y * rowBytes + x * bitsPerPixel / 8 + i] = (byte) (black.get(x, y) ? 0 : 0xff);
				}
			}
		}
		return out;
	}

	@Implementation
	protected static BXResult[] JNIRecognize(byte[] data, int width, int height, int rowBytes, int bitsPerPixel, long barcodeTypes,
			boolean doBlurDetection, int resultCount)
	{
		if (bitsPerPixel != 16 && bitsPerPixel != 32)
			return status(BXResult.STATUS_UNSUPPORTED_BIT_DEPTH);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		for (Map.Entry<BarcodeFormat, Long> type : TYPES.entrySet())
		{
			if ((barcodeTypes & type.getValue()) != 0)
				formats.add(type.getKey());
		}
		if (formats.isEmpty())
			return status(BXResult.STATUS_UNSUPPORTED_BARCODE_TYPE);
		if (data.length < rowBytes * height)
			return status(BXResult.STATUS_EXCEPTION);

		PlanarYUVLuminanceSource source = luminance(data, width, height, rowBytes, bitsPerPixel);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		long start = System.currentTimeMillis();
		try
		{
			bitmap.getBlackMatrix();
			long binarizationTime = System.currentTimeMillis() - start;
			MultiFormatReader reader = new MultiFormatReader();
			Result[] found = resultCount > 1 ? new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)
					: new Result[] { reader.decode(bitmap, hints) };
			long decodingTime = System.currentTimeMillis() - start;
			BXResult[] results = new BXResult[Math.min(found.length, resultCount)];
			for (int i = 0; i < results.length; i++)
				results[i] = decoded(found[i], decodingTime, binarizationTime);
			return results;
		}
		catch (NotFoundException e)
		{
			return status(doBlurDetection && blurred(source.getMatrix(), width) ? BXResult.STATUS_BLURRED : BXResult.STATUS_NO_BC_FOUND);
		}
	}

	/** A decoded result, located by the box around ZXing's points. ZXing checks what it decodes, so confidence is full. */
	private static BXResult decoded(Result result, long decodingTime, long binarizationTime)
	{
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
		for (ResultPoint point : result.getResultPoints())
		{
			left = Math.min(left, point.getX());
			top = Math.min(top, point.getY());
			right = Math.max(right, point.getX());
			bottom = Math.max(bottom, point.getY());
		}
		byte[] bytes = result.getText().getBytes(StandardCharsets.UTF_8);
		return new BXResult(decodingTime, TYPES.get(result.getBarcodeFormat()), result.getText(), bytes, bytes.length, 100,
				new BXResultIdentLocation((int) left, (int) top), new BXResultIdentLocation((int) right, (int) top),
				new BXResultIdentLocation((int) right, (int) bottom), new BXResultIdentLocation((int) left, (int) bottom),
				BXResult.STATUS_DECODED, binarizationTime);
	}

	private static BXResult[] status(int status)
	{
		return new BXResult[] { new BXResult(0, BXTypeConstants.UnknownBarcodeType, null, null, 0, 0, null, null, null, null, status, 0) };
	}

	/**
	 * The luminance (R+2G+B)/4 of each pixel: 16 bits are little-endian RGB565, 32 bits four bytes
	 * with alpha last, read alike whether R or B comes first.
	 */
	private static PlanarYUVLuminanceSource luminance(byte[] data, int width, int height, int rowBytes, int bitsPerPixel)
	{
		byte[] luminance = new byte[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int i = y * rowBytes + x * bitsPerPixel / 8;
				int r, g, b;
				if (bitsPerPixel == 16)
				{
					int pixel = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8;
					r = (pixel >> 11) * 255 / 31;
					g = (pixel >> 5 & 0x3f) * 255 / 63;
					b = (pixel & 0x1f) * 255 / 31;
				}
				else
				{
					r = data[i] & 0xff;
					g = data[i + 1] & 0xff;
					b = data[i + 2] & 0xff;
				}
				luminance[y * width + x] = (byte) ((r + 2 * g + b) / 4);
			}
		}
		return new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
	}

	/** Contrast but no sharp edge: no step between pixels side by side reaches a quarter of the image's range. */
	private static boolean blurred(byte[] luminance, int width)
	{
		int min = 255, max = 0, step = 0;
		for (int i = 0; i < luminance.length; i++)
		{
			int value = luminance[i] & 0xff;
			min = Math.min(min, value);
			max = Math.max(max, value);
			if (i % width > 0)
				step = Math.max(step, Math.abs(value - (luminance[i - 1] & 0xff)));
		}
		return max - min >= 32 && step * 4 < max - min;
	}
}
