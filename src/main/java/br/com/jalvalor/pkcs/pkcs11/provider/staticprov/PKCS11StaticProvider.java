package br.com.jalvalor.pkcs.pkcs11.provider.staticprov;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.DefaultProviderInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredProvider;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Slot;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.TokenNotPresentException;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;

import org.apache.log4j.Category;

/**
 * This is the main class for the static PKCS11 jce provider.
 */
public class PKCS11StaticProvider extends StructuredProvider {
    private static final Category cat = Category.getInstance(StructuredProvider.class.getName());
    /**
     * Information about the provider
     */
    private static final String INFO = "Static PKCS11 Provider";

    /**
     * The name that the provider is registered with.
     */
    public static final String NAME = "PKCS11";

    /**
     * The engines we support.
     */
    private static final EngineInformation[] engines = {
            new DefaultEngineInformation(RSA_RAW_CipherSpi.class, new EngineNameSpec("RSA//RAW", new String[]{"RSA/ECB/NoPadding"})),
            new DefaultEngineInformation(RSA_PKCS_CipherSpi.class, new EngineNameSpec("RSA", new String[]{"RSA//PKCS", "RSA/ECB/PKCS1Padding"})),
            new DefaultEngineInformation(RSAKeyFactorySpi.class, new EngineNameSpec("RSA")),
            new DefaultEngineInformation(StaticPKCS11KeyStoreSpi.class, new EngineNameSpec("PKCS11"))};

    /**
     * The slot this static provider is using.
     */
    private static Slot slot;
    private static TokenContext tokenContext;

    /**
     * Set the slot for the given provider
     *
     * @param slot the slot
     */
    public void setSlot(Slot slot) throws TokenNotPresentException, CryptokiException {
        PKCS11StaticProvider.slot = slot;
        tokenContext = new TokenContext(slot);
    }

    /**
     * Returns the token context for the slot used by this provider.
     *
     * @return the token context of the slot used by this provider.
     */
    static TokenContext getTokenContext() {
        return tokenContext;
    }

    /**
     * Refresh the token context of the slot used by this provider.
     *
     * @throws TokenNotPresentException if the token is not present.
     * @throws CryptokiException        in case of general PKCS11 error.
     */
    public static void refreshSlot() throws TokenNotPresentException, CryptokiException {
        getTokenContext().refresh();
    }

    /**
     * Construct the provider by adding the engines.
     */
    public PKCS11StaticProvider() {
        super(new DefaultProviderInformation(NAME, 1.0, INFO));
        for (int i = 0; i < engines.length; i++) {
            addEngine(engines[i]);
        }
        update();
    }
}
