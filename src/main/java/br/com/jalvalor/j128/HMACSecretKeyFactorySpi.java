package br.com.jalvalor.j128;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class allows <code>HMACSecretKeys</code> to be converted to other
 * <code>javax.crypto.SecretKey</code> objects.
 * 
 * Note that as J128 only supports <code>javax.crypto.spec.SecretKeySpec</code>
 * objects this is all that will be created by this factory, independent of the
 * cryptographic algorithm.
 * 
 */
public class HMACSecretKeyFactorySpi extends SecretKeyFactorySpi {

	/**
	 * Constructs a new <code>HMACSecretKeyFactorySpi</code>.
	 */
	public HMACSecretKeyFactorySpi() {
		br.com.jalvalor.license.License.checkSDKJava();
	}

	/**
	 * Generates a <code>SecretKeySpec</code> object from the provided key
	 * specification.
	 * 
	 * @param keySpec
	 *            the specification (<code>SecretKeySpec</code>) of the secret
	 *            key.
	 * 
	 * @return a <code>SecretKeySpec</code> object from the provided key
	 *         specification.
	 * 
	 * @exception InvalidKeySpecException
	 *                if the given key specification is inappropriate for this
	 *                secret-key factory to produce the secret key.
	 */
	public SecretKey engineGenerateSecret(KeySpec keyspec)
			throws InvalidKeySpecException {
		if (keyspec != null && keyspec instanceof SecretKeySpec) {
			SecretKeySpec secretKeySpec = (SecretKeySpec) keyspec;
			return new SecretKeySpec(secretKeySpec.getEncoded(),
					secretKeySpec.getAlgorithm());
		} else {
			throw new InvalidKeySpecException("Invalid key spec");
		}
	}

	/**
	 * Returns a specification (key material) of the given key object.
	 * <code>keySpec</code> identifies the specification class in which the key
	 * material should be returned. It could, for example, be
	 * <code>SecretKeySpec.class</code>, indicating that the key material
	 * should be returned in an instance of the <code>SecretKeySpec</code>
	 * class.
	 * 
	 * @param key
	 *            the key.
	 * 
	 * @param keySpec
	 *            the specification class in which the key material should be
	 *            returned.
	 * 
	 * @return the underlying key specification (key material) in an instance of
	 *         the requested specification class.
	 * 
	 * @exception InvalidKeySpecException
	 *                if the requested key specification is inappropriate for the
	 *                given key, or the given key cannot be processed
	 */
	public KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
			throws InvalidKeySpecException {
		try {
			if (key == null
					|| (!key.getAlgorithm().toLowerCase().startsWith("hmac") && !key
							.getFormat().equalsIgnoreCase("RAW"))) {
				throw new InvalidKeySpecException("Invalid key format/algorithm");
			}

			Class secretKeySpecClass = Class
					.forName("javax.crypto.spec.SecretKeySpec");

			if (keySpec == null
					|| !secretKeySpecClass.isAssignableFrom(keySpec)) {
				throw new InvalidKeySpecException("Invalid key spec");
			}
			return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
		} catch (ClassNotFoundException e) {
			throw new InvalidKeySpecException("Unsupported key spec: "
					+ e.getMessage());
		}

	}

	/**
	 * Translates a key object, whose provider may be unknown or potentially
	 * untrusted, into a corresponding key object of this secret-key factory.
	 * 
	 * @param key
	 *            the key object with unknown or untrusted provider.
	 * 
	 * @return the translated key.
	 * 
	 * @throws InvalidKeyException
	 *             if the given key cannot be processed by this secret-key
	 *             factory.
	 */
	public SecretKey engineTranslateKey(SecretKey key)
			throws InvalidKeyException {
		return new SecretKeySpec(key.getEncoded(), "HMAC");
	}
}
