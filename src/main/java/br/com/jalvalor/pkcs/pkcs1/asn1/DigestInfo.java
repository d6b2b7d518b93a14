/*
 * Holds a PKCS #1 DigestInfo, the algorithm identifier of a digest and the digest bytes, for
 * encoding and decoding; it offers setters but no getters.
 */
package br.com.jalvalor.pkcs.pkcs1.asn1;

import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }
 */
public class DigestInfo extends ASN1Sequence {

	private AlgorithmIdentifier digestAlgorithm;
	private ASN1OctetString digest;

	/**
	 * The order matches the SEQUENCE, with the algorithm before the digest, as decodeContent reads
	 * them.
	 */
	private ASN1Object[] fields() {
		return new ASN1Object[] { digestAlgorithm, digest };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		// The algorithm identifier is decoded first, and the octet string follows it.
		digestAlgorithm = decode(dec, new AlgorithmIdentifier());
		digest = decode(dec, new ASN1OctetString());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	/**
	 * Wraps the raw bytes in an OCTET STRING; both fields stay null until they are set or decoded.
	 */
	public void setDigest(byte[] digest) {
		this.digest = new ASN1OctetString(digest);
	}
}
