/*
 * Sits in a consumer chain and passes each incoming buffer through a transform strategy before
 * handing the result to the next consumer. It keeps no buffered state, so flush simply propagates.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import org.apache.log4j.Category;

public class DataTransformFilter extends FilterDataConsumer {
	private static final Category LOG = Category.getInstance( DataTransformFilter.class.getName() );
	
	private final DataTransformStrategy transformStrategy;
	
	public DataTransformFilter(
		DataTransformStrategy transformStrategy,
		DataConsumer nextConsumer
	) {
		super( nextConsumer );
		this.transformStrategy = transformStrategy;
	}
	
	public void consume(
		ByteBufferRef dataBufferRef 
	) throws DataConsumerException {
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "consume:" + dataBufferRef );
		}
		
		// The strategy's result is forwarded exactly as returned; the input buffer is not passed
		// on.
		ByteBufferRef transformed = this.transformStrategy.transform( dataBufferRef );
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "transformed into:" + transformed );
		}

		this.nextConsumer.consume( transformed );
	}
	
	public void flush(
	) throws DataConsumerException {
		this.nextConsumer.flush();
	}
		
}
