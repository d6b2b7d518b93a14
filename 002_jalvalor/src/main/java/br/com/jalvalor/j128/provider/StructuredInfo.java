/*
 * Holds the same three values the Structured*Spi bases capture, but for an engine type the caller
 * passes in. An object can therefore keep them by composition instead of inheriting them.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import org.apache.log4j.Category;

public class StructuredInfo {
    private static final Category cat = Category.getInstance(StructuredInfo.class.getName());

    private String alias;
    private EngineInformation engineInfo;

    private StructuredProvider provider;

    /**
     * All three lookups use the given type and happen here, once; the fields are not refreshed
     * afterwards.
     */
    public StructuredInfo(EngineType type) {
        alias = StructuredProvider.getLastAlias(type);
        engineInfo = StructuredProvider.getLastEngine(type);
        provider = StructuredProvider.getLastProvider(type);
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
