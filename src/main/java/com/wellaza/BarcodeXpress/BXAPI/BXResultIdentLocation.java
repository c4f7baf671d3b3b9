/*
 * Holds a fixed pixel coordinate pair and lets Android parcel it, writing x then y and rebuilding
 * the pair through CREATOR.
 */
package com.wellaza.BarcodeXpress.BXAPI;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a barcode's location in the image, in pixels.
 */
public class BXResultIdentLocation implements Parcelable
{
	public final int x;
	public final int y;

	public BXResultIdentLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(x);
		out.writeInt(y);
	}

	public static final Parcelable.Creator<BXResultIdentLocation> CREATOR = new Parcelable.Creator<BXResultIdentLocation>()
	{
		public BXResultIdentLocation createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so the first readInt yields x and the second
			// y, matching the order writeToParcel used.
			return new BXResultIdentLocation(in.readInt(), in.readInt());
		}

		public BXResultIdentLocation[] newArray(int size)
		{
			return new BXResultIdentLocation[size];
		}
	};
}
