/*
 * Chains blocks for CBC by XORing each data block with a queued block before passing it on. The
 * queue starts with a copy of the IV. The IV consumer appends a copy of every block it is fed, and
 * these become the chaining values for the following data blocks. Each data block removes the
 * oldest entry, so at least one block must be queued before every filter consume, or remove(0)
 * throws IndexOutOfBoundsException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.util.ArrayList;
import java.util.List;

public class CBCFilter {
	private List blocks = new ArrayList();
	private final DataConsumer filterConsumer;
	private final DataConsumer ivConsumer = new IvDataConsumer();
	
	public CBCFilter(
		DataConsumer nextConsumer,
		ByteBufferRef ivBuffer
	) {
		this.filterConsumer = new CBCFilterDataConsumer( nextConsumer );
		this.blocks.add(ivBuffer.copy());
	}
	
	public DataConsumer getFilterConsumer(
	){
		return this.filterConsumer;
	}
	
	public DataConsumer getIvConsumer(
	){
		return this.ivConsumer;
	}
	
	private class CBCFilterDataConsumer extends FilterDataConsumer {
		final CBCFilter owner = CBCFilter.this;

		public CBCFilterDataConsumer(
			DataConsumer nextConsumer 
		){
			super( nextConsumer ); 
		}
		public void consume(
			ByteBufferRef dataBufferRef
		) throws DataConsumerException {
			// XORs the data into the queued copy and forwards that copy, so the caller's data
			// buffer is not modified; the data buffer must be at least as long as the queued
			// block.
			ByteBufferRef bufferRef = (ByteBufferRef) this.owner.blocks.remove( 0 );
			bufferRef.xor( dataBufferRef );
			this.nextConsumer.consume( bufferRef );
		}

		public void flush(
		) throws DataConsumerException {
			this.nextConsumer.flush();
			// Clears the queue after the downstream flush, so leftover chaining values are dropped
			// and cannot reach a later message.
			this.owner.blocks.clear();
		}
	}
	
	private class IvDataConsumer implements DataConsumer {
		final CBCFilter owner = CBCFilter.this;
		
		public void consume(
			ByteBufferRef dataBufferRef
		) throws DataConsumerException {
			// Stores a copy, because the caller may reuse or overwrite its buffer after this call
			// returns.
			this.owner.blocks.add( dataBufferRef.copy() );
		}

		public void flush(
		) {
			this.owner.blocks.clear();
		}
	}
}
