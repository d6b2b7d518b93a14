package br.com.jalvalor.j128.mscapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Reads a Windows certificate store through CryptoAPI: one entry for each
 * certificate of the store, with its chain and, where the store holds it, its
 * private key.
 */
class MSCAPIKeyStoreSpi
{
	/**
	 * An entry of a store: its alias, its chain (never empty) and its private
	 * key, or null for a certificate entry.
	 */
	static class KeyEntry
	{
		private final String alias;
		private final Key privateKey;
		X509Certificate[] certChain;

		KeyEntry(String alias, Key privateKey, X509Certificate[] certChain)
		{
			this.alias = alias;
			this.privateKey = privateKey;
			this.certChain = certChain;
		}

		String getAlias()
		{
			return alias;
		}

		Key getPrivateKey()
		{
			return privateKey;
		}

		X509Certificate[] getCertificateChain()
		{
			return certChain;
		}
	}

	/**
	 * The store is named again by each load.
	 */
	MSCAPIKeyStoreSpi(String storeName)
	{
	}

	/**
	 * Adds a KeyEntry to entries for each certificate of the store.
	 */
	void loadKeysOrCertificateChains(String storeName, Collection entries) throws IOException
	{
		try
		{
			loadStore(storeName, entries);
		}
		catch (KeyStoreException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Enumerates the store, calling back the generate methods below.
	 */
	private native void loadStore(String storeName, Collection entries) throws KeyStoreException;

	private void generateCertificate(byte[] encoded, Collection certs)
	{
		try
		{
			certs.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded)));
		}
		catch (CertificateException e)
		{
			// a certificate that can't be read is left out of the chain
		}
	}

	private void generateCertificateChain(String alias, Collection certs, Collection entries)
	{
		addEntry(alias, null, certs, entries);
	}

	private void generateRSAKeyAndCertificateChain(String alias, long pCertContext, int keyLength,
			Collection certs, Collection entries)
	{
		addEntry(alias, new RSAPrivateKey(pCertContext, keyLength), certs, entries);
	}

	/**
	 * Adds the entry of the alias, unless none of its certificates could be read.
	 */
	private void addEntry(String alias, Key key, Collection certs, Collection entries)
	{
		if (!certs.isEmpty())
			entries.add(new KeyEntry(alias, key, (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()])));
	}
}
