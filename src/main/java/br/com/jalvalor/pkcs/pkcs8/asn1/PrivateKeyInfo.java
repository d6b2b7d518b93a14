/*
 * Holds a PKCS #8 private key as an ASN.1 SEQUENCE of version, algorithm identifier and key
 * octets. Decoding reads those three in order and then consumes a trailing attributes element
 * without keeping it. Because fields() lists only the three kept fields, encoding never writes
 * attributes back.
 */
package br.com.jalvalor.pkcs.pkcs8.asn1;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * PrivateKeyInfo ::= SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey PrivateKey, attributes [0] IMPLICIT Attributes OPTIONAL }; the attributes
 * are skipped on decoding.
 */
public class PrivateKeyInfo extends ASN1Sequence {

	private ASN1Integer version;
	private AlgorithmIdentifier privateKeyAlgorithm;
	private PrivateKey privateKey;

	private ASN1Object[] fields() {
		return new ASN1Object[] { version, privateKeyAlgorithm, privateKey };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		version = decode(dec, new ASN1Integer());
		privateKeyAlgorithm = decode(dec, new AlgorithmIdentifier());
		privateKey = decode(dec, new PrivateKey());
		// 0xa0 is the context-specific constructed tag [0] of the attributes. It is read into a
		// discarded ASN1Any so the decoder moves past it, and hasMore covers a key that carries no
		// attributes.
		if (dec.hasMore() && dec.peekTag() == 0xa0)
			decode(dec, new ASN1Any());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	/**
	 * Stored as an ASN.1 INTEGER; decoding reads any value here without checking it.
	 */
	public void setVersion(long version) {
		this.version = new ASN1Integer(version);
	}

	public AlgorithmIdentifier getPrivateKeyAlgorithm() {
		return privateKeyAlgorithm;
	}

	public void setPrivateKeyAlgorithm(AlgorithmIdentifier privateKeyAlgorithm) {
		this.privateKeyAlgorithm = privateKeyAlgorithm;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
