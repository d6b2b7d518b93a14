/*
 * Computes a MAC by wrapping an inner Mac whose key is derived here. engineInit checks and
 * resolves the parameter spec, then gets a digest and a Mac from the factory. It asks the subclass
 * for base key bytes, stretches them to the spec's key size and turns them into a SecretKey
 * through a key factory before initialising the inner Mac. Reset, length, update and final calls
 * all forward to that inner Mac, so engineInit must run first. The license check runs both at
 * construction and at init.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides basic support for "Composed Macs" - MACs built from a message digest and a MAC algorithm.
 */
public abstract class AbstractComposedMacSpi extends MacSpi {
	/**
	 * Inner Mac that does the real work; it stays null until engineInit succeeds.
	 */
	private Mac mac;

	public AbstractComposedMacSpi() {
		super();
		br.com.jalvalor.license.License.checkSDKJava();
	}

	public void engineReset() {
		mac.reset();
	}

	public int engineGetMacLength() {
		return mac.getMacLength();
	}

	/**
	 * Supplies the seed bytes for deriveKey from the resolved spec and the caller's key; their
	 * length sets the size of the first chunk.
	 */
	public abstract byte[] computeBaseKey(
			AbstractComposedMacAlgorithmParameterSpec spec, Key key)
			throws NoSuchAlgorithmException, InvalidKeyException;

	// fills a key of the given size from the base key followed by its digests
	private byte[] deriveKey(int size, byte[] input, MessageDigest digest) {

		int digestSize = input.length;

		byte[] out = new byte[size];
		int outOffs = 0;
		int digestMethods = 0;

		digest.reset();

		// Round 0 copies the input unchanged; each later round n digests the decimal text of n
		// followed by the input, and digest() resets the digest for the next round. For example,
		// size 40 with a 16-byte input and a 32-byte digest fills bytes 0 to 15, then takes the
		// first 24 bytes of the round 1 digest. A size of zero returns an empty array at once.
		while (outOffs < out.length) {
			byte[] input2;

			if (digestMethods == 0) {
				input2 = input;
			} else {
				digest.update(("" + digestMethods).getBytes());
				input2 = digest.digest(input);
			}

			// Only the final chunk is cut short, so the result is exactly size bytes long.
			if (outOffs + input2.length > out.length) {

				System.arraycopy(input2, 0, out, outOffs, out.length - outOffs);
				outOffs = out.length;
			} else {
				System.arraycopy(input2, 0, out, outOffs, input2.length);
				outOffs += input2.length;
			}
			digestMethods++;
		}
		return out;
	}

	public void engineInit(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		if (params == null) {
			throw new InvalidAlgorithmParameterException(
					"params is required");
		}

		if (!(params instanceof AbstractComposedMacAlgorithmParameterSpec)) {
			throw new InvalidAlgorithmParameterException(
					"params should be instance of AbstractComposedAlgorithmParameterSpec");
		}
		
		br.com.jalvalor.license.License.checkSDKJava();

		AbstractComposedMacAlgorithmParameterSpec spec = (AbstractComposedMacAlgorithmParameterSpec) params;

		AbstractComposedMacAlgorithmParameterSpec composedSpec;

		try {
			// The resolved spec, not the one passed in, supplies every algorithm name and the key
			// size used below.
			composedSpec = spec.getSpec();
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
			throw new InvalidAlgorithmParameterException(
					"Error instantiating spec :\"" + nsae.getMessage() + "\"");
		}

		CryptoFactory factory =	CryptoFactory.getFactory();
		MessageDigest digest;

		try {
			digest = factory.createMessageDigest(
					composedSpec.getMessageDigestAlgorithm());
		} catch (NoSuchAlgorithmException nsae) {
			throw new InvalidAlgorithmParameterException(
					"invalid message digest algorithm specified:\""
							+ composedSpec.getMessageDigestAlgorithm() + "\"");
		}

		try {
			mac = factory.createMac(composedSpec.getMacAlgorithm());
		} catch (NoSuchAlgorithmException nsae) {
			throw new InvalidAlgorithmParameterException(
					"invalid MAC algorithm specified:\""
							+ composedSpec.getMacAlgorithm() + "\"");
		}

		byte[] baseKey;
		try {
			// InvalidKeyException from the subclass reaches the caller unchanged; only
			// NoSuchAlgorithmException is wrapped.
			baseKey = computeBaseKey(composedSpec, key);
		} catch (NoSuchAlgorithmException nsae) {
			throw new InvalidAlgorithmParameterException(
					"Error during generation of base key:" + nsae.getMessage());
		}

		byte[] keyBytes = deriveKey(composedSpec.getKeySize(),
				baseKey, digest);

		SecretKeySpec skfSpec = new SecretKeySpec(keyBytes,
				composedSpec.getMacAlgorithm());

		SecretKeyFactory skFactory;

		// The derived bytes go through a key factory for the MAC algorithm, so its own key checks
		// apply before the Mac sees them.
		try {
			skFactory = factory
					.createSecretKeyFactory(composedSpec.getMacAlgorithm());
		} catch (NoSuchAlgorithmException nsae) {
			throw new InvalidAlgorithmParameterException(
					"Could not find key factory for mac algorithm:\""
							+ composedSpec.getMacAlgorithm() + "\"");
		}

		SecretKey key2;

		try {
			key2 = skFactory.generateSecret(skfSpec);
		} catch (InvalidKeySpecException ikse) {
			throw new InvalidAlgorithmParameterException(
					"Could not create key for mac algorithm:\""
							+ composedSpec.getMacAlgorithm() + "\"");
		}
		// Extra MAC parameters are optional; without them the Mac is set up with the key alone.
		if (composedSpec.getMacAlgorithmParameterSpec() != null) {

			mac.init(key2, composedSpec.getMacAlgorithmParameterSpec());

		} else {
			mac.init(key2);
		}

	}

	public void engineUpdate(byte input) {
		mac.update(input);
	}

	public void engineUpdate(byte[] input, int offset, int len) {
		// A zero length is a no-op, and a negative length fails here before it reaches the inner
		// Mac.
		if (len > 0) {
			mac.update(input, offset, len);
		} else if (len < 0) {
			throw new IllegalArgumentException(
					"len must be greater than or equal to zero");
		}

	}

	public byte[] engineDoFinal() {
		byte[] bytes = mac.doFinal();
		return bytes;
	}
}
