/*
 * Holds PKCS #5 password-based encryption parameters, a salt and an iteration count, as an ASN.1
 * SEQUENCE. The setters wrap raw values in new ASN.1 objects, and sizing, encoding and printing
 * read the fields through fields() in the order salt then count, the same order decodeContent
 * reads them.
 */
package br.com.jalvalor.pkcs.pkcs5.asn1;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;

/**
 * PBEParameter ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER }
 */
public class PBEParameter extends ASN1Sequence {

	private ASN1OctetString salt;
	private ASN1Integer iterationCount;

	private ASN1Object[] fields() {
		return new ASN1Object[] { salt, iterationCount };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		// Both elements are required, so each is read with decode rather than decodeOptional, and
		// the order must stay in step with fields().
		salt = decode(dec, new ASN1OctetString());
		iterationCount = decode(dec, new ASN1Integer());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	public ASN1OctetString getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = new ASN1OctetString(salt);
	}

	public ASN1Integer getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(long iterationCount) {
		this.iterationCount = new ASN1Integer(iterationCount);
	}
}
