package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * @invariant buffers != null && freeBuffers != null &&
 * 		  	  allocationSize > 0 && maxFreeBuffers > 0 &&
 * 		  	  total >= 0 && cat!=null;  
 */
public class ResultBuffer implements DataConsumer {
	private static final Category cat = Category.getInstance(ResultBuffer.class.getName());
	
	public static final int DEFAULT_ALLOCATION_SIZE = 65536;
	public static final int DEFAULT_MAX_FREE_BUFFERS = 2;
	/*@ non_null @*/ private List buffers = new ArrayList();
	/*@ non_null @*/ private List freeBuffers = new ArrayList();
	/*@ spec public */ public int allocationSize;
	/*@ spec public */ public int maxFreeBuffers;
	private ByteBufferRef prefBuffer;
	
	private int total = 0;
	
	private boolean objectInvariants() {
		return true;
	}

	/**
	 * Creates a new buffer object using default sizes for allocation.
	 */
	public ResultBuffer() {
		this(DEFAULT_ALLOCATION_SIZE, DEFAULT_MAX_FREE_BUFFERS);
	}	
	
	/**
	 * Creates a new Result buffer object. 
	 * 
	 * @param allocationSize size to be allocated when the preferred buffer is not
	 * 						 large enough
	 * @param maxFreeBuffers maximum number of nonused buffers that are kept.
	 */
	public ResultBuffer(int allocationSize, int maxFreeBuffers) {
		this.allocationSize = allocationSize;
		this.maxFreeBuffers = maxFreeBuffers;
		//@ set \key_invariant = true;
	}
	
	public void setPrefBuffer(ByteBufferRef prefBuffer) {
		while (buffers.size() > 0 && prefBuffer != null && !prefBuffer.isEmpty()) {
			/*@ non_null @*/ ByteBufferRef cacheBuffer = (ByteBufferRef) buffers.get(0);
			int l = cacheBuffer.getLen();
			cacheBuffer.transfer(prefBuffer);
			total -= (l - cacheBuffer.getLen());
			if (cacheBuffer.isEmpty()) {
				releaseBuffer();
			}
		}
		this.prefBuffer = prefBuffer;
	}

	
	private void releaseBuffer() {
		/*@ non_null @*/ ByteBufferRef cacheBuffer = (ByteBufferRef) buffers.get(0);
		cacheBuffer.reset();
		buffers.remove(0);
		if (freeBuffers.size() < maxFreeBuffers) {
			freeBuffers.add(cacheBuffer);
		}
	}
	
	private /*@ non_null @*/ ByteBufferRef newCacheBuffer() {
		if (freeBuffers.size() > 0) {
			return (ByteBufferRef) freeBuffers.remove(0);
		}
		byte[] buf = new byte[allocationSize];
		return new ByteBufferRef(buf, 0 , buf.length);
	}
	
	public void consume(/*@ non_null @*/ ByteBufferRef inBuf) {
		if (cat.isDebugEnabled()) {
			cat.debug("consume:" + inBuf);
		}
		if (inBuf.isEmpty()) {
			return;
		}
		if (prefBuffer != null) {
			inBuf.transfer(prefBuffer);
		} 
		
		while (!inBuf.isEmpty()) {
			if (buffers.isEmpty()) {
				buffers.add(newCacheBuffer());
			}
			//@ assert buffers.size() > 0;
			/*@ non_null @*/ ByteBufferRef cacheBuf = (ByteBufferRef) buffers.get(buffers.size() - 1);
			if (cacheBuf.isEmpty()) {
				cacheBuf = newCacheBuffer();
				buffers.add(cacheBuf);
			}
			total += inBuf.transfer(cacheBuf);
			if (cat.isDebugEnabled()) {
				cat.debug("consume: cacheBuffer:" + cacheBuf);
			}
		}	
	}
	
	public void flush() {
		// Do nothing for this buffer class
	}
	
	public int getLen() {
		return total;
	}

	/**
	 * @invariant cat != null;
	 */
	public byte[] getRest() {
		
		if (cat.isDebugEnabled()) {
			cat.debug("getRest(): start total:" + total);
		}
		/*@ non_null @*/ ByteBufferRef buf = new ByteBufferRef(total);	
		while (buffers.size() > 0) {
			/*@ non_null @*/ ByteBufferRef cacheBuffer = (ByteBufferRef) buffers.get(0);
			
			if (cat.isDebugEnabled()) {
				cat.debug("getRest():" +
				  		  " total:" + total +
				  		  " cacheBuffer:" + cacheBuffer);
			}
			
			total -= cacheBuffer.copyUsed(buf);
			
			releaseBuffer();
		}
		//@ assert total == 0;
		return buf.getBuffer();
	}
	
	public void reset() {
		while (buffers.size() > 0) {
			releaseBuffer();
		}
		total = 0;
	}
}
