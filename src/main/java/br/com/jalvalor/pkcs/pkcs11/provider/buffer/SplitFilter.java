/*
 * Fans one data stream out to several consumers. Every buffer and every flush goes to each
 * registered consumer, in the order the consumers were added.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplitFilter implements DataConsumer {
	private List consumers = new ArrayList();
	
	public SplitFilter() {
		
	}
	public SplitFilter(DataConsumer consumer) {
		addConsumer(consumer);
	}

	public void addConsumer(DataConsumer consumer) {
		consumers.add(consumer);
	}

	public void consume(ByteBufferRef buf) throws DataConsumerException {
		Iterator i = consumers.iterator();
		while(i.hasNext()) {
			// each consumer gets the data whole: a consumer may use it up
			((DataConsumer)i.next()).consume(buf.copy());
		}
	}

	/**
	 * An exception from one consumer ends the loop, so consumers after it are not flushed. With no
	 * consumers, consume and flush do nothing.
	 */
	public void flush() throws DataConsumerException {
		Iterator i = consumers.iterator();
		while(i.hasNext()) {
			((DataConsumer)i.next()).flush();
		}
	}
	

}
