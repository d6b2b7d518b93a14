/*
 * Describes a PKCS#11 cipher engine to the provider framework: its names, cipher engine type and
 * PKCS11CipherSpi as implementing class. It also holds the chain factory and the key wrap strategy
 * factory the engine exposes. isActive is computed at each call by finding the last provider
 * registered for the cipher type and asking the StatusVerifier about that provider's token
 * context. Listener registration does nothing, so no change notifications come from this class.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

public class PKCS11CipherEngineInfo implements EngineInformation {

    private final CipherChainFactory chainFactory;

    private final EngineNameSpec nameSpec;

    private final StatusVerifier statusVerifier;

    private final KeyWrapStrategyFactory keyWrapStrategyFactory;

    public PKCS11CipherEngineInfo(	String name,
    								CipherChainFactory chainFactory,
    								StatusVerifier statusVerifier,
					                KeyWrapStrategyFactory keyWrapStrategyFactory) {
        // Delegates with a null aliases array.
        this(name, null, chainFactory, statusVerifier, keyWrapStrategyFactory);
    }

    public PKCS11CipherEngineInfo(	String name,
    								String[] aliases,
    								CipherChainFactory chainFactory,
    								StatusVerifier statusVerifier,
					                KeyWrapStrategyFactory keyWrapStrategyFactory) {
        this.nameSpec = new EngineNameSpec(name, aliases);
        this.chainFactory = chainFactory;
        this.statusVerifier = statusVerifier;
        this.keyWrapStrategyFactory = keyWrapStrategyFactory;
    }

    public EngineType getEngineType() {
        return EngineType.TYPE_CIPHER;
    }

    public EngineNameSpec getNameSpec() {
        return nameSpec;
    }

    public Class getEngineClass() {
        return PKCS11CipherSpi.class;
    }

    public boolean isActive() {
        // Throws ClassCastException if the last provider registered for this type is not a
        // PKCS11Provider.
        PKCS11Provider lastProvider = (PKCS11Provider) PKCS11Provider.getLastProvider(getEngineType());
        // With no provider registered, the engine reports itself inactive instead of throwing.
        if (lastProvider == null) {
            return false;
        } else {
            return statusVerifier.getStatus(lastProvider.getTokenContext());
        }
    }

    /**
     * Does nothing, and so does removeValueChangeListener; listeners are never called.
     */
    public void addValueChangeListener(ValueChangeListener listener) {
    }

    public void removeValueChangeListener(ValueChangeListener listener) {
    }

    public CipherChainFactory getChainFactory() {
        return chainFactory;
    }

    /**
     * Follows the same indented layout as the other toString(StringBuffer, String) methods.
     * chainFactory must be non-null or this throws, while statusVerifier goes through string
     * concatenation. The key wrap strategy factory is not part of the output.
     */
    public void toString(StringBuffer buf, String var) {
        buf.append("\n" + var + "[PKCS11CipherEngineInfo\n");
        buf.append(var+"\tnameSpec:");
        nameSpec.toString(buf,var+"\t\t");
        buf.append("\n" + var+"\tchainFactory:");
        chainFactory.toString(buf,var+"\t\t");
        buf.append("\n" + var+"\tstatusVerifier:"+statusVerifier);
        buf.append("\n" + var + "]");
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        toString(buf, "");
        return buf.toString();
    }

    /**
     * @return Returns the keyWrapStrategyFactory.
     */
    public KeyWrapStrategyFactory getKeyWrapStrategyFactory() {
        return keyWrapStrategyFactory;
    }
    
}
