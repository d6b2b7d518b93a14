/*
 * A movable window [offset, offset+len) over a byte array. Writes and transfers advance offset and
 * shrink len, and the bytes already passed (initialLen - len of them, ending just before offset)
 * count as "used". It is also a DataConsumer sink: consume appends into the free window and
 * rejects data that does not fit, so a chain can end by writing into a caller's output array.
 * Later, extractUsed or copyUsed reads back what was written.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.misc.Tools;

public class ByteBufferRef implements DataConsumer {



	private byte[] buf;

	private int offset;

	private int len;

	/**
	 * Window length at construction. The used byte count is initialLen - len, and those bytes
	 * start at offset - used.
	 */
	private int initialLen;

	

	public boolean objectInvariants() {
		return true;
	}

	public ByteBufferRef( int size){
		this(new byte[size], 0, size);
	}
	
	public ByteBufferRef( byte[] buf) {
		this(buf, 0, buf.length);
	}
	
	
	public ByteBufferRef( byte[] buf, int offset, int len) {
		super();
		this.buf = buf;
		this.offset = offset;
		this.len = len;
		initialLen = len;
	}
	    
	public int getOffset() {
		return offset;
	}
	    
	/**
	 * Rewinds offset by the used count and restores the full window. Example: new
	 * ByteBufferRef(buf, 4, 10), then consuming 6 bytes gives offset 10 and len 4; reset brings
	 * back offset 4 and len 10.
	 */
	public void reset(){
		offset -= this.initialLen - this.len;
		len = initialLen;
	}

	/**
	 * Copies as many bytes as both windows can take and advances both cursors by that amount.
	 * Example: this len 5 and dest len 3 copy 3 bytes, leaving this len 2 and dest len 0. Returns
	 * 0 without copying when either side is empty.
	 */
	public int transfer(ByteBufferRef dest) {
		
		int size = Math.min(this.len, dest.len);
		if (size == 0){
			return 0;
		}
		
		System.arraycopy(buf, offset, dest.buf, dest.offset, size);
		len -= size;
		dest.len -=size;
		offset += size;
		dest.offset += size;
		
		return size;
	}

	/**
	 * Copies the already-used bytes of this buffer into dest, up to dest's free space. Only dest's
	 * cursor moves, so this buffer can be read again.
	 */
	public int copyUsed(ByteBufferRef dest) {
		
		int d = this.initialLen - this.len;
		
		int size = Math.min(d, dest.len);
		
		if (size == 0){
			return 0;
		}
		
		System.arraycopy(buf, offset -d, dest.buf, dest.offset, size);
		
		dest.len -=size;
		dest.offset += size;
		
		return size;
	}


	public boolean isEmpty(){
		return len == 0;
	}

	/**
	 * Returns a new array holding the used bytes. The window itself is not changed.
	 */
	public byte[] extractUsed() {
		int d = this.initialLen - this.len;
		byte[] b = new byte[d];
		System.arraycopy(this.buf, offset - d, b, 0, d);
		return b;
		
	}
	
	public byte[] getBuffer() {
		return buf;
	}

	public int getLen() {
		return len;
	}
	
	public int getInitialLen(){
		return initialLen;
	}
	
	
	public int getUsedLen(){
		return initialLen - len;
	}

	/**
	 * The new ref covers only the remaining bytes in its own array, so its used count starts at 0
	 * and later writes to either ref do not affect the other.
	 */
	public ByteBufferRef copy(){
		byte[] buf = new byte[len];
		System.arraycopy(this.buf, this.offset, buf, 0, this.len);
		
		ByteBufferRef ref = new ByteBufferRef(buf, 0, buf.length);

		return ref;
	}

	/**
	 * XORs the other buffer into this one in place, over this.len bytes. alg2 must hold at least
	 * that many bytes from its offset, or the array index goes out of bounds.
	 */
	public void xor(ByteBufferRef alg2) {
		for (int i = 0; i < this.len; i++) {
			this.buf[this.offset + i] ^= alg2.buf[alg2.offset + i];
		}
	}





    /**
     * When the window spans the whole array, the backing array itself is returned rather than a
     * copy, so writing to the result changes this buffer.
     */
    public byte[] extractCompleteArray(){
    	
  
        if ((this.offset == 0) && (this.len == this.buf.length)){
            return this.buf;
        }else{
        	byte[] res = extractContents(); 
			return res;
        }
    }

    public byte[] extractContents(){
		
        byte[] b = new byte[this.len];


		
        System.arraycopy(this.buf, this.offset, b, 0, this.len);
        
  		
  		
  		
        return b;
    }

    /**
     * The size check runs before any copy, so a rejected write leaves this buffer untouched.
     */
    public void consume( ByteBufferRef ref) throws ShortDataBufferException {
        if (ref.len > this.len){
            throw new ShortDataBufferException("Error. Only " + this.len + " bytes free on buffer. Trying to write " + ref.len + " bytes");
        }
        
        System.arraycopy(ref.buf, ref.offset, this.buf, this.offset, ref.len);

        this.len -= ref.len;
        this.offset += ref.len;
    }
    
    public void flush() {
    }

	/**
	 * Copies up to destLen remaining bytes and returns the count without moving this buffer's
	 * cursor.
	 */
	public int copyTo(byte[] dest, int destPos, int destLen) {
		int l = Math.min(len, destLen);
		System.arraycopy(buf, offset, dest, destPos, l);
		return l;
	}

	public void toString(StringBuffer sb, String tab) {
		sb.append("\n"+tab+"[ByteBufferRef\n");
		sb.append(tab + "\tbuf array length:"  + (buf != null?buf.length:-1) + "\n");		
		sb.append(tab + "\toffset:"           + offset          + "\n");
		sb.append(tab + "\tlen:"              + len             + "\n");
		sb.append(tab + "\tinitialLen:"       + initialLen      + "\n");
		if (buf != null) {
			sb.append(tab + "\tused buffer view:");
			Tools.toHex(sb, tab + "\t\t", buf, this.offset - (initialLen - len), initialLen - len);
			sb.append(tab + "\tunused buffer view:");
			Tools.toHex(sb, tab + "\t\t", buf, offset, this.len);
		}
		sb.append("\n" + tab + "]");
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		toString(sb, "");
		return sb.toString();
	}
}
