/*
 * Applies a DataTransformStrategy to each block and passes the strategy's returned buffer, not the
 * input, to the next consumer. Flush adds nothing and only propagates downstream.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import org.apache.log4j.Category;

public class DataTransformFilter extends FilterDataConsumer {

    private static final Category cat;

    private final DataTransformStrategy transformer;

    static{
        cat = Category.getInstance(DataTransformFilter.class.getName());
    }

    public DataTransformFilter(DataTransformStrategy transformer, DataConsumer nextConsumer){
        super(nextConsumer);
        this.transformer = transformer;
    }

    public void consume(ByteBufferRef data) throws DataConsumerException{
        if (cat.isDebugEnabled()){
            cat.debug("consume:" + data);
        }
        // The returned ref may be a different buffer from data. Only the returned one travels on,
        // so the strategy decides whether the input is copied or reused.
        ByteBufferRef ref = transformer.transform(data);
        if (cat.isDebugEnabled()){
            cat.debug("transformed into:" + ref);
        }
        this.nextConsumer.consume(ref);
    }

    public void flush() throws DataConsumerException{
        this.nextConsumer.flush();
    }

}
