/*
 * Offers MD2, computed by another installed provider through JDKMessageDigestSpi.
 */
package br.com.jalvalor.j128;

/**
 * The MD2 digest.
 */
public class MD2MessageDigestSpi extends JDKMessageDigestSpi {

	public MD2MessageDigestSpi() {
		super("MD2");
	}
}
