/*
 * Describes a key factory service to the provider's registry: its name and aliases,
 * PKCS11KeyFactorySpi as the class to instantiate, and the KeyFactoryStrategy that the SPI's
 * no-argument constructor fetches through getKeyFactoryStrategy. Whether the service is offered is
 * decided anew on each isActive call, using the provider that PKCS11Provider.getLastProvider
 * returns for the key-factory engine type.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

/**
 * Encapsula informações de uma KeyFactory, para a PKCS11KeyFactorySpi.
 * 
 */
public class PKCS11KeyFactoryEngineInfo implements EngineInformation {
	private final EngineNameSpec nameSpec;
	private final KeyFactoryStrategy strategy;

	public PKCS11KeyFactoryEngineInfo(String name, KeyFactoryStrategy strategy) {
		this(name, null, strategy);
	}
	
	public PKCS11KeyFactoryEngineInfo(String name, String[] aliases, KeyFactoryStrategy strategy) {
		this.nameSpec = new EngineNameSpec(name, aliases);
		this.strategy = strategy;
	}
	
	public EngineType getEngineType() {
		return EngineType.TYPE_KEY_FACTORY;
	}

	public EngineNameSpec getNameSpec() {
		return nameSpec;
	}
	
	public Class getEngineClass() {
		return PKCS11KeyFactorySpi.class;
	}
	
	/**
	 * Active only when that provider exists and its token context reports a token present; unlike
	 * the key generator info, no mechanism is checked.
	 */
	public boolean isActive() {
		PKCS11Provider prov = (PKCS11Provider)PKCS11Provider.getLastProvider(getEngineType());
		
		if (prov == null)
			return false;
		
		if (!prov.getTokenContext().isPresent())
			return false;
		
		return true;
	}

	/**
	 * Nothing is stored, so no listener is ever notified from here.
	 */
	public void addValueChangeListener(ValueChangeListener listener) {
	}

	public void removeValueChangeListener(ValueChangeListener listener) {
	}

	/**
	 * Nested nameSpec and strategy output is indented two tabs deeper than tab.
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append("\n"+tab+"[PKCS11KeyFactoryEngineInfo\n");
		sb.append(tab+"\tnameSpec:");
		nameSpec.toString(sb, tab+"\t\t");
		sb.append("\n"+tab+"\tstrategy:");
		strategy.toString(sb, tab+"\t\t");
		sb.append("\n"+tab+"]");
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		toString(sb,"");
		return sb.toString();
	}

	public KeyFactoryStrategy getKeyFactoryStrategy() {
		return strategy;
	}
}
