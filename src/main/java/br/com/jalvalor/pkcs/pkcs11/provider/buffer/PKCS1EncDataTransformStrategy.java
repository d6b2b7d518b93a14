package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.security.SecureRandom;

/**
 * @invariant true;   
 */
public class PKCS1EncDataTransformStrategy implements DataTransformStrategy {
	public static final int BLOCK_TYPE_01 = 0x01;
	public static final int BLOCK_TYPE_02 = 0x02;
	
	private int blockType;
	/*@ non_null @*/ private final byte[] block;
	/*@ non_null @*/ private final SecureRandom secureRandom;
	/*@ non_null @*/ private final ByteBufferRef bufRef;

	/**
	 * Creates a new transform strategy that adds the PKCS#1 padding
	 * @param blockType
	 * @pre blockType == BLOCK_TYPE_01 || blockType == BLOCK_TYPE_02
	 */
	public PKCS1EncDataTransformStrategy(int blockType, int blockSize, /*@ non_null */ SecureRandom secureRandom) {
		this.blockType = blockType;
		this.block = new byte[blockSize];
		this.bufRef = new ByteBufferRef(block);
		this.secureRandom = secureRandom;
		//@ set \key_invariant = true ;
		//@ assert \invariant();
	}
	
	public /*@ non_null @*/ ByteBufferRef transform(/*@ non_null @*/ ByteBufferRef buf) throws TransformException {
		block[0] = 0;
		block[1] = (byte) blockType;
		
		int mlen = buf.getLen();
		if (mlen > (block.length - 11)) {
			throw new TransformException("Message to long, should at most ("+block.length+"-11=" + (block.length - 11));
		}
		int pssize = block.length - mlen - 3 ;
		/*@ non_null @*/ byte[] ps = new byte[pssize];
		secureRandom.nextBytes(ps);
		// Convert zeros to non-zero values
		for (int i = 0; i < pssize; i++) {
			if (ps[i] == 0) {
				ps[i]++;
			}
		}	
		
		System.arraycopy(ps, 0, block, 2, pssize);
		block[2 + pssize] = 0;
		int mpos = 2 + pssize + 1;
		buf.copyTo(block, mpos, block.length - mpos);
		return bufRef;
	}
}
