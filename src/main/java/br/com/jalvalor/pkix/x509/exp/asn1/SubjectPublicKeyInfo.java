/*
 * Models an ASN.1 SEQUENCE of an AlgorithmIdentifier and a BIT STRING public key, using the same
 * fields()-driven pattern as AlgorithmIdentifier for size, encoding and printing.
 * X509SubjectKeyIdentifierExtension decodes a key's getEncoded() into this type and hashes the bit
 * string's content to form a key identifier.
 */
package br.com.jalvalor.pkix.x509.exp.asn1;

import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.CommomBitString;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }
 */
public class SubjectPublicKeyInfo extends ASN1Sequence {

	private AlgorithmIdentifier algorithm;
	private CommomBitString subjectPublicKey;

	private ASN1Object[] fields() {
		return new ASN1Object[] { algorithm, subjectPublicKey };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		algorithm = decode(dec, new AlgorithmIdentifier());
		// Both fields are required, so decoding reads them in order with no hasMore check.
		subjectPublicKey = decode(dec, new CommomBitString());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	public AlgorithmIdentifier getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(AlgorithmIdentifier algorithm) {
		this.algorithm = algorithm;
	}

	public CommomBitString getSubjectPublicKey() {
		return subjectPublicKey;
	}

	public void setSubjectPublicKey(CommomBitString subjectPublicKey) {
		this.subjectPublicKey = subjectPublicKey;
	}
}
