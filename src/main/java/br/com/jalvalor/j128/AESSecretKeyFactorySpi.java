/*
 * Secret key factory SPI whose only customisation is the algorithm name AES.
 */
package br.com.jalvalor.j128;

public class AESSecretKeyFactorySpi extends GeneralSecretKeyFactorySpi
{
	public String getAlgorithmName()
	{
		return "AES";
	}
}
