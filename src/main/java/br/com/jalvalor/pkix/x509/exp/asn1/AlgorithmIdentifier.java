/*
 * Models an ASN.1 SEQUENCE of an object identifier and optional parameters. fields() hands both
 * values, in definition order, to the base class's size, encode and print helpers, so that order
 * is the wire order. decodeContent reads the identifier first and reads parameters only if content
 * remains. The getters and setters let callers such as a parameters SPI build or inspect the
 * structure before getBytes or after decode.
 */
package br.com.jalvalor.pkix.x509.exp.asn1;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1ObjectIdentifier;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmIdentifier extends ASN1Sequence {

	private ASN1ObjectIdentifier algorithm;
	private ASN1Any parameters;

	private ASN1Object[] fields() {
		// Rebuilt on each call, so it always reflects the current field values, including a null
		// for parameters that are absent.
		return new ASN1Object[] { algorithm, parameters };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		algorithm = decode(dec, new ASN1ObjectIdentifier());
		// An identifier with nothing after it leaves parameters null, and hasParameters then
		// returns false.
		parameters = dec.hasMore() ? decode(dec, new ASN1Any()) : null;
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	/**
	 * returns the algorithm's dotted object identifier.
	 */
	public String getAlgorithm() {
		// Needs decodeContent or setAlgorithm to have run first, because algorithm starts null.
		return algorithm.getValue();
	}

	public void setAlgorithm(String oid) {
		algorithm = new ASN1ObjectIdentifier(oid);
	}

	/**
	 * returns the parameters, or null when they are absent.
	 */
	public ASN1Any getParameters() {
		return parameters;
	}

	public void setParameters(ASN1Any parameters) {
		this.parameters = parameters;
	}

	public boolean hasParameters() {
		return parameters != null;
	}
}
