package br.com.jalvalor.j128.mscapi;

import java.security.PrivateKey;

public class RSAPrivateKey implements PrivateKey
{

	private static final long serialVersionUID = 8428069919072122292L;

	// the certificate certContext containing the private key
	public long pCertContext;

	// a handle to a CryptContext
	public long hCryptProv = 0;

	// a handle to a private key pair loaded into the CryptContext
	public long hCryptKey = 0;

	// the length of the key
	public int keyLength = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable
	{
		try
		{
			synchronized (this)
			{
				MSCAPIKey.cleanUpValue(hCryptProv, hCryptKey);
				hCryptProv = 0;
				hCryptKey = 0;
				pCertContext = 0;
			}
		}
		finally
		{
			super.finalize();
		}
	}

	/**
	 * Returns the key length (in bits). For RSA keys, the key length is defined
	 * as the modulus length.
	 * 
	 * @return the key length (in bits)
	 */
	public int bitLength()
	{
		return this.keyLength;
	}

	/**
	 * Returns the handle for the key, loading it first if needed.
	 * 
	 * @return a handle of the key
	 */
	public long getHCryptKey()
	{
		if (this.hCryptKey == 0)
		{
			loadKey();
		}

		return this.hCryptKey;
	}

	/**
	 * Returns the handle for the key provider, loading the key first if needed.
	 * 
	 * @return a handle for the provider of the key
	 */
	public long getHCryptProvider()
	{
		if (this.hCryptProv == 0)
		{
			loadKey();
		}

		return this.hCryptProv;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.Key#getFormat()
	 */
	@Override
	public String getFormat()
	{
		// This method always returns null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.Key#getEncoded()
	 */
	@Override
	public byte[] getEncoded()
	{
		// This method always returns null.
		return null;
	}

	public RSAPrivateKey(long pCertContext, int keyLength)
	{
		this.pCertContext = pCertContext;
		this.keyLength = keyLength;
		JMSCAPILib.loadLib();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.security.Key#getAlgorithm()
	 */
	@Override
	public String getAlgorithm()
	{
		return "RSA";
	}

	private void loadKey()
	{
		long[] rval = loadKey(pCertContext);
		hCryptProv = rval[0];
		hCryptKey = rval[1];
	}

	private native long[] loadKey(long certContext);

}
