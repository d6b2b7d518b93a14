/*
 * Holds a mutable window over a byte array. offset and length mark the part not yet consumed, and
 * the initialLength - length bytes just before offset form the used region. transfer and consume
 * advance the window as bytes move through it. copyUsed, extractUsed and getUsedLen read back the
 * used region, and reset rewinds the window to its start. The class also acts as a DataConsumer
 * sink, so a filter chain can end by writing into a caller-supplied array.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.misc.Tools;

public class ByteBufferRef implements DataConsumer {	
	private byte[] array;
	private int offset;
	private int length;
	private int initialLength;
	
	/**
	 * Always returns true; the invariant in the annotation comment is declarative only and is not
	 * checked at run time.
	 */
	public boolean objectInvariants(
	) {
		/*@ invariant 0 <= this.offset &&
					  0 <= this.length &&
					  0 <= this.initialLength && 
					  0 <= this.offset + this.length && 
					  this.offset + this.length <= this.array.length &&
					  this.length <= this.initialLength;
		 */
		return true;
	}
	
	//@ requires 0 <= size;
	//@ ensures this.array.length == size;
	//@ ensures this.length == size;
	//@ ensures this.initialLength == size;
	public ByteBufferRef(
		int size
	) {
		// Allocates a zero-filled array, so the whole array is free space.
		this(new byte[size], 0, size); 
	}
	
	public ByteBufferRef(
		byte[] array
	) {
		// A null array throws NullPointerException when array.length is read.
		this(array, 0, array.length);
	}

	/*@ 
		requires 0 <= array.length;
		requires 0 <= offset && 0 <= len && offset+len <= array.length ;
		ensures this.array == array;
		ensures this.offset == offset;
		ensures this.length == len;
		ensures this.initialLength == len;
	 */
	public ByteBufferRef(
		byte[] array,
		int offset,
		int len
	) {
		this.array = array;
		this.offset = offset;
		this.length = len;
		this.initialLength = len;
	}
	
	//@ ensures this.length == this.initialLength;
	public void reset(
	) {
		// Moves offset back by the number of used bytes: with initialLength 16 and 10 bytes
		// consumed, offset 10 becomes 0 and length returns to 16.
		this.offset -= this.initialLength - this.length;
		this.length = this.initialLength;
	}
	
	//@ requires receiver != null;
	//@ ensures \result >=0;
	public int transfer(
		ByteBufferRef receiver
	) {
		// Copies as many bytes as both windows allow and advances both of them; for example, a
		// source with 10 bytes left and a receiver with 4 free moves 4 bytes, leaving the source
		// at length 6 and the receiver full.
		if ( this.length == 0 || receiver.length == 0 ) {
		  return 0;
		}
	 
		int size = Math.min( this.length, receiver.length );
		
		System.arraycopy( this.array, this.offset, receiver.array, receiver.offset, size );

		this.offset += size;
		this.length -= size;
		
		receiver.offset += size;
		receiver.length -= size;
		
		return size;
	}
	
	//@ ensures \result >=0;
	public int copyUsed(
		ByteBufferRef receiver
	) {
		// The used bytes sit just before offset; only the receiver advances, and if the receiver
		// is smaller, only the first size used bytes are copied.
		int using = this.initialLength - this.length;
		int size = Math.min( using, receiver.length );
		if ( size == 0 ) {
			return 0;
		} 
		System.arraycopy( this.array, this.offset-using, receiver.array, receiver.offset, size );
		receiver.length -= size;
		receiver.offset += size;
		return size;
	}
	
	public boolean isEmpty(
	) {
		return 0 == this.length;
	}
	
	public byte[] getBuffer(
	) {
		return this.array;
	}
	
	public int getOffset(
	) {
		return this.offset;
	}
	/**
	 * number of buffer bytes left to consume
	 */
	public int getLen(
	) {
		return this.length;
	}

	/*@ 
		ensures \result == this.initialLength;
	 */
	public int getInitialLen(
	) {
		return this.initialLength;
	} 
	
	//@ ensures \result >=0;
	public int getUsedLen(
	) {
		return this.initialLength - this.length;
	}
	
	/**
	 * The copy owns a new array holding only the remaining bytes, so its initialLength equals this
	 * buffer's current length and it has no used region.
	 */
	public ByteBufferRef copy(
	) {
		byte[] local = new byte[ this.length ];
		System.arraycopy( this.array, this.offset, local, 0, this.length );
		return new ByteBufferRef( local, 0, local.length );
	}

	//@ requires a.length >= this.initialLength;
	public void xor(
		ByteBufferRef a
	) {
		// XORs in place and advances neither buffer; a must have at least this.length bytes from
		// a.offset, or the array read throws.
		for (int i=0 ; i<this.length ; ++i) {
			this.array[this.offset + i] = (byte) (this.array[this.offset + i] ^ a.array[a.offset + i]);
		}
	}
	
	//@ ensures \result.length >=0;
	public byte[] extractCompleteArray(
	) {
		// Returns the backing array itself, not a copy, when the window covers the whole array, so
		// writes to the result change this buffer.
		if ( this.offset == 0 && this.length == this.array.length ) {
			return this.array;
		} else {
			return this.extractContents();
		}
	}
	
	//@ ensures \result.length >=0;
	public byte[] extractContents(
	) {
		byte[] local = new byte[ this.length ];
		System.arraycopy( this.array, this.offset, local, 0, this.length );
		return local;
	}
	
	
	//@ requires this.array != null;
	public void consume(
		ByteBufferRef buffer
	) throws ShortDataBufferException {
		// Rejects the whole write when it does not fit and copies nothing, so the caller's buffer
		// is left unchanged; the incoming buffer is not advanced either way.
		if ( buffer.length > this.length ) {
			throw new ShortDataBufferException( "Error. Only " + this.length + " bytes free on buffer. Trying to write " + buffer.length + " bytes" ); 
		}
		System.arraycopy( buffer.array, buffer.offset, this.array, this.offset, buffer.length );
		this.length -= buffer.length;;
		this.offset += buffer.length;;
	}
	
	/**
	 * Nothing to do, because consume writes straight into the array.
	 */
	public void flush(
	) {
	}
	
	// copies from the given buffer into this buffer's free space, without advancing
	public int copyTo(
		byte[] buffer,
		int offset,
		int length
	) {
	    int size = Math.min( this.length, length );
		System.arraycopy( buffer, offset, this.array, this.offset, size );
		return size;
	}
	
	public void toString(
		StringBuffer buffer,
		String tab
	) {
		buffer.append( "\n" + tab + "[ByteBufferRef\n" );
		buffer.append( tab + "\tbuf array length:" + ( this.array != null ? this.array.length : -1 ) + "\n" );
		buffer.append( tab + "\toffset:" + this.offset + "\n" );
		buffer.append( tab + "\tlen:" + this.length + "\n" );
		buffer.append( tab + "\tinitialLen:" + this.initialLength + "\n" );
		if ( this.array != null ) {
			buffer.append( tab + "\tused buffer view:" );
			// The used view starts initialLength - length bytes before offset, the same place
			// copyUsed and extractUsed read from.
			Tools.toHex( buffer, tab + "\t\t", this.array, this.offset - ( this.initialLength - this.length ), ( this.initialLength - this.length ) );
			buffer.append( tab + "\tunused buffer view:" );
			Tools.toHex( buffer, tab + "\t\t", this.array, this.offset, this.length );
		}
		buffer.append( "\n" + tab + "]" );
	}
	
	public String toString(
	) {
		StringBuffer sb = new StringBuffer();
		this.toString( sb, "" );
		return sb.toString();
	}
	
	/**
	 * Returns a new array holding the whole used region, unlike copyUsed, which is limited by the
	 * receiver's free space.
	 */
	public byte[] extractUsed(
	) {
		int using = this.initialLength - this.length;
		byte[] local = new byte[ using ];
		System.arraycopy( this.array, this.offset-using, local, 0, using );
		return local;
	}
}
