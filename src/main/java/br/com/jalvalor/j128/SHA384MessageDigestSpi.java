/*
 * Offers SHA-384, computed by another installed provider through JDKMessageDigestSpi.
 */
package br.com.jalvalor.j128;

/**
 * The SHA-384 digest.
 */
public class SHA384MessageDigestSpi extends JDKMessageDigestSpi {

	public SHA384MessageDigestSpi() {
		super("SHA-384");
	}
}
