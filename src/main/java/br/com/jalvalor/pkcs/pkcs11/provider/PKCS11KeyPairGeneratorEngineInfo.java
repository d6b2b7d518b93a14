/*
 * Describes a key-pair-generator engine to the provider framework: it holds the engine's name and
 * aliases, reports TYPE_KEY_PAIR_GEN and names PKCS11KeyPairGeneratorSpi as the class to
 * instantiate. That SPI's no-argument constructor reads the carried strategy back through
 * getKeyPairGeneratorStrategy, so this strategy decides the mechanism and parameters for every
 * generator built from this entry. The listener methods do nothing, so no change is ever reported.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

public class PKCS11KeyPairGeneratorEngineInfo implements EngineInformation {
	private final EngineNameSpec nameSpec;
	
	private final KeyPairGeneratorStrategy strategy;
	
	public PKCS11KeyPairGeneratorEngineInfo(String name, KeyPairGeneratorStrategy strategy) {
		this(name, null,  strategy);
	}
	
	public PKCS11KeyPairGeneratorEngineInfo(String name, String[] aliases, KeyPairGeneratorStrategy strategy) {
		nameSpec=new EngineNameSpec(name, aliases);
		
		this.strategy = strategy;
	}

	public EngineType getEngineType() {
		return EngineType.TYPE_KEY_PAIR_GEN;
	}

	public EngineNameSpec getNameSpec() {
		return nameSpec;
	}

	public Class getEngineClass() {
		return PKCS11KeyPairGeneratorSpi.class;
	}

	/**
	 * Active only when a PKCS11Provider is registered for this engine type and its token context
	 * reports a token present; whether the token supports the strategy's mechanism is not checked
	 * here.
	 */
	public boolean isActive() {
		PKCS11Provider prov=(PKCS11Provider) PKCS11Provider.getLastProvider(this.getEngineType());
		
		if(prov==null)
			return false;
			
		if(!prov.getTokenContext().isPresent())
			return false;
		
		return true;
	}
	public void addValueChangeListener(ValueChangeListener listener) {
	}
	public void removeValueChangeListener(ValueChangeListener listener) {
	}
	public void toString(StringBuffer sb,String tab) {
		sb.append("\n"+tab+"[PKCS11KeyPairGeneratorEngineInfo\n");
		
		sb.append(tab+"\tnameSpec:");		
		nameSpec.toString(sb,tab+"\t\t");
		
		sb.append("\n"+tab+"\tstrategy:");		
		// The strategy is printed through its own toString overload, so it must be non-null by the
		// time this runs.
		strategy.toString(sb,tab+"\t\t");
		
		sb.append("\n"+tab+"]");				
	}
	public String toString(){
		StringBuffer sb=new StringBuffer();
		toString(sb,"");
		return sb.toString();
	}
	public KeyPairGeneratorStrategy getKeyPairGeneratorStrategy() {
		return strategy;
	}
}
