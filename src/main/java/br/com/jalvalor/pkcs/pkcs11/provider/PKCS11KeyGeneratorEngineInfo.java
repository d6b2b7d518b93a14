/*
 * Describes a secret key generator service: its name and aliases, PKCS11KeyGeneratorSpi as the
 * implementing class, and the KeyGeneratorStrategy that the SPI's no-argument constructor fetches
 * through getKeyGeneratorStrategy. Whether the service is offered is decided on each isActive call
 * against the provider that PKCS11Provider.getLastProvider returns for the key-generator engine
 * type.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.KeyGeneratorStrategy;

/**
 * Information about a KeyGenerator Service registered by the 
 * PKCS11 provider. Along with the name of the service, provides a
 * strategy for the service.
 * 
 */
public class PKCS11KeyGeneratorEngineInfo implements EngineInformation {
	private final EngineNameSpec nameSpec;
	private final KeyGeneratorStrategy strategy;
	
	public PKCS11KeyGeneratorEngineInfo(String name, KeyGeneratorStrategy strategy) {
		this(name, null, strategy);
	}
	
	public PKCS11KeyGeneratorEngineInfo(String name, String[] aliases, KeyGeneratorStrategy strategy) {
		this.nameSpec = new EngineNameSpec(name, aliases);
		this.strategy = strategy;
	}
	
	public EngineType getEngineType() {
		return EngineType.TYPE_KEY_GEN;
	}

	public EngineNameSpec getNameSpec() {
		return nameSpec;
	}
	
	public Class getEngineClass() {
		return PKCS11KeyGeneratorSpi.class;
	}
	
	/**
	 * Active only when that provider exists, its token is present and the token context reports
	 * the strategy's mechanism; the checks run in that order, so the mechanism query happens only
	 * with a token present.
	 */
	public boolean isActive() {
		PKCS11Provider prov = (PKCS11Provider)PKCS11Provider.getLastProvider(getEngineType());
		
		if (prov == null)
			return false;
		
		if (!prov.getTokenContext().isPresent())
			return false;
		
		if (!prov.getTokenContext().hasMechanism(strategy.getMechanism()))
			return false;
		
		return true;
	}

	/**
	 * Nothing is stored, so registered listeners receive no notifications.
	 */
	public void addValueChangeListener(ValueChangeListener listener) {
	}

	public void removeValueChangeListener(ValueChangeListener listener) {
	}

	/**
	 * Same layout as the key factory info dump, with nested values indented two tabs deeper than
	 * tab.
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append("\n"+tab+"[PKCS11KeyGeneratorEngineInfo\n");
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

	public KeyGeneratorStrategy getKeyGeneratorStrategy() {
		return strategy;
	}
}
