/*
 * Delegates a digest to a MessageDigest from the first registered provider of the algorithm that
 * is not a StructuredProvider, so the digest never resolves back to these engines. The constructor
 * picks that delegate once. Every engine method then forwards to it, so update, digest and reset
 * state all live in md.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.j128.provider.StructuredMessageDigestSpi;
import br.com.jalvalor.j128.provider.StructuredProvider;
import br.com.jalvalor.license.License;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;

/**
 * A digest that the first provider of the algorithm that is not one of our
 * own structured providers computes, as SHA512MessageDigestSpi does.
 */
abstract class JDKMessageDigestSpi extends StructuredMessageDigestSpi {

	private MessageDigest md;

	JDKMessageDigestSpi(String algorithm) {
		License.checkSDKJava();
		// Security.getProviders returns null when no provider offers the algorithm, which the loop
		// guards against.
		Provider[] providers = Security.getProviders("MessageDigest." + algorithm);
		try {
			// Stops at the first match, keeping the installed provider order.
			for (int i = 0; providers != null && i < providers.length && md == null; i++)
				if (!(providers[i] instanceof StructuredProvider))
					md = MessageDigest.getInstance(algorithm, providers[i]);
		} catch (NoSuchAlgorithmException e) {
			throw new ProviderException(e.getMessage(), e);
		}
		// Also reached when every provider found is a StructuredProvider.
		if (md == null)
			throw new ProviderException("No provider of the digest " + algorithm);
	}

	public int engineGetDigestLength() {
		return md.getDigestLength();
	}

	public void engineUpdate(byte b) {
		md.update(b);
	}

	public void engineUpdate(byte[] data, int start, int len) {
		md.update(data, start, len);
	}

	public byte[] engineDigest() {
		return md.digest();
	}

	public int engineDigest(byte[] data, int offset, int len) throws DigestException {
		return md.digest(data, offset, len);
	}

	public void engineReset() {
		md.reset();
	}
}
