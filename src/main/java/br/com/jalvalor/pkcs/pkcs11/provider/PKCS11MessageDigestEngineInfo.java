/*
 * Describes a message digest engine backed by one PKCS#11 mechanism and names
 * PKCS11MessageDigestSpi as the class to instantiate. It keeps the mechanism and a fixed digest
 * length, both exposed through getters, plus a SimpleStatusVerifier built over that single
 * mechanism. isActive looks up the last registered PKCS11Provider for the digest engine type and
 * returns false when there is none; otherwise the verifier's verdict on that provider's token
 * context decides. Listener registration is accepted and ignored.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.SimpleStatusVerifier;

public class PKCS11MessageDigestEngineInfo
	implements EngineInformation {
	private final EngineNameSpec nameSpec;
	private final MechanismType mec;
	private final StatusVerifier statusVerifier;
	/**
	 * Stored as given at construction, with no check against the mechanism's actual output length.
	 */
	private final int digestLen;

	public PKCS11MessageDigestEngineInfo(String name, MechanismType mec, int digestLen) {
		this(name, null, mec, digestLen);
	}

	public PKCS11MessageDigestEngineInfo(String name, String[] aliases, MechanismType mec, int digestLen) {
		nameSpec=new EngineNameSpec(name, aliases);
		statusVerifier = new SimpleStatusVerifier(new MechanismType[] { mec });
		this.mec = mec;
		this.digestLen = digestLen;
	}

	public EngineType getEngineType() {
		return EngineType.TYPE_MESSAGE_DIGEST;
	}

	public EngineNameSpec getNameSpec() {
		return nameSpec;
	}
	
	public Class getEngineClass() {
		return PKCS11MessageDigestSpi.class;
	}
	public boolean isActive() {
		PKCS11Provider prov=(PKCS11Provider) PKCS11Provider.getLastProvider(this.getEngineType());
		
		if(prov==null)
			return false;
		
		return statusVerifier.getStatus(prov.getTokenContext());
	}
	public void addValueChangeListener(ValueChangeListener listener) {
	}
	public void removeValueChangeListener(ValueChangeListener listener) {
	}
	public MechanismType getDigestMechanism() {
		return mec;
	}
	public int getDigestLen() {
		return digestLen;
	}
	/**
	 * Same layout as the MAC engine description: a bracketed header, the indented name spec, then
	 * the mechanism line.
	 */
	public void toString(StringBuffer sb,String tab) {
		sb.append("\n"+tab+"[PKCS11MessageDigestEngineInfo\n");
		sb.append(tab+"\tnameSpec:");
		nameSpec.toString(sb,tab+"\t\t");
		sb.append(tab+"\tmechanism type:"+mec+"\n");
		sb.append(tab+"]");
	}
	public String toString(){
		StringBuffer sb=new StringBuffer();
		toString(sb,"");
		return sb.toString();
	}	
}
