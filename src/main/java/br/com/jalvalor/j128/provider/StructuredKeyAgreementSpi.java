package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import javax.crypto.KeyAgreementSpi;

import org.apache.log4j.Category;

public abstract class StructuredKeyAgreementSpi
extends javax.crypto.KeyAgreementSpi {

	private static final Category log = Category.getInstance(StructuredKeyAgreementSpi.class.getName());

	/**
	 * The engine type for this SPI (<code>KeyAgreementSpi</code>).
	 */
	public static final EngineType TYPE = new EngineType(KeyAgreementSpi.class);

    /**
     * The algorithm alias associated with this implementation.  This field
     * is set by the constructor.
     */
    private String alias = StructuredProvider.getLastAlias(TYPE);

    /**
     * The engine information of this implementation.
     */    
    private EngineInformation engineInformation =
        StructuredProvider.getLastEngine(TYPE);

    /**
     * The provider of this implementation.
     */    
    private StructuredProvider provider =
        StructuredProvider.getLastProvider(TYPE);

    public StructuredKeyAgreementSpi() {
        log.debug(
            getClass().getName() + ": " +
            "instatiated alias=" + alias + "\n" +
            "engineInfo=" + engineInformation + "\n" +
            "provider:" + (provider == null? "null" : provider.getName()));
    }

    /**
     * Returns the engine alias given to the API factory method used
     * to obtain this implementation.  For example, assume
     * Provider myProvider is registed with an algorithm 'MyAlgo'
     * implemented by class 'MyAlgoImpl'.
     * <p>
     * When the api call <code>Cipher.getInstance("MyAlgo", myProvider)</code>
     * is used, the engine alias returned by this implementation would
     * be <code>MyAlgo</code>.  When the api call
     * <code>Cipher.getInstance("MyAlgoAlias", myProvider)</code>
     * is used, the engine alias returned by this implementation would
     * be <code>MyAlgoAlias</code>.
     * <p>
     * NOTE: The alias returned may be different from the common algorithm
     * name.  The fully qualified implementation name can be obtained
     * using <code>getEngineInformation</code>.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Returns engine information for this engine.
     */
    public EngineInformation getEngineInformation() {
        return engineInformation;
    }

    /**
     * Returns the provider object associated with this implementation.
     */
    public StructuredProvider getProvider() {
        return provider;
    }
}
