/*
 * Converts RSA keys between JCA key specs and token attribute templates. The translate methods
 * copy the fields of an RSAPublicKeySpec, RSAPrivateKeySpec or RSAPrivateCrtKeySpec into a
 * TemplateAttributeMap under matching AttributeType keys. The get methods work the other way: they
 * read a chosen attribute set from a token key object, check that each value is present, and build
 * the spec. Spec classes are loaded by name on first use and cached in static fields shared by all
 * instances and methods. Secret keys are refused.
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

public class RSAKeyTranslator extends KeyTranslator{
	
	/**
	 * Lazily loaded spec classes, null until first use and then reused by every instance.
	 * privateCrtSpecClass is filled by whichever of getPrivateSpecClass or getPrivateKeySpec runs
	 * first.
	 */
	static Class privateCrtSpecClass;
    static Class publicSpecClass;
    static Class privateSpecClass;

	/**
	 * Returns the RSAPublicKeySpec class, loading it on the first call. A failed load is rethrown
	 * as NoClassDefFoundError, so the declared NoSuchAlgorithmException is never thrown here.
	 */
	public Class getPublicSpecClass() throws NoSuchAlgorithmException {
		if (publicSpecClass == null) {
			try {
				publicSpecClass = Class
						.forName("java.security.spec.RSAPublicKeySpec");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return publicSpecClass;
	}

 public KeyAlgType getKeyAlgType() {
 		return KeyAlgType.TYPE_RSA;
    }

 /**
  * Reports RSAPrivateCrtKeySpec, not the plain RSAPrivateKeySpec, as the private spec class; it is
  * loaded and cached the same way as the public one.
  */
 public Class getPrivateSpecClass() throws NoSuchAlgorithmException 
    {
		if (privateCrtSpecClass == null) {
			try {
				privateCrtSpecClass = Class
						.forName("java.security.spec.RSAPrivateCrtKeySpec");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return privateCrtSpecClass;
    }

 /**
  * Adds the private key fields to the template. A CRT spec first gets its six extra values and
  * then falls through to the modulus and private exponent, which works because
  * RSAPrivateCrtKeySpec extends RSAPrivateKeySpec. A plain spec gets only those two values. Any
  * other spec type raises NoSuchAlgorithmException naming its class, and a null spec fails with
  * NullPointerException while that message is built.
  */
 public void translatePrivateKeySpec(KeySpec keySpec, TemplateAttributeMap template) throws NoSuchAlgorithmException 
    {
        if (keySpec instanceof RSAPrivateCrtKeySpec) {
            RSAPrivateCrtKeySpec crtSpec = (RSAPrivateCrtKeySpec) keySpec;
            template.addAttribute(AttributeType.COEFFICIENT, crtSpec.getCrtCoefficient());
            template.addAttribute(AttributeType.EXPONENT_1, crtSpec.getPrimeExponentP());
            template.addAttribute(AttributeType.EXPONENT_2, crtSpec.getPrimeExponentQ());
            template.addAttribute(AttributeType.PRIME_1, crtSpec.getPrimeP());
            template.addAttribute(AttributeType.PRIME_2, crtSpec.getPrimeQ());
            template.addAttribute(AttributeType.PUBLIC_EXPONENT, crtSpec.getPublicExponent());
        } else
        if (!(keySpec instanceof RSAPrivateKeySpec))
            throw new NoSuchAlgorithmException((new StringBuffer()).append("Unsuppoted key spec:").append(keySpec.getClass().getName()).toString());
        RSAPrivateKeySpec rsaSpec = (RSAPrivateKeySpec)keySpec;
        template.addAttribute(AttributeType.MODULUS, rsaSpec.getModulus());
        template.addAttribute(AttributeType.PRIVATE_EXPONENT, rsaSpec.getPrivateExponent());
    }

 /**
  * Only RSAPublicKeySpec is accepted; its exponent and modulus become the PUBLIC_EXPONENT and
  * MODULUS attributes.
  */
 public void translatePublicKeySpec(KeySpec keySpec, TemplateAttributeMap template) throws NoSuchAlgorithmException 
    {
        if (!(keySpec instanceof RSAPublicKeySpec))
            throw new NoSuchAlgorithmException((new StringBuffer()).append("Unsuppoted key spec:").append(keySpec.getClass().getName()).toString());
        
        RSAPublicKeySpec publicSpec = (RSAPublicKeySpec)keySpec;
        template.addAttribute(AttributeType.PUBLIC_EXPONENT, publicSpec.getPublicExponent());
        template.addAttribute(AttributeType.MODULUS, publicSpec.getModulus());
    }

 /**
  * Builds a private spec from the token object. The requested class must be RSAPrivateKeySpec or a
  * subclass. Requesting RSAPrivateCrtKeySpec, or a subclass of it, sets isCrt and widens the read
  * from 2 to 8 attributes. Requesting RSAPrivateKeySpec itself reads only MODULUS and
  * PRIVATE_EXPONENT and yields a non-CRT spec. A null requested class fails inside
  * isAssignableFrom.
  */
 public KeySpec getPrivateKeySpec(PrivateKeyObject keyObject, Class requestedSpecClass) throws CryptokiException, NoSuchAlgorithmException 
    {
        boolean isCrt = false;
        Set attributes = new HashSet();
        if(privateSpecClass == null)
            try {
                privateSpecClass = Class.forName("java.security.spec.RSAPrivateKeySpec");
            }
            catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        if(!privateSpecClass.isAssignableFrom(requestedSpecClass))
            throw new NoSuchAlgorithmException("Must be RSAPrivateKeySpec");
        attributes.add(AttributeType.MODULUS);
        attributes.add(AttributeType.PRIVATE_EXPONENT);
        if(privateCrtSpecClass == null)
            try {
                privateCrtSpecClass = Class.forName("java.security.spec.RSAPrivateCrtKeySpec");
            }
            catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        if(privateCrtSpecClass.isAssignableFrom(requestedSpecClass)) {
            isCrt = true;
            attributes.add(AttributeType.COEFFICIENT);
            attributes.add(AttributeType.EXPONENT_1);
            attributes.add(AttributeType.EXPONENT_2);
            attributes.add(AttributeType.PRIME_1);
            attributes.add(AttributeType.PRIME_2);
            attributes.add(AttributeType.PUBLIC_EXPONENT);
        }
        // One call fetches the whole attribute set from the token. The result may lack entries or
        // hold null values, hence the check that follows.
        TemplateAttributeMap template = keyObject.getAttributes(attributes);
        AttributeType attr;
        TemplateAttribute attrValue;
        BigInteger exponent;
        BigInteger modulus;
        // every requested attribute must be present on the token object
        for(Iterator iterator = attributes.iterator(); iterator.hasNext(); ) {
            attr = (AttributeType)iterator.next();
            attrValue = template.getAttribute(attr);
            // HashSet iteration order is unspecified, so when several attributes are missing,
            // which one the message names is not fixed.
            if(attrValue == null || attrValue.getValue() == null)
                throw new NoSuchAlgorithmException((new StringBuffer()).append("Invalid key spec. key does not have attribute ").append(attr).toString());
        }
        modulus = (BigInteger)template.getAttribute(AttributeType.MODULUS).getValue();
        exponent = (BigInteger)template.getAttribute(AttributeType.PRIVATE_EXPONENT).getValue();
        if(isCrt) {
            RSAPrivateCrtKeySpec spec;
            BigInteger coefficient = (BigInteger)template.getAttribute(AttributeType.COEFFICIENT).getValue();
            BigInteger exponent1 = (BigInteger)template.getAttribute(AttributeType.EXPONENT_1).getValue();
            BigInteger exponent2 = (BigInteger)template.getAttribute(AttributeType.EXPONENT_2).getValue();
            BigInteger prime1 = (BigInteger)template.getAttribute(AttributeType.PRIME_1).getValue();
            BigInteger prime2 = (BigInteger)template.getAttribute(AttributeType.PRIME_2).getValue();
            BigInteger publicExponent = (BigInteger)template.getAttribute(AttributeType.PUBLIC_EXPONENT).getValue();
            // Argument order follows the RSAPrivateCrtKeySpec constructor: modulus, public
            // exponent, private exponent, p, q, the two prime exponents, then the CRT coefficient.
            spec = new RSAPrivateCrtKeySpec(modulus, publicExponent, exponent, prime1, prime2, exponent1, exponent2, coefficient);
            return spec;
        } else {
            return new RSAPrivateKeySpec(modulus, exponent);
        }
    }

 /**
  * Same pattern as getPrivateKeySpec, for public keys. The requested class must be
  * RSAPublicKeySpec or a subclass, and only MODULUS and PUBLIC_EXPONENT are read and checked
  * before the spec is built.
  */
 public KeySpec getPublicKeySpec(PublicKeyObject keyObject, Class requestedSpecClass) throws CryptokiException, NoSuchAlgorithmException 
    {
        Set attributes = new HashSet();
        if(publicSpecClass == null)
            try {
                publicSpecClass = Class.forName("java.security.spec.RSAPublicKeySpec");
            }
            catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        if(!publicSpecClass.isAssignableFrom(requestedSpecClass))
            throw new NoSuchAlgorithmException("Must be RSAPublicKeySpec");
        attributes.add(AttributeType.MODULUS);
        attributes.add(AttributeType.PUBLIC_EXPONENT);
        TemplateAttributeMap template = keyObject.getAttributes(attributes);
        AttributeType attr;
        TemplateAttribute attrValue;
        BigInteger exponent;
        BigInteger modulus;
        // every requested attribute must be present on the token object
        for(Iterator iterator = attributes.iterator(); iterator.hasNext(); ) {
            attr = (AttributeType)iterator.next();
            attrValue = template.getAttribute(attr);
            if(attrValue == null || attrValue.getValue() == null)
                throw new NoSuchAlgorithmException((new StringBuffer()).append("Invalid key spec. key does not have attribute ").append(attr).toString());
        }
        modulus = (BigInteger)template.getAttribute(AttributeType.MODULUS).getValue();
        exponent = (BigInteger)template.getAttribute(AttributeType.PUBLIC_EXPONENT).getValue();
        return new RSAPublicKeySpec(modulus, exponent);
    }

 /**
  * Always throws, since an RSA translator has no secret key form.
  */
 public KeySpec getSecretKeySpec(SecretKeyObject keyObject, Class requestedSpecClass) throws CryptokiException, NoSuchAlgorithmException 
    {
        throw new NoSuchAlgorithmException("RSA does not have SecretKeys");
    }
 
}
