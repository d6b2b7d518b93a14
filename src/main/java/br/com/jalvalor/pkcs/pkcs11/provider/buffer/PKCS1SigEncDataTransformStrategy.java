/*
 * Builds a PKCS#1 type 01 signature block. The digest is wrapped in an encoded DigestInfo for
 * hashOid and placed at the end, after the bytes 00 01, a run of 0xFF bytes and a 00 separator.
 * The block and its ByteBufferRef are allocated once, so each call overwrites and returns the same
 * buffer.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs7.asn1.DigestAlgorithmIdentifier;
import br.com.jalvalor.pkcs.pkcs7.asn1.DigestInfo;

public class PKCS1SigEncDataTransformStrategy implements DataTransformStrategy {
	/*@ non_null @*/ private final byte[] block;
	/*@ non_null @*/ private final ByteBufferRef bufRef;
	private final String hashOid;
	
	public PKCS1SigEncDataTransformStrategy(int blockSize, String hashOid) {
		this.block = new byte[blockSize];
		this.bufRef = new ByteBufferRef(block);
		this.hashOid = hashOid;
		
		//@ set \key_invariant = true ;
		//@ assert \invariant();
	}

	public /*@ non_null @*/ ByteBufferRef transform(/*@ non_null @*/ ByteBufferRef buf) throws TransformException {
		block[0] = 0;
		block[1] = 0x01;
		
		/*@ non_null @*/ DigestInfo di = new DigestInfo();
		/*@ non_null @*/ DigestAlgorithmIdentifier dai = new DigestAlgorithmIdentifier();
		dai.setAlgorithm(hashOid);
		try {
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
		int tlen = msg.length;
		// The 11 reserved bytes are the two header bytes, the separator and at least eight 0xFF
		// bytes. A longer DigestInfo throws.
		if (tlen > (block.length - 11)) {
			throw new TransformException("Message to long, should at most ("+block.length+"-11=" + (block.length - 11));
		}
		int pssize = block.length - tlen - 3 ;
		// Fill the padding string with 0xFF bytes
		for (int i = 0; i < pssize; i++) {
			block[2+i] = (byte) 0xFF;
		}	
		block[2 + pssize] = 0x00;
		int mpos = 2 + pssize + 1;
		// Because mpos equals block.length - tlen, this copies exactly tlen bytes and ends on the
		// last byte. For example, blockSize 128 and tlen 35 give pssize 90, the separator at 92
		// and the DigestInfo in 93..127.
		System.arraycopy(msg, 0, block, mpos, block.length - mpos);
		return bufRef;
	}
}
