package br.com.jalvalor.j128;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * <p>This class is an AlgorithmParametersSpec that allows to choices key parameters
 * parameters in RSA algorithm. </p>
 *
 */
public class RSAAlgorithmParameterSpec implements AlgorithmParameterSpec {

    /** Use the RSAPrivateKey class in the generation of the RSA key.  */
    public static final int RSA_PRIVATE_KEY = 1;
    /** Use the RSAPrivateCrtKey class in the generation of the RSA key. */
    public static final int RSA_PRIVATE_CRT_KEY = 2;

    /** Use a Fermat number as public key exponent (e). */
    public static final int FERMAT = 1;
    /** Use 3 as public key exponent (e). */
    public static final int PRIME_3 = 2;
    /** Use 17 as public key exponent (e). */
    public static final int PRIME_17 = 3;
    /** Use a <CODE>long</CODE> random number between 2 and
     * <CODE>Long.MAX_VALUE</CODE> as the of public key exponent (e). */
    public static final int ANY_32 = 4;
    /** Force a random BigInteger value as the of public key exponent (e). */
    public static final int ANY = 5;

    private int strength;

    private int certainty;

    private int privateKeyType;

    private int publicExponentType;

    private int keyTestings;

    /**
     * Creates a new object with default parameters with the specified
     * bit-strength.
     *
     * @param strength key size in bits.
     * @throws InvalidParameterSpecException if the size is not supported
     * (less than 512)
     */
    public RSAAlgorithmParameterSpec(int strength)
    throws InvalidParameterSpecException {
        if (strength < 512) {
            throw new InvalidParameterSpecException(
                    "low strength: " + strength + ". Minimun value: 512");
        }
        this.strength = strength;
        certainty = 30;
        privateKeyType = 2;
        publicExponentType = 1;
        keyTestings = 0;

    }

    int getStrength() {
        return strength;
    }

    /**
     * Sets the type of the RSA private keys.
     *
     * The allowed types are:
     * <OL>
     *      <LI> RSA_PRIVATE_KEY
     *      <LI> RSA_PRIVATE_CRT_KEY (default)
     * </OL>
     *
     * @param privateKeyType a correct type of private key.
     * @exception InvalidParameterSpecException if an unknown type is provided.
     */
    public void setPrivateKeyType(int privateKeyType)
    throws InvalidParameterSpecException {

        if (privateKeyType != RSA_PRIVATE_CRT_KEY
                && privateKeyType != RSA_PRIVATE_KEY) {
            throw new InvalidParameterSpecException("invalid private key type");
        }
        this.privateKeyType = privateKeyType;
    }

    int getPrivateKeyType() {
        return privateKeyType;
    }

    /**
     * Sets the type of the public exponent (e).
     */
    public void setPublicExponentType(int publicExponentType)
    throws InvalidParameterSpecException {

        // 5 is the value of ANY.
        if (publicExponentType < FERMAT || publicExponentType > 5) {
            throw new InvalidParameterSpecException("invalid private key type");
        }
        this.publicExponentType = publicExponentType;
    }

    int getPublicExponentType() {
        return publicExponentType;
    }

    /**
     * Sets the certainty to point numbers as primes. Default: 30.
     *
     * @param certainty the certainty used when testing numbers for primality.
     * @exception InvalidParameterSpecException if the certainty is too low.
     */
    public void setCertainty(int certainty) throws InvalidParameterSpecException {
        if (certainty < 5) {
            throw new InvalidParameterSpecException("too low certainty");
        }
        this.certainty = certainty;
    }

    int getCertainty() {
        return certainty;
    }

    /**
     * Sets the number of fundamental tests to make easy the generation of a key
     * RSA to avoid weak keys (Jacobiana test).
     *
     * The allowed values are:
     * <OL>
     *      <LI> 0 - (default) no test
     *      <LI> 1 - testing for units in Z/N
     *      <LI> 2 - testing for zero divisors in Z/N
     *      <LI> 3 - collision test 1 for large x
     *      <LI> 4 - collision test 2 for large x. If the level
     *                      of testing is greater than 0, sensiblement increases
     *                      the time of the generation.
     * </OL>
     *
     * @param level of testing
     */
    public void keyTestings(int level) throws InvalidParameterSpecException {
        if (level < 0 || level > 4) {
            throw new InvalidParameterSpecException("not a valid level");
        }
        keyTestings = level;
    }

    int getKeyTestings() {
        return keyTestings;
    }

}
