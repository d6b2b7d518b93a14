package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

/**
 * @invariant true;
 */
public class PKCS1DecDataTransformStrategy implements DataTransformStrategy {
	public static final int BLOCK_TYPE_01 = 0x01;
	public static final int BLOCK_TYPE_02 = 0x02;
	
	private int blockType;

	/**
	 * Creates a new transform strategy that removes the PKCS#1 padding
	 * @param blockType
	 * @pre blockType == BLOCK_TYPE_01 || blockType == BLOCK_TYPE_02
	 */
	public PKCS1DecDataTransformStrategy(int blockType) {
		this.blockType = blockType;
		//@ set \key_invariant = true ;
		//@ assert \invariant();
	}
	
	public /*@ non_null @*/ ByteBufferRef transform(/*@ non_null @*/ ByteBufferRef buf) throws TransformException {
		byte[] msg = buf.getBuffer();
		int offset = buf.getOffset();
		int len = buf.getLen();
		
		if (len < 3) {
			throw new TransformException("Message too small:" + len);
		}
		int p = firstZero(msg, offset + 2);
		if (msg[offset] != 0 || msg[offset+1] != blockType || p < (offset+10) || p >= (offset + len)) {
			throw new TransformException("Wrong block format");
		}
		return new ByteBufferRef(msg, p + 1, len - (p + 1 - offset));
	}
	private static int firstZero(byte[] buf, int pos) {
		while (pos < buf.length && buf[pos] != 0) {
			pos++;
		}
		return pos;
	}
}
