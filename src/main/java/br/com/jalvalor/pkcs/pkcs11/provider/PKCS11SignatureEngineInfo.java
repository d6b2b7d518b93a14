/*
 * Describes a signature algorithm backed by a PKCS11 token, and carries the strategy factory that
 * PKCS11SignatureSpi uses to build its sign and verify pipelines. Whether the algorithm is offered
 * is left to the supplied StatusVerifier. It is checked against the token context of the last
 * PKCS11Provider registered for signatures, and with no such provider the algorithm is inactive.
 * toString writes a nested, tab-indented dump of the fields.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

public class PKCS11SignatureEngineInfo implements EngineInformation
{
	private final EngineNameSpec nameSpec;
	private final SignatureStrategyFactory strategyFactory;
	private final StatusVerifier statusVerifier;

	public PKCS11SignatureEngineInfo(String name, SignatureStrategyFactory strategyFactory, StatusVerifier statusVerifier) {
		this(name,null, strategyFactory, statusVerifier);
	}
	
	public PKCS11SignatureEngineInfo(String name, String[] aliases, SignatureStrategyFactory strategyFactory,StatusVerifier statusVerifier)
	{
		super();
		this.nameSpec = new EngineNameSpec(name,aliases);
		this.strategyFactory = strategyFactory;
		this.statusVerifier = statusVerifier;
	}

	public EngineType getEngineType()
	{
		return EngineType.TYPE_SIGNATURE;
	}

	public EngineNameSpec getNameSpec()
	{
		return nameSpec;
	}

	public Class getEngineClass()
	{
		return PKCS11SignatureSpi.class;
	}

	public boolean isActive()
	{
		PKCS11Provider prov = (PKCS11Provider) PKCS11Provider.getLastProvider(getEngineType());
		if(prov==null) {
			return false;	
		}
	
		return statusVerifier.getStatus(prov.getTokenContext());
		
	}

	public void addValueChangeListener(ValueChangeListener listener)
	{
	}
	
	public void removeValueChangeListener(ValueChangeListener listener)
	{
	}
	
	/**
	 * Read by the no-argument PKCS11SignatureSpi constructor, so every signature instance created
	 * through this info shares this factory.
	 */
	public SignatureStrategyFactory getSignatureStrategyFactory()
	{
		return strategyFactory;
	}

	/**
	 * Each nested field is written one tab level deeper. nameSpec and strategyFactory are
	 * dereferenced, so they must be non-null here, while statusVerifier is only concatenated and
	 * may be null.
	 */
	public void toString(StringBuffer sb, String tab)
	{
		sb.append("\n" + tab + "[PKCS11SignatureEngineInfo\n") ;
		sb.append(tab + "\t" + "nameSpec:") ;
		nameSpec.toString(sb,tab + "\t\t");
		sb.append("\n" + tab + "\t" + "strategyFactory:");
		strategyFactory.toString(sb, tab + "\t\t");
		sb.append("\n" + tab + "\t" + "statusVerifier:" + statusVerifier);
		sb.append("\n" + tab + "]");	
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		toString(sb,"");
		return sb.toString();	
	}

}
