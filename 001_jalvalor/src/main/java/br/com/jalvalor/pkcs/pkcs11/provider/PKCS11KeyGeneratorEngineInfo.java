/*
 * Describes the key-generator engine for a token: its name and aliases, engine type, the SPI class
 * the framework instantiates, and the KeyGeneratorStrategy that the SPI reads back in its default
 * constructor. isActive reports the engine usable only when a provider exists for this engine
 * type, its token is present, and the token supports the strategy's mechanism.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.KeyGeneratorStrategy;

public class PKCS11KeyGeneratorEngineInfo implements EngineInformation {

	private final EngineNameSpec nameSpec;
	
	private final KeyGeneratorStrategy keyGeneratorStrategy;
	
	public PKCS11KeyGeneratorEngineInfo(String name, KeyGeneratorStrategy keyGeneratorStrategy) {
		// With no aliases, null is passed on to EngineNameSpec.
		this(name, null, keyGeneratorStrategy);
	}
	
	public PKCS11KeyGeneratorEngineInfo(String name, String[] aliases, 
									  KeyGeneratorStrategy keyGeneratorStrategy) {
		this.nameSpec = new EngineNameSpec(name, aliases);
		this.keyGeneratorStrategy = keyGeneratorStrategy;
	}
	
	public EngineType getEngineType() {
		return EngineType.TYPE_KEY_GEN;
	}

	public EngineNameSpec getNameSpec() {
		return this.nameSpec;
	}
	
	/**
	 * Shared by all instances; filled on the first getEngineClass call and reused after that.
	 */
	private static Class engineClass = null;
	
	/**
	 * Loads the SPI by name, so this class has no compile-time link to it; a missing class is
	 * rethrown as NoClassDefFoundError.
	 */
	public Class getEngineClass() {
		try {
			return engineClass != null ? 
					engineClass :
					(engineClass = Class.forName("br.com.jalvalor.pkcs.pkcs11.provider.PKCS11KeyGeneratorSpi"));
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public boolean isActive() {
		PKCS11Provider provider = 
			(PKCS11Provider)PKCS11Provider.getLastProvider(getEngineType());
		
		// The checks run in order (no provider, then absent token, then mechanism support), and
		// the first that fails yields false.
		if (provider == null) {
			return false;
		} else if (!provider.getTokenContext().isPresent()) {
			return false;
		} else if (provider.getTokenContext().hasMechanism(
				this.keyGeneratorStrategy.getMechanism())) {
			return true;
		}

		return false;
	}

	public void addValueChangeListener(ValueChangeListener listener) {
		//TODO: Not implemented
	}

	public void removeValueChangeListener(ValueChangeListener listener) {
		//TODO: Not implemented
	}

	/**
	 * Appends an indented text dump of the name spec and strategy to the buffer; toString() starts
	 * it with no indent.
	 */
	public void toString(StringBuffer json, String indent) {
		json.append("\n" + indent + "[PKCS11KeyGeneratorEngineInfo\n");
		json.append(indent + "\tnameSpec:");
		this.nameSpec.toString(json, indent + "\t\t");
		json.append("\n" + indent + "\tstrategy:");
		this.keyGeneratorStrategy.toString(json, indent + "\t\t");
		json.append("\n" + indent + "]");
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(buf, "");
		return buf.toString();
	}

	public KeyGeneratorStrategy getKeyGeneratorStrategy() {
		return keyGeneratorStrategy;
	}
	
}
