/*
 * Performs the CBC chaining XOR with two consumers that share a FIFO list of previous blocks,
 * seeded with a copy of the IV. The IV consumer appends copies of the blocks it receives. The
 * filter consumer removes the oldest entry, XORs the incoming block into it and forwards the
 * result. Each filtered block therefore needs one entry queued before it arrives. Flushing either
 * consumer empties the list, the IV included.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.util.ArrayList;
import java.util.List;

public class CBCFilter {

	private class CBCFilterDataConsumer extends FilterDataConsumer {

		public CBCFilterDataConsumer( DataConsumer nextConsumer) {
			super(nextConsumer);
		}

		public void consume( ByteBufferRef buf) throws DataConsumerException {
			ByteBufferRef iv = (ByteBufferRef) CBCFilter.this.lastBlocks.remove(0);
			// The result is written into the dequeued copy, so the caller's block is left
			// unmodified.
			iv.xor(buf);
			this.nextConsumer.consume(iv);
		}

		public void flush() throws DataConsumerException {
			this.nextConsumer.flush();
			CBCFilter.this.lastBlocks.clear();
		}
	}

	private class IvDataConsumer implements DataConsumer {

		public void consume(ByteBufferRef ivBuf) throws DataConsumerException {
			CBCFilter.this.lastBlocks.add(ivBuf.copy());
		}

		public void flush() {
			CBCFilter.this.lastBlocks.clear();
		}
	}

	private List lastBlocks = new ArrayList<>();


	private final DataConsumer filterConsumer;

	private final DataConsumer ivConsumer = new IvDataConsumer();


	public CBCFilter(DataConsumer nextConsumer, ByteBufferRef iv) {
		super();
		this.filterConsumer = new CBCFilterDataConsumer(nextConsumer);
		this.lastBlocks.add( iv.copy());
		
	}

	public DataConsumer getFilterConsumer(){
		return this.filterConsumer;	
	}

	public DataConsumer getIvConsumer(){
		return this.ivConsumer;
	}
		
}
