/*
 * Describes one secret-key-factory engine to the structured provider: its name and aliases, the
 * SPI class to instantiate, and the SecretKeyFactoryStrategy. The SPI's no-arg constructor reads
 * that strategy back through getSecretKeyFactoryStrategy. The engine counts as active only while
 * the provider returned for this engine type still has a present token.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

public class PKCS11SecretKeyFactoryEngineInfo implements EngineInformation
{
	private final EngineNameSpec nameSpec;
	private final SecretKeyFactoryStrategy strategy;

	public PKCS11SecretKeyFactoryEngineInfo(String name,SecretKeyFactoryStrategy strategy)
	{
		this(name,null,strategy);
	}
	
	public PKCS11SecretKeyFactoryEngineInfo(String name, String[] altnames,SecretKeyFactoryStrategy strategy)
	{
		this.nameSpec = new EngineNameSpec(name,altnames);
		this.strategy = strategy;
	}

	public EngineType getEngineType()
	{
		return EngineType.TYPE_SECRET_KEY_FACTORY;
	}

	public EngineNameSpec getNameSpec()
	{
		return nameSpec;
	}

	public Class getEngineClass()
	{
		return PKCS11SecretKeyFactorySpi.class;
	}

	/**
	 * Returns false when no provider is found for the engine type or when its token is gone. The
	 * cast assumes the returned provider is a PKCS11Provider.
	 */
	public boolean isActive()
	{
		PKCS11Provider p = (PKCS11Provider)PKCS11Provider.getLastProvider(getEngineType());
		if (p==null) return false;
		TokenContext tc = p.getTokenContext();
		if (!tc.isPresent()) return false;
		return true;
	}

	/**
	 * Listener registration does nothing, so no value-change notifications are ever sent.
	 */
	public void addValueChangeListener(ValueChangeListener listener)
	{
	}

	public void removeValueChangeListener(ValueChangeListener listener)
	{
	}
	
	public void toString(StringBuffer sb,String indent)
	{
		sb.append("\n"+indent+"[PKCS11SecretKeyFactoryEngineInfo\n");
		sb.append(indent+"\tnameSpec:");
		nameSpec.toString(sb,indent+"\t\t");
		sb.append("\n"+indent+"\tstrategy:");
		strategy.toString(sb,indent+"\t\t");
		sb.append("\n"+indent+"]");
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		toString(sb,"");
		return sb.toString();
	}
	
	public SecretKeyFactoryStrategy getSecretKeyFactoryStrategy()
	{
		return strategy;
	}

}
