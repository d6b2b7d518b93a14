/*
 * Describes the key-pair-generator engine for a token: its name and aliases, engine type, the SPI
 * class loaded by name, and the KeyPairGeneratorStrategy held for that SPI. Unlike the
 * key-generator info, isActive needs only a provider for this engine type with a present token,
 * and does not check mechanism support.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

public class PKCS11KeyPairGeneratorEngineInfo implements EngineInformation {

	private final EngineNameSpec nameSpec;
	
	private final KeyPairGeneratorStrategy keyPairGeneratorStrategy;
	
	public PKCS11KeyPairGeneratorEngineInfo(String name, 
			KeyPairGeneratorStrategy keyPairGeneratorStrategy) {
		// With no aliases, null is passed on to EngineNameSpec.
		this(name, null, keyPairGeneratorStrategy);
	}
	
	public PKCS11KeyPairGeneratorEngineInfo(String name, String[] aliases, 
									  KeyPairGeneratorStrategy keyPairGeneratorStrategy) {
		this.nameSpec = new EngineNameSpec(name, aliases);
		this.keyPairGeneratorStrategy = keyPairGeneratorStrategy;
	}
	
	public EngineType getEngineType() {
		return EngineType.TYPE_KEY_PAIR_GEN;
	}

	public EngineNameSpec getNameSpec() {
		return this.nameSpec;
	}

	/**
	 * Static cache of the SPI class, shared by all instances and set on the first getEngineClass
	 * call.
	 */
	private static Class engineClass = null;
	
	public Class getEngineClass() {
		try {
			// Loads the SPI by name; a missing class is rethrown as NoClassDefFoundError.
			return engineClass != null ? 
					engineClass :
					(engineClass = Class.forName("br.com.jalvalor.pkcs.pkcs11.provider.PKCS11KeyPairGeneratorSpi"));
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	public boolean isActive() {
		// The provider is looked up for the key-pair engine type and cast to PKCS11Provider to
		// reach its token context.
		PKCS11Provider provider = 
			(PKCS11Provider)PKCS11Provider.getLastProvider(getEngineType());
		
		if (provider == null) {
			return false;
		} else if (!provider.getTokenContext().isPresent()) {
			return false;
		} 
		return true;
	}

	public void addValueChangeListener(ValueChangeListener listener) {
		//TODO: Not implemented
	}

	public void removeValueChangeListener(ValueChangeListener listener) {
		//TODO: Not implemented
	}

	/**
	 * Appends an indented text dump of the name spec and strategy; toString() calls it with an
	 * empty indent.
	 */
	public void toString(StringBuffer json, String indent) {
		json.append("\n" + indent + "[PKCS11KeyPairGeneratorEngineInfo\n");
		json.append(indent + "\tnameSpec:");
		this.nameSpec.toString(json, indent + "\t\t");
		json.append("\n" + indent + "\tstrategy:");
		this.keyPairGeneratorStrategy.toString(json, indent + "\t\t");
		json.append("\n" + indent + "]");
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(buf, "");
		return buf.toString();
	}
	
	public KeyPairGeneratorStrategy getKeyPairGeneratorStrategy() {
		return this.keyPairGeneratorStrategy;
	}
}
