/*
 * Builds Java Cryptography Architecture engine objects by forwarding each call unchanged to the
 * static getInstance method of the matching engine class, with no fields, caching or checks of its
 * own. Each engine type has three overloads: one with no provider argument, one that names a
 * provider by its registered name, and one that takes a Provider object. Callers get the same
 * objects and checked exceptions a direct getInstance call would give. Each returned engine is a
 * new, uninitialized object, so callers must still call init, initialize, load or the like before
 * using it.
 */
package br.com.jalvalor.jca;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

/**
 * Holds no state, so concurrent calls on one instance do not affect each other; the engines it
 * returns carry their own state and are not shared between calls.
 */
public class BasicCryptoFactory implements ICryptoFactory {

	/**
	 * With no provider argument, getInstance walks the installed providers in preference order and
	 * returns the first that supports the algorithm; NoSuchAlgorithmException means none does.
	 */
	public AlgorithmParameterGenerator createAlgorithmParameterGenerator(String type) throws NoSuchAlgorithmException {
		return AlgorithmParameterGenerator.getInstance(type);
	}

	/**
	 * The provider is looked up by its registered name: an unknown name raises
	 * NoSuchProviderException, a known provider without the algorithm raises
	 * NoSuchAlgorithmException, and a null or empty name raises IllegalArgumentException.
	 */
	public AlgorithmParameterGenerator createAlgorithmParameterGenerator(String type, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return AlgorithmParameterGenerator.getInstance(type, provider);
	}

	/**
	 * The given Provider object is used directly, so there is no name lookup and no
	 * NoSuchProviderException; a null Provider raises IllegalArgumentException.
	 */
	public AlgorithmParameterGenerator createAlgorithmParameterGenerator(String type, Provider provider) throws NoSuchAlgorithmException {
		return AlgorithmParameterGenerator.getInstance(type, provider);
	}

	/**
	 * The parameters come back empty and must be initialized from a spec or encoded bytes before
	 * they can be read or encoded.
	 */
	public AlgorithmParameters createAlgorithmParameters(String type) throws NoSuchAlgorithmException {
		return AlgorithmParameters.getInstance(type);
	}

	public AlgorithmParameters createAlgorithmParameters(String type, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return AlgorithmParameters.getInstance(type, provider);
	}

	public AlgorithmParameters createAlgorithmParameters(String type, Provider provider) throws NoSuchAlgorithmException {
		return AlgorithmParameters.getInstance(type, provider);
	}

	public KeyFactory createKeyFactory(String type) throws NoSuchAlgorithmException {
		return KeyFactory.getInstance(type);
	}

	public KeyFactory createKeyFactory(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return KeyFactory.getInstance(type, provider);
	}

	public KeyFactory createKeyFactory(String type, Provider provider) throws NoSuchAlgorithmException {
		return KeyFactory.getInstance(type, provider);
	}

	/**
	 * If initialize is not called, the generator falls back to the provider's default key size and
	 * parameters.
	 */
	public KeyPairGenerator createKeyPairGenerator(String type) throws NoSuchAlgorithmException {
		return KeyPairGenerator.getInstance(type);
	}

	public KeyPairGenerator createKeyPairGenerator(String type, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return KeyPairGenerator.getInstance(type, provider);
	}

	public KeyPairGenerator createKeyPairGenerator(String type, Provider provider) throws NoSuchAlgorithmException {
		return KeyPairGenerator.getInstance(type, provider);
	}

	/**
	 * Failures surface as KeyStoreException rather than NoSuchAlgorithmException, and the store
	 * must be loaded, with a null stream for an empty one, before any other call.
	 */
	public KeyStore createKeyStore(String type) throws KeyStoreException {
		return KeyStore.getInstance(type);
	}

	public KeyStore createKeyStore(String type, String provider) throws KeyStoreException, NoSuchProviderException {
		return KeyStore.getInstance(type, provider);
	}

	public KeyStore createKeyStore(String type, Provider provider) throws KeyStoreException {
		return KeyStore.getInstance(type, provider);
	}

	/**
	 * Calling digest resets the instance, so it can be reused for the next message.
	 */
	public MessageDigest createMessageDigest(String type) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(type);
	}

	public MessageDigest createMessageDigest(String type, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return MessageDigest.getInstance(type, provider);
	}

	public MessageDigest createMessageDigest(String type, Provider provider) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(type, provider);
	}

	/**
	 * Asks for the named algorithm explicitly, unlike the no-argument SecureRandom constructor,
	 * which takes the platform's default choice.
	 */
	public SecureRandom createSecureRandom(String type) throws NoSuchAlgorithmException {
		return SecureRandom.getInstance(type);
	}

	public SecureRandom createSecureRandom(String type, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		return SecureRandom.getInstance(type, provider);
	}

	public SecureRandom createSecureRandom(String type, Provider provider) throws NoSuchAlgorithmException {
		return SecureRandom.getInstance(type, provider);
	}

	/**
	 * The Signature must be put in signing or verifying mode with initSign or initVerify before
	 * update is called.
	 */
	public Signature createSignature(String type) throws NoSuchAlgorithmException {
		return Signature.getInstance(type);
	}

	public Signature createSignature(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return Signature.getInstance(type, provider);
	}

	public Signature createSignature(String type, Provider provider) throws NoSuchAlgorithmException {
		return Signature.getInstance(type, provider);
	}


	/**
	 * tr is a transformation, either a full algorithm/mode/padding string or an algorithm alone,
	 * in which case the provider's default mode and padding apply. An unsupported padding raises
	 * NoSuchPaddingException.
	 */
	public Cipher createCipher(String tr) throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance(tr);
	}

	public Cipher createCipher(String tr, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		return Cipher.getInstance(tr, provider);
	}

	public Cipher createCipher(String tr, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance(tr, provider);
	}

	/**
	 * The agreement is initialized with the local private key, then fed each peer key through
	 * doPhase before the shared secret is generated.
	 */
	public KeyAgreement createKeyAgreement(String tr) throws NoSuchAlgorithmException {
		return KeyAgreement.getInstance(tr);
	}

	public KeyAgreement createKeyAgreement(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return KeyAgreement.getInstance(tr, provider);
	}

	public KeyAgreement createKeyAgreement(String tr, Provider provider) throws NoSuchAlgorithmException {
		return KeyAgreement.getInstance(tr, provider);
	}

	/**
	 * Without an explicit init, the generator uses the provider's default key size and randomness
	 * source.
	 */
	public KeyGenerator createKeyGenerator(String tr) throws NoSuchAlgorithmException {
		return KeyGenerator.getInstance(tr);
	}

	public KeyGenerator createKeyGenerator(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return KeyGenerator.getInstance(tr, provider);
	}

	public KeyGenerator createKeyGenerator(String tr, Provider provider) throws NoSuchAlgorithmException {
		return KeyGenerator.getInstance(tr, provider);
	}

	/**
	 * The Mac must be initialized with a key before update or doFinal.
	 */
	public Mac createMac(String tr) throws NoSuchAlgorithmException {
		return Mac.getInstance(tr);
	}

	public Mac createMac(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return Mac.getInstance(tr, provider);
	}

	public Mac createMac(String tr, Provider provider) throws NoSuchAlgorithmException {
		return Mac.getInstance(tr, provider);
	}

	/**
	 * The factory turns key specs, such as password-based ones, into SecretKey objects through
	 * generateSecret.
	 */
	public SecretKeyFactory createSecretKeyFactory(String tr) throws NoSuchAlgorithmException {
		return SecretKeyFactory.getInstance(tr);
	}

	public SecretKeyFactory createSecretKeyFactory(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
		return SecretKeyFactory.getInstance(tr, provider);
	}

	public SecretKeyFactory createSecretKeyFactory(String tr, Provider provider) throws NoSuchAlgorithmException {
		return SecretKeyFactory.getInstance(tr, provider);
	}

}
