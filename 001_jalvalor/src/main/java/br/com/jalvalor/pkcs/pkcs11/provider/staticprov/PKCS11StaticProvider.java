/*
 * Registers a provider named "PKCS11" with four engines (raw and PKCS RSA ciphers, an RSA key
 * factory and a key store) and keeps one slot and its token context in static fields, so every
 * instance and the package code share them. setSlot must run before getTokenContext returns
 * anything but null or refreshSlot can work, and a later setSlot replaces the context for all
 * users.
 */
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
 * J128 PKCS11 Provider implementation.<p>
 *
 * Holds the crypto engine definitions and the token context of the
 * configured slot.
 *
 */
public class PKCS11StaticProvider extends StructuredProvider {

	
	private static final Category log= Category.getInstance(StructuredProvider.class.getName());
	
	
	/**
	 * Name of the PKCS11 Provider.
	 */
	public static final String NAME = "PKCS11";

	/**
	 * List of engines for the PKCS11 Provider.
	 */
	private final static EngineInformation[] engines= {
		new DefaultEngineInformation(
				RSA_RAW_CipherSpi.class,
				new EngineNameSpec("RSA//RAW") ),
		new DefaultEngineInformation(
				RSA_PKCS_CipherSpi.class,
				new EngineNameSpec("RSA", new String[] { "RSA//PKCS" })),
		new DefaultEngineInformation(
				RSAKeyFactorySpi.class,
				new EngineNameSpec("RSA") ),
		new DefaultEngineInformation(
				StaticPKCS11KeyStoreSpi.class,
				new EngineNameSpec(NAME) )	// name the engine just like the provider
	}; 

	/**
	 * Static, so a setSlot call on any provider instance changes the slot seen by all of them.
	 */
	private static Slot slot = null; 
    private static TokenContext tokenContext;
    
    /**
     * The slot field is assigned before the TokenContext is built, so if that constructor throws,
     * slot holds the new value while tokenContext keeps the previous one.
     */
    public void setSlot(Slot slot) throws TokenNotPresentException, CryptokiException {
        PKCS11StaticProvider.slot = slot;
        tokenContext=new TokenContext(slot);
    }
    
    static TokenContext getTokenContext() {
        return tokenContext;
    }
    
    /**
     * Delegates to the shared context, so it works only after setSlot has stored one.
     */
    public static void refreshSlot() throws TokenNotPresentException, CryptokiException {
    	getTokenContext().refresh();
    }
    

    /**
	 * Default constructor.
	 */
	public PKCS11StaticProvider() {

		super(new DefaultProviderInformation(NAME, 1.0, "Static PKCS11 Provider"));

		// Registers the engines in array order; the key store engine reuses the provider name
		// "PKCS11".
		for(int i= 0; i < engines.length; i++)
			addEngine(engines[i]);

		update();
	}


}
