/*
 * Declares a factory for thirteen JCA engine classes, each through the same three overloads: by
 * algorithm string alone, by provider name, and by Provider object. The checked exceptions follow
 * the matching getInstance methods of the platform, so callers handle the same failures they would
 * handle with those methods.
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
 * Creates the JCA engines.
 */
public interface ICryptoFactory {

	/**
	 * The one-argument form names no provider, so it declares only the algorithm failure.
	 */
	AlgorithmParameterGenerator createAlgorithmParameterGenerator(String type) throws NoSuchAlgorithmException;

	/**
	 * Only the overloads that name the provider by String declare NoSuchProviderException, because
	 * a name may match no installed provider.
	 */
	AlgorithmParameterGenerator createAlgorithmParameterGenerator(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	/**
	 * The Provider-object form has no name to resolve, so its only declared failure is an unknown
	 * algorithm.
	 */
	AlgorithmParameterGenerator createAlgorithmParameterGenerator(String type, Provider provider) throws NoSuchAlgorithmException;

	AlgorithmParameters createAlgorithmParameters(String type) throws NoSuchAlgorithmException;

	AlgorithmParameters createAlgorithmParameters(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	AlgorithmParameters createAlgorithmParameters(String type, Provider provider) throws NoSuchAlgorithmException;

	KeyFactory createKeyFactory(String type) throws NoSuchAlgorithmException;

	KeyFactory createKeyFactory(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	KeyFactory createKeyFactory(String type, Provider provider) throws NoSuchAlgorithmException;

	KeyPairGenerator createKeyPairGenerator(String type) throws NoSuchAlgorithmException;

	KeyPairGenerator createKeyPairGenerator(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	KeyPairGenerator createKeyPairGenerator(String type, Provider provider) throws NoSuchAlgorithmException;

	/**
	 * The KeyStore overloads throw KeyStoreException where the other groups throw
	 * NoSuchAlgorithmException, as KeyStore.getInstance does.
	 */
	KeyStore createKeyStore(String type) throws KeyStoreException;

	KeyStore createKeyStore(String type, String provider) throws KeyStoreException, NoSuchProviderException;

	KeyStore createKeyStore(String type, Provider provider) throws KeyStoreException;

	/**
	 * MessageDigest, SecureRandom and Signature follow the same three overloads, with the same
	 * exceptions as the groups above.
	 */
	MessageDigest createMessageDigest(String type) throws NoSuchAlgorithmException;

	MessageDigest createMessageDigest(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	MessageDigest createMessageDigest(String type, Provider provider) throws NoSuchAlgorithmException;

	SecureRandom createSecureRandom(String type) throws NoSuchAlgorithmException;

	SecureRandom createSecureRandom(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	SecureRandom createSecureRandom(String type, Provider provider) throws NoSuchAlgorithmException;

	Signature createSignature(String type) throws NoSuchAlgorithmException;

	Signature createSignature(String type, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	Signature createSignature(String type, Provider provider) throws NoSuchAlgorithmException;

	/**
	 * The Cipher overloads take a string read as in Cipher.getInstance, which may carry mode and
	 * padding after the algorithm, as in "AES/CBC/PKCS5Padding", so they also declare
	 * NoSuchPaddingException.
	 */
	Cipher createCipher(String tr) throws NoSuchAlgorithmException, NoSuchPaddingException;

	Cipher createCipher(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException;

	Cipher createCipher(String tr, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException;

	/**
	 * From here on the parameter is named tr rather than type; the declared exceptions keep the
	 * same pattern of an algorithm failure, then a provider-name failure.
	 */
	KeyAgreement createKeyAgreement(String tr) throws NoSuchAlgorithmException;

	KeyAgreement createKeyAgreement(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	KeyAgreement createKeyAgreement(String tr, Provider provider) throws NoSuchAlgorithmException;

	KeyGenerator createKeyGenerator(String tr) throws NoSuchAlgorithmException;

	KeyGenerator createKeyGenerator(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	KeyGenerator createKeyGenerator(String tr, Provider provider) throws NoSuchAlgorithmException;

	Mac createMac(String tr) throws NoSuchAlgorithmException;

	Mac createMac(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	Mac createMac(String tr, Provider provider) throws NoSuchAlgorithmException;

	/**
	 * SecretKeyFactory closes the list; a new engine type would get the same three overloads.
	 */
	SecretKeyFactory createSecretKeyFactory(String tr) throws NoSuchAlgorithmException;

	SecretKeyFactory createSecretKeyFactory(String tr, String provider) throws NoSuchAlgorithmException, NoSuchProviderException;

	SecretKeyFactory createSecretKeyFactory(String tr, Provider provider) throws NoSuchAlgorithmException;
}
