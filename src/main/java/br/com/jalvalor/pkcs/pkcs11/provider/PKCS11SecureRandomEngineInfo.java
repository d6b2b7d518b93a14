/*
 * Describes the token-backed secure random engine to the provider framework: its engine type,
 * names, implementation class and whether it can be used. Availability is decided at call time.
 * The code asks the last PKCS11Provider registered for this engine type whether its token reports
 * a random number generator.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

import org.apache.log4j.Category;

public class PKCS11SecureRandomEngineInfo implements EngineInformation
{
	private final static Category cat = Category.getInstance(PKCS11SecureRandomEngineInfo.class.getName());
	private final EngineNameSpec nameSpec;
	
	public PKCS11SecureRandomEngineInfo(String name)
	{
		this(name,null);
	}
	
	public PKCS11SecureRandomEngineInfo(String name,String[] aliases)
	{
		nameSpec = new EngineNameSpec(name,aliases);
	}
	
	public EngineType getEngineType()
	{
		return EngineType.TYPE_SECURE_RANDOM;
	}

	public EngineNameSpec getNameSpec()
	{
		return nameSpec;
	}

	public Class getEngineClass()
	{
		return PKCS11SecureRandomSpi.class;
	}

	public boolean isActive()
	{
		cat.debug("isActive(): called");
		
		PKCS11Provider prov = (PKCS11Provider) PKCS11Provider.getLastProvider(getEngineType());
		// With no registered provider the engine is reported inactive rather than failing.
		if(prov==null) {
			cat.debug("isActive(): no provider!");
			return false;	
		}
		
		// The token flags are read again on every call, so the answer follows whatever token the
		// provider currently holds.
		boolean res = prov.getTokenContext().getTokenInfo().getFlags().hasRandomNumberGenerator();
		cat.debug("isActive(): returning " + res);

		return res;
	}
	
	/**
	 * Registration is accepted and ignored, so listeners here receive no change events.
	 */
	public void addValueChangeListener(ValueChangeListener listener)
	{
	}
	
	public void removeValueChangeListener(ValueChangeListener listener)
	{
	}

	public void toString(StringBuffer sb, String tab)
	{
		sb.append("[PKCS11SecureRandomEngineInfo]");
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		toString(sb,"");
		return sb.toString();	
	}


}
