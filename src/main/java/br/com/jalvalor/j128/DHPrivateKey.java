package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.pkcs.pkcs3.asn1.DHParameter;
import br.com.jalvalor.pkcs.pkcs3.asn1.PKCS3Constants;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

/**
 * This class represents a Diffie-Hellman (DH) private key.
 * <p>
 * The implementation follows the recommended PKCS#8 format, and it contains the
 * private value <code>x</code>, the prime <code>p</code>, the base
 * <code>g</code>, and optionally, the size <code>l</code> in bits of the
 * private value, if it is specified, or <code>0</code> otherwise.
 * <p>
 * This implementation supports only PKCS#3 DH keys, however, the provider could
 * in theory support any DH variant for which the value <code>l</code>
 * equals <code>0</code>, and the key body contains only the private value
 * <code>x</code>.
 * <p>
 * The encoding format in which a DH private key is accepted by this
 * implementation is described in the grammar below.
 * <ul>
 * <li><b>PrivateKeyInfo:</b> { PrivateKeyAlgId, PrivateKey }</li>
 * <li><b>PrivateKeyAlgId:</b> { DHOid, DHPrivateParameters }</li>
 * <li><b>DHOid:</b> the object identifier for the DH public key.</li>
 * <li><b>DHPrivateParameters:</b> { P, G, L }: the domain parameters for the
 * DH. Value <code>L</code> is optional.</li>
 * <li><b>PrivateKey:</b> X</li>
 * </ul>
 * 
 */
public class DHPrivateKey implements javax.crypto.interfaces.DHPrivateKey {

	/**
	 * PKCS#3 private key.
	 */
	private BigInteger dh_x;

	private DHParameterSpec dhParamsSpec;

	private byte[] encoded;

	/**
	 * DH key agreement algorithm OID, as defined in [PKCS3].
	 */
	public static final String DH_KEY_AGREEMENT_OID = "1.2.840.113549.1.3.1";

	/**
	 * Creates an instance of a PKCS#3 DH private key, using the parameters
	 * <code>x</code>, <code>p</code>, and <code>g</code>.
	 * 
	 * @param x
	 *            the DH private value
	 * @param p
	 *            prime modulus domain parameter
	 * @param g
	 *            base domain parameter
	 * @throws an
	 *             InvalidKeyException if any of the supplied parameters are
	 *             bogus.
	 */
	public DHPrivateKey(BigInteger x, BigInteger p, BigInteger g)
			throws InvalidKeyException {

		this.dh_x = x;
		this.dhParamsSpec = new DHParameterSpec(p, g);
		try {
			this.encode();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new InvalidKeyException("Invalid key parameters: "
					+ e.getMessage());
		}
	}

	/**
	 * Creates an instance of this key, decoding the supplied byte array, e.g.
	 * after the object has been read from a persistent store.
	 * 
	 * @param encoded
	 *            encoded form of the key
	 * @throws an
	 *             InvalidKeyException if the encoded key cannot be parsed as a
	 *             valid PKCS#3 key
	 */
	public DHPrivateKey(byte[] encoded) throws InvalidKeyException {
		this.encoded = encoded;
		try {
			this.decode();
		} catch (Exception e) {
			throw new InvalidKeyException("Invalid encoded key: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the private value <code>x</code>.
	 * 
	 * @return the private value
	 */
	public BigInteger getX() {
		return dh_x;
	}

	/**
	 * Returns the DH parameters of this key.
	 * 
	 * @return the parameters used by this key
	 */
	public DHParameterSpec getParams() {
		return dhParamsSpec;
	}

	/**
	 * Returns <code>"DH"</code>.
	 * 
	 * @return the algorithm name
	 */
	public String getAlgorithm() {
		return "DH";
	}

	/**
	 * Returns <code>"PKCS#8"</code>.
	 * 
	 * @return the key format
	 */
	public String getFormat() {
		return "PKCS#8";
	}

	/**
	 * Returns the encoded form of the key.
	 * 
	 * @return the encoded key
	 */
	public byte[] getEncoded() {
		return (byte[]) encoded.clone();
	}

	/**
	 * Encodes the key into the encoded attribute of this instance.
	 */
	private void encode() throws Exception {
		encoded = ASN1Tool.buildPrivateKeyInfo(
				PKCS3Constants.DHKEYAGREEMENT.toString(),
				DHAlgorithmParametersSpi.getDHParameter(dhParamsSpec),
				new ASN1Integer(dh_x));
	}

	/**
	 * Decodes the encoded key and initializes this instance.
	 */
	private void decode() throws Exception {
		DHParameter param = new DHParameter();
		ASN1Integer xvalue = new ASN1Integer();

		if (!ASN1Tool.decodePrivateKeyInfo(encoded,
				PKCS3Constants.DHKEYAGREEMENT.toString(), param, xvalue)) {
			throw new InvalidKeyException("Not a DH Private key");
		}

		this.dhParamsSpec = DHAlgorithmParametersSpi.decodeSpec(param);
		this.dh_x = xvalue.getValue();
	}
}
