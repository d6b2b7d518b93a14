package br.com.jalvalor.j128;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAKeyFactorySpi extends KeyFactorySpi {

	static Class rsaPublicKeySpecClass = null ;

	static Class x509EncodedKeySpecClass = null ;

	static Class rsaPrivateCrtKeySpecClass = null ;

	static Class rsaPrivateKeySpecClass = null ;

	static Class pkcs8EncodedKeySpecClass = null ;

	public RSAKeyFactorySpi() {
		br.com.jalvalor.license.License.checkSDKJava();
	}

	/**
	 * Generates a public key object from the provided key specification (key
	 * material). <br> 
	 *
	 * @param keySpec The specification (key material) of the public key.
	 */
	public PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		try {
			if (keySpec instanceof RSAPublicKeySpec)
				return new RSAPublicKey((RSAPublicKeySpec) keySpec);

			if (keySpec instanceof X509EncodedKeySpec) {
				return new RSAPublicKey(((X509EncodedKeySpec) keySpec)
						.getEncoded());
			}
			throw new InvalidKeyException(
					"Inappropriate key specification: use translate(Key) instead");

		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: "
					+ e.getMessage());
		}
	}

	/**
	 * Generates a private key object from the provided key specification (key
	 * material).
	 *
	 * @param keySpec The specification (key material) of the private key.
	 */
	public PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		try {
			if (keySpec instanceof RSAPrivateCrtKeySpec)
				return new RSAPrivateCrtKey((RSAPrivateCrtKeySpec) keySpec);

			if (keySpec instanceof RSAPrivateKeySpec)
				return new RSAPrivateKey((RSAPrivateKeySpec) keySpec);

			if (keySpec instanceof PKCS8EncodedKeySpec) {
				return decodePkcs8PrivateKey(((PKCS8EncodedKeySpec) keySpec)
						.getEncoded());
			}
			throw (new InvalidKeyException(
					"Inappropriate key specification: use translate(Key) instead"));

		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns a specification (key material) of the given key object <b>key</b>.
	 * <b>keySpec</b> identifies the specification class in which the key
	 * material should be returned. It could, for example, be
	 * <code>RSAPublicKeySpec.class</code>, to indicate that the key material
	 * should be returned in an instance of the <code>RSAPublicKeySpec</code>
	 * class.
	 *
	 * @param key The key.
	 * @param keySpec The specification class in which the key material is
	 *            returned.
	 * @return The underlying key specification (key material) in an instance of
	 *         the requested specification class, or <code>null</code> if the
	 *         key and the requested specification class do not match.
	 */
	public KeySpec engineGetKeySpec(Key key, Class keySpecClass)
			throws InvalidKeySpecException {

		if (key instanceof java.security.interfaces.RSAPublicKey) {
			if (rsaPublicKeySpecClass == null) {
				try {
					rsaPublicKeySpecClass = Class
							.forName("java.security.spec.RSAPublicKeySpec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			Class _rsaPublicKeySpecClass = rsaPublicKeySpecClass;
			if (x509EncodedKeySpecClass == null) {
				try {
					x509EncodedKeySpecClass = Class
							.forName("java.security.spec.X509EncodedKeySpec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			Class _x509EncodedKeySpecClass = x509EncodedKeySpecClass;
			java.security.interfaces.RSAPublicKey rsaPublicKey = (java.security.interfaces.RSAPublicKey) key;
			if (_rsaPublicKeySpecClass.isAssignableFrom(keySpecClass)) {
				return new RSAPublicKeySpec(rsaPublicKey.getModulus(),
						rsaPublicKey.getPublicExponent());
			}
			if (_x509EncodedKeySpecClass.isAssignableFrom(keySpecClass)) {
				return new X509EncodedKeySpec(rsaPublicKey.getEncoded());
			}
		}
		// CRT private key
		if (key instanceof java.security.interfaces.RSAPrivateCrtKey) {

			if (rsaPrivateCrtKeySpecClass == null) {
				try {
					rsaPrivateCrtKeySpecClass = Class
							.forName("java.security.spec.RSAPrivateCrtKeySpec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			Class _rsaPrivateCrtKeySpecClass = rsaPrivateCrtKeySpecClass;
			if (rsaPrivateKeySpecClass == null) {
				try {
					rsaPrivateKeySpecClass = Class
							.forName("java.security.spec.RSAPrivateKeySpec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			Class _rsaPrivateKeySpecClass = rsaPrivateKeySpecClass;
			if (pkcs8EncodedKeySpecClass == null) {
				try {
					pkcs8EncodedKeySpecClass = Class
							.forName("java.security.spec.PKCS8EncodedKeySpec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			Class _pkcs8EncodedKeySpecClass = pkcs8EncodedKeySpecClass;
			java.security.interfaces.RSAPrivateCrtKey rsaPrivateKeyCrt = (java.security.interfaces.RSAPrivateCrtKey) key;
			if (_rsaPrivateCrtKeySpecClass.isAssignableFrom(keySpecClass)) {
				return new RSAPrivateCrtKeySpec(rsaPrivateKeyCrt.getModulus(),
						rsaPrivateKeyCrt.getPublicExponent(),
						rsaPrivateKeyCrt.getPrivateExponent(),
						rsaPrivateKeyCrt.getPrimeP(),
						rsaPrivateKeyCrt.getPrimeQ(),
						rsaPrivateKeyCrt.getPrimeExponentP(),
						rsaPrivateKeyCrt.getPrimeExponentQ(),
						rsaPrivateKeyCrt.getCrtCoefficient());
			}

			if (_rsaPrivateKeySpecClass.isAssignableFrom(keySpecClass)) {
				return new RSAPrivateKeySpec(rsaPrivateKeyCrt.getModulus(),
						rsaPrivateKeyCrt.getPrivateExponent());
			}

			if (_pkcs8EncodedKeySpecClass.isAssignableFrom(keySpecClass)) {
				return new PKCS8EncodedKeySpec(rsaPrivateKeyCrt.getEncoded());
			}

		}

		// plain private key
		if (key instanceof java.security.interfaces.RSAPrivateKey) {
			if (rsaPrivateKeySpecClass == null) {
				try {
					rsaPrivateKeySpecClass = Class
							.forName("java.security.spec.RSAPrivateKeySpec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			Class _rsaPrivateKeySpecClass = rsaPrivateKeySpecClass;
			if (pkcs8EncodedKeySpecClass == null) {
				try {
					pkcs8EncodedKeySpecClass = Class
							.forName("java.security.spec.PKCS8EncodedKeySpec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			Class _pkcs8EncodedKeySpecClass = pkcs8EncodedKeySpecClass;
			java.security.interfaces.RSAPrivateKey rsaPrivateKey = (java.security.interfaces.RSAPrivateKey) key;
			if (_rsaPrivateKeySpecClass.isAssignableFrom(keySpecClass)) {
				return new RSAPrivateKeySpec(rsaPrivateKey.getModulus(),
						rsaPrivateKey.getPrivateExponent());
			}
			if (_pkcs8EncodedKeySpecClass.isAssignableFrom(keySpecClass)) {
				return new PKCS8EncodedKeySpec(rsaPrivateKey.getEncoded());
			}
		}
		return null;
	}

	/**
	 * Rebuilds the given key from its encoding, trying in turn a public key,
	 * a CRT private key and a plain private key.
	 */
	public Key engineTranslateKey(Key key) throws InvalidKeyException {
		try {
			return new RSAPublicKey(key.getEncoded());
		} catch (Exception e) {
			try {
				return new RSAPrivateCrtKey(key.getEncoded());
			} catch (Exception e2) {
				try {
					return new RSAPrivateKey(key.getEncoded());
				} catch (Exception e3) {
					throw new InvalidKeyException("Not a valid key");
				}
			}
		}
	}

        private java.security.interfaces.RSAPrivateKey decodePkcs8PrivateKey(byte[] encPrivKey)
			throws InvalidKeyException {

		try {
			return new RSAPrivateCrtKey(encPrivKey);
		} catch (Exception e2) {
			try {
				return new RSAPrivateKey(encPrivKey);
			} catch (Exception e3) {
				throw new InvalidKeyException("Invalid PKCS8 encoded key");
			}
		}

	}
}
