/*
 * Gives AlgorithmParameterGeneratorSpi implementations the alias, engine information and provider
 * StructuredProvider last recorded for that engine type. Field initializers copy the values once,
 * when an instance is created.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import java.security.AlgorithmParameterGeneratorSpi;

/**
 * Basic class for all AlgorithmParameterGeneratorSpi objects.
 */
public abstract class StructuredAlgorithmParameterGeneratorSpi extends AlgorithmParameterGeneratorSpi {
    public static final EngineType TYPE =
        new EngineType(AlgorithmParameterGeneratorSpi.class);

    /**
     * There is no constructor here, so, unlike the sibling bases, nothing is logged.
     */
    private String alias = StructuredProvider.getLastAlias(TYPE);
    private EngineInformation engineInfo =
        StructuredProvider.getLastEngine(TYPE);
    private StructuredProvider provider =
        StructuredProvider.getLastProvider(TYPE);

    public String getAlias() {
        return alias;
    }

    public EngineInformation getEngineInformation() {
        return engineInfo;
    }

    public StructuredProvider getProvider() {
        return provider;
    }
}
