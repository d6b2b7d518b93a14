/*
 * Offers SHA-1, computed by another installed provider through JDKMessageDigestSpi.
 */
package br.com.jalvalor.j128;

/**
 * The SHA-1 digest.
 */
public class SHA1MessageDigestSpi extends JDKMessageDigestSpi {

	public SHA1MessageDigestSpi() {
		super("SHA-1");
	}
}
