/*
 * Converts between Java RSA key specs and token key attributes for a key factory. The
 * createAttributes methods copy an RSAPublicKeySpec or RSAPrivateCrtKeySpec into a template map.
 * The extractSpec methods read the same attributes back from a token key object and build the
 * matching spec. The getSpecClass methods name those two spec types. Private keys are always
 * handled in CRT form with eight attributes, while public keys use only the modulus and public
 * exponent.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy;

import java.math.BigInteger;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.apache.log4j.Category;

public class RSAKeyFactoryStrategy implements KeyFactoryStrategy
{
  private static final Category cat = Category.getInstance(RSAKeyFactoryStrategy.class.getName());

  public RSAKeyFactoryStrategy()
  {
    super();
  }

  public String getAlgorithm()
  {
    return "RSA";
  } // getAlgorithm

  public KeyAlgType getKeyAlgType()
  {
    return KeyAlgType.TYPE_RSA;
  } // getKeyAlgType

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#createAttributesPublic(br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, java.security.spec.KeySpec)
   */
  public void createAttributesPublic(TemplateAttributeMap map, KeySpec spec)
      throws InvalidKeySpecException
  {
    // The caller must pass an RSAPublicKeySpec; any other spec type fails at this cast with a
    // ClassCastException.
    RSAPublicKeySpec sp = (RSAPublicKeySpec) spec;
    map.addAttribute(AttributeType.MODULUS,sp.getModulus());
    map.addAttribute(AttributeType.PUBLIC_EXPONENT,sp.getPublicExponent());
  } // createAttributesPublic

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#createAttributesPrivate(br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, java.security.spec.KeySpec)
   */
  public void createAttributesPrivate(TemplateAttributeMap map, KeySpec spec)
      throws InvalidKeySpecException
  {
    // Only the CRT form gets past this cast; a plain RSAPrivateKeySpec fails here with a
    // ClassCastException, as it lacks the prime factors written below.
    RSAPrivateCrtKeySpec sp = (RSAPrivateCrtKeySpec) spec;
    map.addAttribute(AttributeType.MODULUS,sp.getModulus());
    map.addAttribute(AttributeType.PRIVATE_EXPONENT,sp.getPrivateExponent());
    map.addAttribute(AttributeType.PUBLIC_EXPONENT,sp.getPublicExponent());
    // EXPONENT_1 and PRIME_1 carry the P values, and EXPONENT_2 and PRIME_2 carry the Q values,
    // the same pairing extractSpecPrivate reads back.
    map.addAttribute(AttributeType.COEFFICIENT,sp.getCrtCoefficient());
    map.addAttribute(AttributeType.EXPONENT_1,sp.getPrimeExponentP());
    map.addAttribute(AttributeType.EXPONENT_2,sp.getPrimeExponentQ());
    map.addAttribute(AttributeType.PRIME_1,sp.getPrimeP());
    map.addAttribute(AttributeType.PRIME_2,sp.getPrimeQ());
  }

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#extractSpecPublic(br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject)
   */
  public KeySpec extractSpecPublic(PublicKeyObject kobj) throws InvalidKeySpecException
  {
    // A token error on either attribute is logged and rethrown as InvalidKeySpecException, with
    // the original kept as cause.
    try
    {
      BigInteger modulus = kobj.getBigIntegerAttribute(AttributeType.MODULUS);
      BigInteger publicExponent = kobj.getBigIntegerAttribute(AttributeType.PUBLIC_EXPONENT);
      return new RSAPublicKeySpec(modulus,publicExponent);
    }
    catch (CryptokiException e)
    {
      cat.error("Error retrieving public key attributes",e);
      throw new InvalidKeySpecException("Error retrieving public key attributes :"+e,e);
    }
  } // extractSpecPublic

  public KeySpec extractSpecPrivate(PrivateKeyObject kobj) throws InvalidKeySpecException
  {
    try
    {
      // The eight values are read one at a time, and the first failure aborts the whole read.
      BigInteger modulus = kobj.getBigIntegerAttribute(AttributeType.MODULUS);
      BigInteger publicExponent = kobj.getBigIntegerAttribute(AttributeType.PUBLIC_EXPONENT);
      BigInteger privateExponent = kobj.getBigIntegerAttribute(AttributeType.PRIVATE_EXPONENT);
      BigInteger crtCoefficient = kobj.getBigIntegerAttribute(AttributeType.COEFFICIENT);
      BigInteger primeExponentP = kobj.getBigIntegerAttribute(AttributeType.EXPONENT_1);
      BigInteger primeExponentQ = kobj.getBigIntegerAttribute(AttributeType.EXPONENT_2);
      BigInteger primeP = kobj.getBigIntegerAttribute(AttributeType.PRIME_1);
      BigInteger primeQ = kobj.getBigIntegerAttribute(AttributeType.PRIME_2);
      // The constructor's argument order differs from the read order above: primes come before the
      // prime exponents, and the coefficient comes last.
      return new RSAPrivateCrtKeySpec(modulus,publicExponent,privateExponent,primeP,primeQ,primeExponentP,
          primeExponentQ,crtCoefficient);
    }
    catch (CryptokiException e)
    {
      cat.error("Error retrieving private key attributes",e);
      throw new InvalidKeySpecException("Error retrieving private key attributes :"+e,e);
    }
  } // extractSpecPrivate

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#getSpecClassPublic()
   */
  public Class getSpecClassPublic()
  {
    // Names the spec type that createAttributesPublic expects and that extractSpecPublic builds.
    return RSAPublicKeySpec.class;
  }

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#getSpecClassPrivate()
   */
  public Class getSpecClassPrivate()
  {
    // Names the CRT spec type that createAttributesPrivate expects and that extractSpecPrivate
    // builds.
    return RSAPrivateCrtKeySpec.class;
  } // getSpecClassPrivate

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.Originator#toString(java.lang.StringBuffer, java.lang.String)
   */
  public void toString(StringBuffer sb, String tab)
  {
    // Appends a fixed label and ignores the indent argument.
    sb.append("[RSAKeyFactoryStrategy]");
  } // toString


} // RSAKeyFactoryStrategy
