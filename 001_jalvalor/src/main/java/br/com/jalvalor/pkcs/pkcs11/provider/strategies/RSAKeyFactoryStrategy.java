/*
 * Converts RSA keys between the standard Java key specs and PKCS#11 template attributes. The
 * createAttributes methods copy the numbers of an RSAPublicKeySpec or RSAPrivateCrtKeySpec into a
 * TemplateAttributeMap for building a token object. The extractSpec methods read the same
 * attributes back from a token key object to rebuild the spec. getSpecClassPublic and
 * getSpecClassPrivate report the two spec classes these conversions handle.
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

public class RSAKeyFactoryStrategy implements KeyFactoryStrategy {
    private static final Category LOG = Category.getInstance(RSAKeyFactoryStrategy.class.getName());
    
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#getAlgorithm()
     */
    public String getAlgorithm() {
        return "RSA";
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#getKeyAlgType()
     */
    public KeyAlgType getKeyAlgType() {
        return KeyAlgType.TYPE_RSA;
    }
    

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#createAttributesPublic(br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, java.security.spec.KeySpec)
     */
    public void createAttributesPublic(TemplateAttributeMap attributes, KeySpec keySpec) throws InvalidKeySpecException {
        // The spec must be an RSAPublicKeySpec; for any other KeySpec the cast throws
        // ClassCastException.
        RSAPublicKeySpec spec = (RSAPublicKeySpec) keySpec;
        attributes.addAttribute(AttributeType.MODULUS, spec.getModulus());
        attributes.addAttribute(AttributeType.PUBLIC_EXPONENT, spec.getPublicExponent());
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#createAttributesPrivate(br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, java.security.spec.KeySpec)
     */
    public void createAttributesPrivate(TemplateAttributeMap attributes, KeySpec keySpec) throws InvalidKeySpecException {
        // Only the CRT form is accepted: a plain RSAPrivateKeySpec, which lacks the primes and CRT
        // values, fails this cast.
        RSAPrivateCrtKeySpec spec = (RSAPrivateCrtKeySpec) keySpec;
        attributes.addAttribute(AttributeType.MODULUS, spec.getModulus());
        attributes.addAttribute(AttributeType.PRIVATE_EXPONENT, spec.getPrivateExponent());
        attributes.addAttribute(AttributeType.PUBLIC_EXPONENT, spec.getPublicExponent());
        // PKCS#11 names the CRT values differently: COEFFICIENT is the CRT coefficient, EXPONENT_1
        // and EXPONENT_2 are the prime exponents for p and q, and PRIME_1 and PRIME_2 are p and q.
        attributes.addAttribute(AttributeType.COEFFICIENT, spec.getCrtCoefficient());
        attributes.addAttribute(AttributeType.EXPONENT_1, spec.getPrimeExponentP());
        attributes.addAttribute(AttributeType.EXPONENT_2, spec.getPrimeExponentQ());
        attributes.addAttribute(AttributeType.PRIME_1, spec.getPrimeP());
        attributes.addAttribute(AttributeType.PRIME_2, spec.getPrimeQ());
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#extractSpecPublic(br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject)
     */
    public KeySpec extractSpecPublic(PublicKeyObject publicKey) throws InvalidKeySpecException {
        try {
            // Each attribute is a separate token read, and the first CryptokiException skips the
            // remaining reads.
            BigInteger modulus = publicKey.getBigIntegerAttribute(AttributeType.MODULUS);
            BigInteger publicExponent = publicKey.getBigIntegerAttribute(AttributeType.PUBLIC_EXPONENT);        
            return new RSAPublicKeySpec(modulus, publicExponent);
        }
        catch (CryptokiException err) {
            // The token error is logged with its stack trace, and its text is carried into
            // InvalidKeySpecException, the only exception the method declares.
            LOG.error("Error retrieving public key attributes", err);
            throw new InvalidKeySpecException("Error retrieving public key attributes :" + err);
        }
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#extractSpecPrivate(br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject)
     */
    public KeySpec extractSpecPrivate(PrivateKeyObject privateKey) throws InvalidKeySpecException {
        try {
            BigInteger modulus = privateKey.getBigIntegerAttribute(AttributeType.MODULUS);
            BigInteger publicExponent = privateKey.getBigIntegerAttribute(AttributeType.PUBLIC_EXPONENT);
            BigInteger privateExponent = privateKey.getBigIntegerAttribute(AttributeType.PRIVATE_EXPONENT);
    
            // The CRT values are read here in PKCS#11 order, which differs from the order the
            // constructor below expects.
            BigInteger crtCoeffic = privateKey.getBigIntegerAttribute(AttributeType.COEFFICIENT);
            BigInteger primeExponentP = privateKey.getBigIntegerAttribute(AttributeType.EXPONENT_1);
            BigInteger primeExponentQ = privateKey.getBigIntegerAttribute(AttributeType.EXPONENT_2);
            BigInteger primeP = privateKey.getBigIntegerAttribute(AttributeType.PRIME_1);
            BigInteger primeQ = privateKey.getBigIntegerAttribute(AttributeType.PRIME_2);
            
            // The constructor wants modulus, public exponent, private exponent, p, q, the two
            // prime exponents, then the coefficient. Swapping any pair would build a spec whose
            // numbers do not belong together.
            return new RSAPrivateCrtKeySpec(
                modulus,
                publicExponent,
                privateExponent,
                primeP,
                primeQ,
                primeExponentP,
                primeExponentQ,
                crtCoeffic); 
        }
        catch (CryptokiException err) {
            // Same handling as the public path: log the token error, then report it as
            // InvalidKeySpecException.
            LOG.error("Error retrieving private key attributes", err);
            throw new InvalidKeySpecException("Error retrieving private key attributes :" + err);
        }
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#getSpecClassPublic()
     */
    public Class getSpecClassPublic() {
        // Matches the spec type that extractSpecPublic returns and createAttributesPublic casts
        // to.
        return RSAPublicKeySpec.class;
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#getSpecClassPrivate()
     */
    public Class getSpecClassPrivate() {
        // RSAPrivateCrtKeySpec rather than RSAPrivateKeySpec, matching extractSpecPrivate and the
        // cast in createAttributesPrivate.
        return RSAPrivateCrtKeySpec.class;
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyFactoryStrategy#toString(java.lang.StringBuffer, java.lang.String)
     */
    public void toString(StringBuffer buffer, String indent) {
        // Fixed label; the indent is not used.
        buffer.append("[RSAKeyFactoryStrategy]");        
    }
}
