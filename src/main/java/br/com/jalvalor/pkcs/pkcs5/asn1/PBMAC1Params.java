/*
 * Holds PBMAC1 parameters, the key derivation function identifier followed by the message
 * authentication scheme identifier, as an ASN.1 SEQUENCE. decodeContent reads both as required
 * elements in that order, and fields() supplies the same order to sizing, encoding and printing.
 * The setters keep the given identifier objects by reference rather than copying them.
 */
package br.com.jalvalor.pkcs.pkcs5.asn1;

import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * PBMAC1-params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier, messageAuthScheme AlgorithmIdentifier }
 */
public class PBMAC1Params extends ASN1Sequence {

	private AlgorithmIdentifier keyDerivationFunc;
	private AlgorithmIdentifier messageAuthScheme;

	private ASN1Object[] fields() {
		return new ASN1Object[] { keyDerivationFunc, messageAuthScheme };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		keyDerivationFunc = decode(dec, new AlgorithmIdentifier());
		// The MAC scheme is read only after the key derivation function, matching the order in
		// fields().
		messageAuthScheme = decode(dec, new AlgorithmIdentifier());
	}

	public void toString(String prefix, StringBuffer buf) {
		toString(prefix, buf, fields());
	}

	public AlgorithmIdentifier getKeyDerivationFunc() {
		return keyDerivationFunc;
	}

	public void setKeyDerivationFunc(AlgorithmIdentifier keyDerivationFunc) {
		this.keyDerivationFunc = keyDerivationFunc;
	}

	public AlgorithmIdentifier getMessageAuthScheme() {
		return messageAuthScheme;
	}

	public void setMessageAuthScheme(AlgorithmIdentifier messageAuthScheme) {
		this.messageAuthScheme = messageAuthScheme;
	}
}
