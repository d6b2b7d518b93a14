/*
 * Treats the incoming bytes as a digest and wraps them in an encoded DigestInfo that names the
 * configured hash OID. Each call returns a new buffer. No PKCS#1 block padding is added here.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs7.asn1.DigestAlgorithmIdentifier;
import br.com.jalvalor.pkcs.pkcs7.asn1.DigestInfo;

public class PKCS1DigestDataTransformStrategy implements DataTransformStrategy {
	private final String hashOid;
	public PKCS1DigestDataTransformStrategy(String hashOid) {
		this.hashOid = hashOid;
		//@ set \key_invariant = true ;
		//@ assert \invariant();
	}
	public ByteBufferRef transform(/*@ non_null @*/ ByteBufferRef buf) throws TransformException {
		/*@ non_null @*/ DigestInfo di = new DigestInfo();
		/*@ non_null @*/ DigestAlgorithmIdentifier dai = new DigestAlgorithmIdentifier();
		dai.setAlgorithm(hashOid);
		try {
			// The algorithm parameters are set to an explicit ASN.1 NULL rather than left absent.
			// An encoding failure is rethrown as a TransformException.
			dai.setParameters(new ASN1Any(new ASN1Null()));
		} catch (EncodingException e1) {
			throw new TransformException("Error encoding ASN1Null", e1);
		}
		di.setDigestAlgorithm(dai);
		di.setDigest(buf.extractContents());
		/*@ non_null @*/ byte[] msg;
		try {
			msg = di.getBytes();
		} catch (EncodingException e) {
			throw new TransformException("Error encoding digest info", e);
		}
		/*@ non_null @*/ ByteBufferRef bufRef = new ByteBufferRef(msg);
		return bufRef;
	}
}
