/*
 * Holds a Diffie-Hellman private value x with its prime p and generator g, and keeps a PKCS#8
 * encoding that matches them. One constructor takes the numbers and builds the encoding at once
 * through encodeKey. The other takes an encoding and fills in the numbers through decodeKey.
 * Either way, each instance holds both forms, with the parameters converted through
 * DHAlgorithmParametersSpi.I.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.pkcs.pkcs3.asn1.DHParameter;
import br.com.jalvalor.pkcs.pkcs3.asn1.PKCS3Constants;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

/**
 * J128 Diffie-Helman Private key implementation.
 * 
 */
public class DHPrivateKey implements javax.crypto.interfaces.DHPrivateKey {

    /**
     * DH algorithm OID description (PKCS 3)
     */
    public static final String DH_KEY_AGREEMENT_OID = "1.2.840.113549.1.3.1";
 
    
    private BigInteger privateValue;    
    private DHParameterSpec params;
        
    /**
     * Both constructors set this field before they return, and getEncoded hands out a clone so
     * callers cannot change the stored bytes.
     */
    private byte[] encoded;

    public DHPrivateKey(BigInteger x, BigInteger p, BigInteger g) throws InvalidKeyException {
        this.privateValue = x;
        // The two-argument DHParameterSpec leaves the private value length at 0, so any length l
        // from the generator's spec is not kept in this key.
        this.params = new DHParameterSpec(p, g);
        try {
            encodeKey();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new InvalidKeyException("Invalid key parameters: " + e.getMessage());
        }        
    }

    public DHPrivateKey(byte[] encoded) throws InvalidKeyException {
        // The caller's array is stored without a copy, so later changes to it would alter what
        // getEncoded returns.
        this.encoded = encoded;
        try {
            decodeKey();
        } catch (Exception e) {
            throw new InvalidKeyException("Invalid encoded key: " + e.getMessage());
        }
    }

    public BigInteger getX() {
        return this.privateValue;
    }

    public DHParameterSpec getParams() {
        return this.params;
    }
    
    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return (byte[])this.encoded.clone();
    }
    
    private void encodeKey()  throws Exception {
        this.encoded = ASN1Tool.buildPrivateKeyInfo(PKCS3Constants.DHKEYAGREEMENT.toString(), 
                                                    DHAlgorithmParametersSpi.I(this.params), 
                                                    new ASN1Integer(this.privateValue));                  
    }

    private void decodeKey() throws Exception {
        DHParameter paramDH = new DHParameter();
        ASN1Integer key = new ASN1Integer();
        
        // A false result becomes an InvalidKeyException here, which the constructor wraps again
        // under its own message.
        if (!ASN1Tool.decodePrivateKeyInfo(this.encoded,
                                                 PKCS3Constants.DHKEYAGREEMENT.toString(), 
                                                 paramDH, 
                                                 key)) {
            throw new InvalidKeyException("Not a DH Private key");
        }
        this.params = DHAlgorithmParametersSpi.I(paramDH);
        this.privateValue  = key.getValue();        
    }
  
}
