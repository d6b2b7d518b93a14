/*
 * Holds checked settings for RSA key generation. The constructor sets defaults, each setter throws
 * InvalidParameterSpecException on out-of-range input and keeps the old value, and package-private
 * getters expose the values inside the package.
 */
package br.com.jalvalor.j128;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * RSA parameter
 */
public class RSAAlgorithmParameterSpec implements AlgorithmParameterSpec {

    /**
     * The private key type codes and the exponent codes reuse the values 1 and 2, so a code only
     * has meaning in its own setter.
     */
    public static final int RSA_PRIVATE_KEY = 1;
    public static final int RSA_PRIVATE_CRT_KEY = 2;
    public static final int FERMAT = 1;
    public static final int PRIME_3 = 2;
    public static final int PRIME_17 = 3;
    public static final int ANY_32 = 4;
    public static final int ANY = 5;
    private int keySize;
    private int certainty;
    private int privateKeyType;
    private int publicExponentType;
    private int testLevel;

    /**
     * Sizes below 512 throw, so 511 fails and 512 passes; the other fields start at certainty 30,
     * CRT key, FERMAT and test level 0.
     */
    public RSAAlgorithmParameterSpec(int keySize) throws InvalidParameterSpecException {
        if (keySize < 512) {
            throw new InvalidParameterSpecException("low strength: " + keySize + ". Minimun value: 512");
        }
        this.keySize = keySize;
        certainty = 30;
        privateKeyType = RSA_PRIVATE_CRT_KEY;
        publicExponentType = FERMAT;
        testLevel = 0;
    }

    int getKeySize() {
        return keySize;
    }

    public void setPrivateKeyType(int pkType) throws InvalidParameterSpecException {
        if (pkType != RSA_PRIVATE_CRT_KEY) {
            if (pkType != RSA_PRIVATE_KEY) {
                throw new InvalidParameterSpecException("invalid private key type");
            }
        }
        privateKeyType = pkType;
    }

    int getPrivateKeyType() {
        return this.privateKeyType;
    }

    public void setPublicExponentType(int pkType) throws InvalidParameterSpecException {
        // Accepts 1 to 5, the range FERMAT through ANY.
        if (pkType < 1 || pkType > 5) {
            throw new InvalidParameterSpecException("invalid private key type");
        }
        this.publicExponentType = pkType;
    }

    int getPublicExponentType() {
        return publicExponentType;
    }

    public void setCertainty(int cert) throws InvalidParameterSpecException {
        // Any value of 5 or more passes; there is no upper bound.
        if (cert < 5) {
            throw new InvalidParameterSpecException("too low certainty");
        }
        certainty = cert;
    }

    int getCertainty() {
        return certainty;
    }

    public void keyTestings(int testLevel) throws InvalidParameterSpecException {
        // Levels 0 to 4 inclusive pass.
        if (testLevel < 0 || testLevel > 4) {
            throw new InvalidParameterSpecException("not a valid level");
        }
        this.testLevel = testLevel;
    }
}
