package com.wellaza.BarcodeXpress.BXAPI;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result for the called recognize method of BXAPI.
 *
 */
public class BXResult implements Parcelable
{

	private long m_decodingTime;
	private long m_barcodeType;
	private String m_value;
	private byte[] m_valueData;
	/**
	 * Boxed, but both constructors set it from a primitive long, so writeToParcel's unboxing does
	 * not see null.
	 */
	private Long m_valueLength;
	private long m_confidence;
	private long m_binarizationTime;

	/**
	 * Always starts with four slots, which the public constructor fills in place; any slot may be
	 * null.
	 */
	private BXResultIdentLocation[] m_resultPoints = new BXResultIdentLocation[] { null, null, null, null };
	private int m_resultStatus;

	public BXResult(long decodingTime, long barcodeType, String value, byte[] valueData, long valueLength, long confidence,
			BXResultIdentLocation resultPoint0, BXResultIdentLocation resultPoint1, BXResultIdentLocation resultPoint2, BXResultIdentLocation resultPoint3,
			int resultStatus, long binarizationTime)
	{
		m_decodingTime = decodingTime;
		m_barcodeType = barcodeType;
		m_value = value;
		m_valueData = valueData;
		m_valueLength = valueLength;
		m_confidence = confidence;
		m_resultPoints[0] = resultPoint0;
		m_resultPoints[1] = resultPoint1;
		m_resultPoints[2] = resultPoint2;
		m_resultPoints[3] = resultPoint3;
		m_resultStatus = resultStatus;
		m_binarizationTime = binarizationTime;
	}

	/**
	 * The type of barcode recognized. Reference BXTypeConstants
	 * @return barcode type
	 */
	public long getBarcodeType()
	{
		return m_barcodeType;
	}

	/**
	 * Binarization time.
	 * @return time
	 */
	public long getBinarizationTime()
	{
		return m_binarizationTime;

	}

	/**
	 * The confidence of the barcode result.
	 * 
	 * @return confidence.
	 */
	public long getConfidence()
	{
		return m_confidence;
	}

	/**
	 * The data string stored in the barcode.
	 * @return a data string.
	 */
	public String getDataString()
	{
		return m_value;
	}

	/**
	 * The data bytes stored in the barcode.
	 * @return the data bytes.
	 */
	public byte[] getDataBytes()
	{
		// Returns the stored array itself, so changes made by the caller alter this result.
		return m_valueData;
	}

	/**
	 * The data length stored in the barcode.
	 * @return the data length.
	 */
	public Long getDataLength()
	{
		return m_valueLength;
	}

	/**
	 * The amount of time it took to decode the barcode. 
	 * @return time.
	 */
	public long getDecodingTime()
	{
		return m_decodingTime;
	}

	/**
	 * An array of points that represent the barcode's location in the original image or bitmap.
	 *                                             
	 * @return A BXResultIdentLocation array for the result points.
	 */
	public BXResultIdentLocation[] getResultPoints()
	{
		// Returns the internal array, not a copy.
		return m_resultPoints;
	}

	/**
	 * An int representing the status of the result, one of the STATUS_ constants.
	 */
	public int getResultStatus()
	{
		return m_resultStatus;
	}

	/**
	 * Status code used when BXAPI detects or decodes barcodes successfully.
	 */
	public static final int STATUS_DECODED = 0;
	/**
	 * Status code used when BXAPI does not find barcodes.
	 */
	public static final int STATUS_NO_BC_FOUND = 1;
	/**
	 * Status code used when BXAPI cannot accept the user's license.
	 */
	public static final int STATUS_INVALID_LICENSE = 2;
	/**
	 * Status code used when BXAPI does not support the bit depth of the image.
	 */
	public static final int STATUS_UNSUPPORTED_BIT_DEPTH = 3;
	/**
	 * Status code used when BXAPI detects a blurry image.
	 */
	public static final int STATUS_BLURRED = 4;

	// all other errors
	/**
	 * Status code used for any other error, i.e. bad image format.
	 */
	public static final int STATUS_EXCEPTION = 5;
	/**
	 * Status code is used when an unsupported barcode type is passed to BXAPI.
	 */
	public static final int STATUS_UNSUPPORTED_BARCODE_TYPE = 6;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Write order must match the read order in the Parcel constructor. Binarization time is
		// not written, so a result read back from a parcel reports 0 for it.
		out.writeLong(m_barcodeType);
		out.writeLong(m_confidence);
		out.writeLong(m_decodingTime);
		// Null slots are written as null markers and come back as null entries.
		out.writeTypedArray(m_resultPoints, 0);
		out.writeInt(m_resultStatus);
		out.writeString(m_value);
		out.writeByteArray(m_valueData);
		out.writeLong(m_valueLength);
	}

	public static final Parcelable.Creator<BXResult> CREATOR = new Parcelable.Creator<BXResult>()
	{
		public BXResult createFromParcel(Parcel in)
		{
			return new BXResult(in);
		}

		public BXResult[] newArray(int size)
		{
			return new BXResult[size];
		}

	};

	private BXResult(Parcel in)
	{
		m_barcodeType = in.readLong();
		m_confidence = in.readLong();
		m_decodingTime = in.readLong();
		// Replaces the default array with one whose length matches what was written.
		m_resultPoints = in.createTypedArray(BXResultIdentLocation.CREATOR);
		m_resultStatus = in.readInt();
		m_value = in.readString();
		m_valueData = in.createByteArray();
		m_valueLength = in.readLong();
	}

}
