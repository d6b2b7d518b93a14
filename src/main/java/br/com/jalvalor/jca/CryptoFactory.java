package br.com.jalvalor.jca;

/**
 * Entry point of the factory API.
 */
public abstract class CryptoFactory implements ICryptoFactory {

	/**
	 * returns the factory that tells the structured engines the alias, engine
	 * and provider asked for.
	 */
	public static CryptoFactory getFactory() {
		return DefaultCryptoFactory.getInstance();
	}
}
