package br.com.jalvalor.j128;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The algorithm parameters for the algorithm SharedSecret.
 * This class provides a way to set the parameters for initialize a
 * KeyGenerator with the algorithm SharedSecret. Although some parameters
 * are optionals, it is recommended to indicate, at least, on how many keys
 * the shared secret definer searches for the secret to decide how many points
 * will be needed to find out the secret.
 */
public class SharedSecretAlgorithmParameterSpec implements AlgorithmParameterSpec {
	
	/** The default value for the number of initial keys. */
	public static final int N_DEFAULT = 3;
	/** The default value for the size of the initial keys. */
	public static final int KEY_SIZE_DEFAULT = 1024;
	/** The default value for the shared secret. */
	public static final byte[] SHARED_SECRET_DEFAULT = null;
	
	private int n = 3;
	private byte[] sharedSecret = SHARED_SECRET_DEFAULT;
	private int keySize = KEY_SIZE_DEFAULT;
	
	/** Creates a new instance of SharedSecretAlgorithmParameterSpec. */
	public SharedSecretAlgorithmParameterSpec() {}
	
	/**
	 * Creates a new instance of SharedSecretAlgorithmParameterSpec using
	 * the number of keys, the secret and the key size indicated.
	 * @param n the number of keys between which the secret is divided.
	 * @param secret the secret indicated
	 * @param keySize the size of the x in the generated keys
	 */
	public SharedSecretAlgorithmParameterSpec (int n, byte[] secret, int keySize) {
		this.n = n;
		this.sharedSecret = secret;
		this.keySize = keySize;
	}
	
	/**
	 * Creates a new instance of SharedSecretAlgorithmParameterSpec using
	 * the number of keys and the secret indicated. The initial keys
	 * definer will create the generated keys with a size of 1024 bits
	 * @param n the number of keys between which the secret is divided.
	 * @param secret the secret indicated
	 */
	public SharedSecretAlgorithmParameterSpec (int n, byte[] secret) {
		this(n, secret, KEY_SIZE_DEFAULT);
	}
	
	/**
	 * Creates a new instance of SharedSecretAlgorithmParameterSpec using
	 * the number of keys and the size og the generated keys indicated.
	 * The created polinom will have a random secret each time these
	 * parameters are used.
	 * @param n the number of keys between which the secret is divided.
	 * @param keySize the size of the x in the generated keys
	 */
	public SharedSecretAlgorithmParameterSpec (int n, int keySize) {
		this(n, SHARED_SECRET_DEFAULT, keySize);
	}
	
	
	/**
	 * Creates a new instance of SharedSecretAlgorithmParameterSpec using
	 * the secret indicated. The initial key
	 * definer will create the generated keys with a size of 1024 bits and
	 * will divide the secret among 3 initial keys.
	 * @param secret the secret indicated
	 */
	public SharedSecretAlgorithmParameterSpec (byte[] secret) {
		this(N_DEFAULT, secret, KEY_SIZE_DEFAULT);
	}
	
	/**
	 * Creates a new instance of SharedSecretAlgorithmParameterSpec using
	 * the size of the x in the generated keys. The initial key
	 * definer will create 3 initial keys and the secret will
	 * be random.
	 * @param keySize the size of the x in the generated keys
	 */
	public SharedSecretAlgorithmParameterSpec (int keySize) {
		this(N_DEFAULT, SHARED_SECRET_DEFAULT, keySize);
	}
	
	/**
	 * Returns the number initial keys in which the secret will be stored.
	 * @see <code>SharedSecretAlgorithmParameterSpec(int, int)</code> 
	 * @return the number initial keys in which the secret will be stored.
	 */
	public int getN() { return this.n; }
	
	/**
	 * Returns the secret, or null if the secret was defined randomly.
	 * @return the secret, or null if the secret was defined randomly.
	 */
	public byte[] getSecret() { return this.sharedSecret; }
	
	/**
	 * Gets the size of the x in the initial keys.
	 * @return he size of the x in the initial keys.
	 */
	public int getKeySize() { return this.keySize; }

}
