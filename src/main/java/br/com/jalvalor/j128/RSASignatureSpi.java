/*
 * Makes and checks PKCS #1 v1.5 RSA signatures: update calls feed a MessageDigest, and sign or
 * verify encodes a DigestInfo of the digest's OID, NULL parameters and the hash. That DigestInfo
 * runs through an RSACipherSpi set up by the last init call. Signing encrypts it with the private
 * key; verifying decrypts the signature with the public key and compares the result to a freshly
 * built DigestInfo. The nested classes fix the digest and OID for each algorithm, and
 * getEngineInformations lists them with their names and OIDs.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs1.asn1.DigestInfo;
import br.com.jalvalor.pkcs.pkcs1.asn1.PKCS1Constants;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import javax.crypto.Cipher;

/**
 * RSA signatures of PKCS #1 v1.5: the DigestInfo of the message's digest in
 * an RSA block of type 1, made by RSACipherSpi with the private key and
 * recovered with the public one.
 */
public abstract class RSASignatureSpi extends SignatureSpi {

	/**
	 * Feeds on every update and is reset by each init; digest() in digestInfo also resets it, so
	 * one init serves several signatures in a row.
	 */
	protected MessageDigest digest;
	private String digestOid;
	/**
	 * Null until an init, so an init must come before sign or verify.
	 */
	private RSACipherSpi rsa;

	protected RSASignatureSpi(String digestAlg, String digestOid) {
		License.checkSDKJava();
		try {
			digest = CryptoFactory.getFactory().createMessageDigest(digestAlg);
		} catch (NoSuchAlgorithmException e) {
			throw new ProviderException("Digest " + digestAlg + " not available: " + e.getMessage(), e);
		}
		this.digestOid = digestOid;
	}

	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		// Signing is the private-key RSA operation, done in the cipher's encrypt mode.
		init(Cipher.ENCRYPT_MODE, key);
	}

	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		// Verifying decrypts with the public key to recover the DigestInfo.
		init(Cipher.DECRYPT_MODE, key);
	}

	private void init(int opmode, Key key) throws InvalidKeyException {
		License.checkSDKJava();
		rsa = new RSACipherSpi();
		// appRandom is the SignatureSpi field that initSign sets from a random source; it may be
		// null.
		rsa.engineInit(opmode, key, appRandom);
		// Discards data digested before this init.
		digest.reset();
	}

	protected void engineUpdate(byte b) {
		digest.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	private byte[] digestInfo() throws SignatureException {
		try {
			AlgorithmIdentifier ai = new AlgorithmIdentifier();
			ai.setAlgorithm(digestOid);
			// The parameters are an explicit NULL, encoded 05 00, inside the AlgorithmIdentifier.
			ai.setParameters(new ASN1Any(new ASN1Null()));
			DigestInfo di = new DigestInfo();
			di.setDigestAlgorithm(ai);
			// Finishes and resets the digest, so update calls after this start a new message.
			di.setDigest(digest.digest());
			return di.getBytes();
		} catch (EncodingException e) {
			throw new SignatureException("Error encoding the DigestInfo: " + e.getMessage());
		}
	}

	protected byte[] engineSign() throws SignatureException {
		byte[] data = digestInfo();
		try {
			// The cipher's output for the encoded DigestInfo is the signature itself.
			return rsa.engineDoFinal(data, 0, data.length);
		} catch (GeneralSecurityException e) {
			throw new SignatureException("Error signing: " + e.getMessage(), e);
		}
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		byte[] expected = digestInfo();
		try {
			// Compares the whole recovered block with the expected DigestInfo through
			// MessageDigest.isEqual; any difference in OID, parameters or hash fails.
			return MessageDigest.isEqual(expected, rsa.engineDoFinal(sigBytes, 0, sigBytes.length));
		} catch (GeneralSecurityException e) {
			// A signature the cipher rejects, e.g. with bad padding, counts as not verifying
			// rather than raising an exception.
			return false;
		}
	}

	protected void engineSetParameter(String param, Object value) {
		throw new InvalidParameterException("No parameter is supported");
	}

	protected Object engineGetParameter(String param) {
		throw new InvalidParameterException("No parameter is supported");
	}

	public static final class MD2withRSA extends RSASignatureSpi {
		public MD2withRSA() {
			super("MD2", "1.2.840.113549.2.2");
		}
	}

	public static final class MD5withRSA extends RSASignatureSpi {
		public MD5withRSA() {
			super("MD5", "1.2.840.113549.2.5");
		}
	}

	public static final class SHA1withRSA extends RSASignatureSpi {
		public SHA1withRSA() {
			// The second string is the digest OID written into each DigestInfo this engine makes.
			super("SHA1", "1.3.14.3.2.26");
		}
	}

	/**
	 * returns the signature engines that J128 registers.
	 */
	public static EngineInformation[] getEngineInformations() {
		// Each entry names the engine class, its standard name, its aliases and its OIDs from
		// PKCS1Constants; SHA1withRSA also answers to SHAwithRSA and to a second OID.
		return new EngineInformation[] {
				new DefaultEngineInformation(MD2withRSA.class, new EngineNameSpec("MD2withRSA", new String[] {},
						new String[] { PKCS1Constants.MD2WITHRSAENCRYPTION })),
				new DefaultEngineInformation(MD5withRSA.class, new EngineNameSpec("MD5withRSA", new String[] {},
						new String[] { PKCS1Constants.MD5WITHRSAENCRYPTION })),
				new DefaultEngineInformation(SHA1withRSA.class, new EngineNameSpec("SHA1withRSA",
						new String[] { "SHAwithRSA" }, new String[] { PKCS1Constants.SHA1WITHRSAENCRYPTION, "1.3.14.3.2.29" })) };
	}
}
