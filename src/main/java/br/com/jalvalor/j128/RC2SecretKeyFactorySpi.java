package br.com.jalvalor.j128;

/**
 * Classes for secret keys factories.
 * This has been created as a "Service Provider Interface".
 */
public class RC2SecretKeyFactorySpi extends GeneralSecretKeyFactorySpi
{
	/** Returns the name of the algorithm
	 * @return the name of the algorithm
	 */
	public String getAlgorithmName( )
	{
		return "RC2";
	}
}
