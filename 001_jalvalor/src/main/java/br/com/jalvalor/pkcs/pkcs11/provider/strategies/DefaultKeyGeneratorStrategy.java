package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The Class DefaultKeyGeneratorStrategy is a default instance of Algorithm-specific
 * strategy to generate params
 */
public class DefaultKeyGeneratorStrategy implements KeyGeneratorStrategy {

    /** The mechanism. */
    private final MechanismType mechanism;
    
    /** The algorithm. */
    private final String algorithm;
    
    /** When set, the VALUE_LEN attribute is not added to the template. */
    private final boolean addAttribute;

    /**
     * Instantiates a new default key generator strategy.
     *
     * @param algorithm the algorithm
     * @param mechanism the mechanism
     */
    public DefaultKeyGeneratorStrategy(String algorithm, MechanismType mechanism) {
        this(algorithm, mechanism, false);
    }
    
    /**
     * Instantiates a new default key generator strategy.
     *
     * @param algorithm the algorithm
     * @param mechanism the mechanism
     * @param addAttribute when set, the VALUE_LEN attribute is not added to the template
     */
    public DefaultKeyGeneratorStrategy(String algorithm, MechanismType mechanism, boolean addAttribute) {
        super();
        this.algorithm = algorithm;
        this.mechanism = mechanism;
        this.addAttribute = addAttribute;
    }
    
    
	/**
	 * {@inheritDoc}
	 */
	public MechanismType getMechanism() {
		return this.mechanism;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getAlgorithm() {
		return this.algorithm;
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] createParams(int keySize, TemplateAttributeMap attrMap, CryptokiFunctions cryptokiFunctions) throws InvalidAlgorithmParameterException {
	    if (!addAttribute) {
	        attrMap.addAttribute(AttributeType.VALUE_LEN, new Long(keySize));
	    }
	    return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] createParams(AlgorithmParameterSpec algParamSpec, TemplateAttributeMap attrMap, CryptokiFunctions cryptokiFunctions) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("No AlgorithmParameterSpec supported");
	}

	/**
	 * {@inheritDoc}
	 */
    public void toString(StringBuffer sb, String indent) {
        sb.append("[DefaultKeyGeneratorStrategy")
        .append(" alg:").append(algorithm)
        .append(" mechanism:").append(mechanism)
        .append("]");
    }



}
