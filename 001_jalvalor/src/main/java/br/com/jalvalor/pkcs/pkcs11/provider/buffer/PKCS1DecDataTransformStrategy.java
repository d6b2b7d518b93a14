/*
 * Removes PKCS#1 block padding from a decrypted block and returns a view of the payload after the
 * zero separator, sharing the caller's array.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

public class PKCS1DecDataTransformStrategy implements DataTransformStrategy {
	public static final int BLOCK_TYPE_01 = 0x01;
	public static final int BLOCK_TYPE_02 = 0x02;

	private int blockType;

	/**
	 * @param blockType
	 */
	public PKCS1DecDataTransformStrategy(int blockType) {
		super();
		this.blockType=blockType;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataTransformStrategy#transform(br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef)
	 */
	public ByteBufferRef transform(ByteBufferRef ref) throws TransformException {
		byte[] buffer=ref.getBuffer();
		int offset=ref.getOffset();
		int len=ref.getLen();
		
		// Three bytes is the smallest size that can hold the two header bytes and a separator.
		if(len<3) {
			throw new TransformException("Message too small:"+len);
		}
		
		// find 0 byte 
		int pos=indexOfZero(buffer,offset+2);
		// pos < offset+10 demands at least eight padding bytes. Example: offset 0, len 20, first
		// zero at 12 gives a payload starting at 13 with length 20-13=7.
		if(buffer[offset]!=0 || buffer[offset+1]!= blockType || pos < offset+10 || pos >= offset+len) {
			throw new TransformException("Wrong block format");
		}
		// ok
		return new ByteBufferRef(buffer,pos+1,len - (pos +1 - offset));
	}
	
	/**
	 * Scans to the end of the whole array, not just the slice, returning data.length when no zero
	 * exists; the pos >= offset+len check then rejects such results.
	 */
	private static int indexOfZero(byte[] data, int offset) {
		for(int i=offset;i<data.length;i++) {
			if(data[i]==0) {
				return i;
			}
		}
		return data.length;
	}

}
