/*
 * Registration record for a cipher engine: it holds the engine's name and aliases together with
 * the chain factory, status verifier and key-wrap strategy factory that the PKCS11CipherSpi
 * no-argument constructor reads when an engine instance is created. getEngineClass names
 * PKCS11CipherSpi as the implementation. isActive asks the status verifier about the token context
 * of the provider that PKCS11Provider.getLastProvider returns for the cipher engine type. Every
 * field is final and set once in the constructor, so value-change listeners are accepted and
 * ignored.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

public class PKCS11CipherEngineInfo implements EngineInformation
{

	private final EngineNameSpec nameSpec;
	private final CipherChainFactory chainFactory;
	private final StatusVerifier statusVerifier;
	private final KeyWrapStrategyFactory keyWrapStrategyFactory;

    public PKCS11CipherEngineInfo(String name, CipherChainFactory chainFactory, StatusVerifier statusVerifier, KeyWrapStrategyFactory keyWrapStrategyFactory)
    {
    	// Form without aliases; null is forwarded as the alias array.
    	this(name, null, chainFactory, statusVerifier, keyWrapStrategyFactory);
    }
    
	public PKCS11CipherEngineInfo(String name, String[] aliases, CipherChainFactory chainFactory, StatusVerifier statusVerifier, KeyWrapStrategyFactory keyWrapStrategyFactory) 
	{
		nameSpec = new EngineNameSpec(name, aliases);
		this.chainFactory = chainFactory;
		this.statusVerifier = statusVerifier;
		this.keyWrapStrategyFactory = keyWrapStrategyFactory;
	}

	public EngineType getEngineType() 
	{
		return EngineType.TYPE_CIPHER;
	}

	public EngineNameSpec getNameSpec() 
	{
		return nameSpec;
	}

	public Class getEngineClass() 
	{
		return PKCS11CipherSpi.class;
	}

	public boolean isActive() 
	{
		// When no provider is returned for the cipher type there is no token context to check, so
		// the engine reports itself inactive instead of failing.
		PKCS11Provider prov = (PKCS11Provider) PKCS11Provider.getLastProvider(getEngineType());
		if (prov == null) return false;
		return statusVerifier.getStatus(prov.getTokenContext()); 
	}

	public void addValueChangeListener(ValueChangeListener listener) 
	{
		//Doesn't support this listener.
		
	}

	public void removeValueChangeListener(ValueChangeListener listener) 
	{
		//Doesn't support this listener.
		
	}

	public CipherChainFactory getChainFactory() 
	{
		return chainFactory;
	}
	
	/**
	 * Appends a nested, tab-indented dump in which child objects get the indent plus two tabs; the
	 * key-wrap strategy factory is not included.
	 */
	public void toString(StringBuffer sb, String tab)
	{
		sb.append("\n" + tab + "[PKCS11CipherEngineInfo\n");
		sb.append(tab + "\tnameSpec:");
		nameSpec.toString(sb, tab + "\t\t");
		sb.append("\n" + tab + "\tchainFactory:");
		chainFactory.toString(sb, tab + "\t\t");
		sb.append("\n" + tab + "\tstatusVerifier:"  + statusVerifier);
		sb.append("\n" + tab + "]");
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		toString(sb, "");
		return sb.toString();
	}

	public KeyWrapStrategyFactory getKeyWrapStrategyFactory()
	{
		return keyWrapStrategyFactory;
	}
}
