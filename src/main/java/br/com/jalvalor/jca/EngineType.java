/*
 * Identifies a JCA engine kind by an integer code from 0 to 13. The code indexes three parallel
 * arrays: a display name, the SPI base class and the provider property prefix. An instance can be
 * resolved from an SPI implementation class or from a property name. Equality, hashing and
 * ordering use the code alone, so a resolved instance equals the matching TYPE_ constant. A new
 * kind must be added to all three arrays at the position of its new code.
 */
package br.com.jalvalor.jca;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParametersSpi;
import java.security.KeyFactorySpi;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.MessageDigestSpi;
import java.security.SecureRandomSpi;
import java.security.SignatureSpi;
import java.security.cert.CertificateFactorySpi;

import javax.crypto.CipherSpi;
import javax.crypto.KeyAgreementSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.MacSpi;
import javax.crypto.SecretKeyFactorySpi;

public class EngineType implements Comparable {

	/**
	 * Each int code must equal the index of its entry in the arrays below; for example, CIPHER is
	 * 3, matching CipherSpi and "Cipher".
	 */
	public static final int ALGORITHM_PARAMS_GEN = 0x0;
	public static final EngineType TYPE_ALGORITHM_PARAMS_GEN = new EngineType(ALGORITHM_PARAMS_GEN);
	public static final int ALGORITHM_PARAMS = 0x1;
	public static final EngineType TYPE_ALGORITHM_PARAMS = new EngineType(ALGORITHM_PARAMS);
	public static final int CERT_FACTORY = 0x2;
	public static final EngineType TYPE_CERT_FACTORY = new EngineType(CERT_FACTORY);
	public static final int CIPHER = 0x3;
	public static final EngineType TYPE_CIPHER = new EngineType(CIPHER);
	public static final int KEY_AGREEMENT = 0x4;
	public static final EngineType TYPE_KEY_AGREEMENT = new EngineType(KEY_AGREEMENT);	
	public static final int KEY_FACTORY = 0x5;
	public static final EngineType TYPE_KEY_FACTORY = new EngineType(KEY_FACTORY);
	public static final int KEY_GEN = 0x6;
	public static final EngineType TYPE_KEY_GEN = new EngineType(KEY_GEN);	
	public static final int KEY_PAIR_GEN = 0x7;
	public static final EngineType TYPE_KEY_PAIR_GEN = new EngineType(KEY_PAIR_GEN);	
	public static final int KEY_STORE = 0x8;
	public static final EngineType TYPE_KEY_STORE = new EngineType(KEY_STORE);	
	public static final int MAC = 0x9;
	public static final EngineType TYPE_MAC = new EngineType(MAC);	
	public static final int MESSAGE_DIGEST = 0xA;
	public static final EngineType TYPE_MESSAGE_DIGEST = new EngineType(MESSAGE_DIGEST);	
	public static final int SECRET_KEY_FACTORY = 0xB;
	public static final EngineType TYPE_SECRET_KEY_FACTORY = new EngineType(SECRET_KEY_FACTORY);	
	public static final int SECURE_RANDOM = 0xC;
	public static final EngineType TYPE_SECURE_RANDOM = new EngineType(SECURE_RANDOM);	
	public static final int SIGNATURE = 0xD;
	public static final EngineType TYPE_SIGNATURE = new EngineType(SIGNATURE);

	private static String[] engineTypeName =
		{
			"ALGORITHM_PARAMS_GEN",
			"ALGORITHM_PARAMS",
			"CERT_FACTORY",
			"CIPHER",
			"KEY_AGREEMENT",
			"KEY_FACTORY",
			"KEY_GEN",
			"KEY_PAIR_GEN",
			"KEY_STORE",
			"MAC",
			"MESSAGE_DIGEST",
			"SECRET_KEY_FACTORY",		
			"SECURE_RANDOM",			
			"SIGNATURE"
		};

	private static final Class[] engineClasses =
		{
			AlgorithmParameterGeneratorSpi.class,
			AlgorithmParametersSpi.class,
			CertificateFactorySpi.class,
			CipherSpi.class,
			KeyAgreementSpi.class,
			KeyFactorySpi.class,
			KeyGeneratorSpi.class,
			KeyPairGeneratorSpi.class,
			KeyStoreSpi.class,
			MacSpi.class,
			MessageDigestSpi.class,
			SecretKeyFactorySpi.class,
			SecureRandomSpi.class,
			SignatureSpi.class 
		};
	
	private static final String[] propertyNames =
		{
			"AlgorithmParameterGenerator",
			"AlgorithmParameters",
			"CertificateFactory",
			"Cipher",
			"KeyAgreement",
			"KeyFactory",
			"KeyGenerator",
			"KeyPairGenerator",
			"KeyStore",
			"Mac",
			"MessageDigest",
			"SecretKeyFactory",		
			"SecureRandom",			
			"Signature"
		};

	private int code;

	private EngineType(int code) {
		this.code = code;
	}

	/**
	 * Returns a fresh instance, or null instead of throwing when nothing matches, and unlike the
	 * String constructor it does not trim its input.
	 */
	static EngineType getInstance(String propertyName) {
		for (int i = 0; i < propertyNames.length; ++i)
			if (propertyName.equalsIgnoreCase(propertyNames[i]))
				return new EngineType(i);
		return null;
	}

	/**
	 * Picks the first SPI class that c extends or implements, so a CipherSpi subclass gives code
	 * 3; array order decides which entry wins.
	 */
	public EngineType (Class c) throws UnknownEngineTypeException {
		for (int i = 0; i < engineClasses.length; ++i) {
			if (engineClasses[i].isAssignableFrom(c)){
				this.code = i;
				return;
			}
		}
		throw new UnknownEngineTypeException (c);
	}
	
	public EngineType (String propertyName) throws UnknownEngineTypeException{
		// Surrounding spaces are dropped and case is ignored, so " mac " resolves to code 9.
		propertyName = propertyName.trim();
		for (int i = 0; i < propertyNames.length; ++i)
			if (propertyName.equalsIgnoreCase(propertyNames[i])) {
				this.code = i;
				return;
			}
		throw new UnknownEngineTypeException(propertyName);
	}

	public int getCode() {
		return code;
	}

	public String getPropertyName () {
		return propertyNames [code];
	}

	public String toString() {
		// For example, TYPE_KEY_GEN prints as [EngineType code:6 name:KEY_GEN].
		return "[EngineType code:" + this.code + " name:" + engineTypeName[code] + "]";
	}

	public boolean equals(Object other) {
		return ((EngineType) other).code == code;
	}

	public int compareTo(Object other) {
		// Orders by code, and the subtraction cannot overflow because codes lie between 0 and 13.
		return this.code - ((EngineType) other).code;
	}

	/**
	 * Matches equals, so separately built instances with the same code act as one key in hash maps
	 * and sets.
	 */
	public int hashCode() {
		return code;
	}
}
