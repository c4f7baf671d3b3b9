/*
 * Stores a key string, an Android Application and four long values set once in the constructor,
 * and returns them through getters, with the four longs packed into an array.
 */
package com.wellaza.BarcodeXpress.BXAPI;

import android.app.Application;

public class BXLicense
{
	private String m_OEMLicenseKey = null;

	private long m_Key1 = 0L;
	private long m_Key2 = 0L;
	private long m_Key3 = 0L;
	private long m_Key4 = 0L;

	private Application m_Application = null;

	public BXLicense(String in_OEMLicenseKey, Application in_Application, long in_Key1, long in_Key2, long in_Key3, long in_Key4)
	{
		m_OEMLicenseKey = in_OEMLicenseKey;
		m_Application = in_Application;

		m_Key1 = in_Key1;
		m_Key2 = in_Key2;
		m_Key3 = in_Key3;
		m_Key4 = in_Key4;
	}

	public Application getApplication()
	{
		return m_Application;
	}

	public String getOEMKey()
	{
		return m_OEMLicenseKey;
	}

	public long[] getSolutionKey()
	{
		// A new array is filled on each call, m_Key1 first to m_Key4 last, so changing it leaves
		// these fields unchanged.
		long[] solutionKey = new long[4];

		solutionKey[0] = m_Key1;
		solutionKey[1] = m_Key2;
		solutionKey[2] = m_Key3;
		solutionKey[3] = m_Key4;

		return solutionKey;
	}
}
