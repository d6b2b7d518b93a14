/*
 * Translates RSA key specs to and from token attribute templates. translatePrivateKeySpec and
 * translatePublicKeySpec copy a spec's numbers into a TemplateAttributeMap. getPrivateKeySpec and
 * getPublicKeySpec fetch a chosen set of attributes from a token key object, check that each one
 * came back with a value, and build the requested spec. Private keys may be in plain or CRT form,
 * chosen by the spec's type or by the requested class, and secret keys are refused.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;
import br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A helper class to convert RSA key specs into PKCS#11 templates
 */
public class RSAKeyTranslator extends KeyTranslator
{

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator#getKeyAlgType()
   */
  public KeyAlgType getKeyAlgType()
  {
    return KeyAlgType.TYPE_RSA;
  } // getKeyAlgType

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator#getPrivateSpecClass()
   */
  public Class getPrivateSpecClass() throws NoSuchAlgorithmException
  {
    // Reports the CRT spec as the private form, though the translate and get methods also accept
    // the plain RSAPrivateKeySpec form.
    return RSAPrivateCrtKeySpec.class;
  } // getPrivateSpecClass

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator#translatePrivateKeySpec(java.security.spec.KeySpec, br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap)
   */
  public void translatePrivateKeySpec(KeySpec spc, TemplateAttributeMap map)
      throws NoSuchAlgorithmException
  {
    // The CRT branch adds only its six extra values and then falls through. Because
    // RSAPrivateCrtKeySpec extends RSAPrivateKeySpec, the cast below succeeds for both forms and
    // adds the modulus and private exponent once.
    if (spc instanceof RSAPrivateCrtKeySpec)
    {
      RSAPrivateCrtKeySpec spec = (RSAPrivateCrtKeySpec) spc;
      map.addAttribute(AttributeType.COEFFICIENT, spec.getCrtCoefficient());
      map.addAttribute(AttributeType.EXPONENT_1, spec.getPrimeExponentP());
      map.addAttribute(AttributeType.EXPONENT_2, spec.getPrimeExponentQ());
      map.addAttribute(AttributeType.PRIME_1, spec.getPrimeP());
      map.addAttribute(AttributeType.PRIME_2, spec.getPrimeQ());
      map.addAttribute(AttributeType.PUBLIC_EXPONENT, spec.getPublicExponent());
    }
    else if (!(spc instanceof RSAPrivateKeySpec))
    {
      throw new NoSuchAlgorithmException("Unsuppoted key spec:" + spc.getClass().getName());
    }
    RSAPrivateKeySpec spec = (RSAPrivateKeySpec) spc;
    map.addAttribute(AttributeType.MODULUS, spec.getModulus());
    map.addAttribute(AttributeType.PRIVATE_EXPONENT, spec.getPrivateExponent());
  } // translatePrivateKeySpec

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator#getPublicSpecClass()
   */
  public Class getPublicSpecClass() throws NoSuchAlgorithmException
  {
    return RSAPublicKeySpec.class;
  } // getPublicSpecClass

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator#translatePublicKeySpec(java.security.spec.KeySpec, br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap)
   */
  public void translatePublicKeySpec(KeySpec spc, TemplateAttributeMap map)
      throws NoSuchAlgorithmException
  {
    // Anything that is not an RSAPublicKeySpec or a subclass of it is refused.
    if (!(spc instanceof RSAPublicKeySpec))
    {
      throw new NoSuchAlgorithmException("Unsuppoted key spec:" + spc.getClass().getName());
    }
    RSAPublicKeySpec spec = (RSAPublicKeySpec) spc;
    map.addAttribute(AttributeType.PUBLIC_EXPONENT, spec.getPublicExponent());
    map.addAttribute(AttributeType.MODULUS, spec.getModulus());
  } // translatePublicKeySpec

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator#getPrivateKeySpec(br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject, java.lang.Class)
   */
  public KeySpec getPrivateKeySpec(PrivateKeyObject key, Class specClass)
      throws CryptokiException, NoSuchAlgorithmException
  {
    // The requested class decides which attributes are fetched: RSAPrivateKeySpec asks for two,
    // while RSAPrivateCrtKeySpec or a subclass of it asks for eight.
    Set set = new HashSet();
    // specClass must be RSAPrivateKeySpec or a subclass of it.
    if (!RSAPrivateKeySpec.class.isAssignableFrom(specClass))
    {
      throw new NoSuchAlgorithmException("Must be RSAPrivateKeySpec");
    }
    set.add(AttributeType.MODULUS);
    set.add(AttributeType.PRIVATE_EXPONENT);
    boolean crt = false;
    if (RSAPrivateCrtKeySpec.class.isAssignableFrom(specClass))
    {
      set.add(AttributeType.COEFFICIENT);
      set.add(AttributeType.EXPONENT_1);
      set.add(AttributeType.EXPONENT_2);
      set.add(AttributeType.PRIME_1);
      set.add(AttributeType.PRIME_2);
      set.add(AttributeType.PUBLIC_EXPONENT);
      crt = true;
    }
    // All requested attributes are fetched from the key in one call.
    TemplateAttributeMap map = key.getAttributes(set);
    // Each requested attribute must be present with a non-null value. A HashSet has no fixed
    // order, so when several are missing, the one named in the message may vary.
    for (Iterator i = set.iterator(); i.hasNext();)
    {
      AttributeType type = (AttributeType) i.next();
      TemplateAttribute attr = map.getAttribute(type);
      if (attr == null || attr.getValue() == null)
      {
        throw new NoSuchAlgorithmException("Invalid key spec. key does not have attribute " + type);
      }
    }
    // The values are cast to BigInteger, so the key object must return these attributes in that
    // type.
    BigInteger modulus = (BigInteger) map.getAttribute(AttributeType.MODULUS).getValue();
    BigInteger privateExponent = (BigInteger) map.getAttribute(AttributeType.PRIVATE_EXPONENT).getValue();
    KeySpec spec;
    if (crt)
    {
      BigInteger coefficient = (BigInteger) map.getAttribute(AttributeType.COEFFICIENT).getValue();
      BigInteger exponentP = (BigInteger) map.getAttribute(AttributeType.EXPONENT_1).getValue();
      BigInteger exponentQ = (BigInteger) map.getAttribute(AttributeType.EXPONENT_2).getValue();
      BigInteger primeP = (BigInteger) map.getAttribute(AttributeType.PRIME_1).getValue();
      BigInteger primeQ = (BigInteger) map.getAttribute(AttributeType.PRIME_2).getValue();
      BigInteger publicExponent = (BigInteger) map.getAttribute(AttributeType.PUBLIC_EXPONENT).getValue();
      spec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ,
          exponentP, exponentQ, coefficient);
    }
    else
    {
      // A subclass of RSAPrivateKeySpec that is not a CRT spec also lands here and gets a plain
      // RSAPrivateKeySpec, not an instance of the requested class.
      spec = new RSAPrivateKeySpec(modulus, privateExponent);
    }
    return spec;
  } // getPrivateKeySpec

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator#getPublicKeySpec(br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject, java.lang.Class)
   */
  public KeySpec getPublicKeySpec(PublicKeyObject key, Class specClass) throws CryptokiException,
      NoSuchAlgorithmException
  {
    // Follows the same pattern as getPrivateKeySpec, requesting only the modulus and the public
    // exponent.
    Set set = new HashSet();
    if (!RSAPublicKeySpec.class.isAssignableFrom(specClass))
    {
      throw new NoSuchAlgorithmException("Must be RSAPublicKeySpec");
    }
    set.add(AttributeType.MODULUS);
    set.add(AttributeType.PUBLIC_EXPONENT);
    TemplateAttributeMap map = key.getAttributes(set);
    // Each of the two attributes must come back with a non-null value before any cast is
    // attempted.
    for (Iterator i = set.iterator(); i.hasNext();)
    {
      AttributeType type = (AttributeType) i.next();
      TemplateAttribute attr = map.getAttribute(type);
      if (attr == null || attr.getValue() == null)
      {
        throw new NoSuchAlgorithmException("Invalid key spec. key does not have attribute " + type);
      }
    }
    BigInteger modulus = (BigInteger) map.getAttribute(AttributeType.MODULUS).getValue();
    BigInteger publicExponent = (BigInteger) map.getAttribute(AttributeType.PUBLIC_EXPONENT).getValue();
    return new RSAPublicKeySpec(modulus, publicExponent);
  } // getPublicKeySpec

  /** 
   * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyTranslator#getSecretKeySpec(br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject, java.lang.Class)
   */
  public KeySpec getSecretKeySpec(SecretKeyObject key, Class specClass) throws CryptokiException,
      NoSuchAlgorithmException
  {
    // Always throws, whatever key or class is given.
    throw new NoSuchAlgorithmException("RSA does not have SecretKeys");
  } // getSecretKeySpec

} // RSAKeyTranslator
