/*
 * Models the PBKDF2 salt as an ASN.1 CHOICE between octets given directly and an algorithm
 * identifier. A static tag map, filled once when the class loads, links each alternative's tag to
 * its index, and every instance shares that map and the info array.
 */
package br.com.jalvalor.pkcs.pkcs5.asn1;

import br.com.jalvalor.asn1.ASN1Choice;
import br.com.jalvalor.asn1.ASN1ChoiceElementInfo;
import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.TagMap;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * The salt of PBKDF2-params: CHOICE { specified OCTET STRING, otherSource AlgorithmIdentifier }
 */
public class Salt extends ASN1Choice {

	public static final int SPECIFIED_INDEX = 0;
	public static final int OTHER_SOURCE_INDEX = 1;

	private static final ASN1ChoiceElementInfo[] _info = { new ASN1ChoiceElementInfo(), new ASN1ChoiceElementInfo() };
	private static final TagMap _map = new TagMap();

	static {
		new ASN1OctetString()._fillTagMap(_map, SPECIFIED_INDEX);
		new AlgorithmIdentifier()._fillTagMap(_map, OTHER_SOURCE_INDEX);
	}

	public Salt() {
		super(_map, _info);
	}

	public boolean isSpecified() {
		return which() == SPECIFIED_INDEX;
	}

	public ASN1OctetString getSpecified() {
		return (ASN1OctetString) get_Object();
	}

	public Salt setSpecified(byte[] value) {
		// Returns this so the call can be chained onto construction, as in new
		// Salt().setSpecified(bytes).
		set_Object(SPECIFIED_INDEX, new ASN1OctetString(value));
		return this;
	}
}
