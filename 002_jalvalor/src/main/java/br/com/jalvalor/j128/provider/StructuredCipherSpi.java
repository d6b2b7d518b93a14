/*
 * Base for CipherSpi implementations that copies the alias, engine information and provider
 * StructuredProvider last recorded for the CipherSpi type as each instance is created, then logs
 * them at debug level. It also supplies a default engineGetKeySize.
 */
package br.com.jalvalor.j128.provider;

import br.com.jalvalor.jca.EngineType;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.CipherSpi;

import org.apache.log4j.Category;

public abstract class StructuredCipherSpi extends CipherSpi {
    private static final Category cat = Category.getInstance(StructuredCipherSpi.class.getName());
    public static final EngineType TYPE = new EngineType(CipherSpi.class);
    private String alias = StructuredProvider.getLastAlias(TYPE);
    private EngineInformation engineInfo = StructuredProvider.getLastEngine(TYPE);
    private StructuredProvider provider = StructuredProvider.getLastProvider(TYPE);

    public StructuredCipherSpi() {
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

    /**
     * Returns 1 whatever key is passed: the key is not inspected, and this version never throws
     * InvalidKeyException. A subclass may override it to report a real size.
     */
    public int engineGetKeySize(Key key) throws InvalidKeyException {
        return 1;
    }
}
