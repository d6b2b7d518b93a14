package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.pkcs.pkcs3.asn1.DHParameter;
import br.com.jalvalor.pkcs.pkcs3.asn1.PKCS3Constants;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

/**
 * This class represents a Diffie-Hellman (DH) public key.
 * <p>
 * The implementation follows the recommended X.509 format, and it contains the
 * public value <code>y</code>, the prime <code>p</code>, and the base
 * <code>g</code>.
 * <p>
 * This implementation supports only PKCS#3 DH keys, however, the provider could
 * in theory support any DH variant for which the value <code>l</code>
 * equals <code>0</code>, and the key body contains only the public value
 * <code>y</code>.
 * <p>
 * The encoding format in which a DH public key is accepted by this
 * implementation is described in the grammar below.
 * <ul>
 * <li><b>PublicKeyInfo:</b> { PubKeyAlg, PublicKey }</li>
 * <li><b>PubKeyAlg:</b> { DHOid, DHPublicParameters }</li>
 * <li><b>DHOid:</b> the object identifier for the DH public key.</li>
 * <li><b>DHPublicParameters:</b> { P, G }</li>
 * <li><b>PublicKey:</b> Y</li>
 * </ul>
 * 
 */
public class DHPublicKey implements javax.crypto.interfaces.DHPublicKey {

	/**
	 * Public key.
	 */
	private BigInteger dh_y;

	private DHParameterSpec dhParamsSpec;

	private byte[] encoded;

	/**
	 * DH key agreement algorithm OID, as defined in [PKCS3].
	 */
	public static final String DH_KEY_AGREEMENT_OID = "1.2.840.113549.1.3.1";

	/**
	 * Creates an instance of a PKCS#3 DH public key, using the parameters
	 * <code>y</code>, <code>p</code>, and <code>g</code>.
	 * 
	 * @param y
	 *            value representing the generated DH public key <code>y =
	 *            g^x mod p</code>
	 * @param p
	 *            prime modulus domain parameter
	 * @param g
	 *            base domain parameter
	 * @throws an
	 *             InvalidKeyException if any of the supplied parameters are
	 *             bogus.
	 */
	public DHPublicKey(BigInteger y, BigInteger p, BigInteger g)
			throws InvalidKeyException {
		dh_y = y;
		dhParamsSpec = new DHParameterSpec(p, g);
		try {
			this.encode();
		} catch (Exception e) {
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
	public DHPublicKey(byte[] encoded) throws InvalidKeyException {
		this.encoded = encoded;

		try {
			this.decode();
		} catch (Exception e) {
			throw new InvalidKeyException("Invalid encoded key: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the public value <code>y</code>.
	 * 
	 * @return the public value
	 */
	public BigInteger getY() {
		return dh_y;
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
	 * Returns <code>"X.509"</code>.
	 * 
	 * @return the key format
	 */
	public String getFormat() {
		return "X.509";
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
		encoded = ASN1Tool.buildPublicKeyInfo(
				PKCS3Constants.DHKEYAGREEMENT.toString(),
				DHAlgorithmParametersSpi.getDHParameter(dhParamsSpec),
				new ASN1Integer(dh_y));
	}

	/**
	 * Decodes the encoded key and initializes this instance.
	 */
	private void decode() throws Exception {
		DHParameter param = new DHParameter();
		ASN1Integer yvalue = new ASN1Integer();

		if (!ASN1Tool.decodeSubjectPublicKeyInfo(encoded,
				PKCS3Constants.DHKEYAGREEMENT.toString(), param, yvalue)) {
			throw new InvalidKeyException("Not a DH Public key");
		}

		this.dhParamsSpec = DHAlgorithmParametersSpi.decodeSpec(param);
		this.dh_y = yvalue.getValue();
	}
}
