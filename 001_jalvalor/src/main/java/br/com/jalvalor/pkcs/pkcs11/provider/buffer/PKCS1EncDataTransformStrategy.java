/*
 * Wraps a message in a fixed-size PKCS#1 v1.5 block: 00, the block type, nonzero random fill, a 00
 * separator, then the message. The block array is reused, so each returned reference is
 * overwritten by the next transform.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.security.SecureRandom;

public class PKCS1EncDataTransformStrategy implements DataTransformStrategy {
	public static final int BLOCK_TYPE_01=1;
	public static final int BLOCK_TYPE_02=2;
	
	private final byte[] block;
	private final ByteBufferRef blockRef;
	private final SecureRandom random;
	private int blockType;

	/**
	 * @param blockType
	 * @param size
	 * @param random
	 */
	public PKCS1EncDataTransformStrategy(int blockType, int size, SecureRandom random) {
		super();
		this.blockType=blockType;
		block=new byte[size];
		blockRef=new ByteBufferRef(block);
		this.random=random;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataTransformStrategy#transform(br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef)
	 */
	public ByteBufferRef transform(ByteBufferRef ref) throws TransformException {
		block[0]=0;
		block[1]=(byte)blockType;
		int s=ref.getLen();
		if(s>block.length-11) {
			throw new TransformException("Message to long, should at most (" +
					block.length+"-11="+(block.length-11));
		}
		// Example: size 128 and a 20-byte message give fillLen 105, with fill at 2..106, the
		// separator at 107 and the message from 108.
		int fillLen=block.length-s-3;	// header + 0x00 separator
		
		// fill in rand
		byte[] fill=new byte[fillLen];
		this.random.nextBytes(fill);
		
		// fix zeros
		for(int i=0;i<fillLen;i++) {
			// Random zeros are bumped to 1, since a zero in the fill would be read as the
			// separator.
			if(fill[i]==0) {
				fill[i]++;
			}
		}
		
		System.arraycopy(fill,0,block,2,fillLen);
		block[2+fillLen]=0;
		
		// copy data
		int offset=3+fillLen;
		ref.copyTo(block,offset,block.length-offset);
		
		return blockRef;
	}

}
