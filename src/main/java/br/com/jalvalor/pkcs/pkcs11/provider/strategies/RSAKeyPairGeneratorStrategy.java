/*
 * Fills the public and private key templates for an RSA key pair generation on the token, under
 * the algorithm name and mechanism given at construction. The modulus length and public exponent
 * come either from a bare key size with the default exponent or from an RSAKeyGenParameterSpec.
 * fillTemplateMap writes them into the public template, while the private template gets only the
 * key type. Both overloads return null and produce no parameter bytes.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyPairGeneratorStrategy;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

public class RSAKeyPairGeneratorStrategy implements KeyPairGeneratorStrategy
{

  /**
   * Used when only a key size is given; 65537 equals 2^16 + 1.
   */
  private static final BigInteger DEFAULT_PUBLIC_EXPONENT = BigInteger.valueOf(65537);

  private final MechanismType mec;
  private final String alg;

  /**
   * Both values are stored as given and returned unchanged by the getters.
   */
  public RSAKeyPairGeneratorStrategy(String alg, MechanismType mec)
  {
    this.alg = alg;
    this.mec = mec;
  }

  public MechanismType getMechanism()
  {
    return mec;
  }

  public String getAlgorithm()
  {
    return alg;
  } // getAlgorithm

  public byte[] createParams(int keySize, TemplateAttributeMap privMap,
      TemplateAttributeMap pubMap, CryptokiFunctions func)
      throws InvalidAlgorithmParameterException
  {
      // Example: keySize 1024 puts MODULUS_BITS 1024, PUBLIC_EXPONENT 65537 and KEY_TYPE into the
      // public template.
      fillTemplateMap(keySize, DEFAULT_PUBLIC_EXPONENT, pubMap);
      privMap.addAttribute(AttributeType.KEY_TYPE, 0L);
      return null;
  }
  
  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyPairGeneratorStrategy#createParams(java.security.spec.AlgorithmParameterSpec, br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions)
   */
  public byte[] createParams(AlgorithmParameterSpec spec, TemplateAttributeMap privMap,
      TemplateAttributeMap pubMap, CryptokiFunctions func)
      throws InvalidAlgorithmParameterException
  {
    // A null spec also fails this check, because instanceof is false for null.
    if (!(spec instanceof RSAKeyGenParameterSpec))
    {
      throw new InvalidAlgorithmParameterException(
          "RSA Key pair generator only accepts RSAKeyGenParameterSpec specs");
    }
    RSAKeyGenParameterSpec sp = (RSAKeyGenParameterSpec) spec;
    int keySize = sp.getKeysize();
    BigInteger publicExponent = sp.getPublicExponent();

    fillTemplateMap(keySize, publicExponent, pubMap);
    // Both templates get the same KEY_TYPE value, so the two halves of the pair agree on it.
    privMap.addAttribute(AttributeType.KEY_TYPE, 0L);
    return null;
  } // createParams

  /**
   * Writes the three public-template entries; callers add the private template's entry themselves.
   */
  private void fillTemplateMap(int keySize, BigInteger publicExponent, TemplateAttributeMap map)
  {
    map.addAttribute(AttributeType.MODULUS_BITS, new Long(keySize));
    map.addAttribute(AttributeType.PUBLIC_EXPONENT, publicExponent);
    map.addAttribute(AttributeType.KEY_TYPE, 0L);
  }

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.Originator#toString(java.lang.StringBuffer, java.lang.String)
   */
  public void toString(StringBuffer sb, String tab)
  {
    sb.append(this.toString());
  } // toString

  /** 
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    return "[RSAKeyPairGeneratorStrategy]";
  } // toString

} // RSAKeyPairGeneratorStrategy
