/*
 * Holds PBKDF2 parameters as an ASN.1 SEQUENCE of salt, iteration count, optional key length and
 * optional pseudorandom function identifier. decodeContent reads the two required elements and
 * then tries each optional one in turn; hasKeyLength and hasPrf report whether those fields are
 * non-null. fields() hands all four, in this order, to sizing, encoding and printing.
 */
package br.com.jalvalor.pkcs.pkcs5.asn1;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * PBKDF2-params ::= SEQUENCE { salt Salt, iterationCount INTEGER, keyLength INTEGER OPTIONAL,
 * prf AlgorithmIdentifier DEFAULT algid-hmacWithSHA1 }
 */
public class PBKDF2Params extends ASN1Sequence {

	/**
	 * A CHOICE between octets given directly and an algorithm identifier naming another source.
	 */
	private Salt salt;
	private ASN1Integer iterationCount;
	private ASN1Integer keyLength;
	private AlgorithmIdentifier prf;

	private ASN1Object[] fields() {
		return new ASN1Object[] { salt, iterationCount, keyLength, prf };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		salt = decode(dec, new Salt());
		iterationCount = decode(dec, new ASN1Integer());
		keyLength = decodeOptional(dec, new ASN1Integer());
		// A null prf stands for the ASN.1 default of HMAC with SHA-1; this class never fills that
		// default in, so callers must test hasPrf.
		prf = decodeOptional(dec, new AlgorithmIdentifier());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	public Salt getSalt() {
		return salt;
	}

	public void setSalt(Salt salt) {
		this.salt = salt;
	}

	public ASN1Integer getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(long iterationCount) {
		this.iterationCount = new ASN1Integer(iterationCount);
	}

	public boolean hasKeyLength() {
		return keyLength != null;
	}

	public ASN1Integer getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(long keyLength) {
		this.keyLength = new ASN1Integer(keyLength);
	}

	public boolean hasPrf() {
		return prf != null;
	}

	public AlgorithmIdentifier getPrf() {
		return prf;
	}

	public void setPrf(AlgorithmIdentifier prf) {
		this.prf = prf;
	}
}
