/*
 * Fills the PKCS#11 public-key template for RSA key pair generation with the modulus length in
 * bits and the public exponent. These come either from a bare key size with exponent 65537 or from
 * an RSAKeyGenParameterSpec. The mechanism and algorithm name are fixed at construction and only
 * returned. Both createParams variants leave the private template untouched and return null.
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

public class RSAKeyPairGeneratorStrategy implements KeyPairGeneratorStrategy {

    private final MechanismType mechanism;
    private final String algorithm;

    /**
     * 65537, the usual RSA public exponent, used when only a key size is given.
     */
    private static final BigInteger DEFAULT_PUBLIC_EXPONENT = BigInteger.valueOf (65537L);
    
    /**
     * Stores both values as given; neither is checked for null.
     */
    public RSAKeyPairGeneratorStrategy(String algorithm, MechanismType mechanism) {
        this.algorithm = algorithm;
        this.mechanism = mechanism;
    }
    
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyPairGeneratorStrategy#getMechanism()
     */
    public MechanismType getMechanism() {
        return mechanism;
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyPairGeneratorStrategy#getAlgorithm()
     */
    public String getAlgorithm() {
        return algorithm;
    }
    
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyPairGeneratorStrategy#createParams(int, br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions)
     */
    public byte[] createParams(
        int keysize,
        TemplateAttributeMap privAttrs, 
        TemplateAttributeMap pubAttrs,
        CryptokiFunctions functions) 
    throws InvalidAlgorithmParameterException 
    {
        // For example, keysize 2048 puts MODULUS_BITS 2048 and PUBLIC_EXPONENT 65537 into
        // pubAttrs. privAttrs and functions are not used.
        putKeyGenAttributes(keysize, DEFAULT_PUBLIC_EXPONENT, pubAttrs);
        
        return null;
    }
    
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyPairGeneratorStrategy#createParams(java.security.spec.AlgorithmParameterSpec, br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap, br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions)
     */
    public byte[] createParams(
        AlgorithmParameterSpec params, 
        TemplateAttributeMap privAttrs, 
        TemplateAttributeMap pubAttrs,
        CryptokiFunctions functions) 
    throws InvalidAlgorithmParameterException 
    {
        // A null params also fails this check, because instanceof is false for null.
        if (!(params instanceof RSAKeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("RSA Key pair generator only accepts RSAKeyGenParameterSpec specs");
        }
        RSAKeyGenParameterSpec realParams = (RSAKeyGenParameterSpec) params;
        
        // The key size and exponent come straight from the spec, with no range check here.
        putKeyGenAttributes(
            realParams.getKeysize(),
            realParams.getPublicExponent(),
            pubAttrs);
             
        return null;
    }

    private void putKeyGenAttributes(
        int keysize, 
        BigInteger publicExponent, 
        TemplateAttributeMap pubAttrs) 
    {
        // Both attributes go only into the public template, with the key size boxed as a Long.
        pubAttrs.addAttribute(AttributeType.MODULUS_BITS, new Long(keysize));
        pubAttrs.addAttribute(AttributeType.PUBLIC_EXPONENT, publicExponent);        
    }
    
    
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.KeyPairGeneratorStrategy#toString(java.lang.StringBuffer, java.lang.String)
     */
    public void toString(StringBuffer buffer, String indent) {
        // Delegates to toString(), ignoring the indent.
        buffer.append(toString());
    }

    public String toString() {
        return "[RSAKeyPairGeneratorStrategy]";
    }
}
