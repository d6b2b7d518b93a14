/*
 * Passes each block unchanged to the next consumer and keeps a private copy of the most recent
 * one, handing that copy to a second consumer only when a newer block arrives or on flush. So the
 * second consumer always lags one block behind, and on flush it gets the final block and then its
 * own flush, before the next consumer is flushed.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

public class BlockRetainer extends FilterDataConsumer {

    private DataConsumer lastBlockConsumer;

    private ByteBufferRef lastBlock;

    public BlockRetainer(DataConsumer nextConsumer, DataConsumer lastBlockConsumer) {
        super(nextConsumer);
        this.lastBlockConsumer = lastBlockConsumer;
    }

    public void consume(ByteBufferRef buf) throws DataConsumerException {
        if (lastBlock != null) {
            lastBlockConsumer.consume(lastBlock);  
        }
        // A copy is kept because producers such as DataBlockBuffer hand over the same backing
        // array for every block and overwrite it afterwards.
        lastBlock = buf.copy();
        nextConsumer.consume(buf);
    }

    public void flush() throws DataConsumerException {
        if (lastBlock != null) {
            lastBlockConsumer.consume(lastBlock);
            lastBlockConsumer.flush();
            lastBlock = null;
        }
        nextConsumer.flush();
    }
}
