package com.zalveren.poker.android.utils;

import com.mw.commonutils.MWHttpCallback;
import com.mw.commonutils.MWHttpConnection;

/**
 * Implements each MWHttpCallback method as a no-op, so subclasses override only the callbacks they
 * need and the rest do nothing.
 */
public class BaseConnectionCallback implements MWHttpCallback
{

	@Override
	public void connectionFailed(MWHttpConnection con, int errorCode, String errorMessage)
	{

	}

	@Override
	public void connectionSuccessful(MWHttpConnection con, byte[] data, int size)
	{

	}

	@Override
	public void connectionSuccessful(MWHttpConnection con, String data)
	{

	}

}
