/*
 * Base for KeyGeneratorSpi implementations. Each instance copies the alias, engine information and
 * provider StructuredProvider last recorded for the KeyGeneratorSpi type as it is created, logs
 * them at debug level and returns them unchanged from its getters.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import javax.crypto.KeyGeneratorSpi;

import org.apache.log4j.Category;

public abstract class StructuredKeyGeneratorSpi extends KeyGeneratorSpi {
    private static final Category cat = Category.getInstance(StructuredKeyGeneratorSpi.class.getName());
    public static final EngineType TYPE = new EngineType(KeyGeneratorSpi.class);

    private String alias = StructuredProvider.getLastAlias(TYPE);
    private EngineInformation engineInfo = StructuredProvider.getLastEngine(TYPE);

    /**
     * The provider may come back null, and the constructor guards its getName call for that case.
     */
    private StructuredProvider provider = StructuredProvider.getLastProvider(TYPE);

    public StructuredKeyGeneratorSpi() {
        cat.debug(getClass().getName() + ": instatiated alias=" + alias + "\nengineInfo=" + engineInfo + "\nprovider:"
                + (provider == null ? "null" : provider.getName()));
    }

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
