/*
 * Captures the alias, engine information and provider that StructuredProvider last recorded for
 * the CertificateFactorySpi engine type, once, when each instance is created. The values are
 * copied into fields, so they must be recorded before instantiation and do not follow later
 * changes.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import java.security.cert.CertificateFactorySpi;

import org.apache.log4j.Category;

/**
 * Base class for structured CertificateFactorySpi implementations, containing
 * attributes with references to their EngineInformation objects and their
 * provider
 */
public abstract class StructuredCertificateFactorySpi extends CertificateFactorySpi {
    private static final Category cat =
        Category.getInstance(StructuredCertificateFactorySpi.class.getName());

    /**
     * Key under which StructuredProvider is asked for the last values; it is built from the
     * CertificateFactorySpi class.
     */
    public static final EngineType TYPE =
        new EngineType(CertificateFactorySpi.class);

    private String alias = StructuredProvider.getLastAlias(TYPE);
    private EngineInformation engineInfo =
        StructuredProvider.getLastEngine(TYPE);
    private StructuredProvider provider =
        StructuredProvider.getLastProvider(TYPE);

    public StructuredCertificateFactorySpi() {
        // The provider can be null, so its name is read only after the null test and the message
        // prints "null" otherwise.
        cat.debug(
            getClass().getName()
                + ": instatiated alias="
                + alias
                + "\nengineInfo="
                + engineInfo
                + "\nprovider:"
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
