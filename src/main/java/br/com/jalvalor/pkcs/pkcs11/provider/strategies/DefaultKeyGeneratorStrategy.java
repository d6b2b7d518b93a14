package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This is the basic strategy for a key generator.
 * The key generation can be done just using a std algorithm name, in which case
 * there are no parameters. If <code>AlgorithmParameterSpec</code> are passed on
 * the call, then they are not accepted.
 */
public class DefaultKeyGeneratorStrategy implements KeyGeneratorStrategy {
    private final MechanismType mec;
    private final String alg;
    private final boolean ignoreSize;

    /**
     * Create a default strategy from this parameters
     *
     * @param alg the name of the algorithm
     * @param mec the mechanism to be used
     */
    public DefaultKeyGeneratorStrategy(String alg, MechanismType mec) {
        this(alg, mec, false);
    }

    /**
     * Default constructor, using the algorithm name and the mechanism supported.
     *
     * @param alg the name of the algorithm
     * @param mec the Mechanism this is using
     * @param ignoreSize if true, no key length attribute is added
     */
    public DefaultKeyGeneratorStrategy(String alg, MechanismType mec, boolean ignoreSize) {
        this.alg = alg;
        this.mec = mec;
        this.ignoreSize = ignoreSize;
    }

    /**
     * Return the mechanism this strategy is applying
     *
     * @return The used Mechanism
     */
    public MechanismType getMechanism() {
        return mec;
    }

    /**
     * The algorithm string is returned here.
     *
     * @return the algorithm used for this
     */
    public String getAlgorithm() {
        return alg;
    }

    /**
     * This is called when <code>null</code> params were provided, (no <code>AlgorithmParameterSpec</code>). So we
     * ignore those, and then add the attribute <code>CKA_VALUE_LEN</code> to the <code>TemplateAttributeMap</code>
     * unless the size is ignored.
     *
     * @param keySize the requested key size in bits, or defaultSize if none was requested
     * @param map     the attribute map that is used for generating the key
     * @param func    the cryptoki functions that may have been used by the generator
     * @return null here.
     * @throws InvalidAlgorithmParameterException not thrown by this implementation
     */
    public byte[] createParams(int keySize, TemplateAttributeMap map, CryptokiFunctions func) throws InvalidAlgorithmParameterException {
        if (!ignoreSize) {
            map.addAttribute(AttributeType.VALUE_LEN, new Long(keySize / 8));
        }
        return null;
    }

    /**
     * In this case no <code>AlgorithmParameterSpec</code> is allowed, so a <code>InvalidAlgorithmParameterException</code>
     * is thrown.
     *
     * @param spec  the <code>AlgorithmParameterSpec</code> to be processed
     * @param map   the attribute map that is used for generating the key
     * @param func  the cryptoki functions that may have been used by the generator
     * @return never returns.
     * @throws InvalidAlgorithmParameterException always thrown.
     */
    public byte[] createParams(AlgorithmParameterSpec spec, TemplateAttributeMap map, CryptokiFunctions func) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("No AlgorithmParameterSpec supported");
    }

    /**
     * Fill the buffer with a standard description.
     *
     * @param sb the buffer the description goes to
     */
    public void toString(StringBuffer sb, String tab) {
        sb.append("[DefaultKeyGeneratorStrategy alg:" + alg + " mechanism:" + mec + "]");
    }
}
