package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

/**
 * The engine information for pkcs key factory engine.
 */
public class PKCS11KeyFactoryEngineInfo implements EngineInformation {

	private final EngineNameSpec nameSpec;

	private final KeyFactoryStrategy keyFactoryStrategy;

	/**
	 * Constructs an engine information.
	 *
	 * @param name             name
	 * @param keyFactoryStrategy the strategy to create keys.
	 */
	public PKCS11KeyFactoryEngineInfo(final String name, final KeyFactoryStrategy keyFactoryStrategy) {
		this(name, null, keyFactoryStrategy);
	}

	/**
	 * Constructs an engine information.
	 *
	 * @param name name
	 * @param aliases the set of aliases strings, can be null
	 * @param keyFactoryStrategy the key factory strategy
	 */
	public PKCS11KeyFactoryEngineInfo(final String name, final String[] aliases, final KeyFactoryStrategy keyFactoryStrategy) {
		this.nameSpec = new EngineNameSpec(name, aliases);
		this.keyFactoryStrategy = keyFactoryStrategy;
	}

	@Override
	public EngineType getEngineType() {
		return EngineType.TYPE_KEY_FACTORY;
	}

	@Override
	public EngineNameSpec getNameSpec() {
		return this.nameSpec;
	}

	@Override
	public Class getEngineClass() {
		return PKCS11KeyFactorySpi.class;
	}

	@Override
	public boolean isActive() {
		PKCS11Provider provider = (PKCS11Provider) PKCS11Provider.getLastProvider(this.getEngineType());
		if (provider == null) {
			return false; //e.g. provider not added
		}
		if (!provider.getTokenContext().isPresent()) {
			return false;
		}
		return true;
	}

	@Override
	public void addValueChangeListener(final ValueChangeListener listener) {
	}

	@Override
	public void removeValueChangeListener(final ValueChangeListener listener) {
	}

	@Override
	public void toString(final StringBuffer tmp, final String lead) {
		tmp.append("\n" + lead + "[PKCS11KeyFactoryEngineInfo\n");
		tmp.append(lead + "\tnameSpec:");
		this.nameSpec.toString(tmp, lead + "\t\t");
		tmp.append("\n" + lead + "\tstrategy:");
		this.keyFactoryStrategy.toString(tmp, lead + "\t\t");
		tmp.append("\n" + lead + "]");
	}

	@Override
	public String toString() {
		StringBuffer tmp = new StringBuffer();
		toString(tmp, "");
		return tmp.toString();
	}

	/**
	 * Gets the key factory strategy.
	 *
	 * @return a key factory strategy.
	 */
	public KeyFactoryStrategy getKeyFactoryStrategy() {
		return this.keyFactoryStrategy;
	}
}
