package com.wellaza.BarcodeXpress.BXAPI;

/**
 * Static class of constants and convenience methods for referencing the different BarcodeXpress Barcode Types.
 * 
 */
public class BXTypeConstants 
{

	/**
	 * Returns a String of the barcode type.
	 * 
	 * @param barcodeType the barcode type flag
	 * @return the name of the barcode type
	 */
	public static String toString(long barcodeType)
	{
		switch ((int) barcodeType)
		{
			case (int) UnknownBarcodeType:
				return "UnknownBarcodeType";
			case (int) Industry2of5BarcodeType:
				return "Industry2of5BarcodeType";
			case (int) Interleaved2of5BarcodeType:
				return "Interleaved2of5BarcodeType";
			case (int) IATA2of5BarcodeType:
				return "IATA2of5BarcodeType";
			case (int) DataLogic2of5BarcodeType:
				return "DataLogic2of5BarcodeType";
			case (int) Inverted2of5BarcodeType:
				return "Inverted2of5BarcodeType";
			case (int) Matrix2of5BarcodeType:
				return "Matrix2of5BarcodeType";
			case (int) BCDMatrixBarcodeType:
				return "BCDMatrixBarcodeType";
			case (int) Code32BarcodeType:
				return "Code32BarcodeType";
			case (int) Code39BarcodeType:
				return "CODE_39";
			case (int) CodabarBarcodeType:
				return "CodabarBarcodeType";
			case (int) Code93BarcodeType:
				return "Code93BarcodeType";
			case (int) Code128BarcodeType:
				return "CODE_128";
			case (int) EAN13BarcodeType:
				return "EAN_13";
			case (int) EAN8BarcodeType:
				return "EAN_8";
			case (int) UPCABarcodeType:
				return "UPC_A";
			case (int) UPCEBarcodeType:
				return "UPC_E";
			case (int) Add5BarcodeType:
				return "Add5BarcodeType";
			case (int) Add2BarcodeType:
				return "Add2BarcodeType";
			case (int) EAN128BarcodeType:
				return "EAN128BarcodeType";
			case (int) PatchCodeBarcodeType:
				return "PatchCodeBarcodeType";
			case (int) PostNetBarcodeType:
				return "PostNetBarcodeType";
			case (int) PDF417BarcodeType:
				return "PDF417BarcodeType";
			case (int) DataMatrixBarcodeType:
				return "DataMatrixBarcodeType";
			case (int) AztecBarcodeType:
				return "AztecBarcodeType";
			case (int) Code39ExtendedBarcodeType:
				return "CODE_39";
			case (int) Code93ExtendedBarcodeType:
				return "Code93ExtendedBarcodeType";
			case (int) IntelligentMailBarcodeType:
				return "IntelligentMailBarcodeType";
			case (int) RoyalPost4StateBarcodeType:
				return "RoyalPost4StateBarcodeType";
			case (int) AustralianPost4StateBarcodeType:
				return "AustralianPost4StateBarcodeType";
			case (int) UPU4StateBarcodeType:
				return "UPU4StateBarcodeType";
			case (int) GS1DataBarType:
				return "GS1 Data Bar";
			case (int) QRCodeBarcodeType:
				return "QR_CODE";
			case (int) TwoWidthBarcodeType:
				return "TwoWidthBarcodeType";
			case (int) FourWidthBarcodeType:
				return "FourWidthBarcodeType";
			case (int) All1DBarcodesType:
				return "All1DBarcodesType";
			case (int) Common1DMobileBarcodeTypes:
				return "Common1DMobileBarcodeTypes";
			case (int) CommonMobileBarcodeTypes:
				return "CommonMobileBarcodeTypes";
			case (int) AllBarcodeTypes:
				return "AllBarcodeTypes";
			default:
				return "Unknown Barcode Type";
		}
	}

	/**
	 * The value for an unknown barcode type.
	 */
	public static final long UnknownBarcodeType = 0x00000000L;

	// Single barcode type flags.
	public static final long Industry2of5BarcodeType = 0x00000001L;
	public static final long Interleaved2of5BarcodeType = 0x00000002L;
	public static final long IATA2of5BarcodeType = 0x00000004L;
	public static final long DataLogic2of5BarcodeType = 0x00000008L;
	public static final long Inverted2of5BarcodeType = 0x00000010L;
	public static final long BCDMatrixBarcodeType = 0x00000020L;
	public static final long Matrix2of5BarcodeType = 0x00000040L;
	public static final long Code32BarcodeType = 0x00000080L;
	public static final long Code39BarcodeType = 0x00000100L;
	public static final long CodabarBarcodeType = 0x00000200L;
	public static final long Code93BarcodeType = 0x00000400L;
	public static final long Code128BarcodeType = 0x00000800L;
	public static final long EAN13BarcodeType = 0x00001000L;
	public static final long EAN8BarcodeType = 0x00002000L;
	public static final long UPCABarcodeType = 0x00004000L;
	public static final long UPCEBarcodeType = 0x00008000L;
	public static final long Add5BarcodeType = 0x00010000L;
	public static final long Add2BarcodeType = 0x00020000L;
	public static final long EAN128BarcodeType = 0x00040000L;
	public static final long PatchCodeBarcodeType = 0x00080000L;
	public static final long PostNetBarcodeType = 0x00100000L;
	public static final long PDF417BarcodeType = 0x00200000L;
	public static final long DataMatrixBarcodeType = 0x00400000L;
	public static final long Code39ExtendedBarcodeType = 0x00800000L;
	public static final long Code93ExtendedBarcodeType = 0x01000000L;
	public static final long QRCodeBarcodeType = 0x02000000L;
	public static final long IntelligentMailBarcodeType = 0x04000000L;
	public static final long RoyalPost4StateBarcodeType = 0x08000000L;
	public static final long AustralianPost4StateBarcodeType = 0x10000000L;
	public static final long AztecBarcodeType = 0x20000000L;
	public static final long GS1DataBarType = 0x40000000L;
	public static final long UPU4StateBarcodeType = -0x80000000L;
	/**
	 * A flag used to search for all 1D barcodes.
	 */
	public static final long All1DBarcodesType = 0x0187FFFFL;
	/**
	 * A flag used to search for two width barcodes.
	 */
	public static final long TwoWidthBarcodeType = 0x008003FFL;
	/**
	 * A flag used to search for four width barcodes.
	 */
	public static final long FourWidthBarcodeType = 0x0107FC00L;
	/**
	 * A flag used to search for select barcode types that are most commonly used on mobile devices.
	 */
	public static final long Common1DMobileBarcodeTypes = 0x0080F900L;
	/**
	 * A flag used to search for the most common mobile barcode types.
	 */
	public static final long CommonMobileBarcodeTypes = 0x4280F900L;
	/**
	 * A flag used to search for all supported barcode types.
	 *
	 */
	public static final long AllBarcodeTypes = -1L;
}
