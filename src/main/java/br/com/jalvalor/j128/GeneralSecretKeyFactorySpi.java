package br.com.jalvalor.j128;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * This class allows <code>GeneralSecretKeys</code> to be converted to other
 * <code>GeneralSecretKey</code> objects.
 * 
 * Note that as J128 only supports <code>SecretKeySpec</code> objects this is
 * all that will be created by this factory, independent of the cryptographic
 * algorithm.
 * 
 */
public class GeneralSecretKeyFactorySpi extends SecretKeyFactorySpi {

	/**
	 * Constructs a new <code>GeneralSecretKeyFactorySpi</code>.
	 */
	public GeneralSecretKeyFactorySpi() {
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
	public SecretKey engineGenerateSecret(KeySpec keySpec)
			throws InvalidKeySpecException {
		if (keySpec instanceof SecretKeySpec) {
			return new SecretKeySpec(((SecretKeySpec) keySpec).getEncoded(),
					getAlgorithmName());
		} else {
			throw new InvalidKeySpecException("Only supports SecretKeySpecs");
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
		return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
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
	 * @exception InvalidKeyException
	 *                if the given key cannot be processed by this secret-key
	 *                factory.
	 */
	public SecretKey engineTranslateKey(SecretKey key)
			throws InvalidKeyException {
		return key;
	}

	/**
	 * Returns the name of the algorithm that can be associated with the
	 * generated key.
	 * 
	 * @return the internal algorithm name associated with the generated
	 *         <code>SecretKeySpec</code> this <code>GeneralSecretKeyFactorySpi</code>.
	 */
	public String getAlgorithmName() {
		return "";
	}

}
