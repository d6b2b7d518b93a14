/*
 * Holds the RFC 4210 parameters of a Diffie-Hellman based MAC, the one-way function identifier
 * followed by the MAC algorithm identifier, as an ASN.1 SEQUENCE. Both are required and are read
 * by decodeContent in the same order that fields() gives to sizing, encoding and printing. The
 * setters keep the given identifier objects by reference.
 */
package br.com.jalvalor.pkix.cmp.asn1;

import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * DHBMParameter ::= SEQUENCE { owf AlgorithmIdentifier, mac AlgorithmIdentifier } (RFC 4210)
 */
public class DHBMParameter extends ASN1Sequence {

	private AlgorithmIdentifier owf;
	private AlgorithmIdentifier mac;

	private ASN1Object[] fields() {
		return new ASN1Object[] { owf, mac };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		owf = decode(dec, new AlgorithmIdentifier());
		mac = decode(dec, new AlgorithmIdentifier());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	public AlgorithmIdentifier getOwf() {
		return owf;
	}

	public void setOwf(AlgorithmIdentifier owf) {
		this.owf = owf;
	}

	public AlgorithmIdentifier getMac() {
		return mac;
	}

	public void setMac(AlgorithmIdentifier mac) {
		this.mac = mac;
	}
}
