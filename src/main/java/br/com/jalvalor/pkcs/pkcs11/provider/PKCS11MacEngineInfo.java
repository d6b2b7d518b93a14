/*
 * Describes a MAC engine backed by one PKCS#11 mechanism. It stores that mechanism together with
 * the length calculator and the parameter encoder, which PKCS11MacSpi's no-argument constructor
 * reads back through the getters. It also builds a SimpleStatusVerifier over that single
 * mechanism. isActive finds the last registered PKCS11Provider for the MAC engine type and lets
 * the verifier judge that provider's token context.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.ValueChangeListener;
import br.com.jalvalor.jca.EngineType;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.SimpleStatusVerifier;

public class PKCS11MacEngineInfo implements EngineInformation {
	private EngineNameSpec nameSpec;
	private SimpleStatusVerifier statusVerifier;
	private MechanismType mec;
	private MacLengthCalculator macLengthCalc;
	private MacParamEncoder macParamEncoder;
	public PKCS11MacEngineInfo(String name, MechanismType mec, MacLengthCalculator macLengthCalc,
		MacParamEncoder macParamEncoder) {
		this(name, null, mec, macLengthCalc, macParamEncoder);
	}
	public PKCS11MacEngineInfo(String name, String[] aliases, MechanismType mec, MacLengthCalculator macLengthCalc,
		MacParamEncoder macParamEncoder) {
		nameSpec = new EngineNameSpec(name, aliases);
		// The verifier gets a one-element array because this engine depends on exactly one
		// mechanism.
		this.statusVerifier = new SimpleStatusVerifier(new MechanismType[] { mec });
		this.mec = mec;
		this.macLengthCalc = macLengthCalc;
		this.macParamEncoder = macParamEncoder;
	}
	public Class getEngineClass() {
		return PKCS11MacSpi.class;
	}
	public EngineType getEngineType() {
		return EngineType.TYPE_MAC;
	}
	public EngineNameSpec getNameSpec() {
		return nameSpec;
	}
	/**
	 * With no PKCS11Provider registered for MAC engines, the engine is reported inactive and the
	 * verifier is never consulted.
	 */
	public boolean isActive() {
		PKCS11Provider prov=(PKCS11Provider) PKCS11Provider.getLastProvider(this.getEngineType());
		
		if(prov==null)
			return false;
		
		return this.statusVerifier.getStatus(prov.getTokenContext());
	}
	public void removeValueChangeListener(ValueChangeListener listener) {
	}
	public void addValueChangeListener(ValueChangeListener listener) {
	}

	public MechanismType getMacMechanism() {
		return mec;
	}

	public MacLengthCalculator getMacLengthCalculator() {
		return macLengthCalc;
	}

	public MacParamEncoder getMacParamEncoder() {
		return macParamEncoder;
	}
	public void toString(StringBuffer sb,String tab) {
		sb.append("\n"+tab+"[PKCS11MacEngineInfo\n");
		sb.append(tab+"\tnameSpec:");
		nameSpec.toString(sb,tab+"\t\t");
		// The mechanism line ends with its own newline, so the closing bracket starts a fresh
		// indented line.
		sb.append(tab+"\tmechanism type:"+mec+"\n");
		sb.append(tab+"]");
	}
	public String toString(){
		StringBuffer sb=new StringBuffer();
		toString(sb,"");
		return sb.toString();
	}
}
