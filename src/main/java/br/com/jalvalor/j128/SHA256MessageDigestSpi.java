/*
 * Offers SHA-256, computed by another installed provider through JDKMessageDigestSpi.
 */
package br.com.jalvalor.j128;

/**
 * The SHA-256 digest.
 */
public class SHA256MessageDigestSpi extends JDKMessageDigestSpi {

	public SHA256MessageDigestSpi() {
		super("SHA-256");
	}
}
