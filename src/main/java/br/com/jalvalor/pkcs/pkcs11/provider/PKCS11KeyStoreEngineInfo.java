/*
 * Registers the PKCS#11 key store engine: it reports TYPE_KEY_STORE and names PKCS11KeyStoreSpi as
 * the class to instantiate under the given name and aliases. Unlike the other engine descriptions
 * here, it carries no strategy or mechanism. isActive always answers true, so the entry is offered
 * even when no provider or token is available.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;

public class PKCS11KeyStoreEngineInfo implements EngineInformation {
	private final EngineNameSpec nameSpec;
	public PKCS11KeyStoreEngineInfo(String name) {
		this(name, null);
	}
	public PKCS11KeyStoreEngineInfo(String name, String[] aliases) {
		nameSpec=new EngineNameSpec(name, aliases);
	}

	public EngineType getEngineType() {
		return EngineType.TYPE_KEY_STORE;
	}

	public EngineNameSpec getNameSpec() {
		return nameSpec;
	}
	
	public Class getEngineClass() {
		return PKCS11KeyStoreSpi.class;
	}
	public boolean isActive() {
		return true;
	}
	public void addValueChangeListener(ValueChangeListener listener) {
	}
	public void removeValueChangeListener(ValueChangeListener listener) {
	}
	/**
	 * Appends only a fixed tag; the tab indent and the name spec are not printed.
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append("[PKCS11KeyStoreEngineInfo]");					
	}
	public String toString(){
		StringBuffer sb=new StringBuffer();
		toString(sb,"");
		return sb.toString();
	}
}
