/*
 * Holds PBES2 parameters, the key derivation function identifier followed by the encryption scheme
 * identifier, as an ASN.1 SEQUENCE. decodeContent reads them in that order and fields() gives the
 * same order to sizing, encoding and printing. The setters keep the given identifier objects by
 * reference, so a later change to one of them shows up in this sequence.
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
 * PBES2-params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier, encryptionScheme AlgorithmIdentifier }
 */
public class PBES2Params extends ASN1Sequence {

	private AlgorithmIdentifier keyDerivationFunc;
	private AlgorithmIdentifier encryptionScheme;

	/**
	 * Swapping these two would encode a structure different from the one decodeContent reads back.
	 */
	private ASN1Object[] fields() {
		return new ASN1Object[] { keyDerivationFunc, encryptionScheme };
	}

	public void recalculateContentSize(Encoder enc) {
		recalculateContentSize(enc, fields());
	}

	public void encodeContent(Encoder enc) throws EncodingException {
		encodeContent(enc, fields());
	}

	public void decodeContent(Decoder dec, int contentSize) throws DecodingException {
		keyDerivationFunc = decode(dec, new AlgorithmIdentifier());
		encryptionScheme = decode(dec, new AlgorithmIdentifier());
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

	public AlgorithmIdentifier getEncryptionScheme() {
		return encryptionScheme;
	}

	public void setEncryptionScheme(AlgorithmIdentifier encryptionScheme) {
		this.encryptionScheme = encryptionScheme;
	}
}
