/*
 * Holds the RFC 4210 password-based MAC parameters as an ASN.1 SEQUENCE of salt, one-way function,
 * iteration count and MAC algorithm. decodeContent reads all four as required elements in that
 * order, and fields() supplies the same order to sizing, encoding and printing. The salt and count
 * setters wrap raw values in new ASN.1 objects, while the identifier setters keep the given
 * objects by reference.
 */
package br.com.jalvalor.pkix.cmp.asn1;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * PBMParameter ::= SEQUENCE { salt OCTET STRING, owf AlgorithmIdentifier,
 * iterationCount INTEGER, mac AlgorithmIdentifier } (RFC 4210)
 */
public class PBMParameter extends ASN1Sequence {

	private ASN1OctetString salt;
	private AlgorithmIdentifier owf;
	private ASN1Integer iterationCount;
	private AlgorithmIdentifier mac;

	/**
	 * The iteration count sits between the two identifiers, unlike PBKDF2 where it follows the
	 * salt, so this order must not be copied from the PKCS #5 classes.
	 */
	private ASN1Object[] fields() {
		return new ASN1Object[] { salt, owf, iterationCount, mac };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		salt = decode(dec, new ASN1OctetString());
		owf = decode(dec, new AlgorithmIdentifier());
		iterationCount = decode(dec, new ASN1Integer());
		mac = decode(dec, new AlgorithmIdentifier());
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

	public AlgorithmIdentifier getOwf() {
		return owf;
	}

	public void setOwf(AlgorithmIdentifier owf) {
		this.owf = owf;
	}

	public ASN1Integer getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(long iterationCount) {
		this.iterationCount = new ASN1Integer(iterationCount);
	}

	public AlgorithmIdentifier getMac() {
		return mac;
	}

	public void setMac(AlgorithmIdentifier mac) {
		this.mac = mac;
	}
}
